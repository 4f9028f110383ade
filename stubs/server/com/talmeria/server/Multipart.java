// Part of the stand-in backend (see StandInServer): reads a multipart/form-data body.
package com.talmeria.server;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart body at the content type's boundary and sorts each named part: parts with a
 * filename go to files and fileNames as bytes, and the others go to fields as UTF-8 text.
 */
class Multipart {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String contentType, Map<String, String> fields,
			Map<String, byte[]> files, Map<String, String> fileNames)
			throws UnsupportedEncodingException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9)
				.replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
			String headers = new String(body, partStart, headersEnd - partStart, "UTF-8");
			byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher fileName = FILE_NAME.matcher(headers);
				if (fileName.find()) {
					files.put(name.group(1), data);
					fileNames.put(name.group(1), fileName.group(1));
				} else {
					fields.put(name.group(1), new String(data, "UTF-8"));
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
