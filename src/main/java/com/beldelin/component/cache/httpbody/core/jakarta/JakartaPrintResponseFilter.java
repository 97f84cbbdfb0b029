/*
 * Wraps the response in a JakartaCacheServletResponseWrapper and runs the rest of the chain
 * against that wrapper. After the chain returns, it takes the wrapper's getResponseString and logs
 * it at info level. Logging is skipped when that string is null or empty.
 */
package com.beldelin.component.cache.httpbody.core.jakarta;

import com.beldelin.component.cache.httpbody.core.jakarta.wrapper.JakartaCacheServletResponseWrapper;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

/**
 * 打印HTTP的响应内容
 */
@Slf4j
public class JakartaPrintResponseFilter extends JakartaAbstractMatchIncludeUrlFilter {

    public JakartaPrintResponseFilter(List<String> includeUrls, List<String> excludeUrls) {
        super(includeUrls, excludeUrls);
    }

    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // 包装响应流
        JakartaCacheServletResponseWrapper responseWrapper = new JakartaCacheServletResponseWrapper((HttpServletResponse) servletResponse);
        // The chain must finish before getResponseString is read, so the logged text reflects
        // whatever downstream code wrote through the wrapper.
        chain.doFilter(servletRequest, responseWrapper);
        // 获取缓存的响应内容
        String responseString = responseWrapper.getResponseString();
        // The chain has already run above, so returning early here only skips logging.
        if (StringUtils.isEmpty(responseString)) {
            // 响应信息为空直接跳过
            return;
        }
        // 打印日志
        log.info("response body={}", responseString);
    }
}
