/*
 * Maps each cookie the application uses to its cookie name (key) and a readable description, so
 * code looks names up through the constant rather than repeating literals.
 */
package com.wm.nb.domain.enums;

/**
 * cookie 标识枚举
 *
 */
public enum CookieEnum {
    account("erp_account", "登录账号"),
    id("erp_id", "登录ID"),
    loginValue("UYBFEWAEE", "登录cookie名"),
    menu("wm_menu_id", "cookie中记录用户选中的菜单"),
    registAddress("WM_MEMBER_ADDRESS","注册地址"),
    nickname("nickname","passport的昵称"),
    ticketValue("ticketName","passport的ticket cookie名"),
    WECHAT_TICKET("wechatTicket","微信认证登录的ticket cookie名"),
    
    /** 未登录用户临时保存购物车使用 */
    O2O_SHOPCART("shopcart", "未登录用户临时保存购物车数据的 cookie 名"),
    
    /** 用户所选店辅 ID 在 cookie 中的名称 */
    O2O_STORE_ID("store_id", "用户所选店辅 ID 在 cookie 中的名称");

    private String key;

    private String desc;

    /**
     * The first argument becomes the cookie name returned by getKey, and the second becomes the
     * description.
     */
    CookieEnum(String key, String des){
		this.key = key;
		this.desc = des;
    }

    public String getKey() {
		return key;
	}
    
    /**
     * Enum constants are single JVM-wide instances, so after setKey every later getKey call
     * anywhere returns the new name.
     */
    public void setKey(String key) {
    	this.key = key;
    }

    public String getDesc() {
    	return desc;
    }

    public void setDesc(String desc) {
    	this.desc = desc;
    }
}
