/*
 * Wraps one OkHttp client for form, multipart and JSON requests, and for file and image downloads.
 * Each request method stores the caller's HttpCallBack in a shared field, builds a body and hands
 * it to startRequest, which enqueues the call. The OkHttp callback then posts the raw result to a
 * main-looper Handler, which parses it as JSON and calls back on the main thread. loadFile and
 * loadFileHasProgress write straight to disk and call their own callbacks on the OkHttp thread.
 * loadImages starts one download per URL, and the same Handler counts finished messages until
 * every URL has reported, then hands back the saved paths.
 */
package com.talmeno.sdk.utils.business;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.Param;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTHttpUtils {


	private final String TAG = HTHttpUtils.class.getSimpleName();

	private Context context;
	private OkHttpClient okHttpClient;
	private final MediaType mediaFormType  = MediaType
			.parse("multipart/form-data; charset=utf-8");
	private final MediaType mediaEncodeType  = MediaType
			.parse("application/x-www-form-urlencoded; charset=utf-8");
	private final MediaType mediaJsonType  = MediaType
			.parse("application/json; charset=utf-8");
	private final MediaType mediaXmlType  = MediaType
			.parse("text/xml; charset=utf-8");
	/**
	 * Holds the callback of the most recent request. The handler reads it only when a result
	 * message arrives, so it is never passed along with the message itself.
	 */
	private HttpCallBack httpCallBack;
	/**
	 * Set by loadImages and called once, by the handler, after the last IMAGES_FINISH message.
	 */
	private HTClient.HTCallBack imagesCallBack;

	/**
	 * Values for Message.what, telling the handler whether msg.obj is an error text, a response
	 * body or the image path map.
	 */
	private final static int RESULT_ERROR = 1000;
	private final static int RESULT_SUCESS = 2000;
	private final static int IMAGES_FINISH = 3000;
	/**
	 * Number of images in the current loadImages batch that have not yet reported. The handler
	 * decrements it once per IMAGES_FINISH message.
	 */
	private Integer imagesCount;

	public HTHttpUtils(Context context){
		this.context = context;

		// Cookies are kept in the HTClient model's cookie store, keyed by host. While that model
		// is null, cookies are neither saved nor sent. Connect and read timeouts are both 10
		// seconds.
		okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
			@Override
			public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
				// put replaces the whole list for the host, so cookies from an earlier response to
				// the same host are not merged in.
				if (HTClient.getInstance().getHtModel() != null)
					HTClient.getInstance().getHtModel().getCookieStore().put(httpUrl.host(), list);
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl httpUrl) {
				List<Cookie> list = new ArrayList<>();
				if (HTClient.getInstance().getHtModel() != null) {
					List<Cookie> stored = HTClient.getInstance().getHtModel().getCookieStore().get(httpUrl.host());
					// The stored list itself is returned when it is non-empty. Otherwise a new
					// empty list is returned, so the request goes out without cookies.
					if (stored != null && stored.size() > 0) {
						return stored;
					}
				}
				return list;
			}
		}).connectTimeout(10000,TimeUnit.MILLISECONDS).readTimeout(10000,TimeUnit.MILLISECONDS)
				.build();
	}
	
	/**
	 * Both methods run on the main thread, because the handler delivers them. onFailure receives
	 * either an exception message or the raw body when that body could not be parsed.
	 */
	public interface HttpCallBack{
		void onResponse(JSONObject data);
		void onFailure(String errorMessage);
	}

	public interface DownloadCallBack{
		void onSuccess();
		void onFailure(String errorMessage);
	}

	/**
	 * onProgress receives a percentage from 0 to 100. All three methods run on the OkHttp callback
	 * thread, not the main thread.
	 */
	public interface ProgressDownloadCallBack{
		void onSuccess();
		void onFailure();
		void onProgress(int data);
	}

	/**
	 * Sends the request only when CommonUtils reports a network connection. Otherwise it shows a
	 * toast, and the stored callback is never called. Results are marshalled to the handler
	 * through messages, so callers get them on the main thread.
	 */
	private void startRequest(Request request) {
		if (CommonUtils.isNetWorkConnected(context)) {
			try {
				okHttpClient.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						android.os.Message msg = handler.obtainMessage();
						msg.what = RESULT_ERROR;
						// Some IOExceptions carry no message, so toString() is used to make sure
						// the error text is never null.
						msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
						msg.sendToTarget();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						android.os.Message msg = handler.obtainMessage();
						msg.what = RESULT_SUCESS;
						// The body is read to a string here, on the background thread. The HTTP
						// status is not checked, so the body of any response, including an error
						// page, takes the success path.
						msg.obj = response.body().string();
						msg.sendToTarget();
					}
				});
			} catch (Exception e){
				CrashHandler.getInstance().RecordException(e);
			}
		} else
			T.showShort(R.string.the_current_network);
	}

	/**
	 * Sends the params as an url-encoded form POST. Each key and value is logged, and the result
	 * comes back through httpCallBack.
	 */
	public void post(List<Param> params,String serverURL,
					 HttpCallBack httpCallBack){
		LogUtil.log(TAG + "-url----->>", serverURL);
		this.httpCallBack = httpCallBack;
		FormBody.Builder bulder = new FormBody.Builder();
		for (Param param : params) {
			bulder.add(param.getKey(), param.getValue());
			LogUtil.log(TAG + "-param.getKey()----->>", param.getKey());
			LogUtil.log(TAG + "-param.getValue()----->>", param.getValue());
		}
		FormBody formBody = bulder.build();
		Request request = new Request.Builder().url(serverURL).post(formBody)
				.build();
		startRequest(request);
	}
	
	public void get(String url, HttpCallBack httpCallBack){
		LogUtil.log(TAG + "-url----->>", url);
		this.httpCallBack = httpCallBack;
		Request request = new Request.Builder().url(url).get().build();
		startRequest(request);
	}


	/**
	 * Builds a multipart form with the params as plain fields. Every existing file is attached
	 * under the field name "file", and null or missing files are skipped.
	 */
	public void postFile(List<Param> params,List<File> files,String serverURL,HttpCallBack httpCallBack){
		LogUtil.log(TAG + "-url----->>", serverURL);
		this.httpCallBack = httpCallBack;
		MultipartBody.Builder bulder = new MultipartBody.Builder();
		bulder.setType(MultipartBody.FORM);
		/**
		 * 如果有其他参数，可以在这里添加
		 */
		for (Param param : params) {
			bulder.addFormDataPart(param.getKey(), param.getValue());
			LogUtil.log(TAG + "-param.getKey()----->>", param.getKey());
			LogUtil.log(TAG + "-param.getValue()----->>", param.getValue());
		}
		for (File file:files) {
			if (file != null && file.exists()) {
				bulder.addFormDataPart("file",file.getName(),
						RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
				LogUtil.log(TAG + "-file.getName()----->>", file.getName());
			}
		}
		MultipartBody mBody = bulder.build();
		Request request = new Request.Builder().url(serverURL).post(mBody).build();
		startRequest(request);
	}

	/**
	 * Like postFile, but each part gets an explicit Content-Disposition header. A param part's
	 * content type is guessed from its key, so a key without a known extension, such as "name", is
	 * sent as application/octet-stream.
	 */
	public void postFormFile(List<Param> params,List<File> files,String serverURL,HttpCallBack httpCallBack){
		LogUtil.log(TAG + "-url----->>", serverURL);
		this.httpCallBack = httpCallBack;
		MultipartBody.Builder bulder = new MultipartBody.Builder();
		bulder.setType(MultipartBody.FORM);
		/**
		 * 如果有其他参数，可以在这里添加
		 */
		for (Param param : params) {
			bulder.addPart(
					Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
					RequestBody.create(MediaType.parse(guessMimeType(param.getKey())), param.getValue()));
			LogUtil.log(TAG + "-param.getKey()----->>", param.getKey());
			LogUtil.log(TAG + "-param.getValue()----->>", param.getValue());
		}
		for (File file:files) {
			if (file != null && file.exists()) {
				bulder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""),
						RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
				LogUtil.log(TAG + "-file.getName()----->>", file.getName());
			}
		}
		MultipartBody mBody = bulder.build();
		Request request = new Request.Builder().url(serverURL).post(mBody).build();
		startRequest(request);
	}

	/**
	 * Uploads two parts per Uri: a file named after the Uri's last path segment and a "big_"
	 * variant, both taken from a fixed local directory. It then appends num, imageStr and userID
	 * to params before adding all params as parts.
	 */
	public void postFormImages(List<Param> params,List<Uri> files,String serverURL,HttpCallBack httpCallBack){
		LogUtil.log(TAG + "-url----->>", serverURL);
		this.httpCallBack = httpCallBack;
		MultipartBody.Builder bulder = new MultipartBody.Builder();
		bulder.setType(MultipartBody.FORM);
		/**
		 * 如果有其他参数，可以在这里添加
		 */
		String imageStr = "0";
		for (int i = 0, n = files.size(); i < n; i++) {
			Uri uri = files.get(i);
			String path = uri.getPath();
			// Takes the text after the last slash; for a path ending in "/a/b.jpg" this gives
			// "b.jpg".
			String pic = path.substring(path.lastIndexOf("/") + 1);
			File file = new File("/sdcard/bizchat/" + pic);
			File file1 = new File("/sdcard/bizchat/big_" + pic);

			// Parts are numbered by position: the first Uri yields fields file_0 and file_0_big,
			// the second file_1 and file_1_big.
			bulder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file_" + String.valueOf(i) + "\"; filename=\"" + file.getName() + "\""),
					RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
			bulder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file_" + String.valueOf(i) + "_big\"; filename=\"" + file1.getName() + "\""),
					RequestBody.create(MediaType.parse(guessMimeType(file1.getName())), file1));
			// imageStr joins the names with "split": for a.jpg and b.jpg it becomes
			// "a.jpgsplitb.jpg". With an empty list it stays "0" and num is "0".
			if (i == 0) {
				imageStr = pic;
			} else {
				imageStr += "split" + pic;
				LogUtil.log(TAG + "-imageStr---->>>>>>.", imageStr);
			}
		}
		// These adds change the caller's list, so params must be mutable. The three entries stay
		// in it after the call.
		params.add(new Param("num", String.valueOf(files.size())));
		params.add(new Param("imageStr", imageStr));
		params.add(new Param("userID", HTApp.getInstance().getUserInfo().getUserId()));
		for (Param param : params) {
			bulder.addPart(
					Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
					RequestBody.create(MediaType.parse(guessMimeType(param.getKey())), param.getValue()));
			LogUtil.log(TAG + "-param.getKey()----->>", param.getKey());
			LogUtil.log(TAG + "-param.getValue()----->>", param.getValue());
		}
		MultipartBody mBody = bulder.build();
		Request request = new Request.Builder().url(serverURL).post(mBody).build();
		startRequest(request);
	}

	/**
	 * Looks the name up in the JDK's file-name map and falls back to application/octet-stream when
	 * no type is known.
	 */
	private String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	/**
	 * Closes c when it is non-null and ignores any IOException, so a failed close never replaces
	 * the outcome already reported.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Downloads url into savePath on the OkHttp thread. A blank url fails at once without a
	 * request.
	 */
	public void loadFile(String url, final String savePath, final DownloadCallBack callBack){
		if (TextUtils.isEmpty(url)) {
			callBack.onFailure("url null");
			return;
		}
		Request request = new Request.Builder().url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callBack.onFailure(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only a 404 status counts as failure here; the body of any other status is
				// written to savePath.
				if (response.code() == 404) {
					callBack.onFailure("404");
					return;
				}
				byte[] buf = new byte[2048];
				int len = 0;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					File file = new File(savePath);
					fos = new FileOutputStream(file);
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					fos.close();
					// Setting fos to null after an explicit close keeps the finally block from
					// closing it a second time.
					fos = null;
				} catch (IOException e) {
					callBack.onFailure(e.getMessage());
					return;
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
				}
				// Reached only when the copy loop finished without an IOException, because the
				// catch returns first.
				callBack.onSuccess();
			}
		});
	}

	/**
	 * Streams url into savePath and reports the percentage after each read of up to 2048 bytes.
	 */
	public void loadFileHasProgress(String url, final String savePath, final ProgressDownloadCallBack callBack){
		Request request = new Request.Builder().url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callBack.onFailure();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				byte[] buf = new byte[2048];
				int len = 0;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					long total = response.body().contentLength();
					File file = new File(savePath);
					fos = new FileOutputStream(file);
					long sum = 0;
					while ((len = is.read(buf)) != -1) {
						sum += len;
						// Progress is reported only when the server sent a length. For a total of
						// 8192, the first 2048-byte read gives 2048*100/8192 = 25.
						if (total > 0){
							int progress = (int) (sum * 100 / total);
							callBack.onProgress(progress);
						}
						fos.write(buf, 0, len);
					}
					fos.flush();
					fos.close();
					fos = null;
				} catch (IOException e) {
					callBack.onFailure();
					return;
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
				}
				callBack.onSuccess();
			}
		});
	}

	/**
	 * If filePath already exists it is copied to savePath and success is reported. Otherwise the
	 * file is fetched through the Hyphenate chat SDK into filePath and then moved to savePath.
	 */
	public void loadFileFromHX(final String filePath, String url, String secret, final String savePath, final HTClient.HTCallBack callBack){
		File file = new File(filePath);
		if(file.exists()){
			try {
				FileUtil.copyFile(file,savePath);
			} catch (IOException e) {
				CrashHandler.getInstance().RecordException(e);
			}
			// Success is reported even when the copy threw, since the IOException is only
			// recorded.
			callBack.onSuccess();
			return;
		}
		Map<String, String> header = new HashMap<String, String>();
		//需要的话，设置第三方的header
		if (!TextUtils.isEmpty(secret)) {
			header.put("share-secret", secret);
		}
		// The SDK download target is filePath itself, which the check above found to be absent.
		final String tempPath = new File(filePath).getPath();
		EMCallBack downloadCallBack = new EMCallBack() {

			@Override
			public void onSuccess() {
				//文件保存到指定路径
				File f = new File(tempPath);
				// On success the downloaded file is moved from the temporary path to savePath.
				f.renameTo(new File(savePath));
				callBack.onSuccess();
			}

			@Override
			public void onProgress(int progress, String status) {
				//进度
				callBack.onProgress(progress);
			}

			@Override
			public void onError(int code, String message) {
				File f = new File(tempPath);
				if(f.exists()&&f.isFile()) {
					// Removes any partial file left at the temporary path before the error is
					// passed on.
					f.delete();
				}
				callBack.onError(message);
			}
		};
		//downloadFile为SDK提供的下载文件的方法
		EMClient.getInstance().chatManager().downloadFile(url, tempPath, header, downloadCallBack);
	}

	/**
	 * Resolves each URL to a local avatar-folder path, downloading it when it is not on disk.
	 * Every URL, whether skipped, cached, downloaded or failed, sends exactly one IMAGES_FINISH,
	 * so the handler's countdown reaches zero once all have reported. An empty list sends none,
	 * and the callback is never called.
	 */
	public void loadImages(List<String> urls, HTClient.HTCallBack callBack){
		imagesCallBack = callBack;
		imagesCount = urls.size();
		// Keyed by URL, so duplicate URLs share one entry while still counting twice. Three URLs
		// where one is blank, one cached and one downloaded count down 3 to 0 and yield two paths.
		final ConcurrentHashMap<String, String> picPathMap = new ConcurrentHashMap<>();
		for (String url : urls){
			// A blank or non-http URL counts as finished (one IMAGES_FINISH) and the loop goes on.
			if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = IMAGES_FINISH;
				msg.obj = picPathMap;
				handler.sendMessage(msg);
				continue;
			}
			String fileName = FileUtil.getFileName(url);
			final String savePath = HTPathUtils.getInstance().getLocalAvatarPath()
					.getAbsolutePath() + "/"
					+ fileName;
			if (FileUtil.isFileExist(savePath)){
				picPathMap.put(url,savePath);
				android.os.Message msg = handler.obtainMessage();
				msg.what = IMAGES_FINISH;
				msg.obj = picPathMap;
				handler.sendMessage(msg);
				continue;
			}
			try {
				// Each download runs on its own HTHttpUtils instance, but its callbacks post to
				// this instance's handler, so the countdown and imagesCallBack stay here.
				HTHttpUtils httpUtils = new HTHttpUtils(context);
				httpUtils.loadFile(url, savePath, new HTHttpUtils.DownloadCallBack() {
					@Override
					public void onSuccess() {
						picPathMap.put(url,savePath);
						android.os.Message msg = handler.obtainMessage();
						msg.what = IMAGES_FINISH;
						msg.obj = picPathMap;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorMessage) {
						android.os.Message msg = handler.obtainMessage();
						msg.what = IMAGES_FINISH;
						msg.obj = picPathMap;
						handler.sendMessage(msg);
					}
				});
			} catch (Exception e){
				CrashHandler.getInstance().RecordException(e);
			}
		}
	}

	/**
	 * Bound to the main looper, so every HttpCallBack and imagesCallBack call happens on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject data;
			switch (msg.what) {
				case RESULT_SUCESS:
					String result = (String)msg.obj;
					try { 
						  try{
							  // A body that is not a JSON object fails this parse, and the raw
							  // body is then passed to onFailure.
							  data = JSONObject.parseObject(result);

							  LogUtil.log(TAG + "-data-->", data.toString());
							  httpCallBack.onResponse(data);
						  } catch (JSONException e) {  
					        	httpCallBack.onFailure((String)msg.obj);
						  }   
					} catch(Exception e){
						e.printStackTrace();  
						// Any other exception thrown while parsing, logging or inside onResponse
						// also ends in onFailure with the raw body.
						httpCallBack.onFailure((String)msg.obj);
					}  
					LogUtil.log(TAG, result);
					LogUtil.log(TAG, result);
					break;
				case RESULT_ERROR:
					httpCallBack.onFailure((String)msg.obj);
					LogUtil.log(TAG + "-data-->", (String)msg.obj);
					break;
				case IMAGES_FINISH:
					// When the count reaches zero, all paths collected in the map are handed over
					// at once as a list.
					synchronized (imagesCount){
						imagesCount--;
						if (imagesCount <= 0){
							ConcurrentHashMap<String,String> m = (ConcurrentHashMap<String,String>) msg.obj;
							// The list follows the map's iteration order, not the order of the
							// requested URLs.
							imagesCallBack.onTransObj(new ArrayList<String>(m.values()));
						}
					}
					break;
			}
		}
	};

	/**
	 * Serializes param as an application/json body and posts it to a fixed endpoint. The result
	 * goes through startRequest and the handler like any other request.
	 */
	private void DoJsonRequest(JSONObject param){

		LogUtil.log(TAG + "-finalData",param.toJSONString());
		final RequestBody body = RequestBody.create(mediaJsonType, param.toJSONString());
		final Request request = new Request.Builder()
				.url("http://203.0.113.10:19080/rest/adhoc/muc@muc.chat.example")
				.post(body).build();
		startRequest(request);
	}

}
