/*
 * Edits URL strings: adds a query parameter in the right place and rewrites an https scheme to
 * http.
 */
package com.belmelix.common.utils;

import okhttp3.HttpUrl;

public class UrlUtils {

    /**
     * Appends "key=value" with "?" or "&" as the url needs, before any "#fragment".
     */
    public static String appendQueryParam(String url, String param) {
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        String base = hash < 0 ? url : url.substring(0, hash);
        String separator = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
        return base + separator + param + fragment;
    }

    public static String appendParam(String url, String paramKey, String paramValue) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return url;
        // A key that is already present is left unchanged, as is a URL that OkHttp cannot parse.
        if (httpUrl.queryParameter(paramKey) != null) return url;
        String param = paramKey + "=" + paramValue;
        return appendQueryParam(url, param);
    }

    public static String toHttp(String url) {
        if (url.startsWith("https")) {
            return url.replaceFirst("https", "http");
        }
        return url;
    }
}
