package com.beldelin.component.cache.httpbody.core.example;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The example's app servlet: writes the request body back, through getInputStream() and
 * getOutputStream() when the query string is "stream", else through getReader() and getWriter().
 */
public class JakartaEchoServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        if ("stream".equals(request.getQueryString())) {
            IOUtils.copy(request.getInputStream(), response.getOutputStream());
        } else {
            IOUtils.copy(request.getReader(), response.getWriter());
        }
    }
}
