package com.beldelin.component.cache.httpbody.core.jakarta.wrapper;

import com.beldelin.component.cache.httpbody.core.jakarta.wrapper.io.JakartaRepeatableServletInputStream;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class JakartaCachedBodyHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] cachedBody;

    public JakartaCachedBodyHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);

        /* cache the request body */
        this.cachedBody = cacheRequestBody(request);

    }

    /**
     * Override the default getInputStream() method so downstream code gets a brand
     * new stream of the body only if it operates on the InputStream representation
     * of the body.
     */
    @Override
    public ServletInputStream getInputStream() throws IOException {

        return new JakartaRepeatableServletInputStream(cachedBody);
    }

    /**
     * Override the default getReader() method so downstream code gets a brand new
     * Reader of the body only if it operates on the Reader representation of the
     * body.
     */
    @Override
    public BufferedReader getReader() throws IOException {

        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(cachedBody), StandardCharsets.UTF_8));
    }

    private byte[] cacheRequestBody(HttpServletRequest request) throws IOException {

        byte[] byteArray = IOUtils.toByteArray(request.getInputStream());

        return byteArray;
    }
}
