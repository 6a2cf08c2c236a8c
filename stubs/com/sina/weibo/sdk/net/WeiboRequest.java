/*
 * Replacement of the Weibo SDK's networking: sends one request to the open API at the address of
 * the system property weibo.api (default: the real open API) plus the endpoint, off the main
 * thread, and hands the body to the listener on the main thread, or a WeiboException when the
 * connection fails or the status is not 2xx. GET for reads, POST for writes, multipart when a
 * picture goes with it.
 */
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiboRequest {

    private static final String DEFAULT_API = "https://api.weibo.com/2/";
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static String apiBase() {
        return System.getProperty("weibo.api", DEFAULT_API);
    }

    /** params: name, value, name, value...; null values are left out, a String[] repeats its name. */
    public static void send(final String method, final String endpoint, final RequestListener listener,
            final Object... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                WeiboException error = null;
                try {
                    body = request(method, endpoint, params);
                } catch (WeiboException e) {
                    body = null;
                    error = e;
                } catch (IOException e) {
                    body = null;
                    error = new WeiboException(String.valueOf(e));
                }
                final String result = body;
                final WeiboException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onWeiboException(failure);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        });
    }

    private static String request(String method, String endpoint, Object[] params) throws IOException {
        String boundary = null;
        StringBuilder form = new StringBuilder();
        ByteArrayOutputStream multipart = new ByteArrayOutputStream();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] instanceof Bitmap) {
                boundary = "----weibo" + System.nanoTime();
            }
        }
        for (int i = 0; i < params.length; i += 2) {
            String name = (String) params[i];
            Object value = params[i + 1];
            if (value == null) {
                continue;
            }
            Object[] values = value instanceof String[] ? (Object[]) value : new Object[]{value};
            for (Object v : values) {
                if (v instanceof Boolean) {
                    v = ((Boolean) v) ? 1 : 0;
                }
                if (boundary == null) {
                    form.append(form.length() == 0 ? "" : "&").append(name).append('=')
                            .append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
                } else if (v instanceof Bitmap) {
                    multipart.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                            + "\"; filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                    ((Bitmap) v).compress(Bitmap.CompressFormat.PNG, 100, multipart);
                    multipart.write("\r\n".getBytes("UTF-8"));
                } else {
                    multipart.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                            + "\"\r\n\r\n" + v + "\r\n").getBytes("UTF-8"));
                }
            }
        }
        String address = apiBase() + endpoint + ".json";
        if ("GET".equals(method) && form.length() > 0) {
            address += "?" + form;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setRequestMethod(method);
        if ("POST".equals(method)) {
            byte[] out;
            if (boundary != null) {
                multipart.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                out = multipart.toByteArray();
            } else {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = form.toString().getBytes("UTF-8");
            }
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(out);
            os.close();
        }
        int code = c.getResponseCode();
        InputStream in = code >= 200 && code < 300 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        String body = bytes.toString("UTF-8");
        if (code < 200 || code >= 300) {
            throw new WeiboException(body.isEmpty() ? "HTTP " + code : body);
        }
        return body;
    }
}
