// Stand-in for an HTTP client's response: status code, headers and an optional body.
package unnamed;

public final class HttpResponse {
    public final int code;
    public final HeaderList headers;
    public final ResponseBody body;

    public HttpResponse(int code, HeaderList headers, ResponseBody body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }
}
