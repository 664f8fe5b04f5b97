package com.zhy.http.okhttp.o00QO0O;

import okhttp3.Qo0oOO0;
import okhttp3.ooOoOOO;

/** Stand-in for the HTTP utility library's string callback (obfuscated names kept): error, or the reply's body. */
public abstract class o00QO0O {
    public abstract void oQoOQOo(Qo0oOO0 call, ooOoOOO response, Exception e, int id);

    public abstract void oQoOQOo(String response, int id);
}
