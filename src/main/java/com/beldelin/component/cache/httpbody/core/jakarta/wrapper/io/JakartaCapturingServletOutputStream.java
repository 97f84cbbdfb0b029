/*
 * Tees every byte written to it. Each write goes first to the wrapped container stream and then
 * into an in-memory buffer, so the client gets the response unchanged while getCapturedContent can
 * later return the same bytes as text. flush and close act only on the wrapped stream.
 * getCapturedContent reads the buffer once and then discards it.
 */
package com.beldelin.component.cache.httpbody.core.jakarta.wrapper.io;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JakartaCapturingServletOutputStream extends ServletOutputStream {

    private final static Logger log = LoggerFactory.getLogger(JakartaCapturingServletOutputStream.class);

    private ServletOutputStream delegate;
    private ByteArrayOutputStream captureOutputStream;

    public JakartaCapturingServletOutputStream(ServletOutputStream servletOutputStream) {
        this.delegate = servletOutputStream;
        this.captureOutputStream = new ByteArrayOutputStream();
    }

    /**
     * Always reports ready and ignores write listeners, so this stream only supports blocking
     * writes; a listener registered by asynchronous code is never called.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
    }

    @Override
    public void write(int bytes) throws IOException {
        this.delegate.write(bytes);
        this.captureOutputStream.write(bytes);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {

        // The delegate is written before the copy, so a failure writing to the client propagates
        // and no copy is made. A failure in the copy is only logged, so the client still gets the
        // bytes.
        this.delegate.write(bytes, off, len);

        // 如果发生错误我们不关注错误
        try {
            this.captureOutputStream.write(bytes, off, len);
        } catch (Exception e) {
            log.error("write(byte[],off,len)", e);
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {

        this.delegate.write(bytes);

        // 如果发生错误我们不关注错误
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

    /**
     * 把字节类型的数据转换为字符类型
     */
    public String getCapturedContent() {
        try {
            // Decodes as UTF-8 whatever character encoding the response declared.
            String response = IOUtils.toString(this.captureOutputStream.toByteArray(), String.valueOf(StandardCharsets.UTF_8));
            this.captureOutputStream.reset();
            // Clearing and dropping the buffer frees the captured body. A second call finds no
            // buffer, lands in the catch and returns an empty string.
            this.captureOutputStream = null;
            return response;
        } catch (Exception e) {
            return "";
        }
    }
}
