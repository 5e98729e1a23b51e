/*
 * Holds a uniform response of success flag, code, message and data, and turns it into fastjson
 * text or a JSONObject. Instance methods change this object and return it so calls can be chained.
 * The static helpers build a fresh instance and return only its JSON text.
 */
package com.wm.nb.domain.common;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 公共JSON返回类
 *
 */
public class JSONResult implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/** 结果 */
	private boolean success;
	
	/** 错误码 */
	private String code;

	/** 消息 */
	private String msg;

	/** 结果数据 */
	private Object data;

	/**
	 * 初始化成功实例 不带数据
	 */
	public JSONResult() {
		// Only success is set, so code, msg and data stay null.
		success = true;
	}

	public JSONResult(String msg) {
		this.success = true;
		this.msg = msg;
	}

	public JSONResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public JSONResult(boolean success, Object data, String msg) {
		this.success = success;
		this.data = data;
		this.msg = msg;
	}

	public JSONResult(boolean success, Object data, String msg, String code) {
		this.success = success;
		this.data = data;
		this.code = code;
		this.msg = msg;
	}

	/**
	 * 失败结果
	 */
	public JSONResult failure(String msg, String code) {
		// Leaves data unchanged, so data from an earlier success call would still be serialized.
		this.success = false;
		this.msg = msg;
		this.code = code;
		return this;
	}

	/**
	 * 失败结果
	 */
	public JSONResult failure(String msg) {
		// Unlike the two-argument form, this keeps any code set earlier.
		this.success = false;
		this.msg = msg;
		return this;
	}

	/**
	 * 成功的返回结果
	 */
	public JSONResult success(Object data) {
		// Leaves msg and code unchanged.
		this.success = true;
		this.data = data;
		return this;
	}

	/**
	 * 转换为json文本
	 */
	public String toJSONString() {
		return JSONObject.toJSONString(this);
	}

	/**
	 * 转换为json对象
	 */
	public JSONObject toJSON() {
		// The cast holds because fastjson converts a plain bean like this one to a JSONObject.
		return (JSONObject) JSONObject.toJSON(this);
	}

	/*--------------------------------------------------------------------------*/
	/* 以下为static快速实现方法 */
	/*--------------------------------------------------------------------------*/

	private static JSONResult _init(boolean success, Object data, String msg, String code) {
		return new JSONResult(success, data, msg, code);
	}

	public static String fail(String msg, String code) {
		// For example, fail("x") yields success false, msg "x" and a null code. Under fastjson's
		// default settings, null fields are left out of the text.
		return JSONObject.toJSONString(_init(false, null, msg, code));
	}

	public static String fail(String msg) {
		return fail(msg, null);
	}

	public static String ok(Object data) {
		return JSONObject.toJSONString(_init(true, data, null, null));
	}

	public static String ok() {
		// Gives the same content as _init(true, null, null, null).
		return JSONObject.toJSONString(new JSONResult());
	}

	public static String msg(String msg) {
		return JSONObject.toJSONString(_init(true, null, msg, null));
	}

	/*--------------------------------------------------------------------------*/
	/* 以下为getter setter 方法 */
	/*--------------------------------------------------------------------------*/

	public boolean getSuccess() {
		return success;
	}

	/**
	 * Setters return this so they can be chained like failure and success.
	 */
	public JSONResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public String getCode() {
		return code;
	}

	public JSONResult setCode(String code) {
		this.code = code;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public JSONResult setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public Object getData() {
		return data;
	}

	public JSONResult setData(Object data) {
		this.data = data;
		return this;
	}

}
