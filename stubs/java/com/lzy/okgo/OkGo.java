// Stand-in for OkGo (com.lzy.okgo), which no registry here serves: the app's form POSTs go out
// through one shared OkHttp 3 client; calls are kept per tag so that cancelTag can cancel them.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient();
    private final Map<Object, List<Call>> calls = new HashMap<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public void cancelTag(Object tag) {
        List<Call> tagged;
        synchronized (calls) {
            tagged = calls.remove(tag);
        }
        if (tagged != null) {
            for (Call call : tagged) {
                call.cancel();
            }
        }
    }

    /** Used by PostRequest: a new call of the shared client, kept under its tag until finished. */
    public Call newCall(Object tag, Request request) {
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.computeIfAbsent(tag, k -> new ArrayList<>()).add(call);
        }
        return call;
    }

    /** Used by PostRequest: forgets the call; false when it was cancelled (it then reports nothing). */
    public boolean finished(Object tag, Call call) {
        synchronized (calls) {
            List<Call> tagged = calls.get(tag);
            if (tagged != null) {
                tagged.remove(call);
                if (tagged.isEmpty()) {
                    calls.remove(tag);
                }
            }
        }
        return !call.isCanceled();
    }
}
