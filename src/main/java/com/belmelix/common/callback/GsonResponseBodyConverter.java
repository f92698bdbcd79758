/*
 * Reads the whole response body as a string, logs it through LogUtils.error, and parses it with
 * Gson into the requested type. The body is closed even when parsing throws.
 */
package com.belmelix.common.callback;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import com.belmelix.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the entire body into memory, so the same text can be both logged and
        // parsed.
        String response = value.string();
        LogUtils.error(response, "HttpResponse-->");
        try {
            return gson.fromJson(response, type);
        } finally {
            value.close();
        }
    }
}
