/*
 * Runs HTTP GET and POST requests on a shared executor and reports each outcome to a listener
 * through an Android Handler. get and post first attach a ResponderHandler to the listener on the
 * calling thread. They then hand doGet or doPost to the executor, which send a start message,
 * execute the request with a RedirectionResponseHandler, and send a finish message on every path.
 * RedirectionResponseHandler turns a 200 response into a string, a Bitmap or a WorkBean list
 * according to the listener's subclass. ResponderHandler unpacks each message into the matching
 * callback.
 */
package com.obmerel.user.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.ThreadFactoryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpClient {
	
	/**
	 * Values used as msg.what for messages delivered to ResponderHandler; its switch handles the
	 * success, failure, start and finish codes.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int FAILURE_MESSAGE_CONNECT = 2;
	protected static final int FAILURE_MESSAGE_SERVICE  = 3;
	protected static final int START_MESSAGE = 4;
	protected static final int FINISH_MESSAGE = 5;
	private static final String HTTP_POST = "POST";
	private static final String HTTP_GET = "GET";
	
	private DefaultHttpClient mHttpClient = null;
	private HttpContext mHttpContext = null;
	/**
	 * Static, so all instances share it, and each constructor replaces it with the executor from
	 * ThreadFactoryUtil.
	 */
	public static Executor mExecutorService = null;
	/**
	 * Charset used to decode a text body when the response entity declares none.
	 */
	private String encode = "UTF-8";

	public BaseHttpClient() {
		mExecutorService = ThreadFactoryUtil.getExecutorService();
		// One context shared by every request from this client; RedirectionResponseHandler reads
		// the current request back out of it.
		mHttpContext = new BasicHttpContext();
	}
	
	
	/**
	 * Call on a thread that has a Looper: the no-argument Handler constructor binds
	 * ResponderHandler to the calling thread, so callbacks run there while the request runs on the
	 * executor.
	 */
	public void get(final String url, final HttpResParams params, final BaseHttpResListener listener) {
		ILog.d("BaseHttpClient", "get");
		listener.setHandler(new ResponderHandler(listener));
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					doGet(url, params, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void post(final String url, final HttpResParams params, final BaseHttpResListener listener) {
		listener.setHandler(new ResponderHandler(listener));
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					doPost(url, params, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * For a 404 reply, the listener gets start, then failure(404, null, null), then finish; a
	 * thrown exception gives failure(900, message, null) before finish instead.
	 */
	public void doGet(String url, HttpResParams params, BaseHttpResListener listener) {
		ILog.d("BaseHttpClient", "doGet");
		try {
			listener.sendStartMessage();
			if(params != null) {
				// The parameter string is appended to url as is, with no separator added here.
				url += params.getParamString();
			}
			HttpUriRequest request = new HttpGet(url);
			DefaultHttpClient httpClient = getHttpClient();
			try {
				// The returned string is not used; results reach the caller only through messages
				// the handler sends to the listener.
				String reponse = httpClient.execute(request, new RedirectionResponseHandler(url, listener), mHttpContext);
			} finally {
				// Only a client built by getHttpClient for this call is shut down, so a shared
				// mHttpClient would stay open.
				if (httpClient != mHttpClient) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.sendFailureMessage(BaseHttpStatus.UNTREATED_CODE, e.getMessage(), null);
		} finally {
			listener.sendFinishMessage();
		}
	}
	
	/**
	 * Unlike doGet, the URL is left unchanged and params supply the request body entity instead.
	 */
	public void doPost(String url, HttpResParams params, BaseHttpResListener listener) {
		try {
			listener.sendStartMessage();
			HttpUriRequest request = new HttpPost(url);
			if(params != null) {
				HttpEntity postEntity = params.getEntity();
				((HttpPost)request).setEntity(postEntity);
			}
			DefaultHttpClient httpClient = getHttpClient();
			try {
				String reponse = httpClient.execute(request, new RedirectionResponseHandler(url, listener), mHttpContext);
			} finally {
				if (httpClient != mHttpClient) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.sendFailureMessage(BaseHttpStatus.UNTREATED_CODE, e.getMessage(), null);
		} finally {
			listener.sendFinishMessage();
		}
	}
	
	public DefaultHttpClient getHttpClient() {
		// While mHttpClient is null, each call builds a fresh DefaultHttpClient that the caller
		// must shut down.
		return (mHttpClient != null) ? mHttpClient : new DefaultHttpClient();
	}
	
	/**
	 * Inner, non-static class so it can read the enclosing client's mHttpContext and encode
	 * fields.
	 */
	private class RedirectionResponseHandler implements ResponseHandler<String> {

		private String mUrl = null;
		private BaseHttpResListener mHttpResListener = null;
		
		public RedirectionResponseHandler(String url, BaseHttpResListener listener) {
			ILog.d("RedirectionResponseHandler", "RedirectionResponseHandler");
			this.mUrl = url;
			this.mHttpResListener = listener;
		}
		
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			ILog.d("RedirectionResponseHandler", "handleResponse");
			String responseString = null;
			HttpUriRequest request = (HttpUriRequest) mHttpContext.getAttribute("http.request");
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = null;
			String charset = null;
			
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// becomes a failure message carrying that code. A 200 with no entity sends no result
			// message at all, only the later finish.
			if(BaseHttpStatus.SUCCESS_CODE == statusCode) {
				if((entity = response.getEntity()) != null) {
					// Listener type picks the decoding; a listener of none of these three types
					// gets no success message.
					if(mHttpResListener instanceof StringHttpResListener) {
						charset = (EntityUtils.getContentCharSet(entity) == null)?encode : EntityUtils.getContentCharSet(entity);
						responseString = new String(EntityUtils.toByteArray(entity), charset);
						((StringHttpResListener)mHttpResListener).sendSuccessMessage(statusCode, responseString);
					} else if(mHttpResListener instanceof ImageHttpResListener){
						InputStream inputStream = entity.getContent();
						// decodeStream returns null for data it cannot decode, and that null is
						// passed on as the bitmap.
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						((ImageHttpResListener)mHttpResListener).sendSuccessMessage(statusCode, bitmap, mUrl);
					} else if(mHttpResListener instanceof WorkHttpResListener){
						charset = (EntityUtils.getContentCharSet(entity) == null)?encode : EntityUtils.getContentCharSet(entity);
						responseString = new String(EntityUtils.toByteArray(entity), charset);
						// The list is null when the body is not a valid JSON array of objects.
						List<WorkBean> wobj = jsonToWorkBean(responseString);
						((WorkHttpResListener)mHttpResListener).sendSuccessMessage(statusCode, wobj);
					}
					try {
						// Releases the entity's content so the connection can be reused; any
						// failure here is logged and ignored.
						entity.consumeContent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
					mHttpResListener.sendFailureMessage(statusCode, null, null);
			}
			// Non-null only for the string and WorkBean branches.
			return responseString;
		}
		
		/**
		 * Expects a top-level JSON array of objects. Elements whose jsonToObject returns false are
		 * dropped, so [a, b] with b rejected yields a one-item list. Any JSONException, such as a
		 * non-array body or a non-object element, returns null rather than a partial list.
		 */
		private List<WorkBean> jsonToWorkBean(String js) {
			ILog.d("List<WorkBean> jsonToWorkBean", js);
			List<WorkBean> wobj = null;
			try {
				JSONArray jsonarray = new JSONArray(js);
				wobj = new ArrayList<WorkBean>();
				for (int i = 0; i < jsonarray.length(); i ++) {
					JSONObject obj = jsonarray.getJSONObject(i);
					WorkBean bean = new WorkBean();
					if(bean.jsonToObject(obj)) {
						wobj.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return wobj;
		}
	}
	
	/**
	 * Static nested class that turns messages back into listener callbacks on the thread it was
	 * created on.
	 */
	private static class ResponderHandler extends Handler {
  	
		private BaseHttpResListener listener;
		/**
		 * Reused for each message; holds the Object[] payload of the one being handled.
		 */
		private Object[] response;
		
		public ResponderHandler(BaseHttpResListener listener) {
			ILog.d("ResponderHandler", "ResponderHandler");
			this.listener = listener;
		}
		
		@Override
		public void handleMessage(Message msg) { 		
			ILog.d("ResponderHandler", "handleMessage");
			switch(msg.what) {
				case SUCCESS_MESSAGE:
					response = (Object[]) msg.obj;
					if(response != null) {
						if(listener instanceof StringHttpResListener ) {
							// A string success needs at least the code and the content; shorter
							// arrays are ignored.
							if(response.length >= 2) {
								((StringHttpResListener)listener).onSuccess((Integer)response[0], (String)response[1]);
							}
						} else if(listener instanceof ImageHttpResListener) {
							((ImageHttpResListener)listener).onSuccessImage((Integer)response[0], (Bitmap)response[1], (String)response[2]);
						} else if(listener instanceof WorkHttpResListener) {
							((WorkHttpResListener)listener).onSuccess((Integer)response[0], (List<WorkBean>)response[1]);
						}
					}
					break;
				case FAILURE_MESSAGE:
					response = (Object[]) msg.obj;
					// A failure payload must hold code, message and throwable; otherwise it is
					// ignored.
					if(response != null && response.length >= 3) {
						listener.onFailure((Integer)response[0], (String)response[1], (Throwable)response[2]);
					}
					break;
				case START_MESSAGE:
					listener.onStart();
					break;
				case FINISH_MESSAGE:
					listener.onFinish();
					break;
			}
		}
	}
}
