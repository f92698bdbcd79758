/*
 * Retrofit converter factory that builds Gson-backed converters for each request and response
 * type. It looks up a TypeAdapter for the declared type and passes it, with the shared Gson
 * instance, to GsonRequestBodyConverter or GsonResponseBodyConverter. RetrofitProvider installs it
 * with GsonUtils.gson.
 */
package com.belmelix.common.callback;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 自定义的Gson转换器，我们这里依赖于gson，也可以自定义一个不依赖于Gson的转换器
 */
public class GsonConverterFactory extends Converter.Factory {
    /**
     * 创建GsonConverterFactory，传入Gson对象
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Fails at construction, rather than on the first request, when no Gson is given.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    /**
     * 获取响应实体的Converter
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Annotations are ignored here, so conversion depends only on the declared type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, type);
    }

    /**
     * 获取请求实体的Converter
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
