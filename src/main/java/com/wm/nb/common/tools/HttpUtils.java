/*
 * Sends one GET or form-encoded POST with Apache HttpClient and returns the body as UTF-8 text.
 * Both public methods only build the request and hand it to execute, which applies the timeouts
 * and opens and closes the client and response for that single call.
 */
package com.wm.nb.common.tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * http 请求工具类
 *
 */
public class HttpUtils {

	/**
	 * 发送get请求，返回响应文本
	 * @param connectTimeout 连接超时时间，单位：毫秒
	 * @param readTimeout 读取超时时间，单位：毫秒
	 */
	public static String httpGet(String url, int connectTimeout, int readTimeout) throws IOException {
		return execute(new HttpGet(url), connectTimeout, readTimeout);
	}

	/**
	 * 发送post请求，返回响应文本
	 * @param connectTimeout 连接超时时间，单位：毫秒
	 * @param readTimeout 读取超时时间，单位：毫秒
	 */
	public static String httpPost(String url, List<NameValuePair> params, int connectTimeout, int readTimeout) throws IOException {
		HttpPost post = new HttpPost(url);
		// The parameters go in the body as application/x-www-form-urlencoded, with UTF-8 escapes.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post, connectTimeout, readTimeout);
	}

	private static String execute(HttpRequestBase request, int connectTimeout, int readTimeout) throws IOException {
		// The connect timeout limits opening the connection and the socket timeout limits each
		// wait for data, so a server that accepts but never answers ends in an IOException after
		// readTimeout ms.
		request.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build());
		// A new client is made and closed on every call, so no connections are pooled;
		// try-with-resources closes the response first, then the client.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			// The body is read before the resources close; the status code is not checked, so an
			// error page's body is returned like any other.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
	}
}
