/*
 * Wraps the legacy MongoDB Java driver. Setters collect the address list, database name, optional
 * credentials and pool size, and init then builds a MongoClient and a DB handle that every other
 * method reaches through getColl. Insert and update calls pass the write result's error string to
 * isError, which turns any reported error into a RuntimeException. Query methods return documents
 * as DBObject or DBObject lists. The client field is static, so all instances share the last
 * client built, and destroy closes it for all of them.
 */
package com.wm.nb.dao.tools;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteResult;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class MongoUtil {
	

	/**
	 * Comma-separated host list, where each entry is either a host or host:port, for example
	 * "a:27017,b".
	 */
	private String address;
	private String database;
	
	private String username;
	private String password;
	
	private int connectionsPerHost = 20;//每个主机的连接数

	
	/**
	 * Static, so every instance shares it, and each init call replaces it.
	 */
	private static MongoClient client = null;
	/**
	 * Set by init only when a client was built; getColl needs it, so the setters and then init
	 * must run before any collection call.
	 */
	private DB db;

	public void init() {
		try {
			if (StringUtils.isEmpty(address)) {
				throw new NullPointerException();
			}
			// An address such as "h1:27017,h2" splits into two entries and takes the multi-host
			// branch below.
			String[] hosts = address.split(",");
			if (ArrayUtils.isEmpty(hosts)) {
				throw new NullPointerException();
			}
			
			MongoCredential credential = null;
			// Credentials are built only when a username is set, and authentication then uses the
			// configured database as its source.
			if (StringUtils.isNotEmpty(username)) {
				credential=MongoCredential.createCredential(username, database, password.toCharArray());
			}
	        
			MongoClientOptions mongoClientOptions = new MongoClientOptions.Builder().connectionsPerHost(connectionsPerHost).build();
			
			// With a single host, "db1:27017" splits at the colon into host db1 and port 27017,
			// and a host with no colon uses the driver's default port.
			if (hosts.length == 1) {
				String host = hosts[0];
				int idx = host.indexOf(":");
				if (idx > 0) {
					ServerAddress sa = new ServerAddress(host.substring(0, idx),
									Integer.parseInt(host.substring(idx + 1)));
					if (credential != null) {
						client = new MongoClient(sa, Arrays.asList(credential),mongoClientOptions);
						
					} else {
						client = new MongoClient(sa, mongoClientOptions);
					}
				}
				if (idx < 0) {
					client = new MongoClient(host,mongoClientOptions);
				}

			}
			// With several hosts, empty entries from stray commas, as in "a,,b", are skipped, and
			// each remaining entry is parsed as in the single-host case.
			if (hosts.length > 1) {
				List<ServerAddress> list = new ArrayList<ServerAddress>();
				for (String host : hosts) {
					if (StringUtils.isNotEmpty(host)) {
						int idx = host.indexOf(":");
						if (idx < 0) {
							list.add(new ServerAddress(host));
						}
						if (idx > 0) {
							list.add(new ServerAddress(host.substring(0, idx),
									Integer.parseInt(host.substring(idx + 1))));
						}
					}
				}
				if (list != null) {
					if (credential != null) {
						client = new MongoClient(list, Arrays.asList(credential),mongoClientOptions);
					} else {
						client = new MongoClient(list,mongoClientOptions);
					}
				}
			}
			if (client != null) {
				db = client.getDB(database);
			}
		} catch (UnknownHostException e) {
			// The driver constructors declare UnknownHostException, and it is rethrown unchecked
			// so callers of init need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the shared static client, which also affects any other instance that uses it.
	 */
	public synchronized void destroy() {
		if (client != null) {
			client.close();
		}
	}

	public DBCollection getColl(String name) {
		return db.getCollection(name);
	}

	/**
	 * insert a map object
	 */
	public boolean insert(Map<String, Object> map, String collName) throws Exception {
		// A null map inserts nothing and returns false instead of throwing.
		if (map == null) {
			return false;
		}
		DBObject obj = new BasicDBObject(map);
		return this.insert(obj, collName);
	}

	/**
	 * insert a DBObject
	 */
	public boolean insert(DBObject obj, String collName) throws Exception {
		boolean flag = true;
		try {
			// getError is the driver's last-error string, so true is returned only when the insert
			// reports no error.
			isError(this.getColl(collName).insert(obj).getError());
			return flag;
		} catch (Exception e) {
			flag = false;
			throw e;
		}

	}
	
	/**
	 * Removes every document that matches all of the map's fields and returns how many were
	 * removed; an empty map matches every document.
	 */
	public int delete(Map<String, Object> map, String collName) throws Exception {
		DBObject obj = null;
		try {
			obj = new BasicDBObject(map);
			WriteResult result = getColl(collName).remove(obj);
			return result.getN();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public int delete(DBObject query, String collName) throws Exception {
		try {
			WriteResult result = getColl(collName).remove(query);
			return result.getN();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public int delete(String id, String collName) throws Exception {
		try {
			// _id is matched against the string as given, so a document whose _id is an ObjectId
			// is not matched by its hex text.
			WriteResult result = getColl(collName).remove(new BasicDBObject("_id",id));
			return result.getN();
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean update(Map<String, Object> query, Map<String, Object> setField,String collName) throws Exception {

		boolean flag = true;
		DBObject objQuery = null;
		DBObject setFieldObj = null;

		try {
			if (query != null) {
				objQuery = new BasicDBObject(query);
			}
			// Fields are wrapped in $set so that only the listed fields change instead of the
			// whole document being replaced.
			if (setField != null && setField.size() > 0) {
				setFieldObj = new BasicDBObject();
				setFieldObj.put("$set", new BasicDBObject(setField));
			}
			// The flags are upsert true and multi false, so only the first match changes, and when
			// nothing matches a new document is inserted from the query fields plus the $set
			// fields.
			isError(getColl(collName).update(objQuery, setFieldObj,
					true, false).getError());
			return flag;
		} catch (Exception e) {
			flag = false;
			throw e;
		}
	}
	
	public boolean updateById(String id, DBObject setField,String collName) throws Exception {
		boolean flag = true;
		DBObject setFieldObj = null;
		try {
			DBObject where = new BasicDBObject("_id", id);
			setFieldObj = new BasicDBObject();
			setFieldObj.put("$set", setField);
			// Here upsert is false, so an unknown id changes nothing and reports no error.
			isError(getColl(collName).update(where, setFieldObj,
							false, false).getError());
			return flag;
		} catch (Exception e) {
			flag = false;
			throw e;
		}
	}
	
	public DBObject findOne(Map<String, Object> query,String collName){
		DBObject objQuery = null;
		if (query != null) {
			objQuery = new BasicDBObject(query);
		}
		// Returns the first matching document, or null when none matches.
		return getColl(collName).findOne(objQuery);
	}

	public DBObject findById(String id,String collName){
		return getColl(collName).findOne(new BasicDBObject("_id", id));
	}

	public List<DBObject> findList(DBObject query, String collName,int limit) {
		DBCursor cur = getColl(collName).find(query);
		// Negative limit becomes 10; at most limit documents are returned.
		if (limit < 0) {
			limit = 10;
		}
		// A limit of 0 passes through unchanged, and the driver treats it as no limit.
		cur = cur.limit(limit);
		// toArray reads the whole cursor into memory before the cursor is closed.
		List<DBObject> list = cur == null ? null : cur.toArray();
		if (null != cur) {
			cur.close();
		}
		return list;
	}

	public List<DBObject> findListBylimit(DBObject query, String collName,
			DBObject orderBy, int skip, int limit) {

		// Results are sorted by orderBy before skip and limit apply, so page 2 with 20 per page
		// uses a skip of 40.
		DBCursor cur = this.getColl(collName).find(query).sort(orderBy)
				.skip(skip).limit(limit);
		List<DBObject> list = cur == null ? null : cur.toArray();
		if (null != cur) {
			cur.close();
		}
		return list;
	}

	public long getCount(String collName) {
		// Counts every document in the collection, because find() has no filter.
		return getColl(collName).find().count();
	}

	public long getCountByWhere(String collName, DBObject query) {
		return getColl(collName).getCount(query);
	}

	public List<DBObject> findList(String collName,
			Map<String, Object> query, DBObject sort) {
		// A null or empty map becomes a null query through map2Obj.
		DBObject objQuery = this.map2Obj(query);

		DBCursor cur = getColl(collName).find(objQuery);
		if (sort != null) {
			cur = cur.sort(sort);
		}
		if (cur != null) {
			return cur.toArray();
		} else {
			return null;
		}

	}

	/**
	 * Copies each map entry into a new BasicDBObject and returns null for a null or empty map.
	 */
	private DBObject map2Obj(Map<String, Object> map) {
		if (map == null || map.size() == 0) {
			return null;
		}
		DBObject obj = new BasicDBObject();
		Iterator<Map.Entry<String, Object>> entries_iter = map.entrySet()
				.iterator();
		Map.Entry<String, Object> entry = null;
		while (entries_iter.hasNext()) {
			entry = entries_iter.next();
			obj.put(entry.getKey(), entry.getValue());
		}
		return obj;
	}

	/**
	 * A non-empty driver error string becomes a RuntimeException, while null or empty means the
	 * write succeeded.
	 */
	private void isError(String error) {
		if (StringUtils.isNotEmpty(error)) {
			throw new RuntimeException(error);
		}
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setConnectionsPerHost(int connectionsPerHost) {
		this.connectionsPerHost = connectionsPerHost;
	}
	
	
	
	
	
}
