// Stand-in for xUtils' RequestParams: the headers and form fields (text or files) of a request;
// HttpUtils (the stand-in) posts them as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;

public class RequestParams {

	private final List<Header> headers = new ArrayList<Header>();
	private final List<Object[]> bodyParameters = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParameters.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParameters.add(new Object[] { name, file });
	}

	public List<Header> getHeaders() {
		return headers;
	}

	/** The fields as a multipart body, text in UTF-8. */
	public HttpEntity getEntity() {
		// Always builds a multipart body, even when every field is text or there are no fields.
		// xUtils' RequestParams sends text-only fields URL-encoded and switches to multipart only
		// once a file is added.
		MultipartEntity entity = new MultipartEntity();
		for (Object[] parameter : bodyParameters) {
			String name = (String) parameter[0];
			if (parameter[1] instanceof File) {
				entity.addPart(name, new FileBody((File) parameter[1]));
			} else {
				try {
					entity.addPart(name, new StringBody(String.valueOf(parameter[1]),
							Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return entity;
	}
}
