package com.belmelix.common.utils;

import c.s;

public class UrlUtils2 {

    public static String appendParam(String url, String paramKey, String paramValue) {
        s httpUrl = s.f(url);
        if (httpUrl == null) return url;
        if (httpUrl.c(paramKey) != null) return url;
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
