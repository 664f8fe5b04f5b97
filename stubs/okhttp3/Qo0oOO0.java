package okhttp3;

/** Stand-in for OkHttp's call (obfuscated name kept): the address it went to. */
public class Qo0oOO0 {
    public final String url;

    public Qo0oOO0(String url) {
        this.url = url;
    }
}
