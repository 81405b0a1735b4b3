/*
 * Logs every OkHttp call except those whose path contains "api/code" or ends in ".bin": it times
 * the call, reads the whole response body into a string, and logs the request line, any POST form
 * fields, the body and the elapsed time. Reading the body uses up its stream, so the interceptor
 * hands back a rebuilt response carrying the buffered text.
 */
package com.mivoria.z1.net;

import cn.hutool.core.util.StrUtil;

import com.mivoria.z1.utils.LogUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 日志拦截器
 */
public class NetLogInterceptor implements Interceptor {
    private static final String TAG = "NetLogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().url().getPath();
        // Skipped paths return the untouched response, so large or binary bodies are never
        // buffered or logged.
        if (path.contains("api/code") || StrUtil.endWithIgnoreCase(path, ".bin")) {
            return chain.proceed(request);
        }
        long t1 = System.currentTimeMillis();
        Response response = chain.proceed(chain.request());
        long t2 = System.currentTimeMillis();

        // string() reads the body to the end and it cannot be read again, which is why a new body
        // is built before returning.
        String string = response.body().string();

        MediaType mediaType = response.body().contentType();

        LogUtils.INSTANCE.i(TAG, "\n");
        LogUtils.INSTANCE.i(TAG, "----------Start----------------");

        LogUtils.INSTANCE.i(TAG, "| " + request);

        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // Names and values stay URL-encoded; for fields a=1 and b=2 this builds
                    // "a=1,b=2," and the trailing comma is cut below.
                    sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                }
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                LogUtils.INSTANCE.i(TAG, "| RequestParams: " + sb.toString());
            }
        }

        LogUtils.INSTANCE.i(TAG, "| Response: " + string);

        long time = t2 - t1;
        // Only calls taking 200 ms or more get the extra EndTime line; every call gets the End
        // line.
        if (time >= 200L) {
            LogUtils.INSTANCE.i(TAG, "----------EndTime:" + time + "ms----------");
        }

        LogUtils.INSTANCE.i(TAG, "----------End:" + time + "ms----------");

        // Wraps the buffered text with the original media type so downstream readers still see the
        // full body.
        return response.newBuilder()
                .body(ResponseBody.create(string, mediaType))
                .build();
    }
}
