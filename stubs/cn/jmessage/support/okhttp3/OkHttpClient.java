// Stand-in for the IM SDK's bundled HTTP client: hands on to the served OkHttp.
package cn.jmessage.support.okhttp3;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
