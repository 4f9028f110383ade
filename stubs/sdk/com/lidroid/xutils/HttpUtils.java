// Stand-in for xUtils' HttpUtils: posts a request's RequestParams as multipart/form-data on a
// worker thread and answers its callback on the main thread with the body as text (HTTP 200) or a
// failure.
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
import org.apache.http.client.methods.HttpPost;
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
					// A POST is always sent, whatever method is passed, unlike xUtils, which sends
					// the request with the given HttpMethod.
					HttpPost request = new HttpPost(url);
					if (params != null) {
						request.setEntity(params.getEntity());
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
								callBack.onSuccess(new ResponseInfo<String>(body));
							} else {
								callBack.onFailure(new HttpException(body), "HTTP " + status);
							}
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(String.valueOf(e.getMessage())),
									String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
