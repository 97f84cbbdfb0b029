/*
 * Logs the body of each matched request at info level, decoded as UTF-8, and then passes the
 * request on; empty bodies are not logged.
 */
package com.beldelin.component.cache.httpbody.core.javax;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  打印入参的拦截器
 *
 */
public class PrintRequestFilter extends AbstractMatchIncludeUrlFilter {


    private static final Logger log = LoggerFactory.getLogger(PrintRequestFilter.class);

    public PrintRequestFilter(List<String> includeUrls, List<String> excludeUrls) {
        super(includeUrls, excludeUrls);
    }


    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // Reads the stream to its end. Downstream code can read the body again only if
        // getInputStream hands out a fresh stream on each call, as the caching request wrapper
        // does, so that filter has to run earlier in the chain.
        String requestStr = IOUtils.toString(servletRequest.getInputStream(), StandardCharsets.UTF_8);

        if (!StringUtils.isEmpty(requestStr)) {
            log.info("request body={}", requestStr);
        }

        chain.doFilter(servletRequest, servletResponse);
    }
}
