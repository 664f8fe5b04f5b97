package okhttp3;

/** Stand-in for OkHttp's response (obfuscated name kept): the status of a failed request. */
public class ooOoOOO {
    public final int code;
    public final String message;

    public ooOoOOO(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + "}";
    }
}
