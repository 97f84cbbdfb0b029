/*
 * Logs the request body at info level for matched paths and then continues the chain with the same
 * request and response objects. It reads the whole input stream into a UTF-8 string. Empty bodies
 * are skipped without logging.
 */
package com.beldelin.component.cache.httpbody.core.jakarta;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 打印HTTP的请求内容
 */
@Slf4j
public class JakartaPrintRequestFilter extends JakartaAbstractMatchIncludeUrlFilter {

    public JakartaPrintRequestFilter(List<String> includeUrls, List<String> excludeUrls) {
        super(includeUrls, excludeUrls);
    }

    /**
     * 匹配上执行的方法
     */
    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // Reads the stream to its end and always decodes it as UTF-8, whatever encoding the
        // request declares.
        String requestStr = IOUtils.toString(servletRequest.getInputStream(), StandardCharsets.UTF_8);
        // isEmpty is true for null or "". A body of only spaces is not empty, so it is logged.
        if (StringUtils.isEmpty(requestStr)) {
            // 请求信息为空直接跳过
            chain.doFilter(servletRequest, servletResponse);
            return;
        }
        log.info("request body={}", requestStr);
        // Both branches call the chain exactly once; they differ only in whether the body is
        // logged.
        chain.doFilter(servletRequest, servletResponse);
    }
}
