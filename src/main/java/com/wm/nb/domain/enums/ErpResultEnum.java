/*
 * Result codes of the service gateway: 0000 for success and 9999 for failure.
 */
package com.wm.nb.domain.enums;

/**
 * 服务网关结果码枚举
 *
 */
public enum ErpResultEnum {
    SUCCESS("0000"),
    FAILURE("9999");

    private String code;

    ErpResultEnum(String code){
		this.code = code;
    }

    public String getCode() {
		return code;
	}
}
