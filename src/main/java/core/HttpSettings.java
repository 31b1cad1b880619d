/*
 * Sends HTTP requests with HttpURLConnection. request form-encodes a map into a UTF-8 POST body,
 * fetch sends no body, and both go through send, which tries once more on IOException when
 * retryOnFailure is set. The public fields are read on every connect, so a change applies from the
 * next call. Response bodies are decoded as UTF-8.
 */
package core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Effectue les requetes http : POST de paramètres encodés comme un formulaire, ou GET brut.
 */
public class HttpSettings {
    public int timeoutMs;
    public boolean retryOnFailure;
    public boolean useCache;

    public HttpSettings(Context context) {
        resetDefaults();
    }

    /**
     * Sets 15 seconds for both connect and read, allows one retry and turns caching on.
     */
    public void resetDefaults() {
        timeoutMs = 15 * 1000;
        retryOnFailure = true;
        useCache = true;
    }

    /**
     * POST des paramètres, retourne le corps de la réponse.
     */
    public String request(String url, Map params) throws IOException {
        // Pairs are joined as key=value with & in the map's iteration order, and a null value
        // becomes an empty string. For example, {"a": "x y", "b": null} gives a=x+y&b=.
        StringBuilder body = new StringBuilder();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
        }
        // An empty map still sends a POST, because the body is an empty array rather than null.
        return send(url, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET de l'url, retourne le corps de la réponse.
     */
    public String fetch(String url) throws IOException {
        return send(url, null);
    }

    /**
     * Makes at most two attempts, and the second attempt's exception propagates unchanged.
     */
    private String send(String url, byte[] body) throws IOException {
        try {
            return connect(url, body);
        } catch (IOException e) {
            if (!retryOnFailure) {
                throw e;
            }
            return connect(url, body);
        }
    }

    private String connect(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(useCache);
            // A null body leaves the default method, GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getInputStream throws for error statuses, which send treats like any other
            // IOException.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
                return result.toString("UTF-8");
            }
        } finally {
            // Runs even when reading fails, so each attempt releases its connection.
            connection.disconnect();
        }
    }
}
