/*
 * Holds the settings for caching and printing HTTP bodies: include and exclude URL lists, on/off
 * switches, the name and URL pattern for the caching filter, and order numbers for three filters.
 * By default caching is on, both kinds of printing are off, and the orders are 1, 2 and 3.
 */
package com.beldelin.component.cache.httpbody.core.config;

import java.util.List;

import lombok.Data;

@Data
public class CacheHttpBodyProperties {

    /**
     * 有处理拦截的URL
     */
    private List<String> includeUrls;
    /**
     * 需要过滤的URL
     */
    private List<String> excludeUrls;

    /**
     * 是否开启缓存请求体
     */
    private Boolean cacheHttpRequestBodyEnable = true;

    /**
     * 缓存HTTP请求Body的过滤路径
     */
    private String cacheHttpBodyServletIncludeUrl = "/*";

    /**
     * 是否开启打印请求体
     */
    private Boolean printRequestBodyEnable = false;

    /**
     * 是否开启打印响应体
     */
    private Boolean printResponseBodyEnable = false;

    /**
     * 缓存HttpBody的过滤器名字
     */
    private String cacheHttpBodyServletName = "cachingRequestBodyFilter";

    /**
     * 缓存HttpBody的过滤器的调用顺序
     * 确保是最先执行的
     */
    private Integer cacheHttpBodyServletOrder = 1;

    /**
     * 打印请求体的过滤器的调用顺序
     */
    private Integer printRequestBodyServletOrder = 2;

    /**
     * 打印响应体的过滤器的调用顺序
     */
    private Integer printResponseBodyServletOrder = 3;
}
