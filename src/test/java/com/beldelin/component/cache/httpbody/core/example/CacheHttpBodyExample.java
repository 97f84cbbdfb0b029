/*
 * Creates the filters chosen by one properties object for either servlet API, registers them in an
 * embedded Jetty or Tomcat in a fixed order, and starts the server before returning it.
 * registrations is generic over the filter type, so the javax and jakarta constructors share one
 * routine for picking and ordering filters, and each start method only turns that list into its
 * container's registration calls. main runs both flavors on fixed ports.
 */
package com.beldelin.component.cache.httpbody.core.example;

import com.beldelin.component.cache.httpbody.core.config.CacheHttpBodyProperties;
import com.beldelin.component.cache.httpbody.core.jakarta.JakartaCachingRequestBodyFilter;
import com.beldelin.component.cache.httpbody.core.jakarta.JakartaPrintRequestFilter;
import com.beldelin.component.cache.httpbody.core.jakarta.JakartaPrintResponseFilter;
import com.beldelin.component.cache.httpbody.core.javax.CachingRequestBodyFilter;
import com.beldelin.component.cache.httpbody.core.javax.PrintRequestFilter;
import com.beldelin.component.cache.httpbody.core.javax.PrintResponseFilter;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The README's example: it plays the app's part, creating the filters from one
 * CacheHttpBodyProperties and registering them in embedded containers, the javax flavor in
 * Jetty 9.4 and the jakarta flavor in Tomcat 10.1, each in front of an echo servlet mapped to "/".
 */
public class CacheHttpBodyExample {

    public static void main(String[] args) throws Exception {
        CacheHttpBodyProperties properties = new CacheHttpBodyProperties();
        properties.setIncludeUrls(List.of("/**"));
        properties.setExcludeUrls(List.of("/health"));
        properties.setPrintRequestBodyEnable(true);
        properties.setPrintResponseBodyEnable(true);
        Server jetty = startJavax(8080, properties);
        startJakarta(8081, properties);
        // join blocks the main thread until Jetty stops, keeping the process running while both
        // servers serve.
        jetty.join();
    }

    /**
     * The javax filters in Jetty; port 0 takes a free port.
     */
    public static Server startJavax(int port, CacheHttpBodyProperties properties) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        // Mapped to "/", the echo servlet is the default servlet and answers every path, excluded
        // or unmatched ones included.
        context.addServlet(new ServletHolder(new JavaxEchoServlet()), "/");
        for (var registration : registrations(properties,
                CachingRequestBodyFilter::new, PrintRequestFilter::new, PrintResponseFilter::new)) {
            FilterHolder holder = new FilterHolder(registration.filter());
            holder.setName(registration.name());
            // Jetty chains filters in the order they are added, which is why the list arrives
            // sorted; only REQUEST dispatches are filtered, so the echo servlet's self-include
            // passes through without a second print.
            context.addFilter(holder, registration.urlPattern(), EnumSet.of(javax.servlet.DispatcherType.REQUEST));
        }
        Server server = new Server(port);
        server.setHandler(context);
        // start() must finish before returning, since the caller reads the bound port from the
        // running server.
        server.start();
        return server;
    }

    /**
     * The jakarta filters in Tomcat; port 0 takes a free port.
     */
    public static Tomcat startJakarta(int port, CacheHttpBodyProperties properties) throws Exception {
        Tomcat tomcat = new Tomcat();
        // Each Tomcat gets its own temporary base directory for its work files, so several
        // instances in one JVM stay apart.
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setPort(port);
        // An empty context path mounts the context at the root, so request paths reach servlet and
        // filter mappings unchanged.
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "echo", new JakartaEchoServlet());
        context.addServletMappingDecoded("/", "echo");
        for (var registration : registrations(properties,
                JakartaCachingRequestBodyFilter::new, JakartaPrintRequestFilter::new, JakartaPrintResponseFilter::new)) {
            FilterDef filterDef = new FilterDef();
            filterDef.setFilterName(registration.name());
            filterDef.setFilter(registration.filter());
            context.addFilterDef(filterDef);
            FilterMap filterMap = new FilterMap();
            filterMap.setFilterName(registration.name());
            filterMap.addURLPattern(registration.urlPattern());
            // Tomcat chains filters in the order their maps are added, keeping the sorted order; a
            // FilterMap without a dispatcher covers REQUEST only.
            context.addFilterMap(filterMap);
        }
        // getConnector() creates the HTTP connector on the set port; Tomcat starts without one if
        // it is never called.
        tomcat.getConnector();
        tomcat.start();
        return tomcat;
    }

    /**
     * order only serves the sort; name ties a filter to its mapping in each container.
     */
    record Registration<F>(int order, String name, String urlPattern, F filter) {
    }

    /**
     * Each filter whose switch is on, with the include and exclude lists, in ascending order.
     */
    static <F> List<Registration<F>> registrations(CacheHttpBodyProperties properties,
                                                   BiFunction<List<String>, List<String>, F> caching,
                                                   BiFunction<List<String>, List<String>, F> printRequest,
                                                   BiFunction<List<String>, List<String>, F> printResponse) {
        List<String> include = properties.getIncludeUrls();
        List<String> exclude = properties.getExcludeUrls();
        List<Registration<F>> registrations = new ArrayList<>();
        if (properties.getCacheHttpRequestBodyEnable()) {
            registrations.add(new Registration<>(properties.getCacheHttpBodyServletOrder(), properties.getCacheHttpBodyServletName(),
                    properties.getCacheHttpBodyServletIncludeUrl(), caching.apply(include, exclude)));
        }
        if (properties.getPrintRequestBodyEnable()) {
            registrations.add(new Registration<>(properties.getPrintRequestBodyServletOrder(), "printRequestBodyFilter",
                    "/*", printRequest.apply(include, exclude)));
        }
        if (properties.getPrintResponseBodyEnable()) {
            registrations.add(new Registration<>(properties.getPrintResponseBodyServletOrder(), "printResponseBodyFilter",
                    "/*", printResponse.apply(include, exclude)));
        }
        // List.sort is stable, so equal orders keep the order of addition: caching, then request
        // print, then response print.
        registrations.sort(Comparator.comparingInt(Registration::order));
        return registrations;
    }
}
