/*
 * Single-method callback: implementations receive a UrlUtil and act on it.
 */
package com.wm.nb.web.utils;

/**
 * 处理url拦截接口
 * 
 */
public interface UrlIntercept {
    void doIntercept(UrlUtil urlUtil);
}
