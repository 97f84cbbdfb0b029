/*
 * Wraps a servlet response so that the body the application writes still reaches the client while
 * a copy is kept for getResponseString. On first call, getOutputStream or getWriter wraps the real
 * response's channel in a capturing stream or writer, and later calls return that same object. Two
 * flags record which channel was chosen, and asking for the other one afterwards throws
 * IllegalStateException, so only one capture ever holds the body. getResponseString is meant to
 * run after the downstream chain has finished writing.
 */
package com.beldelin.component.cache.httpbody.core.jakarta.wrapper;

import com.beldelin.component.cache.httpbody.core.jakarta.wrapper.io.JakartaCapturingServletOutputStream;
import com.beldelin.component.cache.httpbody.core.toolkit.wrapper.io.CapturingPrintWriter;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JakartaCacheServletResponseWrapper extends HttpServletResponseWrapper {

    private static final Logger log = LoggerFactory.getLogger(JakartaCacheServletResponseWrapper.class);

    private JakartaCapturingServletOutputStream capturingServletOutputStream; // 输出流
    private CapturingPrintWriter capturingPrintWriter; // 字符输出流

    /**
     * Set only when getOutputStream creates its capturing stream; together with usingWriter it
     * decides which capture getResponseString reads.
     */
    protected boolean usingOutputStream = false;
    protected boolean usingWriter = false;
    private HttpServletResponse httpServletResponse;

    public JakartaCacheServletResponseWrapper(HttpServletResponse response) {
        super(response);
        this.httpServletResponse = response;
    }


    /**
     * 把byte全部存入到byte array output stream中，后续需要使用需要转换
     */
    public ServletOutputStream getOutputStream() throws IOException {
        // Bytes and characters cannot both be requested on one response, so the byte channel is
        // refused once the writer is in use.
        if (usingWriter) {
            throw new IllegalStateException("getOutputStream.ise");
        }
        if (capturingServletOutputStream != null) {
            return capturingServletOutputStream;
        } else {
            // Created lazily, so a response that never asks for bytes never opens the underlying
            // output stream.
            capturingServletOutputStream = new JakartaCapturingServletOutputStream(httpServletResponse.getOutputStream());
            usingOutputStream = true;
        }
        return capturingServletOutputStream;
    }

    /**
     * 把返回的数据 转换成 String
     *
     * @return 返回内容
     */
    public String getResponseString() {
        String response = null;
        //1. 通过PrintWriter类型的输出流
        try {
            if (usingWriter) {
                response = capturingPrintWriter.getCapturedContent();
            }
            else if (!usingOutputStream) {
                // Neither channel was ever requested, so nothing was captured and the result is an
                // empty string rather than null.
                return "";
            }
            else {
                response = capturingServletOutputStream.getCapturedContent();
            }
        } catch (Exception e) {
            log.info("getResponse error", e);
            return "";
        }
        return response;
    }

    public PrintWriter getWriter() throws IOException {
        // Mirror of the check in getOutputStream: once bytes are being captured, a writer is
        // refused.
        if (usingOutputStream) {
            throw new IllegalStateException("getOutputStream() has already been called on this response.");
        }

        if (capturingPrintWriter != null) {
            return capturingPrintWriter;
        }

        capturingPrintWriter = new CapturingPrintWriter(httpServletResponse.getWriter());
        usingWriter = true;
        return capturingPrintWriter;
    }
}
