package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Stand-in for the HTTP utility library: a string POST through OkHttp, answered on the main looper. */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private String url;
    private String content;
    private MediaType mediaType;

    public static OkHttpUtils postString() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpUtils content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpUtils mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public OkHttpUtils build() {
        return this;
    }

    /** Sends it; the callback runs on the main looper, with onError for a failure or a status other than 2xx. */
    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // With no mediaType set, the body goes out with no content type; the library instead falls
        // back to plain UTF-8 text.
        Request request = new Request.Builder().url(url).post(RequestBody.create(content, mediaType)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, null, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> callback.onResponse(body, 0));
                } else {
                    main.post(() -> callback.onError(call, response, new IOException(response.toString()), 0));
                }
            }
        });
    }
}
