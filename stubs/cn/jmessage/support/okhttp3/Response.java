// Stand-in for the IM SDK's bundled HTTP client: hands on to the served OkHttp.
package cn.jmessage.support.okhttp3;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public okhttp3.ResponseBody body() {
        return response.body();
    }
}
