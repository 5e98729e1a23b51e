/*
 * Holds one user's store list with the time it was wrapped; the constructor stamps the current
 * millis, and UserStoreCacheService compares that stamp with its ten-minute lifetime to decide
 * when to refresh.
 */
package com.wm.nb.biz.store;

import java.util.List;

public class UserStoreCache {
	
	public UserStoreCache(List<UserStore> storeList){
		this.cacheTime = System.currentTimeMillis();
		this.storeList = storeList;
	}
	
	/**
	 * 缓存时间
	 */
	private long cacheTime = 0;
	
	/**
	 * 门店列表
	 */
	private List<UserStore> storeList;

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public List<UserStore> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<UserStore> storeList) {
		this.storeList = storeList;
	}

}
