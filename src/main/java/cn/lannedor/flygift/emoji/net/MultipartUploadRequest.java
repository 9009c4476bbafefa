/*
 * Uploads one file plus text fields as a multipart POST and hands the response body, decoded as a
 * string, to a listener. The constructor builds the multipart entity once. Volley later calls
 * getBody, which serializes that entity into memory through ProgressOutputStream.
 * ProgressOutputStream counts the bytes and reports them against the caller's contentLength
 * through ProgressListener. Headers are the caller's map, or an empty map.
 */
package cn.lannedor.flygift.emoji.net;

import cn.lannedor.flygift.emoji.tools.Logger;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class MultipartUploadRequest extends Request {

	private final Response.Listener<String> listener;
	private final File file;
	private final Map<String, String> params;
	private Map<String, String> headers;
	private final ProgressListener progressListener;
	/**
	 * Built once in the constructor. getBody and getBodyContentType both read it.
	 */
	HttpEntity entity;
	MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
	/**
	 * The constructor always overwrites this default with its partName argument.
	 */
	private String partName = "files";
	/**
	 * Denominator of the progress percentage; it comes from the caller.
	 */
	private long contentLength = 0; // content length of submit data.


	/**
	 * @param url url地址
	 * @param errorListener 错误回调
	 * @param listener 返回结果
	 * @param file 文件
	 * @param contentLength 文件总长，用于进度条计算
	 * @param params 键值对
	 * @param headers 请求头
	 * @param partName  表单头部名称
     * @param progressListener 进度监听事件
     */
	public MultipartUploadRequest(String url, Response.ErrorListener errorListener,
								Response.Listener<String> listener, File file, long contentLength,
								  Map<String, String> params,
								  Map<String, String> headers,
								  String partName,
								ProgressListener progressListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.file = file;
		this.contentLength = contentLength;
		this.params = params;
		this.headers = headers;
		this.partName = partName;
		this.progressListener = progressListener;
		multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			multipartBuilder.setCharset(CharsetUtils.get("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Parts are fixed here, so changes to the params map after construction do not reach the
		// body.
		addParts();
		entity = multipartBuilder.build();

	}

	/**
	 * 添加表单数据,包括文件、参数、文件名称
     */
	private void addParts() {
		// The file part is always labelled image/gif and carries the file's own name. Text fields
		// follow it in the map's key order.
		multipartBuilder.addPart(partName, new FileBody(file, ContentType.create("image/gif"), file.getName()));
		if (null != params) {
			for (String key : params.keySet()) {
				Logger.info(key+":"+params.get(key));
				multipartBuilder.addTextBody(key, params.get(key));
			}
		}
	}

	protected void notifyListener(String response) {
		listener.onResponse(response);
	}

	@Override
	protected void deliverResponse(Object o) {
		notifyListener((String) o);

	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each call serializes the whole entity into memory through a fresh
			// ProgressOutputStream, so counting restarts at 0 and progress tracks writing into
			// this buffer. On IOException, the bytes written so far are returned.
			entity.writeTo(new ProgressOutputStream(bos, contentLength, progressListener));
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	public String getBodyContentType() {
		// This value carries the entity's multipart boundary, so it must come from the same entity
		// that getBody writes.
		return entity.getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns the caller's map itself, or an empty map created on the first call.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		return headers;
	}



	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> resp;
		try {
			// getCacheEntry returns the request's existing cache entry, not one parsed from these
			// response headers.
			resp = Response.success(new String(response.data, "UTF-8"), getCacheEntry());
		} catch (UnsupportedEncodingException e) {// 不支持UTF-8时使用默认编码
			e.printStackTrace();
			resp = Response.success(new String(response.data), getCacheEntry());
		}
		return resp;
	}

	/**
	 * Counts each byte passed to the wrapped stream. Every byte of the body is counted, boundaries
	 * and text parts included.
	 */
	public static class ProgressOutputStream extends FilterOutputStream {
		private long bytesWritten;
        private long totalBytes;
        private final ProgressListener progressListener;

        /**
         * 文件上传进度
         */
        public ProgressOutputStream(OutputStream output, long length, ProgressListener progressListener) { 
			super(output);
            totalBytes = length;
            this.progressListener = progressListener;
			bytesWritten = 0;
		}

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            // With no listener, bytes are forwarded but not counted.
            if(progressListener != null) {
                bytesWritten += 1;
                // With totalBytes 0, this float division gives Infinity or NaN instead of
                // throwing.
                float progress = bytesWritten*100f/totalBytes;
                progressListener.onProgress(bytesWritten, progress);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Overridden so a chunk is forwarded in one call and reported with one callback,
            // instead of FilterOutputStream's byte-at-a-time default.
            out.write(buffer, offset, length);
            if(progressListener != null) {
                bytesWritten += length;
                // Example: with totalBytes 2000 and 1000 bytes already written, a 500-byte chunk
                // gives bytesWritten 1500 and progress 75.0.
                float progress = bytesWritten*100f/totalBytes;
                progressListener.onProgress(bytesWritten, progress);
            }
        }
	}

    public interface ProgressListener {
        /**
         * 进度条
         * @param progress 0.0~100.0
		 * @param bytesWritten 0~totalBytes
         */
        void onProgress(long bytesWritten,float progress) ;
    }
}
