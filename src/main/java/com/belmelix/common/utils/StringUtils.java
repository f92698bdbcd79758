/*
 * String helpers for splitting on one character, joining items with a separator, and URL-decoding
 * text without throwing.
 */
package com.belmelix.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StringUtils {

    /**
     * Splits on every separator; empty parts are kept, so "a==b" gives "a", "", "b".
     */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last separator is always added, so "" gives one empty part and "a="
        // gives "a" and "".
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String joinIterable(Iterable<?> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = parts.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            // The separator goes only between items, never after the last one; an empty input
            // gives "".
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static String joinArray(Object[] parts, String separator) {
        return joinIterable(Arrays.asList(parts), separator);
    }

    public static String urlDecode(String text) {
        try {
            // Decodes as UTF-8 and turns "+" into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" throws IllegalArgumentException, so the input comes
            // back unchanged.
            return text;
        }
    }
}
