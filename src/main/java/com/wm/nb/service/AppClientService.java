/*
 * Sends signed calls to the service gateway. The request and post methods choose the HTTP method,
 * and send does the work. It checks the configured settings, adds app_id, format and version to
 * the params, signs the sorted parameter map with the secret, builds the URL and parses the JSON
 * reply into an HttpResult. All five settings must be set through the setters before any call.
 * Every failure is caught and returned as a failure HttpResult rather than thrown.
 */
package com.wm.nb.service;

import com.alibaba.fastjson.JSON;
import com.wm.nb.common.tools.AppSignUtils;
import com.wm.nb.common.tools.HttpUtils;
import com.wm.nb.domain.client.AppParams;
import com.wm.nb.domain.common.HttpResult;
import com.wm.nb.domain.enums.HttpMethodEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AppClientService {
	private final static Logger LOGGER = LoggerFactory.getLogger(AppClientService.class);
	
	/** 对应app申请的id  */
	private String appId;
	
	/**响应的数据格式 */
	private String formart;
	
	/**调用的接口版本*/
	private String version;
	
	/** app秘钥 */
	private String secret;
	
	/**服务网关路径 */
	private String apiCenterUrl;
	
	/**返回结果的最大调试长度 */
	private int debugMaxResultLength = 200;

	/**
	 * 发送get请求
	 * @param params 参数
	 * @param connectTimeOut 连接超时时间，单位：毫秒
	 * @param readTimeOut 读取超时时间，单位：毫秒
	 * @return server result
	 */
	public HttpResult request(AppParams params,int connectTimeOut,int readTimeOut){
		return send(HttpMethodEnum.get.getMethod(), params, connectTimeOut, readTimeOut);
	}
	
	
	/**
	 * 发送get请求
	 * @param params 参数
	 * @return server result
	 */
	public HttpResult request(AppParams params){
		return send(HttpMethodEnum.get.getMethod(), params);
	}
	
	/**
	 * 发送post请求
	 * @param params 参数
	 * @param connectTimeOut 连接超时时间，单位：毫秒
	 * @param readTimeOut 读取超时时间，单位：毫秒
	 * @return server result
	 */
	public HttpResult post(AppParams params,int connectTimeOut,int readTimeOut){
		return send(HttpMethodEnum.post.getMethod(), params, connectTimeOut, readTimeOut);
	}
	
	/**
	 * 发送post请求
	 * @param params 参数
	 * @return server result
	 */
	public HttpResult post(AppParams params){
		return send(HttpMethodEnum.post.getMethod(), params);
	}
	
	/**
	 * 发送http请求
	 * @param method 请求方式:post、get
	 * @param params 请求参数
	 * @param connectTimeOut 连接超时时间，单位：毫秒
	 * @param readTimeOut 读取超时时间，单位：毫秒
	 * @return
	 */
	public HttpResult send(String method,AppParams params,int connectTimeOut,int readTimeOut){

		String responseStr ="";
		
		try {			
			
			// A failed assert throws IllegalArgumentException, which the catch below turns into a
			// failure result, so a missing setting never reaches the caller as an exception.
			Assert.hasText(appId,"appId is blank");
			Assert.hasText(formart,"formart is blank");
			Assert.hasText(version,"version is blank");
			Assert.hasText(secret,"secret is blank");
			Assert.hasText(apiCenterUrl, "api center url is blank");
				
			
			//设置appid、format、version
			params.put("app_id", appId);	
			// These puts change the caller's AppParams. Reusing it overwrites the same keys, but
			// the timestamp from construction stays the same.
			params.put("format", formart);
			params.put("version", version);
			
			//生成sign
			String sign = AppSignUtils.createSign(params.getMap(), secret, true);
			// The signature covers only the map, so the sign parameter itself and any POST body
			// pairs are not signed. It is added last, giving
			// apiCenterUrl?app_id=..&format=..&method=..&timestamp=..&version=..&sign=...
			String url = apiCenterUrl + "?" + params.getQueryString() + "&sign=" +sign;
			
			LOGGER.info("url:" + url);
			
			// The method string must equal one of the enum's values exactly. Any other value
			// throws here and is turned into a failure result.
			if(method.equals(HttpMethodEnum.get.getMethod())){
				responseStr = HttpUtils.httpGet(url,connectTimeOut,readTimeOut);
			}else if(method.equals(HttpMethodEnum.post.getMethod())){
				// POST still carries the signed parameters in the query string, and the form pairs
				// go in the body.
				responseStr = HttpUtils.httpPost(url, params.getPostParams(),connectTimeOut,readTimeOut);
			}else{
				throw new RuntimeException("HTTP请求失败 ,不支持该请求方法.method:"+method);
			}
					
			// An empty reply fails this assert and ends as a failure result instead of being
			// parsed.
			Assert.hasText(responseStr,"服务响应为空");
			
			HttpResult result = JSON.parseObject(responseStr, HttpResult.class);
			
			LOGGER.debug("result : " + result);
			
			return result;
		} catch (Exception e) {
			// This catches assert, transport and JSON parse errors alike, and wraps the exception
			// in the returned result.
			LOGGER.error("api invoke failure: ", e);
			return HttpResult.failure("api invoke failure", e);
		}
		
	}
	
	
	/**
	 * 
	 * 发送http请求，使用默认超时时间
	 * @param method 请求方式:post、get
	 * @param params 请求参数
	 * @return
	 */
	public HttpResult send(String method,AppParams params){
		// The default timeouts are 3000 ms to connect and 5000 ms to read.
		return send(method, params, 3000, 5000);
	}

	
	public String getSecret() {
		return secret;
	}

	
	public void setSecret(String secret) {
		this.secret = secret;
	}

	
	public String getApiCenterUrl() {
		return apiCenterUrl;
	}

	
	public void setApiCenterUrl(String apiCenterUrl) {
		this.apiCenterUrl = apiCenterUrl;
	}

	
	public String getAppId() {
		return appId;
	}


	
	public void setAppId(String appId) {
		this.appId = appId;
	}


	public String getFormart() {
		return formart;
	}


	public void setFormart(String formart) {
		this.formart = formart;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}

	public int getDebugMaxResultLength() {
		return debugMaxResultLength;
	}


	public void setDebugMaxResultLength(int debugMaxResultLength) {
		this.debugMaxResultLength = debugMaxResultLength;
	}
}
