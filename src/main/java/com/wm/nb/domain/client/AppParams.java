/*
 * Collects the parameters for one gateway call: a sorted map of query values, seeded with method
 * and timestamp, and a separate list of form pairs for a POST body. Callers add entries with put
 * and addPostParam. The sender then reads getMap to sign the request and getQueryString to build
 * the URL. Because the map is a TreeMap, signing and the query string both see the keys in the
 * same ascending order.
 */
package com.wm.nb.domain.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 服务网关接口应用端参数
 *
 */
public class AppParams {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(AppParams.class);

	/** post请求参数  */
	private List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	/** get请求参数 */
	private TreeMap<String, String> map;
	
	/**
	 * 构造函数
	 * @param method  调用的方法
	 */
	public AppParams(String method){
		// TreeMap keeps keys sorted, so with app_id, format and version added the query string
		// reads app_id, format, method, timestamp, version.
		map = new TreeMap<String, String>();
		map.put("method",method);
		// The seeded method and timestamp (epoch milliseconds) are stored as given, without the
		// URL encoding that put applies.
		map.put("timestamp",System.currentTimeMillis()+"");
	}
	
	/**
	 *  添加请求参数
	 * @param key
	 * @param value
	 */
	public void put(String key,String value){		
		// A blank key or value throws IllegalArgumentException. Putting an existing key replaces
		// its earlier value.
		Assert.hasText(key,"key is blank");
		Assert.hasText(value,"value is blank");				
		try {
			// The encoded form is what is stored, so both the signature and the query string use
			// encoded values.
			map.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("解码失败", e);
			throw new RuntimeException("解码失败",e);
		}
	}
	
	/**
	 * 添加发送post请求参数
	 * @param name
	 * @param value
	 */
	public void addPostParam(String name,String value){
		// No checks are made here, and duplicate names are kept in insertion order.
		postParams.add(new BasicNameValuePair(name, value));
	}
	
	/**
	 * 获取get请求参数
	 * @return
	 */
	public String getQueryString(){
		StringBuffer sb = new StringBuffer();
		Set<Map.Entry<String, String>> entries = map.entrySet(); 
		for (Map.Entry<String, String> entry : entries) {
			sb.append("&");
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		
		Assert.hasText(sb.toString(),"query string must not blank");
		
		// Drops the leading "&", so a map holding a=1 and b=2 gives "a=1&b=2". The assert above
		// fails only when the map is empty, for example after setMap with an empty map.
		return  sb.toString().substring(1);
	}

	public TreeMap<String, String> getMap() {
		return map;
	}

	/**
	 * Replaces the whole map, including the seeded method and timestamp entries.
	 */
	public void setMap(TreeMap<String, String> map) {
		this.map = map;
	}

	public List<NameValuePair> getPostParams() {
		return postParams;
	}
	
	
}
