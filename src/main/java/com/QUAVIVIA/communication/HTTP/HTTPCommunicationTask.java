/*
 * Runs one HTTP GET, form POST or file-upload POST on a background thread and announces the
 * outcome to the app by broadcast. doInBackground takes the first request object, and sendRequest
 * builds the Apache request through getHttpRequestBase, executes it and fills the shared response
 * object. That object's status and errorCode record how far the request got, and a 200 reply with
 * a body is handed to HTTPResponseParser. onPostExecute then runs on the main thread and
 * broadcasts the response object. The request and response live in instance fields, so sendRequest
 * must only be called after httpRequestVO has been set.
 */
package com.QUAVIVIA.communication.HTTP;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.constants.HTTPCommunicationConstants;
import com.QUAVIVIA.vo.HTTPRequestVO;
import com.QUAVIVIA.vo.HTTPResponseVO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class HTTPCommunicationTask extends
		AsyncTask<HTTPRequestVO, Boolean, HTTPResponseVO> {

	private HTTPRequestVO httpRequestVO;
	private HTTPResponseVO httpResponseVO;
	/**
	 * Static, so every instance shares it: the context passed to the most recently constructed
	 * task is the one all later broadcasts go through.
	 */
	private static Context mContext;
	private final static Logger mLogger;

	static {
		// The logger setup runs before the logger is obtained, once when the class loads.
		Utils.configureLogger();
		mLogger = Logger.getLogger(HTTPCommunicationTask.class);
	}

	public HTTPCommunicationTask(Context context) {
		mContext = context;
	}

	@Override
	protected HTTPResponseVO doInBackground(HTTPRequestVO... params) {

		// A fresh response object is made for each execution; sendRequest writes into it, and its
		// values reach the broadcast whichever path was taken.
		httpResponseVO = new HTTPResponseVO();
		try {

			// Only params[0] is used; any further requests passed in the same call are ignored.
			if (params == null || params.length == 0) {
				httpResponseVO.status = HTTPCommunicationConstants.INVALID_REQUEST;
				return httpResponseVO;

			} else {
				httpRequestVO = params[0];
				sendRequest();
			}

		} catch (Exception ex) {
			// Anything escaping sendRequest is logged, and the partly filled response is still
			// returned and broadcast.
			mLogger.error(ex);
		}
		return httpResponseVO;

	}

	@Override
	protected void onPostExecute(HTTPResponseVO result) {
		// Runs on the main thread after doInBackground, so receivers get a result even when an
		// error code was set.
		sendBroadcast(result);
		super.onPostExecute(result);
	}

	/**
	 * send the request to the specified url
	 **/

	public void sendRequest() {
		HttpResponse httpResponse;

		// Null means an unsupported request type or a failure while building the request, for
		// example a file that cannot be opened.
		HttpRequestBase httpRequest = getHttpRequestBase();

		if (httpRequest == null) {
			mLogger.error("unable to generate request");
			httpResponseVO.errorCode = HTTPCommunicationConstants.ERROR_GENERATING_REQUEST;
			return;
		} else if (httpRequest.getURI() == null
				|| httpRequest.getURI().getHost() == null) {
			// A relative URL, such as a bare path, parses to a URI without a host and is rejected
			// here before any connection is tried.
			mLogger.error("HTTP request error in URL");
			httpResponseVO.errorCode = HTTPCommunicationConstants.ERROR_URL_NULL;
			return;
		} else {
			try {
				// A new client is created per request, so no connection state is kept between
				// tasks.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpRequest);

			} catch (ClientProtocolException e) {
				mLogger.error(e);
				e.printStackTrace();

				httpResponseVO.errorCode = HTTPCommunicationConstants.CLIENT_PROTOCOL_EXCEPTION;
				return;
			}
			 catch (IOException e) {
				mLogger.error(e);
				e.printStackTrace();
				httpResponseVO.errorCode = HTTPCommunicationConstants.IO_EXCEPTION;

				return;
			}  catch (Exception ex) {
				mLogger.error(ex);
				ex.printStackTrace();
				httpResponseVO.errorCode = HTTPCommunicationConstants.GENERAL_EXCEPTION;
				return;

			}
		}
		if (httpResponse == null) {
			mLogger.error("response recieved is null");
			httpResponseVO.errorCode = HTTPCommunicationConstants.EMPTY_RESPONSE;
			return;
		} else {

			InputStream httpResponseBody = null;
			try {
				// The raw HTTP status is stored even for non-200 replies, so receivers can tell a
				// server error from a transport failure, which returns earlier without setting it.
				int status = httpResponse.getStatusLine().getStatusCode();
				mLogger.info("Http status recieved :: " + status);
				httpResponseVO.status = status;

				if (httpResponse.getStatusLine().getStatusCode() == HTTPCommunicationConstants.HTTP_STATUS_SUCCESS) {
					// getContentLength returns -1 when the length is unknown, as with chunked
					// replies, so only an explicit zero length counts as empty and an unknown
					// length goes on to parsing.
					if (httpResponse.getEntity().getContentLength() == 0) {
						httpResponseVO.errorCode = HTTPCommunicationConstants.EMPTY_RESPONSE;
					} else {
						httpResponseVO.status = HTTPCommunicationConstants.HTTP_STATUS_SUCCESS;
						// The request id is echoed so a receiver of the broadcast can match the
						// response to its request.
						httpResponseVO.requestID = httpRequestVO.requestID;
						if (httpRequestVO.requestType == HTTPCommunicationConstants.HTTP_POST_FILE_UPLOAD) {
							// The file name and log type are echoed back only for uploads; other
							// request types leave these fields untouched.
							httpResponseVO.fileName = httpRequestVO.logFile
									.getName();
							httpResponseVO.logFileType = httpRequestVO.logFileType;

						}
						httpResponseBody = httpResponse.getEntity()
								.getContent();

						// The parser fills the same response object from the body stream.
						new HTTPResponseParser().parseHTTPResponse(
								httpResponseVO, httpResponseBody);

					}
				}

			} catch (IllegalStateException e) {
				// An IllegalStateException from reading or parsing the body gets its own code; any
				// other failure becomes GENERAL_EXCEPTION.
				httpResponseVO.errorCode = HTTPCommunicationConstants.ILLEGAL_STATE_EXCEPTION;
				mLogger.error("illegal state exception in HTTP response");
			} catch (Exception e) {
				httpResponseVO.errorCode = HTTPCommunicationConstants.GENERAL_EXCEPTION;
				mLogger.error("Error in getting response");
			}

		}
	}

	private HttpRequestBase getHttpRequestBase() {
		HttpRequestBase httpRequest = null;
		HttpPost httpPost = null;

		try {

			// The request type selects one of three builders; any other value falls through and
			// null is returned.
			if (httpRequestVO.requestType == HTTPCommunicationConstants.HTTPGET_REQUEST) {
				httpRequest = new HttpGet(httpRequestVO.URL);// org.apache.http.client.methods.HttpGet

			} else if (httpRequestVO.requestType == HTTPCommunicationConstants.HTTPPOST_REQUEST) {
				httpPost = new HttpPost(httpRequestVO.URL);
				// Params are form-URL-encoded into the body only when the map is non-empty; an
				// empty map sends a POST with no entity.
				if (httpRequestVO.requestParams.size() != 0) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : httpRequestVO.requestParams
							.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), entry.getValue()));
					}
					httpPost
							.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
				httpRequest = httpPost;
			} else if (httpRequestVO.requestType == HTTPCommunicationConstants.HTTP_POST_FILE_UPLOAD) {

				httpPost = new HttpPost(httpRequestVO.URL);
				InputStream inputStream = new FileInputStream(
						httpRequestVO.logFile);
				InputStreamEntity inputStreamEntity = new InputStreamEntity(inputStream, -1);
				inputStreamEntity.setContentType("text/plain");
				// The device id and file name go as custom headers, while the body is the raw file
				// content sent as text/plain.
				httpPost.setHeader("IMEI", httpRequestVO.IMEINumber);
				httpPost.setHeader("FileName", httpRequestVO.logFile.getName());
				httpPost.setEntity(new FileEntity(httpRequestVO.logFile,
						"text/plain"));
				// The FileEntity sends the file; the stream opened above is not used
				inputStream.close();
				httpRequest = httpPost;
			}

		} catch (Exception ex) {
			// Any failure, such as a malformed URL or a missing file, is logged and null is
			// returned, which sendRequest reports as ERROR_GENERATING_REQUEST.
			mLogger.error("Exception occured in generating HTTPRequestBase");
			mLogger.error(ex);

			ex.printStackTrace();
		}
		return httpRequest;
	}

	/**
	 * Maps a request id to its endpoint URL; an id not in the switch returns null.
	 */
	public String getURL(int requestID) {
		String url = null;

		switch (requestID) {
		case HTTPCommunicationConstants.GET_CONFIGURABLE_PARAMETERS_REQUEST_ID:
			url = "http://server.example/api/mobileapi/GetConfigParameters/";
			break;
		case HTTPCommunicationConstants.UPLOAD_LOG_FILE_REQUEST_ID:
			url = "http://server.example";
			break;
		}
		return url;
	}

	private void sendBroadcast(HTTPResponseVO httpResponseVO) {

		try {
			// Receivers must register for this exact action and read the response under the
			// RESPONSE_DATA extra key.
			Intent intent = new Intent("com.QUAVIVIA.ACTION_RESPONSE_DATA");
			intent.putExtra("RESPONSE_DATA", httpResponseVO);
			mContext.sendBroadcast(intent);
		} catch (Exception ex) {
			mLogger.error(ex);
		}

	}
}
