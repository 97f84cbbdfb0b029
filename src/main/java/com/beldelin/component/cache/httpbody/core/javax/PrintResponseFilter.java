/*
 * Logs the body of each matched response at info level once the rest of the chain has produced it.
 * The response is wrapped before the chain runs, so whatever downstream code writes is both sent
 * and captured. The capture is read only after chain.doFilter returns, when the body is complete.
 */
package com.beldelin.component.cache.httpbody.core.javax;

import com.beldelin.component.cache.httpbody.core.javax.wrapper.CacheServletResponseWrapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解决HttpServletResponse,数据输出流不能重复读取的问题.
 *  1. 通过ServletResponseWrapper重写response输出流，传入自定义ServletOutputStream，将数据写入ByteArrayOutputStream
 */
public class PrintResponseFilter extends AbstractMatchIncludeUrlFilter {


     private static final Logger log = LoggerFactory.getLogger(PrintResponseFilter.class);

    public PrintResponseFilter(List<String> includeUrls, List<String> excludeUrls) {
        super(includeUrls, excludeUrls);
    }


    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        CacheServletResponseWrapper responseWrapper = new CacheServletResponseWrapper((HttpServletResponse) servletResponse);

        // The wrapper, not the original response, must go down the chain, or nothing would be
        // captured.
        chain.doFilter(servletRequest, responseWrapper);

        // Returns an empty string when no channel was used or reading failed; that case, like an
        // empty body, is not logged.
        String responseString = responseWrapper.getResponseString();

        if (!StringUtils.isEmpty(responseString)) {
            log.info("response body={}", responseString);
        }
    }






}
