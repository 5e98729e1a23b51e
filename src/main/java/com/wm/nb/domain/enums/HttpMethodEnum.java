/*
 * The two HTTP methods, where each constant's method text equals its own lowercase name.
 */
package com.wm.nb.domain.enums;

/**
 * http 请求方式枚举
 *
 */
public enum HttpMethodEnum {
    get("get"),
    post("post");

    private String method;

    HttpMethodEnum(String method){
		this.method = method;
    }

    public String getMethod() {
		return method;
	}
}
