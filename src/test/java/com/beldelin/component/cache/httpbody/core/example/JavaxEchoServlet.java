package com.beldelin.component.cache.httpbody.core.example;

import java.io.IOException;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * The example's app servlet: writes the request body back, through getInputStream() and
 * getOutputStream() when the query string is "stream", else through getReader() and getWriter().
 * With the query string "include" it includes itself, which echoes; with "form" it answers the
 * request parameter "a".
 */
public class JavaxEchoServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("application/json;charset=UTF-8");
        // The dispatcher-type check stops the include from recursing: the included call is an
        // INCLUDE dispatch and falls through to the echo.
        if ("include".equals(request.getQueryString()) && request.getDispatcherType() == DispatcherType.REQUEST) {
            request.getRequestDispatcher(request.getServletPath()).include(request, response);
        } else if ("form".equals(request.getQueryString())) {
            // getParameter reads the parameter map, which for a form POST comes from the body.
            response.getWriter().write(request.getParameter("a"));
        } else if ("stream".equals(request.getQueryString())) {
            IOUtils.copy(request.getInputStream(), response.getOutputStream());
        } else {
            // The reader decodes in the request's charset; the writer encodes in the UTF-8 set
            // above.
            IOUtils.copy(request.getReader(), response.getWriter());
        }
    }
}
