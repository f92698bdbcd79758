package com.belmelix.common.callback;

import c.w;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.GsonUtils;

import e.l;

public class RetrofitProvider {
    private static volatile l retrofit;

    protected static l getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitProvider.class) {
                if (retrofit == null) {

                    w.a_2 builder = new w.a_2();
                    // add common params and info to request
                    builder.a(new RequestInterceptor());
                    w client = builder.a();

                    retrofit = new l.a_2()
                            .a(AppConfig.channel)
                            .a(client)
                            .a(GsonConverterFactory.create(GsonUtils.gson))
                            .a(e.a.a.e_2.a())
                            .a();
                }
            }
        }
        return retrofit;
    }

    public static <T> f.b_2.c_2<T, T> ioMainTransformer() {
        return new f.b_2.c_2<T, T>() {
            @Override
            public f.b_2<T> a(f.b_2<T> tObservable) {
                // subscribe on the io scheduler, observe on the main thread
                return tObservable.b(f.g.a_2.b())
                        .a(f.a.b.a_2.a());
            }
        };
    }

    public static <T> f.b_2.c_2<T, T> ioIoTransformer() {
        return new f.b_2.c_2<T, T>() {
            @Override
            public f.b_2<T> a(f.b_2<T> tObservable) {
                // subscribe and observe on the io scheduler
                return tObservable.b(f.g.a_2.b())
                        .a(f.g.a_2.b());
            }
        };
    }
}
