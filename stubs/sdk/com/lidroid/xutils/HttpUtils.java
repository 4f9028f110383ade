// Stand-in for xUtils' HttpUtils: sends a request with its RequestParams (a POST as
// multipart/form-data) on a worker thread and answers its callback on the main thread with the
// body as text (HTTP 200) or a failure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 30000);
					HttpRequestBase request;
					if (method == HttpRequest.HttpMethod.POST) {
						HttpPost post = new HttpPost(url);
						if (params != null) {
							post.setEntity(params.getEntity());
						}
						request = post;
					} else {
						request = new HttpGet(url);
					}
					if (params != null) {
						for (Header header : params.getHeaders()) {
							request.addHeader(header);
						}
					}
					HttpResponse response = new DefaultHttpClient(httpParams).execute(request);
					final int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? ""
							: EntityUtils.toString(response.getEntity(), "UTF-8");
					MAIN.post(new Runnable() {
						public void run() {
							if (status == 200) {
								callBack.onSuccess(new ResponseInfo<String>(body, status));
							} else {
								callBack.onFailure(new HttpException(status, body), "HTTP " + status);
							}
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(0, String.valueOf(e.getMessage())),
									String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
