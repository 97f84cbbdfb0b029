/*
 * Mirrors every character written to a wrapped PrintWriter into a StringWriter, so that text sent
 * through the writer can be read back. Each write reaches the delegate before the copy, and flush
 * and close act only on the delegate.
 */
package com.beldelin.component.cache.httpbody.core.toolkit.wrapper.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CapturingPrintWriter extends PrintWriter {

	private final PrintWriter delegate;
	private final StringWriter captureBuffer;


	public CapturingPrintWriter(PrintWriter delegate) {
		super(delegate);
		this.delegate = delegate;
		this.captureBuffer = new StringWriter();
	}

	@Override
	public void write(int c) {
		this.delegate.write(c);
		// StringWriter keeps everything in memory, so these catches only absorb unexpected runtime
		// errors and leave the delegate's output untouched.
		try {
			captureBuffer.write(c);
		} catch (Exception e) {
		}
	}


	@Override
	public void write(char[] buf, int off, int len) {
		this.delegate.write(buf, off, len);
		try {
			this.captureBuffer.write(buf, off, len);
		} catch (Exception e) {
		}
	}


	@Override
	public void write(String s, int off, int len) {
		this.delegate.write(s, off, len);
		try {
			this.captureBuffer.write(s, off, len);
		} catch (Exception e) {
		}

	}


	@Override
	public void write(char[] buf) {
		this.delegate.write(buf);
		// Writer.write(char[]) declares IOException, so this checked catch is needed to compile.
		try {
			this.captureBuffer.write(buf);
		} catch (IOException e) {
		}
	}


	@Override
	public void write(String s) {
		this.delegate.write(s);
		try {
			this.captureBuffer.write(s);
		} catch (Exception e) {
		}
	}


	@Override
	public void flush() {
		this.delegate.flush();
	}


	@Override
	public void close() {
		this.delegate.close();
	}


	public String getCapturedContent() {
		try {
			String response = this.captureBuffer.toString();
			//手动释放
			this.captureBuffer.getBuffer().setLength(0);
			return response;
		} catch (Exception e) {
			return "";
		}
	}
}
