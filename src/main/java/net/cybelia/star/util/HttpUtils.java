/*
 * Blocking OkHttp helpers that share one lazily built client and differ only in what they make of
 * the response body: text, bytes, or a copy into a stream. Each builds a GET or POST request and
 * executes it synchronously. A non-2xx status or a missing body is a soft failure (null or false),
 * while network errors escape as IOException. Every response is closed in a finally block, which
 * releases its connection back to the client.
 */
package net.cybelia.star.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP helpers. They block, so call them on a worker thread only.
 */
public class HttpUtils {

    /**
     * One client serves every call, so its connection pool and threads are reused. It is only
     * reached through getClient.
     */
    private static OkHttpClient mClient;

    /**
     * synchronized so that two threads arriving first at the same moment cannot build two clients.
     * The connect timeout bounds opening a connection, and the read timeout bounds each wait for
     * incoming data.
     */
    static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * Fetches url and returns the body as text (JSON or HTML). The charset of the response is
     * used when it names one, UTF-8 otherwise.
     *
     * @return the body, or null when the server answers with an error status
     * @throws IOException on a network failure
     */
    public static String getJson(String url) throws IOException {
        return text(new Request.Builder().url(url).build());
    }

    /**
     * POSTs an application/x-www-form-urlencoded body to url; the answer as {@link #getJson}.
     */
    public static String postForm(String url, String form) throws IOException {
        MediaType type = MediaType.parse("application/x-www-form-urlencoded");
        // form is sent exactly as given, so the caller must already have URL-encoded its names and
        // values.
        return text(new Request.Builder().url(url).post(RequestBody.create(type, form)).build());
    }

    private static String text(Request request) throws IOException {
        Response response = getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // string() reads the whole body into memory, so this suits small JSON or HTML answers
            // rather than large files.
            return body.string();
        } finally {
            response.close();
        }
    }

    /**
     * Copies the body of url into out and flushes it.
     *
     * @return true when the whole body was written
     */
    static boolean download(String url, OutputStream out) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // Copies in 8 KB chunks, so a large body never sits wholly in memory. A read failure
            // partway through throws with part of the body already written to out.
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            response.close();
        }
    }

    /**
     * @return the body of url as bytes, or null when the server answers with an error status
     */
    static byte[] getBytes(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // bytes() buffers the whole body at once; ImageUtils needs the full array because it
            // decodes the same data twice.
            return body.bytes();
        } finally {
            response.close();
        }
    }
}
