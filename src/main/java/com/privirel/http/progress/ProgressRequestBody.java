/*
 * Decorates a RequestBody so that every write of its bytes is counted and passed to a
 * ProgressListener. writeTo places a counting ForwardingSink under a new buffer, lets the wrapped
 * body write into it, and flushes it. Length and type are taken from the wrapped body unchanged.
 */
package com.privirel.http.progress;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装上传消息体，计算上传进度
 */
public class ProgressRequestBody extends RequestBody {
	private final RequestBody delegate;
	private final ProgressListener listener;
	private BufferedSink bufferedSink;

	public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	// 包装Sink，统计已写入的字节数
	private Sink wrapSink(Sink sink) {
		// A new wrapper, with its counters at zero, is created on each writeTo call, so a repeated
		// write starts counting from 0 again.
		return new ForwardingSink(sink) {
			long bytesWritten = 0;
			long totalLength = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// The total is read on the first write; when it is 0, it is read again on every
				// write.
				if (totalLength == 0) {
					totalLength = contentLength();
				}
				bytesWritten += byteCount;
				if (listener != null) {
					// done is true when the count reaches the total; a total of -1 (unknown
					// length) never matches. For example, a 1000-byte body written as 600 and then
					// 400 reports (600, 1000, false) and then (1000, 1000, true).
					listener.onProgress(bytesWritten, totalLength, bytesWritten == totalLength);
				}
			}
		};
	}

	@Override
	public long contentLength() throws IOException {
		return delegate.contentLength();
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		bufferedSink = Okio.buffer(wrapSink(sink));
		delegate.writeTo(bufferedSink);
		// Without this flush, bytes held in the buffer would not reach the counting sink or the
		// network, and the final progress call would be missing.
		bufferedSink.flush();
	}
}
