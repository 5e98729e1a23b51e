package com.wm.nb.domain.common;

/**
 * 分页参数
 *
 */
public class Page<T> {

}
