/*
 * One lazily created instance holds an OkHttpClient with fixed timeouts and cookies, plus a Gson
 * and a main-thread Handler. The GET, POST and upload delegates only build requests, and all their
 * async methods go through deliverResult. deliverResult runs on OkHttp's threads, turns an error
 * status into an exception, and posts onResponse or onError to the main thread. The sync methods
 * go through execute and return the body text on the calling thread. ResultCallback reads its type
 * argument when it is constructed, and that type decides whether the body is passed raw or parsed
 * by Gson.
 */
package com.cq.dddh.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * okhttp封装：GET、POST表单、文件上传。
 * 异步请求的结果在主线程回调；ResultCallback的泛型为String时给原始响应，否则由Gson解析成该类型。
 */
public class OkHttpClientManager {
	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;
	private Gson mGson;
	private GetDelegate mGetDelegate = new GetDelegate();
	private PostDelegate mPostDelegate = new PostDelegate();
	private UploadDelegate mUploadDelegate = new UploadDelegate();

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		// Timeouts are 10 s to connect, 30 s to read and 60 s to write. A CookieManager built with
		// a null store keeps cookies in memory, shared by every call on this client, including
		// DownloadUtil's. ACCEPT_ORIGINAL_SERVER takes only cookies whose domain matches the
		// server that sent them.
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
		// 保持服务器会话
		mOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one client.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null)
			mInstance = new OkHttpClientManager();
		return mInstance;
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	public GetDelegate getGetDelegate() {
		return mGetDelegate;
	}

	public PostDelegate getPostDelegate() {
		return mPostDelegate;
	}

	/**
	 * Unlike the other two getters, this one is static and fetches the instance itself.
	 */
	public static UploadDelegate getUploadDelegate() {
		return getInstance().mUploadDelegate;
	}

	/** 同步执行，非2xx按IOException处理 */
	private String execute(Request request) throws IOException {
		// Blocks the calling thread, so it must run off the main thread, where Android forbids
		// network I/O.
		Response response = mOkHttpClient.newCall(request).execute();
		if (!response.isSuccessful()) {
			// Closing the unread body releases the connection before the exception is thrown. On
			// success, string() reads the whole body and closes it.
			response.body().close();
			throw new IOException("HTTP " + response.code() + " " + request.urlString());
		}
		return response.body().string();
	}

	/** 异步执行，结果送回主线程 */
	private void deliverResult(final ResultCallback callback, Request request) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendFailedCallback(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// Runs on an OkHttp worker thread and touches no views; results reach the
					// callback only through mDelivery.
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
					}
					String body = response.body().string();
					// With a null callback the request still runs, and the send methods drop its
					// result. A callback typed String gets the raw text. Any other type is parsed
					// by Gson, and a parse error lands in the catch and reaches onError like a
					// failed request.
					if (callback == null || callback.mType == String.class)
						sendSuccessCallback(body, callback);
					else
						sendSuccessCallback(mGson.fromJson(body, callback.mType), callback);
				} catch (Exception e) {
					sendFailedCallback(response.request(), e, callback);
				}
			}
		});
	}

	/**
	 * Both send methods do nothing for a null callback; otherwise they post to the main looper, so
	 * callbacks run on the main thread in the order they were posted.
	 */
	private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
		if (callback == null)
			return;
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	/**
	 * Unchecked because the raw callback accepts any Object. The value is a String or whatever
	 * Gson built for mType, so it matches T only when mType was read correctly.
	 */
	@SuppressWarnings("unchecked")
	private void sendSuccessCallback(final Object result, final ResultCallback callback) {
		if (callback == null)
			return;
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(result);
			}
		});
	}

	/**
	 * Null values are sent as empty strings in both form and multipart bodies.
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private Request buildPostRequest(String url, Param[] params, Object tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null)
			for (Param param : params)
				builder.add(param.key, nonNull(param.value));
		return new Request.Builder().url(url).post(builder.build()).tag(tag).build();
	}

	private static Param[] map2Params(Map<String, String> params) {
		// A null map gives an empty form, so the POST is still sent. Pair order follows the map's
		// iteration order.
		if (params == null)
			return new Param[0];
		Param[] res = new Param[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet())
			res[i++] = new Param(entry.getKey(), entry.getValue());
		return res;
	}

	public class GetDelegate {
		public void getAsyn(String url, ResultCallback<?> callback) {
			getAsyn(url, callback, null);
		}

		/**
		 * The tag is attached to the request so OkHttp can cancel calls by it; null leaves the
		 * request untagged.
		 */
		public void getAsyn(String url, ResultCallback<?> callback, Object tag) {
			deliverResult(callback, new Request.Builder().url(url).tag(tag).build());
		}

		public String getAsString(String url) throws IOException {
			return execute(new Request.Builder().url(url).build());
		}
	}

	public class PostDelegate {
		public void postAsyn(String url, Param[] params, ResultCallback<?> callback) {
			postAsyn(url, params, callback, null);
		}

		public void postAsyn(String url, Param[] params, ResultCallback<?> callback, Object tag) {
			deliverResult(callback, buildPostRequest(url, params, tag));
		}

		public void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback) {
			postAsyn(url, map2Params(params), callback, null);
		}

		public void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback, Object tag) {
			postAsyn(url, map2Params(params), callback, tag);
		}

		/**
		 * Form POST with varargs params that blocks like getAsString; null params send an empty
		 * form.
		 */
		public String postAsString(String url, Param... params) throws IOException {
			return execute(buildPostRequest(url, params, null));
		}
	}

	public class UploadDelegate {
		public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params, ResultCallback<?> callback) {
			postAsyn(url, fileKeys, files, params, callback, null);
		}

		/** 表单上传：files[i]放在fileKeys[i]下，另带params */
		public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params, ResultCallback<?> callback, Object tag) {
			// fileKeys must have an entry for every index of files. Null files are skipped, and
			// null param values become empty strings.
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			if (params != null)
				for (Param param : params)
					builder.addFormDataPart(param.key, nonNull(param.value));
			if (files != null)
				for (int i = 0; i < files.length; i++) {
					if (files[i] == null)
						continue;
					String fileName = files[i].getName();
					// The MIME type is guessed from the file name by the JDK's file name map;
					// names it does not know are sent as application/octet-stream.
					String mime = URLConnection.getFileNameMap().getContentTypeFor(fileName);
					builder.addFormDataPart(fileKeys[i], fileName,
							RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), files[i]));
				}
			deliverResult(callback, new Request.Builder().url(url).post(builder.build()).tag(tag).build());
		}
	}

	public static abstract class ResultCallback<T> {
		Type mType;

		public ResultCallback() {
			// Works only when constructed as a subclass with a concrete type argument: new
			// ResultCallback<List<String>>(){...} gives mType List<String>. A raw subclass has no
			// ParameterizedType and falls back to String.
			Type superclass = getClass().getGenericSuperclass();
			mType = superclass instanceof ParameterizedType
					? $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0])
					: String.class;
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	public static class Param {
		public String key;
		public String value;

		public Param() {
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
