/*
 * Copies every byte written to a wrapped servlet output stream into an in-memory buffer, so that
 * the response body can be read back later as UTF-8 text. Flush and close act only on the wrapped
 * stream, and reading the text releases the buffer.
 */
package com.beldelin.component.cache.httpbody.core.javax.wrapper.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapturingServletOutputStream extends ServletOutputStream {

	private static final Logger log = LoggerFactory.getLogger(CapturingServletOutputStream.class);
	private ServletOutputStream delegate = null;
	private ByteArrayOutputStream captureOutputStream = null;

	public CapturingServletOutputStream(ServletOutputStream delegate) {
		this.delegate = delegate;
		this.captureOutputStream = new ByteArrayOutputStream();
	}


	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {

	}


	@Override
	public void write(int bytes) throws IOException {
		// The delegate is written first, so if it throws an IOException, the byte is not captured
		// either.
		this.delegate.write(bytes);
		this.captureOutputStream.write(bytes);
	}


	@Override
	public void write(byte[] bytes, int off, int len) throws IOException {
		this.delegate.write(bytes, off, len);
		// A failure while capturing is logged and swallowed, so the client still gets the bytes
		// already sent to the delegate.
		try {
			this.captureOutputStream.write(bytes, off, len);
		} catch (Exception e) {
			log.error("write(byte[],off,len)", e);
		}
	}


	@Override
	public void write(byte[] bytes) throws IOException {
		this.delegate.write(bytes);
		try {
			this.captureOutputStream.write(bytes);
		} catch (Exception e) {
			log.error("write(byte[] bytes)", e);
		}
	}


	@Override
	public void flush() throws IOException {
		this.delegate.flush();
	}

	@Override
	public void close() throws IOException {
		this.delegate.close();
	}


	public String getCapturedContent() {
		try {
			// String.valueOf on the charset yields its name, UTF-8, which IOUtils uses to decode
			// the collected bytes.
			String response = IOUtils.toString(this.captureOutputStream.toByteArray(), String.valueOf(StandardCharsets.UTF_8));
			//手动释放
			captureOutputStream.reset();
			// Once the field is null, a later call fails inside the try and falls into the catch,
			// returning an empty string.
			captureOutputStream = null;
			return response;
		} catch (Exception e) {
			return "";
		}
	}
}
