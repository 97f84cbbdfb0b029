package com.beldelin.component.cache.httpbody.core.javax.wrapper;

import com.beldelin.component.cache.httpbody.core.javax.wrapper.io.RepeatableServletInputStream;
import com.beldelin.component.cache.httpbody.core.toolkit.FormParameterUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the whole request body in memory so it can be read repeatedly through streams, readers and
 * parameters.
 */
public class CachedBodyHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * The complete body stays in memory for the life of the request, however large it is.
     */
    private final byte[] cachedBody;

    /**
     * Computed on the first parameter lookup and cached, so form parsing happens at most once.
     */
    private Map<String, String[]> parameterMap;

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

        // Each call returns a new stream positioned at the start of the cached bytes.
        return new RepeatableServletInputStream(cachedBody);
    }

    /**
     * Override the default getReader() method so downstream code gets a brand new
     * Reader of the body only if it operates on the Reader representation of the
     * body.
     */
    @Override
    public BufferedReader getReader() throws IOException {

        // Decodes with the request's declared charset, falling back to UTF-8.
        String encoding = getCharacterEncoding();
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(cachedBody), encoding != null ? encoding : StandardCharsets.UTF_8.name()));
    }

    /**
     * The body is read into the cache before the container parses a form body, so the form
     * fields are taken from the cached body and added to the parameters of the query string.
     */
    @Override
    public Map<String, String[]> getParameterMap() {
        if (parameterMap == null) {
            parameterMap = FormParameterUtils.withFormFields(super.getParameterMap(), getMethod(), getContentType(), getCharacterEncoding(), cachedBody);
        }
        return parameterMap;
    }

    @Override
    public String getParameter(String name) {
        // Repeated names yield only their first value. For example, x=5&x=6 gives "5".
        String[] values = getParameterMap().get(name);
        return values == null ? null : values[0];
    }

    @Override
    public Enumeration<String> getParameterNames() {
        // Enumerates the merged map, so form fields are listed as well as query parameters.
        return Collections.enumeration(getParameterMap().keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        return getParameterMap().get(name);
    }

    private byte[] cacheRequestBody(HttpServletRequest request) throws IOException {

        // Called from the constructor. After this, the wrapped request's own stream has been read
        // to the end.
        return IOUtils.toByteArray(request.getInputStream());
    }
}
