package com.beldelin.component.cache.httpbody.core.toolkit;

import java.util.List;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.CollectionUtils;
import org.springframework.util.PathMatcher;

public class AntPathMatcherUtils {


	public static final PathMatcher MATCH = new AntPathMatcher();


	/**
	 * url 匹配
	 */
	public static boolean isMatch(String url, List<String> urlPatterns) {
		// A null or empty pattern list matches nothing.
		if (CollectionUtils.isEmpty(urlPatterns)) {
			return false;
		}
		for (String urlPattern : urlPatterns) {
			// The pattern is the first argument, and the first match ends the loop.
			if (MATCH.match(urlPattern, url)) {
				return true;
			}
		}
		return false;
	}

}
