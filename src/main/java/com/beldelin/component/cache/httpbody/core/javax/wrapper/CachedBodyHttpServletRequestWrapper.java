package com.beldelin.component.cache.httpbody.core.javax.wrapper;

import com.beldelin.component.cache.httpbody.core.javax.wrapper.io.RepeatableServletInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

public class CachedBodyHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] cachedBody;

    public CachedBodyHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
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

        return new RepeatableServletInputStream(cachedBody);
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
