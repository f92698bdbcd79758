package com.belmelix.common.callback;

import android.os.Build;
import android.text.TextUtils;

import c.aa;
import c.ab;
import c.p;
import c.t;
import c.u;
import c.z;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.ConnectivityMonitor;
import com.belmelix.common.utils.CryptoUtils;
import com.belmelix.common.utils.StringUtils;
import com.belmelix.common.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RequestInterceptor implements t {

    public static String channel = "HaiKou";

    private String systemUserAgent;

    private String deviceInfo;

    public RequestInterceptor() {
        systemUserAgent = System.getProperty("http.agent");
        deviceInfo = buildDeviceInfo();
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        z request = chain.a();
        boolean needEncrypt = false;
        aa body = null;
        if ("POST".equalsIgnoreCase(request.b())) {
            String bodyStr = readBody(request.d());
            if (!TextUtils.isEmpty(bodyStr)) {
                String[] bodyArr = StringUtils.split(bodyStr, '&');
                ArrayList<String> params = new ArrayList<>();

                String key = "";
                for (String param : bodyArr) {
                    if (param.contains("NEED_ENCRYPT")) {
                        String[] keyArr = StringUtils.split(param, '=');
                        key = keyArr.length == 2 ? keyArr[1] : "";
                        needEncrypt = true;
                    } else {
                        params.add(param);
                    }
                }
                body = buildRequestBody(params, needEncrypt, key);
            }
        }

        z.a_2 builder = request.e();
        builder.b("User-Agent", buildUserAgent(request))
                .b("User-Device", buildDeviceHeader());
        if (body != null) {
            builder.a(body);
        }
        z newReq = builder.a();
        return chain.a(newReq);
    }

    /**
     * 是否需要加密，自行决定
     */
    private aa buildRequestBody(ArrayList<String> params, boolean needEncrypt, String key) {
        String content;
        params.add("token=" + AppConfig.token);
        params.add("uid=" + AppConfig.uid);
        params.add("mobile=" + AppConfig.mobile.trim());
        params.add("latitude=" + LocationHelper.getInstance().getLatitudeText());
        params.add("longitude=" + LocationHelper.getInstance().getLongitudeText());
        content = StringUtils.joinIterable(params, "&");
        aa body;
        if (needEncrypt) {
            content = key + content;
            content = StringUtils.urlDecode(content);
            String encryptStr = CryptoUtils.encrypt(content, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_");
            p.a_2 formBuilder = new p.a_2();
            p formBody = formBuilder.a("d", encryptStr).a();
            body = formBody;
        } else {
            body = aa.a(u.a("application/x-www-form-urlencoded;charset=UTF-8"), content);
        }
        return body;
    }

    private String buildDeviceInfo() {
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
        return "(" + deviceInfo + ConnectivityMonitor.getNetworkTypeName() + ")";
    }

    private String buildUserAgent(z request) {
        String userAgent = request.a("User-Agent");
        return String.format("%s sampleapp-android-haikou/%s",
                userAgent == null ? systemUserAgent : userAgent,
                AppConfig.versionName);
    }

    private String readBody(aa requestBody) {
        String content;
        try {
            d.c_2 buffer = new d.c_2();
            if (requestBody != null) {
                requestBody.a(buffer);
                content = buffer.o();
            } else {
                content = "";
            }
        } catch (IOException ignore) {
            content = "";
        }
        return content;
    }
}
