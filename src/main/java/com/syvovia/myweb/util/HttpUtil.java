/*
 * Sends form fields and files as one multipart/form-data POST over HttpURLConnection. Each text
 * field part is written first, then each file part streamed in 4 KB chunks, then the closing
 * boundary, and the response body is read as UTF-8. A status other than 200, or any IOException,
 * yields "".
 */
package com.syvovia.myweb.util;

import com.syvovia.myweb.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传。会阻塞，要在子线程里调用；返回服务器应答，失败返回 ""。
 */
public class HttpUtil {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private HttpUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 上传一个文件，文件字段名为 "file"
	 */
	public static String uploadFile(File file, String requestUrl, Map<String, String> params) {
		return uploadFiles(new FormFile[] { new FormFile("file", file) }, requestUrl, params);
	}

	/**
	 * 上传多个文件，每个文件用 FormFile 里的参数名，params 作为普通字段
	 */
	public static String uploadFiles(FormFile[] files, String requestUrl, Map<String, String> params) {
		// A fresh random UUID per request acts as the part delimiter; it is very unlikely to
		// appear inside the uploaded content.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// getOutputStream starts the request, so the method and headers must already be set
			// above.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is laid out as "--" plus the boundary and CRLF, then its headers,
					// a blank line, the body and a closing CRLF.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (FormFile formFile : files) {
					File file = formFile.getFile();
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(formFile.getParameterName())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
					// The file is closed in finally, so its handle is released even if a write
					// fails partway through the file.
					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					// This CRLF ends the file bytes before the next delimiter; without it the
					// server would read the delimiter as part of the file.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final delimiter, "--" plus the boundary plus "--", tells the server there are no
			// more parts.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Error bodies are never read. Any status other than 200, including other 2xx codes,
			// returns "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			input.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
