/*
 * Filter that, for included and non-excluded paths, replaces the incoming request with a
 * JakartaCachedBodyHttpServletRequestWrapper built from it. It then passes that wrapper down the
 * chain, so every later filter and the servlet receive the wrapper instead of the original request
 * object. The response is forwarded unchanged.
 */
package com.beldelin.component.cache.httpbody.core.jakarta;

import com.beldelin.component.cache.httpbody.core.jakarta.wrapper.JakartaCachedBodyHttpServletRequestWrapper;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

/**
 * 缓存HttpBody的请求拦截自定义
 */
public class JakartaCachingRequestBodyFilter extends JakartaAbstractMatchIncludeUrlFilter {

    /**
     * 创建CachingRequestBodyFilter过滤器
     */
    public JakartaCachingRequestBodyFilter(List<String> includeUrls, List<String> excludeUrls) {
        // The base class applies the URL matching, with excludes checked before includes, and
        // calls doMatch only for matched paths.
        super(includeUrls, excludeUrls);
    }

    /**
     * 执行请求的缓存绑定数据
     */
    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // 包装req参数，将req和requestBody绑定
        JakartaCachedBodyHttpServletRequestWrapper cachedBodyHttpServletRequestWrapper = new JakartaCachedBodyHttpServletRequestWrapper((HttpServletRequest) servletRequest);
        // 执行后续的调用操作
        chain.doFilter(cachedBodyHttpServletRequestWrapper, servletResponse);
    }
}
