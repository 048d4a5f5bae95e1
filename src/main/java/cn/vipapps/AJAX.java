/*
 * Each request runs on a pool thread, builds one HttpURLConnection and posts a single callback to
 * the main looper with its Response. fields flattens the params into name/value pairs. encode
 * turns those pairs into a query or a form body, and multipart turns them into form parts followed
 * by the files. read drains both the file streams and the reply. Any exception while building,
 * sending or reading sets isError, leaving status 0 and body null unless they were already filled.
 */
package cn.vipapps;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests on a background thread; the callback runs on the main thread with the status code
 * and the body. GET and DELETE send the params in the query, POST and PUT in a form body, or in a
 * multipart body when there are files. A JSONArray param goes out as repeated "name[]" fields.
 */
public class AJAX {
    public enum Mode {GET, POST, PUT, DELETE}

    /**
     * status stays 0 and body null when no answer was read; text decodes UTF-8 and gives "" for a
     * null body.
     */
    public static class Response {
        public int status;
        public byte[] body;

        public String text() {
            return body == null ? "" : new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * wait for each other.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void request(final String url, final Map<String, Object> params, final Map<String, InputStream> files,
                               final Mode mode, final Map<String, String> headers, final CALLBACK<Response> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response response = new Response();
                boolean isError = false;
                try {
                    // Encoded once and used either in the url or as the form body; a multipart
                    // body ignores it and rebuilds from fields.
                    String query = encode(params);
                    boolean inQuery = mode == Mode.GET || mode == Mode.DELETE;
                    // For example url "a?p=1" with query "q=2" gives "a?p=1&q=2"; an empty query
                    // leaves the url untouched, with no trailing "?".
                    String address = inQuery && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod(mode.name());
                    // A connect or read timeout throws and is caught below as a network failure.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (!inQuery) {
                        connection.setDoOutput(true);
                        byte[] body;
                        // Any non-null files map, even an empty one, switches to multipart.
                        if (files == null) {
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            body = query.getBytes("UTF-8");
                        } else {
                            // Taken from the clock; the same value must appear in the header and
                            // in every delimiter of the body.
                            String boundary = "----AJAX" + System.currentTimeMillis();
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                            body = multipart(boundary, params, files);
                        }
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    response.status = connection.getResponseCode();
                    // getInputStream throws on error statuses, so 4xx and 5xx read the error
                    // stream, which may be null; an empty array then stands for no body.
                    InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response.body = in == null ? new byte[0] : read(in);
                    connection.disconnect();
                } catch (Exception e) {
                    isError = true;
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final boolean failed = isError;
                // Posting to the main looper lets callbacks touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(failed, response);
                    }
                });
            }
        });
    }

    /**
     * Null params give no fields and null values are skipped; a JSONArray ["x","y"] under "ids"
     * becomes two fields named "ids[]" with values x and y.
     */
    static List<String[]> fields(Map<String, Object> params) {
        List<String[]> fields = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        fields.add(new String[]{param.getKey() + "[]", array.opt(i).toString()});
                    }
                } else if (value != null) {
                    fields.add(new String[]{param.getKey(), value.toString()});
                }
            }
        }
        return fields;
    }

    static String encode(Map<String, Object> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (String[] field : fields(params)) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Names and values are both URL-encoded, so "a b" is sent as "a+b".
            query.append(URLEncoder.encode(field[0], "UTF-8")).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
        }
        return query.toString();
    }

    static byte[] multipart(String boundary, Map<String, Object> params, Map<String, InputStream> files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] field : fields(params)) {
            // In multipart, names and values are written as they are, without encoding.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, InputStream> file : files.entrySet()) {
            // Each file part takes its map key as the field name and key + ".png" as the filename,
            // and is labelled image/png whatever the stream holds.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getKey() + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            out.write(read(file.getValue()));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter carries the trailing "--" that ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream (-1), then closes the stream, so file streams handed in are
        // consumed here.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
