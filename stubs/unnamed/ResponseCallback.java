// Stand-in for an HTTP client's call callback.
package unnamed;

import java.io.IOException;

public interface ResponseCallback {
    void onResponse(HttpCall call, HttpResponse response);

    void onFailure(HttpCall call, IOException e);
}
