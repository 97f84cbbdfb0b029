/*
 * Base filter that routes each request by its servlet path against two pattern lists. Paths
 * matching an exclude pattern go straight down the chain. Paths matching an include pattern are
 * handed to the subclass's doMatch. All other paths also continue unchanged. Exclusions are tested
 * first, so a path in both lists is treated as excluded. doMatch takes over the rest of the chain
 * and must call chain.doFilter itself for the request to proceed.
 */
package com.beldelin.component.cache.httpbody.core.javax;

import com.beldelin.component.cache.httpbody.core.toolkit.AntPathMatcherUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMatchIncludeUrlFilter implements Filter {


    private final List<String> includeUrls;


    private final List<String> excludeUrls;

    public List<String> getIncludeUrls() {
        return includeUrls;
    }

    public List<String> getExcludeUrls() {
        return excludeUrls;
    }

    public AbstractMatchIncludeUrlFilter(List<String> includeUrls,
                                         List<String> excludeUrls) {
        this.includeUrls = includeUrls;
        this.excludeUrls = excludeUrls;
    }


    /**
     * The cast assumes an HTTP request; any other ServletRequest fails with ClassCastException.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws ServletException, IOException {
        /* 将ServletRequest转换成HttpServletRequest */
        HttpServletRequest currentRequest = (HttpServletRequest) servletRequest;

        // 排除在外的
        if (AntPathMatcherUtils.isMatch(currentRequest.getServletPath(), this.getExcludeUrls())) {
            chain.doFilter(currentRequest, servletResponse);
            return;
        }

        // 只去命中的
        if (AntPathMatcherUtils.isMatch(currentRequest.getServletPath(), this.getIncludeUrls())) {
            // The uncast request is passed on; it is the same object as currentRequest.
            this.doMatch(servletRequest, servletResponse, chain);
            return;
        }
        // Neither list matched, so the request continues untouched.
        chain.doFilter(currentRequest, servletResponse);

    }


    /**
     * 实现匹配之后具体的业务逻辑
     *
     * @param servletRequest
     * @param servletResponse
     * @param chain
     */
    public abstract void doMatch(ServletRequest servletRequest,
                                 ServletResponse servletResponse,
                                 FilterChain chain) throws IOException, ServletException;
}
