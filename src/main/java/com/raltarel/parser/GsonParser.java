/*
 * Sends a form-encoded POST to a URL and turns a JSON reply into an instance of the caller's
 * response class using Gson. Each method takes a prototype object whose runtime class picks the
 * target type, and returns that prototype unchanged when nothing can be decoded. A reply that is a
 * bare JSON array is first wrapped under the caller's field name. Most failures are reported by
 * posting a Message with arg1 set to 1 to BaseActivity.timeOutNSeverErrorMessageHandler, so
 * callers always get an object back and learn of errors only through that handler.
 */
package com.raltarel.parser;

import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.raltarel.BaseActivity;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GsonParser {

	/**
	 * Returns a new object of mObject's class decoded from the reply. It returns mObject itself
	 * when the status is neither 200 nor 406, when the body is empty, whitespace or the word null,
	 * or when any exception occurs. The timeout is in milliseconds and applies both to connecting
	 * and to each socket read.
	 */
	public Object PostRequest(String URL, String Request, Object mObject, String name,int timeout) {
		String responseBody = "";
		HttpPost httppost = new HttpPost(URL);
		try {
			System.out.println("URL: " + URL);
			System.out.println("Paramter: " + Request);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams mHttpParams = httpclient.getParams();

			// Waits at most 10 seconds (10 * 1000 ms) to get a connection from the connection
			// manager, separately from the caller's timeout.
			ConnManagerParams.setTimeout(mHttpParams, 10 * 1000);
			HttpConnectionParams.setConnectionTimeout(mHttpParams, timeout);
			HttpConnectionParams.setSoTimeout(mHttpParams, timeout);
			StringEntity se = new StringEntity(Request, "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(se);
			httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
			HttpResponse httpResponse = httpclient.execute(httppost);
			Log.v("Status Code", httpResponse.getStatusLine().getStatusCode()
					+ "");
			// A 406 reply is decoded the same way as a 200, so a JSON error body still reaches the
			// caller. Any other status posts the error message and returns mObject.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_ACCEPTABLE ) {

				responseBody = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");

				if (responseBody != null && responseBody.trim().length() != 0
						&& !responseBody.trim().equals("null")) {
					Gson gson = new Gson();

					// Wrap a bare JSON array so it maps onto the named field
					if (responseBody.startsWith("[")) {
						// Only a body whose first character is [ is wrapped, so leading whitespace
						// skips this step. With name "cities", [{...}] becomes {"cities":[{...}]}
						// and fills DataObject.cities.
						responseBody = "{\"" + name + "\":" + responseBody
								+ "}";
					}
					// mObject must be non-null here because its class chooses the type. A null
					// mObject or malformed JSON throws, and the generic catch below then returns
					// the original mObject.
					mObject = gson.fromJson(responseBody, mObject.getClass());
				} else {
					return mObject;
				}

			} else {

				Message progressMsg = new Message();
				progressMsg.arg1 = 1;
				try{
				// The error catches cover BaseActivity failing to load or initialise its static
				// handler, so a failure to report is printed instead of escaping this method.
				BaseActivity.timeOutNSeverErrorMessageHandler
						.sendMessage(progressMsg);
				}catch(ExceptionInInitializerError exe){
					exe.printStackTrace();
				}catch(NoClassDefFoundError error){
					error.printStackTrace();
				}
			}
			System.out.println("Response Body HTTPOST - " + responseBody);
		} catch (ConnectTimeoutException e) {
			System.out.println("Response Body HTTPOST - " + responseBody);
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}
		} catch (SocketTimeoutException e1) {
			System.out.println("Response Body HTTPOST - " + responseBody);
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		}catch(ExceptionInInitializerError ex){
			System.out.println(ex.getMessage());
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		}
		return mObject;
	}

	
	/**
	 * Follows the same flow as PostRequest, with three differences. Only the connection timeout is
	 * set, so reads and pool waits use the client defaults. Only status 200 is decoded, and any
	 * other status returns mObject without posting to the handler.
	 */
	public Object PostRegisterDevice(String URL, String Request, Object mObject, String name,int timeout) {
		String responseBody = "";
		HttpPost httppost = new HttpPost(URL);
		try {
			System.out.println("URL: " + URL);
			System.out.println("Paramter: " + Request);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams mHttpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(mHttpParams, timeout);
			StringEntity se = new StringEntity(Request, "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(se);
			httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
			HttpResponse httpResponse = httpclient.execute(httppost);
			Log.v("Status Code", httpResponse.getStatusLine().getStatusCode()
					+ "");
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {

				responseBody = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");

				if (responseBody != null && responseBody.trim().length() != 0
						&& !responseBody.trim().equals("null")) {
					Gson gson = new Gson();

					// Wrap a bare JSON array so it maps onto the named field
					if (responseBody.startsWith("[")) {
						responseBody = "{\"" + name + "\":" + responseBody
								+ "}";
					}
					mObject = gson.fromJson(responseBody, mObject.getClass());
				} else {
					return mObject;
				}

			} 
			System.out.println("Response Body HTTPOST - " + responseBody);
		} catch (ConnectTimeoutException e) {
			System.out.println("Response Body HTTPOST - " + responseBody);
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}
		} catch (SocketTimeoutException e1) {
			System.out.println("Response Body HTTPOST - " + responseBody);
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		}catch(ExceptionInInitializerError ex){
			System.out.println(ex.getMessage());
			Message progressMsg = new Message();
			progressMsg.arg1 = 1;
			try{
			BaseActivity.timeOutNSeverErrorMessageHandler
					.sendMessage(progressMsg);
			}catch(ExceptionInInitializerError exe){
				exe.printStackTrace();
			}catch(NoClassDefFoundError error){
				error.printStackTrace();
			}
		}
		return mObject;
	}
}
