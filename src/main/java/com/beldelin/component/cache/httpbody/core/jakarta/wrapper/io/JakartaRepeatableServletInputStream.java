/*
 * Replays a request body held in memory as a ServletInputStream, reading byte by byte from a
 * ByteArrayInputStream that only this stream uses; its position only moves forward, so a second
 * pass needs a new instance.
 */
package com.beldelin.component.cache.httpbody.core.jakarta.wrapper.io;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the cached request body from its first byte; each getInputStream() call makes a new one.
 */
public class JakartaRepeatableServletInputStream extends ServletInputStream {

    private final ByteArrayInputStream cachedBodyInputStream;

    public JakartaRepeatableServletInputStream(byte[] cachedBody) {
        this.cachedBodyInputStream = new ByteArrayInputStream(cachedBody);
    }

    @Override
    public boolean isFinished() {
        // available() is the count of bytes left, so an empty body is finished from the start.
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
            if (!isFinished()) {
                readListener.onDataAvailable();
            }
            // Checked again because onDataAvailable may drain the stream; for an empty body only
            // onAllDataRead fires.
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
