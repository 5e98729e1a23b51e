/*
 * Bean for one vender a user is granted, holding only its venderId.
 */
package com.wm.nb.biz.store;

/**
 * 用户授权的供应商
 */
public class UserVender {

	/**
	 * 供应商Id
	 */
	private Integer venderId;

	public Integer getVenderId() {
		return venderId;
	}

	public void setVenderId(Integer venderId) {
		this.venderId = venderId;
	}

}
