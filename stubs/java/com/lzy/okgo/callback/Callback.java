// Stand-in for OkGo's Callback (com.lzy.okgo.callback), which no registry here serves:
// convertResponse runs on OkHttp's thread, onSuccess / onError on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    T convertResponse(okhttp3.Response response) throws Throwable;
}
