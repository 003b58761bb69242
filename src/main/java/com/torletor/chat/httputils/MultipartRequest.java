/*
 * Builds a multipart/form-data body by hand. It writes each param as a text part, then the file as
 * an octet-stream part if it exists, and closes with the end boundary. The raw response is decoded
 * to a String for the listener.
 */
package com.torletor.chat.httputils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST: every param as a form field, then the file under the given field
 * name. The answer is handed on as a String.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Unique per request by creation time. Used in both the Content-Type header and the body,
	 * which must agree.
	 */
	private final String boundary = "CChat" + System.currentTimeMillis();
	private final Response.Listener<String> mListener;
	private final File mFile;
	private final String mFileField;
	private final Map<String, String> mParams;

	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File file, String fileField,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mFile = file;
		mFileField = fileField;
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// mParams must not be null. Each value is written as UTF-8 text, with no escaping of
			// the names or values.
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// A missing path or a directory sends only the params and the closing boundary.
			if (mFile.isFile()) {
				bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + mFileField
						+ "\"; filename=\"" + mFile.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(mFile);
				byte[] buffer = new byte[8192];
				int count;
				// Copies in 8 KB chunks, so the whole file ends up in memory in the body array.
				while ((count = in.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				in.close();
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing "--" marks the last boundary.
			bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// On an IOException, the bytes written so far are still returned as the body.
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset from the Content-Type header, or Volley's default when none is
			// named. An unknown charset falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
