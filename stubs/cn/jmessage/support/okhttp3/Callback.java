// Stand-in for the IM SDK's bundled HTTP client: hands on to the served OkHttp.
package cn.jmessage.support.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
