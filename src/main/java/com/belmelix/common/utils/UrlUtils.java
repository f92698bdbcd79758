package com.belmelix.common.utils;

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
}
