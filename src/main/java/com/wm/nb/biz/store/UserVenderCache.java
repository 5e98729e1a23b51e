/*
 * Pairs a vendor list with the millisecond time the object was built; UserStoreCacheService keeps
 * these per login id and queries again once the stamp is older than ten minutes.
 */
package com.wm.nb.biz.store;

import java.util.List;

public class UserVenderCache {
	
	public UserVenderCache(List<UserVender> venderList){
		this.cacheTime = System.currentTimeMillis();
		this.venderList = venderList;
	}
	
	/**
	 * 缓存时间
	 */
	private long cacheTime = 0;
	
	/**
	 * 供应商列表
	 */
	private List<UserVender> venderList;

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public List<UserVender> getVenderList() {
		return venderList;
	}

	public void setVenderList(List<UserVender> venderList) {
		this.venderList = venderList;
	}
	
	
}
