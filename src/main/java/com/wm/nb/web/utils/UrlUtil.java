package com.wm.nb.web.utils;

/**
 * 交给 UrlIntercept 处理的url
 * 
 */
public class UrlUtil {
}
