/*
 * Runs MongoUtil against an in-memory MongoServer on a free port, covering insert, find by id,
 * update and upsert, sorted paging, counts and delete in one sequence. The setters must come
 * before init, and destroy must be called at the end.
 */
package com.wm.nb.dao.tools;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoUtilTest {

	/**
	 * Builds a map from alternating keys and values: an odd count throws
	 * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
	 */
	private static Map<String, Object> doc(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void writesFindsCountsAndDeletes() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		// bind with no address picks a free local port, which MongoUtil is then pointed at.
		InetSocketAddress address = server.bind();
		MongoUtil mongo = new MongoUtil();
		mongo.setAddress("localhost:" + address.getPort());
		mongo.setDatabase("erp");
		mongo.init();
		try {
			for (int i = 1; i <= 4; i++) {
				mongo.insert(doc("_id", "s" + i, "rank", i, "type", "store"), "stores");
			}
			assertEquals(2, mongo.findById("s2", "stores").get("rank"));

			mongo.update(doc("_id", "s2"), doc("name", "二号店"), "stores");
			// s5 does not exist yet, so this update must insert it, which makes the later count
			// five.
			mongo.update(doc("_id", "s5"), doc("rank", 5, "type", "store"), "stores");
			assertEquals("二号店", mongo.findById("s2", "stores").get("name"));
			assertEquals(5, mongo.findById("s5", "stores").get("rank"));

			// Ranks run from s5 at 5 down to s1 at 1; the expected s4 then s3 show that the two
			// numbers act as skip 1 and limit 2.
			List<DBObject> page = mongo.findListBylimit(new BasicDBObject("type", "store"), "stores",
					new BasicDBObject("rank", -1), 1, 2);
			assertEquals(2, page.size());
			assertEquals("s4", page.get(0).get("_id"));
			assertEquals("s3", page.get(1).get("_id"));
			// The last argument caps the result at two of the five matches.
			assertEquals(2, mongo.findList(new BasicDBObject("type", "store"), "stores", 2).size());

			assertEquals(5, mongo.getCountByWhere("stores", new BasicDBObject("type", "store")));
			// delete reports one removed document, which leaves four.
			assertEquals(1, mongo.delete("s1", "stores"));
			assertEquals(4, mongo.getCount("stores"));
		} finally {
			// In finally, so the in-memory server stops even when an assert fails.
			mongo.destroy();
			server.shutdownNow();
		}
	}
}
