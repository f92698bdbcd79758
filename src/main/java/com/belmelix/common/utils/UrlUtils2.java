package com.belmelix.common.utils;

import okhttp3.HttpUrl;

public class UrlUtils2 {

    public static String appendParam(String url, String paramKey, String paramValue) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return url;
        if (httpUrl.queryParameter(paramKey) != null) return url;
        String param = paramKey + "=" + paramValue;
        return UrlUtils.appendQueryParam(url, param);
    }

    public static String toHttp(String url) {
        if (url.startsWith("https")) {
            return url.replaceFirst("https", "http");
        }
        return url;
    }
}
