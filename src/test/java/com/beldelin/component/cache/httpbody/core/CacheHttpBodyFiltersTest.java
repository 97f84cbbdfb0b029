/*
 * Starts three pairs of embedded servers, one Jetty for javax and one Tomcat for jakarta per pair,
 * each pair built from different filter properties. The tests then post real HTTP requests and
 * check both the echoed body and the messages that the com.beldelin loggers emit. Every test runs
 * once per Flavor, whose ordinal picks the port from a pair. The servers and the in-memory log
 * appender are shared by all tests, so the log is emptied before each test and every server is
 * stopped after all of them.
 */
package com.beldelin.component.cache.httpbody.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.beldelin.component.cache.httpbody.core.config.CacheHttpBodyProperties;
import com.beldelin.component.cache.httpbody.core.example.CacheHttpBodyExample;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.slf4j.LoggerFactory;

/**
 * Each job in both flavors, through the example's wiring: real HTTP calls to the echo servlet.
 */
class CacheHttpBodyFiltersTest {

    /**
     * start returns ports javax first, then jakarta, and post indexes them by ordinal, so the
     * constants must stay in this order.
     */
    enum Flavor { JAVAX, JAKARTA }

    private static final String BODY = "{\"a\":1}";
    /**
     * Pinned to HTTP/1.1 so the JDK client sends plain requests instead of asking the server for
     * an HTTP/2 upgrade.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final ListAppender<ILoggingEvent> LOG = new ListAppender<>();
    private static final List<AutoCloseable> SERVERS = new ArrayList<>();

    /** include /api/**, exclude /api/health, both print switches on */
    private static int[] printing;
    /** include /api/**, everything else at its default */
    private static int[] defaults;
    /** both print switches on, no include list and an empty exclude list */
    private static int[] noPatterns;

    @BeforeAll
    static void start() throws Exception {
        // A logback appender records nothing until started; attached to 'com.beldelin', it catches
        // that logger and its descendants.
        LOG.start();
        ((Logger) LoggerFactory.getLogger("com.beldelin")).addAppender(LOG);
        // One properties object is reused: each start builds its filters from the values set so
        // far, and the later setters pass in new lists instead of changing the ones already given.
        CacheHttpBodyProperties properties = new CacheHttpBodyProperties();
        properties.setIncludeUrls(List.of("/api/**"));
        defaults = start(properties);
        properties.setExcludeUrls(List.of("/api/health"));
        properties.setPrintRequestBodyEnable(true);
        properties.setPrintResponseBodyEnable(true);
        printing = start(properties);
        properties.setIncludeUrls(null);
        properties.setExcludeUrls(List.of());
        noPatterns = start(properties);
    }

    /** Starts both flavors on free ports: the javax port, then the jakarta port. */
    private static int[] start(CacheHttpBodyProperties properties) throws Exception {
        Server jetty = CacheHttpBodyExample.startJavax(0, properties);
        Tomcat tomcat = CacheHttpBodyExample.startJakarta(0, properties);
        SERVERS.add(jetty::stop);
        SERVERS.add(tomcat::stop);
        // Both servers are started before this, so each port is the one actually bound.
        return new int[] {jetty.getURI().getPort(), tomcat.getConnector().getLocalPort()};
    }

    @AfterAll
    static void stop() throws Exception {
        for (AutoCloseable server : SERVERS) {
            server.close();
        }
    }

    @BeforeEach
    void clearLog() {
        // The appender is shared across tests, so each test starts with an empty list.
        LOG.list.clear();
    }

    private static String post(int[] ports, Flavor flavor, String path, String body) throws Exception {
        return post(ports, flavor, path, "application/json;charset=UTF-8", body);
    }

    private static String post(int[] ports, Flavor flavor, String path, String contentType, String body) throws Exception {
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ports[flavor.ordinal()] + path))
                .header("Content-Type", contentType).timeout(Duration.ofSeconds(10))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // Every request must succeed with 200, so a broken filter chain fails here before any body
        // check.
        assertEquals(200, response.statusCode());
        return response.body();
    }

    private static List<String> logged(String prefix) {
        // Every message starts with "", so logged("") returns all captured messages.
        return LOG.list.stream().map(ILoggingEvent::getFormattedMessage).filter(message -> message.startsWith(prefix)).toList();
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void servletReadsTheWholeBodyAgainAfterThePrintFilterReadIt(Flavor flavor) throws Exception {
        // Multi-byte UTF-8 characters check that the cached bytes survive a second read both as
        // raw bytes and through a decoding reader.
        String body = "{\"名字\":\"é\"}";
        assertEquals(body, post(printing, flavor, "/api/x?stream", body));
        assertEquals(body, post(printing, flavor, "/api/x", body));
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void requestBodyIsLogged(Flavor flavor) throws Exception {
        post(printing, flavor, "/api/x", BODY);
        assertEquals(List.of("request body=" + BODY), logged("request body="));
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void responseBodyIsLoggedAndAnsweredOnceThroughWriterStreamAndInclude(Flavor flavor) throws Exception {
        // Writer, output stream and a self-include; the include case checks that the response body
        // is neither logged nor sent twice.
        for (String path : List.of("/api/x", "/api/x?stream", "/api/x?include")) {
            LOG.list.clear();
            assertEquals(BODY, post(printing, flavor, path, BODY));
            assertEquals(List.of("response body=" + BODY), logged("response body="));
        }
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void formParametersAreReadFromTheCachedBody(Flavor flavor) throws Exception {
        // The form field is decoded from the cached body, while the request log keeps the body's
        // raw encoded text.
        assertEquals("é 1", post(printing, flavor, "/api/x?form", "application/x-www-form-urlencoded", "a=%C3%A9+1&b=2"));
        assertEquals(List.of("request body=a=%C3%A9+1&b=2"), logged("request body="));
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void emptyBodyIsAnsweredAndLogsNothing(Flavor flavor) throws Exception {
        assertEquals("", post(printing, flavor, "/api/x", ""));
        assertEquals(List.of(), logged(""));
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void excludedUnmatchedAndPatternlessPathsPassThroughUnlogged(Flavor flavor) throws Exception {
        // An excluded path, a path outside the include list, and a server with no include list all
        // echo the body with nothing logged.
        assertEquals(BODY, post(printing, flavor, "/api/health", BODY));
        assertEquals(BODY, post(printing, flavor, "/other", BODY));
        assertEquals(BODY, post(noPatterns, flavor, "/api/x", BODY));
        assertEquals(List.of(), logged(""));
    }

    @ParameterizedTest
    @EnumSource(Flavor.class)
    void defaultPropertiesPrintNothing(Flavor flavor) throws Exception {
        // Only the include list is set here, so both print switches keep their defaults and
        // nothing is logged.
        assertEquals(BODY, post(defaults, flavor, "/api/x", BODY));
        assertEquals(List.of(), logged(""));
    }
}
