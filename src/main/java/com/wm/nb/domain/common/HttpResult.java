/*
 * Result sent back to service callers: a code, message text and optional data, with factories that
 * fill in the failure code. The object is mutable through its setters, and data stays null unless
 * set.
 */
package com.wm.nb.domain.common;

import com.wm.nb.domain.enums.ErpResultEnum;

/**
 * 服务网关返回结果
 *
 */
public class HttpResult {

	/** 结果码，0000 为成功 */
	private String code;

	/** 结果信息 */
	private String result;

	/** 结果数据 */
	private Object data;

	/**
	 * 失败结果
	 */
	public static HttpResult failure(String result) {
		HttpResult httpResult = new HttpResult();
		// The FAILURE code, 9999, is the one WebappTest expects for a wrong service sign.
		httpResult.setCode(ErpResultEnum.FAILURE.getCode());
		httpResult.setResult(result);
		return httpResult;
	}

	/**
	 * 失败结果，附带异常信息
	 */
	public static HttpResult failure(String result, Exception e) {
		// The exception's message follows a colon: result call failed with message timeout gives
		// call failed: timeout, and a null message shows as null.
		return failure(result + ": " + e.getMessage());
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
