// Stand-in for OkGo's PostRequest (com.lzy.okgo.request), which no registry here serves: a form POST
// sent asynchronously with OkHttp 3; the result is handed to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostRequest<T> {
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        form.add(key, value == null ? "" : value);
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    /**
     * Unlike OkGo, whose execute returns void, this stub returns the request. It also never calls
     * the onStart, onFinish or progress callbacks that OkGo gives around each request; only
     * onSuccess or onError is reached.
     */
    public PostRequest<T> execute(final Callback<T> callback) {
        // System property okgo.baseUrl (read per request) sends the request to another scheme/host/port.
        HttpUrl target = HttpUrl.get(url);
        String baseUrl = System.getProperty("okgo.baseUrl");
        if (baseUrl != null) {
            HttpUrl base = HttpUrl.get(baseUrl);
            target = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        final Object callTag = tag;
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call = OkGo.getInstance().newCall(callTag, new Request.Builder().url(target).post(form.build()).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(new Response<T>(null, e, null));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> response;
                try {
                    response = raw.isSuccessful()
                            ? new Response<>(callback.convertResponse(raw), null, raw)
                            : new Response<T>(null, new IOException("HTTP " + raw.code() + " " + raw.message()), raw);
                } catch (Throwable t) {
                    response = new Response<>(null, t, raw);
                } finally {
                    raw.close();
                }
                deliver(response);
            }

            private void deliver(final Response<T> response) {
                main.post(() -> {
                    if (!OkGo.getInstance().finished(callTag, call)) {
                        return;
                    }
                    if (response.getException() == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                });
            }
        });
        return this;
    }
}
