/*
 * Builds an application/x-www-form-urlencoded POST from the parameters and headers collected
 * beforehand, sends it with HttpURLConnection and returns the response body decoded as UTF-8. Any
 * IOException becomes the localized connection-error text. Callers add parameters and headers
 * first and then call executePost. The maps are never cleared, so a second call sends them again.
 * The Context is used only to read that error string.
 */
package ar.edu.ixterio.semmobile.http;

import android.content.Context;

import ar.edu.ixterio.semmobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a form (its parameters url-encoded, with the headers given) to a page outside the SEM
 * service and answers the page's body; when the page cannot be reached, the connection error text.
 */
public class WebServiceHttpURL {

    /**
     * This is parsed only inside executePost, so a malformed address throws MalformedURLException,
     * an IOException, and yields the error text.
     */
    private final String url;
    private final Context context;
    /**
     * Insertion order is kept, so the body lists pairs in the order they were added. Adding a name
     * again replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public WebServiceHttpURL(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String executePost() {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // A '&' goes before every pair except the first, and a null value becomes empty: a=1
            // and b=null give "a=1&b=". A null key is not caught here.
            for (Map.Entry<String, String> param : params.entrySet())
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Without this, getOutputStream would not give a stream to write the body to.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // These are applied after the default Content-Type, so a "Content-Type" header added
            // here replaces it.
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here on a 4xx or 5xx status, so those responses
            // return the error text instead of a body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The body is copied in 4096-byte chunks until read returns -1.
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            // The caller gets a String either way and can tell a failure only by comparing it with
            // this resource.
            return context.getString(R.string.error_conexion);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
