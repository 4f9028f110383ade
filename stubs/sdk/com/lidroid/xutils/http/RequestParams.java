// Stand-in for xUtils' RequestParams: the parameters of a form post. Nothing posts them; they are
// only collected.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> bodyParameters = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParameters.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParameters.add(new Object[] { name, file });
	}
}
