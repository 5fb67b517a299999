// Stand-in for OkGo's Response (com.lzy.okgo.model), which no registry here serves: the converted
// body or the failure of one request, with OkHttp's response (null when none arrived).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Response{raw=" + rawResponse + ", body=" + body + ", exception=" + exception + "}";
    }
}
