package com.beldelin.component.cache.httpbody.core.javax.wrapper.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Reads the cached request body from its first byte; each getInputStream() call makes a new one.
 */
public class RepeatableServletInputStream extends ServletInputStream {

	private final ByteArrayInputStream cachedBodyInputStream;

	public RepeatableServletInputStream(byte[] cachedBody) {
		this.cachedBodyInputStream = new ByteArrayInputStream(cachedBody);
	}


	@Override
	public boolean isFinished() {
		// An empty body is finished from the start.
		return this.cachedBodyInputStream.available() == 0;
	}

	@Override
	public boolean isReady() {
		// The body is already in memory.
		return true;
	}

	@Override
	public void setReadListener(ReadListener readListener) {
		try {
			// The listener is called back at once, on the caller's thread. onAllDataRead follows
			// only if onDataAvailable drained the stream; an empty body goes straight to it.
			if (!isFinished()) {
				readListener.onDataAvailable();
			}
			if (isFinished()) {
				readListener.onAllDataRead();
			}
		} catch (IOException e) {
			readListener.onError(e);
		}
	}


	@Override
	public int read() throws IOException {
		return this.cachedBodyInputStream.read();
	}
}
