package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.o00QO0O.o00QO0O;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.Oo0O0QQ;
import okhttp3.Qo0oOO0;
import okhttp3.ooOoOOO;

/** Stand-in for the HTTP utility library (obfuscated names kept): a string POST over HttpURLConnection, answered on the main looper. */
public class oQoOQOo_2 {
    private String url;
    private String content;
    private Oo0O0QQ mediaType;

    /** A string POST. */
    public static oQoOQOo_2 o00QO0O() {
        return new oQoOQOo_2();
    }

    public oQoOQOo_2 oQoOQOo(String url) {
        this.url = url;
        return this;
    }

    public oQoOQOo_2 o00QO0O(String content) {
        this.content = content;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(Oo0O0QQ mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Builds the call. */
    public oQoOQOo_2 oQoOQOo() {
        return this;
    }

    /** Sends it on a worker thread; the callback runs on the main looper. */
    public void o00QO0O(o00QO0O callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Qo0oOO0 call = new Qo0oOO0(url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", mediaType.value);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != 200) {
                    ooOoOOO response = new ooOoOOO(code, connection.getResponseMessage());
                    main.post(() -> callback.oQoOQOo(call, response, new java.io.IOException(response.toString()), 0));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                main.post(() -> callback.oQoOQOo(body.toString(StandardCharsets.UTF_8), 0));
            } catch (Exception e) {
                main.post(() -> callback.oQoOQOo(call, null, e, 0));
            }
        }).start();
    }
}
