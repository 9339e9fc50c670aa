/*
 * Sends JSON requests over HTTP or HTTPS on a background thread and hands each response body to an
 * Android Handler as a String. startServerThread fills a ServerThread, whose run picks a transport
 * by method, URL protocol and SDK level: DELETE always uses the HttpClient-based methods, SDK 18
 * and lower also uses them for GET, POST and PUT, and newer SDKs use HttpURLConnection or
 * HttpsURLConnection. Every request carries the same device headers read from DeviceInfo2 and
 * PrefUtil, and every response is buffered into memory by copyToByteStream so the connection can
 * be released before the body is read. The handler and context fields are shared by all requests,
 * and the handler gets one Message per request, with obj set to the body or to null.
 */
package com.priralio.ltealive.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpRequester {
	/**
	 * Receives one Message per finished ServerThread; when it is null, responses are only logged.
	 */
	Handler handler = null;
	/**
	 * Source for the preference and device values that fill the request headers on every path.
	 */
	Context context;
	
	
	public HttpRequester(Context context, Handler _handler){
		handler = _handler;
		this.context = context;
	}
	
	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" comes
	 * back as "a\nb\n" and empty input gives "". If readLine fails, the builder is dropped and the
	 * result is the last line read before the failure, or null if none was read.
	 */
	public String InputStreamToString(InputStream in){
		BufferedReader reader;
		StringBuilder j = null;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			j = new StringBuilder();
			while((line = reader.readLine()) != null){
				j.append(line + "\n");
			}
			// The line variable is reused to carry the finished text to the single return below.
			line = j.toString();
			reader.close();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		return line;

	}
	
	
	/**
	 * HttpsURLConnection path, used by ServerThread.run for HTTPS requests other than DELETE on
	 * SDK 19 and up. It builds a TLS context, adds headers, writes the body if there is one, and
	 * returns an in-memory copy of the response. For 200 that is the body; for any other status it
	 * is the error body. It returns null if the URL is null, if the connection cannot be opened or
	 * cast, or if the exchange throws.
	 */
	public InputStream getInputStreamFromHTTPS(URL requestUrl, String method, String body){
		if(requestUrl == null){
			Logger.d(Logger.levelLow,"requestUrl is NULL");
			return null;
		}
		
		KeyManagerFactory kmf = null;
		try {
			// The factory is initialised with no key store or password. A failure here is printed
			// and not rethrown.
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		SSLContext sslContext = null;
		try {
			// Passing null trust managers to SSLContext.init makes it use the installed provider's
			// default trust managers, so server certificates are checked the standard way.
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
		}catch (KeyManagementException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}


		HttpsURLConnection httpConnection = null;
		try {
			// An http URL opens a plain HttpURLConnection, so this cast fails. The resulting
			// ClassCastException is caught like any other exception and the method returns null.
			httpConnection = (HttpsURLConnection) requestUrl.openConnection();
		}catch (Exception e){
			return null;
		}

		// The socket factory has to be set before the connection is made, and getResponseCode
		// below is what connects.
		httpConnection.setSSLSocketFactory(sslContext.getSocketFactory());
		String reqUrl = null;
		if(requestUrl!=null) {
			reqUrl = requestUrl.toString();
			// Only URLs containing the call or buddy-allowed paths get the SESSION-KEY header
			// taken from preferences.
			if (reqUrl != null && reqUrl.contains("/tv-phone/call") || reqUrl.contains("/tv-phone/buddy/allowed")) {
				httpConnection.addRequestProperty("SESSION-KEY", PrefUtil.getString(context, "pref_sessionkey"));
				Logger.d(3, "url : " + reqUrl);
			}
		}
		// addRequestProperty appends values, so these are added once per connection and are the
		// same set used on every other path.
		httpConnection.addRequestProperty("Accept", "application/json");
		httpConnection.addRequestProperty("Content-Type", "application/json");
		httpConnection.addRequestProperty("SID", DeviceInfo2.getCTN(context) );
		httpConnection.addRequestProperty("OS-INFO", "android_" + Build.VERSION.RELEASE);
		httpConnection.addRequestProperty("DEVICE-MODEL", Build.MODEL);
		httpConnection.addRequestProperty("DEVICE-INFO", "PHONE");
		httpConnection.addRequestProperty("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
		httpConnection.addRequestProperty("MEID", PrefUtil.getString(context, "pref_meid"));
		httpConnection.addRequestProperty("MCC", DeviceInfo2.getMCC(context));
		httpConnection.addRequestProperty("MNC", DeviceInfo2.getMNC(context));

		// Each header is logged at high level, with SESSION-KEY masked as the comment below says.
		for (String key : httpConnection.getRequestProperties().keySet()) {
			// the session key is not written to the log
			Object value = "SESSION-KEY".equals(key) ? "****" : httpConnection.getRequestProperties().get(key);
			Logger.i(Logger.levelHigh,"[devuser@] header " + key + " : " + value);
		}

		try {
			// If the method string is rejected, the exception is only printed and the connection
			// keeps its default method, GET.
			httpConnection.setRequestMethod(method);  
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		
		InputStream is = null;  
		
		// Output is enabled for the methods that carry a body: POST, PUT and DELETE.
		if(method !=null &&  method.equals("POST"))
			httpConnection.setDoOutput(true);
		else if(method!=null && (method.equals("DELETE") || method.equals("PUT")))
			httpConnection.setDoOutput(true);
		else
			httpConnection.setDoOutput(false);
		
		try {
			// Connect and read each time out after 5000 ms. A timeout surfaces as an IOException
			// in the catch below.
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(5000);
			httpConnection.setUseCaches(false);
			// DELETE never writes its body on this path, even when one is given. String.getBytes()
			// encodes with the platform default charset.
			if(body!=null && !(method!=null && method.equals("DELETE"))){
				OutputStream os = httpConnection.getOutputStream();
				os.write(body.getBytes());
				os.flush();
				os.close();
			}
			
			Logger.d(Logger.levelMedium,"requestJSON Body : " + body);
			
			// The first getResponseCode call sends the request; the later calls reuse the status
			// already received.
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = copyToByteStream(httpConnection.getInputStream());
			}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
				// A 401 is logged on its own, but the error body is returned just as for any other
				// non-200 status.
				Logger.i(Logger.levelHigh,requestUrl.getPath() + " :: HTTP_UNAUTHORIZED occured :: " + httpConnection.getResponseCode());
				is = copyToByteStream(httpConnection.getErrorStream());
			}
			else{
				is = copyToByteStream(httpConnection.getErrorStream());
				Logger.i(Logger.levelHigh,requestUrl.getPath() + " :: HTTP ERROR occured :: " + httpConnection.getResponseCode());
			}
				
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException){
			}else if(e instanceof UnknownHostException){
			}
		} 
		
		// Disconnecting is possible because copyToByteStream has already pulled the whole body
		// into memory.
		if(httpConnection != null)
			httpConnection.disconnect();
		
		return is;
	}
	
	/**
	 * Plain-HTTP GET through HttpClients.createDefault, used on SDK 18 and lower. Any status
	 * returns the copied entity body, and a caught exception returns null. Unlike the HTTPS
	 * variants, no SESSION-KEY is ever added.
	 */
	public InputStream getInputStreamFromHTTPGet(String requestUrl){
		
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(requestUrl);
	
		try {
			
			httpGet.setHeader("Accept", "application/json");
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpGet.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpGet.setHeader("DEVICE-MODEL", Build.MODEL);
			httpGet.setHeader("DEVICE-INFO", "PHONE");
			httpGet.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpGet.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpGet.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpGet.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			// Connect and socket timeouts are 5000 ms each, matching the URLConnection paths, and
			// the stale-connection check is turned off.
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpGet.setConfig(builder.build());

			// execute throws IOException on connection or timeout failure; that failure reaches
			// the catches below and leads to a null return.
			CloseableHttpResponse httpConnection = httpClient.execute(httpGet);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			// The entity content is copied into memory before returning, so the caller never reads
			// from the live connection.
			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * HTTPS GET for SDK 18 and lower, using a client built by createHttpClient. A new client is
	 * made on each call. Any status returns the copied body, and an exception returns null.
	 */
	public InputStream getInputStreamFromHTTPSGet(String requestUrl){
		Logger.d(Logger.levelLow,"getInputStreamFromHTTPSGet");
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(requestUrl);
	
		try {
			httpGet.setHeader("Accept", "application/json");
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpGet.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpGet.setHeader("DEVICE-MODEL", Build.MODEL);
			httpGet.setHeader("DEVICE-INFO", "PHONE");
			httpGet.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpGet.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpGet.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpGet.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpGet.setConfig(builder.build());

			HttpResponse httpConnection = httpClient.execute(httpGet);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * HTTPS PUT for SDK 18 and lower. The body is sent as a UTF-8 StringEntity, the same device
	 * headers are added, and SESSION-KEY is included for the call and buddy-allowed paths. Any
	 * status returns the copied body, and a caught exception returns null.
	 */
	public InputStream getInputStreamFromHTTPSPut(String requestUrl, String body){
		Logger.d(Logger.levelLow,"getInputStreamFromHTTPSPut");
		HttpClient httpClient = createHttpClient();
		HttpPut httpPut = new HttpPut(requestUrl);
	
		try {
			httpPut.setEntity(new StringEntity(body, "UTF-8"));
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpPut.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpPut.setHeader("DEVICE-MODEL", Build.MODEL);
			httpPut.setHeader("DEVICE-INFO", "PHONE");
			httpPut.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpPut.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpPut.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpPut.setHeader("MNC", DeviceInfo2.getMNC(context));

			// This is the same URL test as the HttpsURLConnection path, applied here to the raw
			// string.
			if(requestUrl!=null) {
				String reqUrl = requestUrl.toString();
				if (reqUrl != null && reqUrl.contains("/tv-phone/call") || reqUrl.contains("/tv-phone/buddy/allowed")) {
					httpPut.setHeader("SESSION-KEY", PrefUtil.getString(context, "pref_sessionkey"));
					Logger.d(3, "url : " + reqUrl);
				}
			}

			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpPut.setConfig(builder.build());

			HttpResponse httpConnection = httpClient.execute(httpPut);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Plain-HTTP PUT for SDK 18 and lower through HttpClients.createDefault. The body is sent as
	 * UTF-8 and no SESSION-KEY header is added.
	 */
	public InputStream getInputStreamFromHTTPPut(String requestUrl, String body){
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPut httpPut = new HttpPut(requestUrl);
	
		try {
			httpPut.setEntity(new StringEntity(body, "UTF-8"));
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpPut.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpPut.setHeader("DEVICE-MODEL", Build.MODEL);
			httpPut.setHeader("DEVICE-INFO", "PHONE");
			httpPut.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpPut.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpPut.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpPut.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpPut.setConfig(builder.build());

			CloseableHttpResponse httpConnection = httpClient.execute(httpPut);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds a fresh client for each HTTPS request made through the HttpClient methods. The
	 * connection manager registers http on port 80 and https on port 443 with the library's
	 * default SSL socket factory, and uses HTTP/1.1 with UTF-8 content. If any step throws, a
	 * client with default settings is returned instead, so the result is never null.
	 */
	private HttpClient createHttpClient(){

		try {
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", socketFactory, 443));
			
			// The thread-safe manager owns the connections for the scheme registry built above.
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			return new DefaultHttpClient(ccm, params);
			
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
	
	/**
	 * HTTPS POST for SDK 18 and lower. A null body sends no entity. SESSION-KEY is added only for
	 * the call path, not for buddy-allowed. Any status returns the copied body, and a caught
	 * exception returns null.
	 */
	public InputStream getInputStreamFromHTTPSPost(String requestUrl, String body){
		Logger.d(Logger.levelLow,"getInputStreamFromHTTPSPost");
		HttpClient httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl);
	
		try {
			
			if(body != null)
				httpPost.setEntity(new StringEntity(body, "UTF-8"));
			
			if(requestUrl!=null) {
				String reqUrl = requestUrl.toString();
				// This test omits buddy-allowed, unlike the PUT path and the URLConnection paths.
				if (reqUrl != null && reqUrl.contains("/tv-phone/call")) {
					httpPost.setHeader("SESSION-KEY", PrefUtil.getString(context, "pref_sessionkey"));
					Logger.d(3, "REQUEST_RESOURCE_URI_TV_CALL");
				}
			}

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpPost.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpPost.setHeader("DEVICE-MODEL", Build.MODEL);
			httpPost.setHeader("DEVICE-INFO", "PHONE");
			httpPost.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpPost.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpPost.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpPost.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpPost.setConfig(builder.build());

			HttpResponse httpConnection = httpClient.execute(httpPost);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Plain-HTTP POST for SDK 18 and lower through HttpClients.createDefault. The null-body and
	 * SESSION-KEY rules are the same as in the HTTPS POST.
	 */
	public InputStream getInputStreamFromHTTPPost(String requestUrl, String body){
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(requestUrl);
	
		try {
			
			if(body != null)
				httpPost.setEntity(new StringEntity(body, "UTF-8"));
			
			if(requestUrl!=null) {
				String reqUrl = requestUrl.toString();
				if (reqUrl != null && reqUrl.contains("/tv-phone/call")) {
					httpPost.setHeader("SESSION-KEY", PrefUtil.getString(context, "pref_sessionkey"));
					Logger.d(3, "REQUEST_RESOURCE_URI_TV_CALL");
				}
			}
			
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpPost.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpPost.setHeader("DEVICE-MODEL", Build.MODEL);
			httpPost.setHeader("DEVICE-INFO", "PHONE");
			httpPost.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpPost.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpPost.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpPost.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpPost.setConfig(builder.build());

			CloseableHttpResponse httpConnection = httpClient.execute(httpPost);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Plain-HTTP DELETE, chosen by ServerThread.run on every SDK level. It uses HttpDeleteRequest
	 * so that a body can be attached. No SESSION-KEY header is added.
	 */
	public InputStream getInputStreamFromHTTPDelete(String requestUrl, String body){
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpDeleteRequest httpDelete = new HttpDeleteRequest(requestUrl);
	
		try {
			
			// The body is attached to the DELETE through HttpDeleteRequest; a null body sends the
			// DELETE with no entity.
			if(body != null)
				httpDelete.setEntity(new StringEntity(body, "UTF-8"));
			httpDelete.setHeader("Accept", "application/json");
			httpDelete.setHeader("Content-Type", "application/json");
			httpDelete.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpDelete.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpDelete.setHeader("DEVICE-MODEL", Build.MODEL);
			httpDelete.setHeader("DEVICE-INFO", "PHONE");
			httpDelete.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpDelete.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpDelete.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpDelete.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			// DELETE gets the same 5000 ms connect and socket timeouts as the other request types.
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpDelete.setConfig(builder.build());

			CloseableHttpResponse httpConnection = httpClient.execute(httpDelete);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * HTTPS DELETE, chosen on every SDK level and built on a client from createHttpClient. It
	 * sends the same headers as the plain-HTTP DELETE, also without SESSION-KEY.
	 */
	public InputStream getInputStreamFromHTTPSDelete(String requestUrl, String body){
		Logger.d(Logger.levelLow,"getInputStreamFromHTTPSDelete");
		HttpClient httpClient = createHttpClient();
		HttpDeleteRequest httpDelete = new HttpDeleteRequest(requestUrl);
	
		try {
			
			if(body != null)
				httpDelete.setEntity(new StringEntity(body, "UTF-8"));
			httpDelete.setHeader("Accept", "application/json");
			httpDelete.setHeader("Content-Type", "application/json");
			httpDelete.setHeader("SID", DeviceInfo2.getCTN(context) );
			httpDelete.setHeader("OS-INFO", "android_" + Build.VERSION.RELEASE);
			httpDelete.setHeader("DEVICE-MODEL", Build.MODEL);
			httpDelete.setHeader("DEVICE-INFO", "PHONE");
			httpDelete.setHeader("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
			httpDelete.setHeader("MEID", PrefUtil.getString(context, "pref_meid"));
			httpDelete.setHeader("MCC", DeviceInfo2.getMCC(context));
			httpDelete.setHeader("MNC", DeviceInfo2.getMNC(context));
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(5000);
			builder.setSocketTimeout(5000);
			builder.setStaleConnectionCheckEnabled(false);
			httpDelete.setConfig(builder.build());

			HttpResponse httpConnection = httpClient.execute(httpDelete);
			Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getStatusLine().getStatusCode());

			return httpConnection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? copyToByteStream(httpConnection.getEntity().getContent()) : copyToByteStream(httpConnection.getEntity().getContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * HttpURLConnection path for http URLs on SDK 19 and up. A null URL makes openConnection
	 * throw, and the catch turns that into a null return. Status codes 200, 400, 401, 404, 405,
	 * 415 and 500 return a body, while 301, 302 and every other status return null.
	 */
	public InputStream getInputStreamFromHTTP(URL requestUrl, String method, String body){

		HttpURLConnection httpConnection = null;
		try{
			httpConnection = (HttpURLConnection) requestUrl.openConnection();
		}catch (Exception e){
			return null;
		}

		if(requestUrl!=null) {
			String reqUrl = requestUrl.toString();
			// The session-key rule matches the HTTPS URLConnection path: the call and
			// buddy-allowed paths only.
			if (reqUrl != null && reqUrl.contains("/tv-phone/call") || reqUrl.contains("/tv-phone/buddy/allowed")) {
				httpConnection.addRequestProperty("SESSION-KEY", PrefUtil.getString(context, "pref_sessionkey"));
				Logger.d(3, "input session header");
			}
		}
		OutputStream out = null;
				
		httpConnection.addRequestProperty("Accept", "application/json");
		httpConnection.addRequestProperty("Content-Type", "application/json");
		// setRequestProperty replaces any earlier Authorization value, whereas the
		// addRequestProperty calls around it append. NO_WRAP keeps the Base64 value free of line
		// breaks, which a header value must not contain.
		httpConnection.setRequestProperty("Authorization", "basic " + Base64.encodeToString("username:password".getBytes(), Base64.NO_WRAP));
		httpConnection.addRequestProperty("SID", DeviceInfo2.getCTN(context) );
		httpConnection.addRequestProperty("OS-INFO", "android_" + Build.VERSION.RELEASE);
		httpConnection.addRequestProperty("DEVICE-MODEL", Build.MODEL);
		httpConnection.addRequestProperty("DEVICE-INFO", "PHONE");
		httpConnection.addRequestProperty("NW-INFO", DeviceInfo2.getConnectedNetworkType(context));
		httpConnection.addRequestProperty("MEID", PrefUtil.getString(context, "pref_meid"));
		httpConnection.addRequestProperty("MCC", DeviceInfo2.getMCC(context));
		httpConnection.addRequestProperty("MNC", DeviceInfo2.getMNC(context));

		try {
			// A rejected method leaves the connection on GET, as in the HTTPS path.
			httpConnection.setRequestMethod(method);  
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		
		InputStream is = null;  

		// These three branches decide getDoOutput, which the chunked-mode check just below relies
		// on.
		if(method !=null &&  method.equals("POST"))
			httpConnection.setDoOutput(true);
		else if(method!=null && (method.equals("DELETE") || method.equals("PUT")))
			httpConnection.setDoOutput(true);
		else
			httpConnection.setDoOutput(false);
		
		
		// Chunk length 0 selects the connection's default chunk size. A request body is sent in
		// chunks and no Content-Length header is needed; a request without one streams nothing.
		if(httpConnection.getDoOutput())
			httpConnection.setChunkedStreamingMode(0);

		try {
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(5000);
			httpConnection.setUseCaches(false);
			// With chunked streaming on, the body goes out as it is written. DELETE still never
			// writes its body here.
			if(body!=null && !(method!=null && method.equals("DELETE"))){
				out = httpConnection.getOutputStream();
				out.write(body.getBytes());
				out.flush();
				out.close(); 
			}
				// This call sends the request, so a connect or read timeout is raised here and
				// handled by the IOException catch.
				Logger.i(Logger.levelHigh," httpConnection.getResponseCode() " + httpConnection.getResponseCode());

			// The 400, 401, 404, 405, 415 and 500 responses all return their error body, so
			// callers get server messages for these codes as well.
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = copyToByteStream(httpConnection.getInputStream());
			}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || 
					httpConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
					httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND ||
					httpConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_METHOD ||
					httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNSUPPORTED_TYPE ||
					httpConnection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
				 is = copyToByteStream(httpConnection.getErrorStream());
			}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM){
				// A missing or malformed Location value makes new URL throw MalformedURLException,
				// an IOException, which is handled by the catch below. Otherwise is stays null for
				// 301 and 302.
				String headerStr = httpConnection.getHeaderField("Location");
				URL redirectURL = new URL(headerStr);
			} else{ 
				 is = copyToByteStream(httpConnection.getErrorStream()); 
				 // For statuses not listed above, the status and the error body are logged at high
				 // level.
				 Logger.i(Logger.levelHigh,requestUrl.getPath() + " :: HTTP ERROR occured :: " + httpConnection.getResponseCode());
				 Logger.i(Logger.levelHigh,requestUrl.getPath() + " :: HResponse " + InputStreamToString(is));
				 // the error body was read out for the log, so no stream is returned
				 is = null;
			}
				 

		}catch (IOException e){
			// After an IOException, the method tries the normal input stream once more. If that
			// also throws, is keeps whatever it held before the failure.
			e.printStackTrace();
			try {
				is = copyToByteStream(httpConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace(); 
			}
		}
	          
		// The connection is released only after any body has been copied into memory.
		if(httpConnection != null)
			httpConnection.disconnect();
		
		return  is;
		
	}
	
	/**
	 * Reads the stream to its end in 256-byte chunks into memory and returns a
	 * ByteArrayInputStream over the bytes. For example, a 600-byte body may arrive as reads of
	 * 256, 256 and 88. A null input returns null, and a read failure returns null and drops the
	 * partial bytes. The source stream is not closed here.
	 */
	private InputStream copyToByteStream(InputStream inputStream) {
				
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int len;
		
		if(inputStream == null)
			return null;
			
		try {
			while (-1 != (len = inputStream.read(buffer))) {
				bytes.write(buffer, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		InputStream temp = new ByteArrayInputStream(bytes.toByteArray());
		
		return temp;
		
	}
	
	/**
	 * Starts one new thread per request and returns at once; the result arrives later through the
	 * handler, tagged with what. The method must not be null, because it is dereferenced here and
	 * again in run.
	 */
	public void startServerThread(int what, String requestURL, String method, String body ){
		ServerThread serverThread = new ServerThread();
		method.equals("DELETE");
		// The parameters are set before start, so run sees them without any further
		// synchronisation.
		serverThread.setParams(what, requestURL, method, body);
		serverThread.start();
	}
	
	/**
	 * This inner class reads the outer handler and context, so every thread started from one
	 * requester reports to the same handler.
	 */
	public class ServerThread extends Thread{

		String url = null;
		String method = null;
		String body = null;
		/**
		 * Copied into Message.what, so the handler can tell which request a response belongs to.
		 */
		int what;
		
		public void setParams(int what, String url, String method, String body){
			this.url = url;
			this.method = method;
			this.body = body;
			this.what = what;
		}

		@Override
		public void run() {
			super.run();
			
			InputStream is = null;
			URL reqUrl = null;
			
			// On a malformed URL, reqUrl stays null, no transport branch matches, and the handler
			// gets a null result.
			try {
				reqUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			Logger.i(Logger.levelMedium,"Request : " + url + " " + body + " [" + method + "]");
			
			
			// DELETE is routed to the HttpClient methods on every SDK level, and only http and
			// https URLs are handled.
			if(method.equals("DELETE")){
				if(reqUrl !=null && reqUrl.getProtocol().equals("https")){
					is =  getInputStreamFromHTTPSDelete(url, body);
	            }else if(reqUrl !=null && reqUrl.getProtocol().equals("http")){
	            		is =  getInputStreamFromHTTPDelete(url, body);
	            }
			} else if(Build.VERSION.SDK_INT <= 18){
	            // On SDK 18 and lower only GET, POST and PUT are recognised. Any other method
	            // leaves is null and produces a null message.
	            if(reqUrl !=null && reqUrl.getProtocol().equals("https")){
	            	if(method.equals("GET")){
	            		is =  getInputStreamFromHTTPSGet(url);
	            	}else if(method.equals("POST")){
	            		is =  getInputStreamFromHTTPSPost(url, body);
	            	}else if(method.equals("PUT")){
	            		is =  getInputStreamFromHTTPSPut(url, body);
	            	}
	            	
	            }else if(reqUrl !=null && reqUrl.getProtocol().equals("http")){
	            	
	            	if(method.equals("GET")){
	            		is =  getInputStreamFromHTTPGet(url);
	            	}else if(method.equals("POST")){
	            		is =  getInputStreamFromHTTPPost(url, body);
	            	}else if(method.equals("PUT")){
	            		is =  getInputStreamFromHTTPPut(url, body);
	            	}
	            }
	        }else{	
	        	 // On newer SDKs the method string is passed through unchanged to the
	        	 // URLConnection paths.
	        	 if(reqUrl !=null && reqUrl.getProtocol().equals("https")){
	        		 	Logger.d(Logger.levelLow,"Protocal : HTTPS" );
	        		 	is =  getInputStreamFromHTTPS(reqUrl, method, body);
	             }else if(reqUrl !=null && reqUrl.getProtocol().equals("http")){
	            	 	Logger.d(Logger.levelLow,"Protocal : HTTP" );
	            	 	is =  getInputStreamFromHTTP(reqUrl, method, body);
	             }
	        	
	        }
			
			String content = null;
			
			// A non-null stream is already fully in memory, so this conversion does no network
			// I/O.
			if(is !=null){
				
				content = InputStreamToString(is);
				
				Logger.i(Logger.levelMedium,"Response : " + content );
				
				if(handler !=null){
					// obtainMessage takes a Message from the handler's pool, and sendMessage
					// queues it for the thread that owns the handler's looper.
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = content;
					handler.sendMessage(msg);
				}else{
					Logger.i(Logger.levelLow,"Handler is Null");
				}
			
				
			}else{
				// A null stream still produces a message with obj null, so the receiver must treat
				// a null obj as a failed request.
				Logger.i(Logger.levelLow,"InputStream IS Null");
				if(handler !=null){
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = null;
					handler.sendMessage(msg);
				}else{
					Logger.i(Logger.levelLow,"Handler is Null");
				}
			}	
		}
	}
	
}
