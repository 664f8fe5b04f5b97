package okhttp3;

/** Stand-in for OkHttp's media type (obfuscated name kept). */
public class Oo0O0QQ {
    public final String value;

    private Oo0O0QQ(String value) {
        this.value = value;
    }

    public static Oo0O0QQ o00QO0O(String value) {
        return new Oo0O0QQ(value);
    }
}
