package com.wm.nb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 采供域权限码
 * 必须填写 CMS 后台与之对应的权限码或测试权限码,废弃权限码不要删除，添加权限时切勿重复使用废弃码
 * <p>
 * eg. 接口  A (正式权限码 ifbuy_001、测试权限码 ifbuy_002)
 * 		   B (正式权限码 ifbuy_002、测试权限码 ifbuy_001)
 * 请注意不要错写
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WmPermission {
	
	/**
	 * Both default to empty; a filled code must be the matching CMS permission code, testCode its
	 * test counterpart.
	 */
	public String code() default ""; // 权限码
	
	public String testCode() default "";// 测试权限码
	

}
