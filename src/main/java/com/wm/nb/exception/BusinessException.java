/*
 * An unchecked exception for business-rule failures. Each constructor passes its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.wm.nb.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = -4507490203434445284L;

	public BusinessException(){
		super();
	}
	
	public BusinessException(String msg){
		super(msg);
	}
	
	public BusinessException(Throwable thr){
		super(thr);
	}
	
	public BusinessException(String msg,Throwable thr){
		super(msg,thr);
	}
}
