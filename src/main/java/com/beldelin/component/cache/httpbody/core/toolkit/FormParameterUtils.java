/*
 * Rebuilds a request's parameter map with the fields of a URL-encoded form body added, parsed from
 * the given body bytes.
 */
package com.beldelin.component.cache.httpbody.core.toolkit;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class FormParameterUtils {


	/**
	 * The container's parameters, plus the fields of a form-encoded POST body, decoded in the
	 * request's character encoding (UTF-8 when none is declared).
	 */
	public static Map<String, String[]> withFormFields(Map<String, String[]> parameters, String method, String contentType,
													   String encoding, byte[] body) {
		Map<String, String[]> parameterMap = new LinkedHashMap<>(parameters);
		if ("POST".equalsIgnoreCase(method) && StringUtils.startsWithIgnoreCase(contentType, "application/x-www-form-urlencoded")) {
			Charset charset = encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
			for (String pair : StringUtils.tokenizeToStringArray(new String(body, charset), "&")) {
				int index = pair.indexOf('=');
				// '+' turns into a space before percent-decoding, so 'a=%C3%A9+1' yields name 'a'
				// and value 'é 1'; a pair without '=' gets the value "".
				String name = StringUtils.uriDecode((index < 0 ? pair : pair.substring(0, index)).replace('+', ' '), charset);
				String value = index < 0 ? "" : StringUtils.uriDecode(pair.substring(index + 1).replace('+', ' '), charset);
				// Values are appended to any already under that name, so query 'a=0' plus body
				// 'a=1' gives a = [0, 1].
				parameterMap.put(name, ObjectUtils.addObjectToArray(parameterMap.get(name), value));
			}
		}
		return parameterMap;
	}

}
