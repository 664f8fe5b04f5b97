package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Stand-in for the HTTP utility library's string callback: error, or the reply's body. */
public abstract class StringCallback {
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
