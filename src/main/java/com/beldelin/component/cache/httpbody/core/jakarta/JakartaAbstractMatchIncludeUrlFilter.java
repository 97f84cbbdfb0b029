/*
 * Base servlet filter that decides for each request whether the subclass logic runs. It checks the
 * request's servlet path against the exclude patterns first and then against the include patterns,
 * using AntPathMatcherUtils. Excluded paths, and paths that match neither list, go straight down
 * the chain. Only included paths that are not excluded reach doMatch, which then becomes
 * responsible for continuing the chain.
 */
package com.beldelin.component.cache.httpbody.core.jakarta;

import com.beldelin.component.cache.httpbody.core.toolkit.AntPathMatcherUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import lombok.Getter;

/**
 * 匹配指定的URL进行请求拦截
 */
public abstract class JakartaAbstractMatchIncludeUrlFilter implements Filter {

    @Getter
    private final List<String> includeUrls;

    @Getter
    private final List<String> excludeUrls;


    /**
     * Both lists are stored as passed, without copying, and stay fixed for the filter's lifetime.
     */
    public JakartaAbstractMatchIncludeUrlFilter(List<String> includeUrls, List<String> excludeUrls) {
        this.includeUrls = includeUrls;
        this.excludeUrls = excludeUrls;
    }

    /**
     * 匹配当前请求的url，匹配上的交给doMatch处理
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws ServletException, IOException {
        // The cast assumes an HTTP request; a non-HTTP ServletRequest would throw
        // ClassCastException here.
        HttpServletRequest currentRequest = (HttpServletRequest) servletRequest;
        // 先执行排除校验
        if (AntPathMatcherUtils.isMatch(currentRequest.getServletPath(), this.getExcludeUrls())) {
            // 符合的直接放行
            chain.doFilter(currentRequest, servletResponse);
            // Exclusion wins: a path that matches both lists is passed through untouched and never
            // reaches doMatch.
            return;
        }

        // 校验是否需要处理的URL地址
        if (AntPathMatcherUtils.isMatch(currentRequest.getServletPath(), this.getIncludeUrls())) {
            // Returning here keeps the chain from being called a second time, because doMatch must
            // call chain.doFilter itself.
            doMatch(servletRequest, servletResponse, chain);
            return;
        }
        // 未匹配的直接放行
        chain.doFilter(currentRequest, servletResponse);
    }

    /**
     * 匹配上执行的方法
     */
    public abstract void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException;

}
