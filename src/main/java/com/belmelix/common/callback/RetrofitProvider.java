/*
 * Lazily builds one shared Retrofit client for AppConfig.baseUrl, with RequestInterceptor on its
 * OkHttp client, the Gson converter factory and RxJava call adapters. It also supplies Rx
 * transformers that choose the threads for subscribing and observing.
 */
package com.belmelix.common.callback;

import okhttp3.OkHttpClient;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.GsonUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitProvider {
    private static volatile Retrofit retrofit;

    protected static Retrofit getRetrofit() {
        // Double-checked locking: the volatile field lets callers skip the lock once the client is
        // built, and the second check inside the lock stops two threads from each building one.
        // AppConfig.baseUrl must be set before the first call, because later changes do not affect
        // the built client.
        if (retrofit == null) {
            synchronized (RetrofitProvider.class) {
                if (retrofit == null) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // add common params and info to request
                    builder.addInterceptor(new RequestInterceptor());
                    OkHttpClient client = builder.build();

                    retrofit = new Retrofit.Builder()
                            .baseUrl(AppConfig.baseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Apply with compose so network work and view updates run on the right threads; each call
     * returns a new transformer.
     */
    public static <T> rx.Observable.Transformer<T, T> ioMainTransformer() {
        return new rx.Observable.Transformer<T, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<T> tObservable) {
                // subscribe on the io scheduler, observe on the main thread
                return tObservable.subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> rx.Observable.Transformer<T, T> ioIoTransformer() {
        return new rx.Observable.Transformer<T, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<T> tObservable) {
                // subscribe and observe on the io scheduler
                return tObservable.subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.schedulers.Schedulers.io());
            }
        };
    }
}
