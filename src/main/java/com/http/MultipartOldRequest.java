/*
 * Builds a multipart/form-data POST body for Volley. getBody writes one part per entry of params,
 * then one file part named partName holding the file's bytes, then the closing boundary, and
 * getBodyContentType announces the same boundary. parseNetworkResponse decodes the reply as UTF-8
 * text and deliverResponse passes it to the listener. FileUtil.upload also calls
 * getBodyContentType and getBody directly over HttpURLConnection, without a queue.
 */
package com.http;

import com.android.volley.AuthFailureError;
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
 * multipart/form-data 的POST请求: 表单字段加一个文件, 返回响应文本
 */
public class MultipartOldRequest extends Request<String> {

	/**
	 * The boundary is fixed once per class load from the clock, so every request in the process
	 * shares it, and the header and the body use the same value.
	 */
	private static final String BOUNDARY = "----bratavia" + System.currentTimeMillis();

	private final Response.Listener<String> listener;
	private final String partName;
	private final File file;
	private final Map<String, String> params;

	public MultipartOldRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String partName, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.partName = partName;
		this.file = file;
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field part is the boundary line, a Content-Disposition header naming
					// the field, a blank line and then the value, with all pieces separated by
					// CRLF as the multipart format requires.
					bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// The file part's headers end with a blank line, so the raw file bytes copied below
			// follow directly.
			bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// Any read or write failure is rethrown as AuthFailureError, the one checked exception
			// that getBody may throw.
			throw new AuthFailureError("multipart body", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			body = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
