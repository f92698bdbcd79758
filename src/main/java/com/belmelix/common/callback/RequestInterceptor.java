/*
 * OkHttp interceptor that rewrites each request before it is sent. It sets User-Agent and
 * User-Device headers on every request. For a POST with a non-empty body, it rebuilds the body
 * with session and location fields appended. A parameter containing NEED_ENCRYPT turns the body
 * into a single encrypted form field, and that parameter's value becomes a prefix of the
 * plaintext.
 */
package com.belmelix.common.callback;

import android.os.Build;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.ConnectivityMonitor;
import com.belmelix.common.utils.CryptoUtils;
import com.belmelix.common.utils.StringUtils;
import com.belmelix.common.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RequestInterceptor implements Interceptor {

    public static String channel = "HaiKou";

    private String systemUserAgent;

    private String deviceInfo;

    public RequestInterceptor() {
        systemUserAgent = System.getProperty("http.agent");
        deviceInfo = buildDeviceInfo();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        boolean needEncrypt = false;
        RequestBody body = null;
        if ("POST".equalsIgnoreCase(request.method())) {
            String bodyStr = readBody(request.body());
            // The body is treated as form text split on '&'; a POST whose body is empty or cannot
            // be read is sent unchanged apart from the headers.
            if (!TextUtils.isEmpty(bodyStr)) {
                String[] bodyArr = StringUtils.split(bodyStr, '&');
                ArrayList<String> params = new ArrayList<>();

                String key = "";
                for (String param : bodyArr) {
                    if (param.contains("NEED_ENCRYPT")) {
                        String[] keyArr = StringUtils.split(param, '=');
                        // The value becomes the key only when the split gives exactly two parts;
                        // otherwise encryption is still enabled but with an empty key, and a later
                        // NEED_ENCRYPT parameter overrides an earlier one.
                        key = keyArr.length == 2 ? keyArr[1] : "";
                        needEncrypt = true;
                    } else {
                        params.add(param);
                    }
                }
                body = buildRequestBody(params, needEncrypt, key);
            }
        }

        Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", buildUserAgent(request))
                .header("User-Device", buildDeviceHeader());
        if (body != null) {
            builder.post(body);
        }
        return chain.proceed(builder.build());
    }

    /**
     * 是否需要加密，自行决定
     */
    private RequestBody buildRequestBody(ArrayList<String> params, boolean needEncrypt, String key) {
        String content;
        params.add("token=" + AppConfig.token);
        params.add("uid=" + AppConfig.uid);
        params.add("mobile=" + AppConfig.mobile.trim());
        params.add("latitude=" + LocationHelper.getInstance().getLatitudeText());
        params.add("longitude=" + LocationHelper.getInstance().getLongitudeText());
        content = StringUtils.joinIterable(params, "&");
        RequestBody body;
        if (needEncrypt) {
            // The key is prepended with no separator, and the whole text is URL-decoded before it
            // is passed to CryptoUtils.encrypt, so the field d carries the encrypted decoded text.
            content = key + content;
            content = StringUtils.urlDecode(content);
            String encryptStr = CryptoUtils.encrypt(content, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_");
            FormBody.Builder formBuilder = new FormBody.Builder();
            body = formBuilder.add("d", encryptStr).build();
        } else {
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), content);
        }
        return body;
    }

    private String buildDeviceInfo() {
        // Built once at construction, so screen size and channel are captured as they were then;
        // the trailing comma lets the network type follow directly, as in
        // "Android,9,maker,model,1080,1920,HaiKou,".
        return StringUtils.joinArray(new String[]{
                "Android",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL,
                UiUtils.screenWidth + "",
                UiUtils.screenHeight + "",
                channel
        }, ",") + ",";
    }

    private String buildDeviceHeader() {
        // The network type is read on each request, so it tracks changes while the device info
        // stays fixed.
        return "(" + deviceInfo + ConnectivityMonitor.getNetworkTypeName() + ")";
    }

    private String buildUserAgent(Request request) {
        // A User-Agent already set on the request takes precedence over the http.agent property
        // captured at construction; the app tag with AppConfig.versionName is then appended.
        String userAgent = request.header("User-Agent");
        return String.format("%s sampleapp-android-haikou/%s",
                userAgent == null ? systemUserAgent : userAgent,
                AppConfig.versionName);
    }

    private String readBody(RequestBody requestBody) {
        String content;
        try {
            Buffer buffer = new Buffer();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                content = buffer.readUtf8();
            } else {
                content = "";
            }
        } catch (IOException ignore) {
            content = "";
        }
        return content;
    }
}
