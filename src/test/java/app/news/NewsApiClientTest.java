/*
 * Checks how NewsApiClient.getParam turns server error bodies into exceptions. A local HttpServer
 * answers each path with the body keyed by the path's last segment, which is the app code passed
 * to the client, and news.api.url points at it for the whole class. Only a body with ERROR true
 * and a non-zero ERROR_CODE gives an ApiException carrying that code and message; every other case
 * here still throws, but as a plain exception.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.ApiException;

@RunWith(RobolectricTestRunner.class)
public class NewsApiClientTest {
    /** Body answered for param/get/{appCode}. */
    private static final Map<String, String> BODIES = Map.of(
            "empty", "",
            "coded", "{\"ERROR\":true,\"ERROR_MESSAGE\":\"Gone\",\"ERROR_CODE\":7}",
            "zero", "{\"ERROR\":true,\"ERROR_MESSAGE\":\"Nope\",\"ERROR_CODE\":0}",
            "bare", "{\"ERROR\":true}",
            "message", "{\"ERROR_MESSAGE\":\"Warn\"}");
    private static HttpServer http;

    @BeforeClass
    public static void startServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            byte[] body = BODIES.get(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 sends no body, while 0 would mean a chunked body of
            // any length, so the empty case answers with no body at all.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // The property is set only after start, since the bound port is known only then.
        System.setProperty("news.api.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
    }

    @AfterClass
    public static void stopServer() {
        http.stop(0);
    }

    private static Exception errorFor(String appCode) {
        return assertThrows(Exception.class,
                () -> new NewsApiClient(RuntimeEnvironment.getApplication(), appCode, "device").getParam());
    }

    @Test
    public void errorRules() {
        Exception coded = errorFor("coded");
        assertTrue(coded instanceof ApiException);
        assertEquals(7, ((ApiException) coded).code);
        assertEquals("Gone", coded.getMessage());
        for (String appCode : new String[] {"empty", "zero", "bare", "message"}) {
            Exception e = errorFor(appCode);
            assertFalse(appCode, e instanceof ApiException);
            // The expected message is ERROR_MESSAGE when the body has one (zero, message) and the
            // default text otherwise (empty, bare); the message case throws even without an ERROR
            // flag.
            assertEquals(appCode, Map.of("zero", "Nope", "message", "Warn").getOrDefault(appCode, "An error occurred"), e.getMessage());
        }
    }
}
