/*
 * Bean for one store a user is granted, holding its numeric id and its sap_id text, with plain
 * getters and setters.
 */
package com.wm.nb.biz.store;

/**
 * 用户授权的门店
 */
public class UserStore {

	/**
	 * 门店Id
	 */
	private Integer id;

	/**
	 * 门店sapId
	 */
	private String sap_id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSap_id() {
		return sap_id;
	}

	public void setSap_id(String sap_id) {
		this.sap_id = sap_id;
	}

}
