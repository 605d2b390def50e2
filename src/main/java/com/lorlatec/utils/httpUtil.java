/*
 * A runnable demo of one signed JSON payment call. It builds the request body, signs it with
 * SHA256withRSA through SHA256withRSAUtils, and sends it as an HTTP POST with the signature and a
 * timestamp in headers. It then verifies the response body against the response's SignValue header
 * and prints everything. Failures are printed as stack traces instead of being thrown.
 */
package com.lorlatec.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class httpUtil {
	
	public static void main(String[] args) {

			
		try {

			// Formats the current time on a 24-hour clock in the JVM's default time zone, for the
			// Timestamp header.
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timestamp = ft.format(new Date());
			
			JSONObject body = new JSONObject();
			// A UUID with its hyphens removed is exactly 32 hex characters, so substring(0, 32)
			// keeps all of it and each run gets a fresh id.
			body.put("outTransId", UUID.randomUUID().toString().replaceAll("-", "").substring(0, 32));
			body.put("sn", "GB10008185");
			body.put("tradeAmount", 1);
			body.put("payModeId", "10041");
			body.put("notifyUrl", "http://203.0.113.10:60005/api/tradeNotify");
			String bodyText = body.toString();
			
			
			//加签
			byte[] signBytes = SHA256withRSAUtils.sign(bodyText, SHA256withRSAUtils.myRSAPrivateKey);
			// The raw signature bytes are Base64-encoded so they can travel as text in the
			// SignValue header.
			String signValue = Base64.getEncoder().encodeToString(signBytes);		
			

			System.out.println("body："+"\n"+bodyText);
			System.out.println("SignValue："+"\n"+signValue);
			
			String contentType = "application/json";
			// The system property qrcode.pay.url, set with -D at launch, replaces the built-in
			// endpoint.
			String requestUrl = System.getProperty("qrcode.pay.url", "https://ppapi.globebill.com/qrcode/pay");
			//发送请求
			PostMethod postMethod = new PostMethod(requestUrl);
			HttpClient httpClient = new HttpClient();
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(30000);
			
			
			postMethod.setRequestHeader("AccessId","YOUR_ACCESS_ID"); 	//产品编号
			postMethod.setRequestHeader("Timestamp",timestamp); 	//时间戳
			postMethod.setRequestHeader("SignType","SHA256withRSA"); //签名算法
			postMethod.setRequestHeader("SignValue",signValue); 	//签名内容
			

			StringRequestEntity sre = new StringRequestEntity(bodyText, contentType, "UTF-8");
			postMethod.setRequestEntity(sre);

			String result = null;

			try {
				// An IOException here is only printed, so execution still reaches verification
				// with result left null.
				int status = httpClient.executeMethod(postMethod);
				if (status == 200) {
					result = new String(postMethod.getResponseBody(), "UTF-8");
				} else {
					System.out.println("HTTPException HttpStatus:" + status);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//验签
			// Checks the answer's body against its SignValue header; with no answer, both stay "".
			String responseBody = result == null ? "" : result;
			Header responseSignHeader = postMethod.getResponseHeader("SignValue");
			String responseSignValue = responseSignHeader == null ? "" : responseSignHeader.getValue();
			
			// The outcome is only printed; a failed check does not stop or change anything.
			boolean verify = SHA256withRSAUtils.verify(responseBody, responseSignValue, SHA256withRSAUtils.myRSAPublicKey);
		
			
			System.out.println("返回报文："+"\n"+result);
			System.out.println("验签结果："+"\n"+verify);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	
}
