package com.belmelix.common.callback;

import c.aa;
import c.u;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class GsonRequestBodyConverter<T> implements e.d_2<T, aa> {
    private static final u mediaType = u.a("application/json; charset=UTF-8");
    private static final Charset charset = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public aa b(T value) throws IOException {
        d.c_2 buffer = new d.c_2();
        Writer writer = new OutputStreamWriter(buffer.d(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        jsonWriter.close();
        return aa.a(mediaType, buffer.n());
    }
}
