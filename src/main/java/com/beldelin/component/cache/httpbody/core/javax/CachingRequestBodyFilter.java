/*
 * For requests selected by the include and exclude lists, replaces the request with a wrapper that
 * holds its body in memory, so later filters and handlers can read the body more than once.
 */
package com.beldelin.component.cache.httpbody.core.javax;

import com.beldelin.component.cache.httpbody.core.javax.wrapper.CachedBodyHttpServletRequestWrapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 包装HttpServletRequest,解决请求数据流不能重复读取问题.
 *
 * 解决方案是:把数据按字节保存下来;
 *           当程序再次调用数据流时,就使用保存下来的字节，重新创建数据流.
 */


public class CachingRequestBodyFilter extends AbstractMatchIncludeUrlFilter {


    public CachingRequestBodyFilter(List<String> includeUrls, List<String> excludeUrls) {
        super(includeUrls, excludeUrls);
    }


    @Override
    public void doMatch(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // The wrapper's constructor reads the whole body at once, so the body must fit in memory.
        // An IOException while reading ends this filter before the chain runs.
        CachedBodyHttpServletRequestWrapper cachedBodyHttpServletRequestWrapper = new CachedBodyHttpServletRequestWrapper((HttpServletRequest) servletRequest);
        chain.doFilter(cachedBodyHttpServletRequestWrapper, servletResponse);
    }
}
