/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): asks the app's server stand-in
 * (below AppConfig.baseUrl) and hands its JSON answer to the caller on the main thread, with
 * AMap's result codes.
 */
package com.amap.api.services.busline;

import android.os.Handler;
import android.os.Looper;

import com.belmelix.common.base.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class BusSearchClient {
    /**
     * Only three codes come out of this stub. An I/O failure gives NETWORK_ERROR. An HTTP error, a
     * result other than "success" or a malformed body gives SERVICE_ERROR. AMap's search reports
     * many finer error codes.
     */
    static final int SUCCESS = 1000;
    static final int NETWORK_ERROR = 1804;
    static final int SERVICE_ERROR = 1900;
    private static final OkHttpClient HTTP = new OkHttpClient();

    interface Answer {
        /** body is null unless code is SUCCESS. */
        void deliver(JsonObject body, int code);
    }

    /** query holds name/value pairs. */
    static void get(String route, final Answer answer, String... query) {
        HttpUrl.Builder url = HttpUrl.parse(AppConfig.baseUrl).newBuilder().addPathSegments(route);
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        HTTP.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(answer, null, NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    boolean ok = response.isSuccessful() && "success".equals(body.get("result").getAsString());
                    post(answer, ok ? body : null, ok ? SUCCESS : SERVICE_ERROR);
                } catch (RuntimeException e) {
                    post(answer, null, SERVICE_ERROR);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void post(final Answer answer, final JsonObject body, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.deliver(body, code);
            }
        });
    }
}
