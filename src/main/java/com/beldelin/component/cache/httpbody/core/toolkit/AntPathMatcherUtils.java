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
	public static boolean isMatch(String url, List<String> allUrl) {
		// Null or empty pattern list matches nothing.
		if (CollectionUtils.isEmpty(allUrl)) {
			return false;
		}
		for (String includeUrl : allUrl) {
			if (MATCH.match(includeUrl, url)) {
				return true;
			}
		}
		return false;
	}

}
