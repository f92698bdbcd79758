package com.belmelix.colourmedia.common.network;

import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.colourmedia.data.response.EmptyInfo;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.RequestApEntity;
import com.belmelix.colourmedia.data.response.SelectBusInfo;
import com.belmelix.colourmedia.data.response.SuggestBusLineInfo;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.colourmedia.data.response.WifiSafeInfo;
import com.belmelix.common.callback.RetrofitProvider;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's server calls. Every call is a form POST below AppConfig.baseUrl; RequestInterceptor
 * adds token, uid, mobile, latitude and longitude, and encrypts the form when it holds
 * NEED_ENCRYPT (its value is the route, e.g. "wifi/safe?"). Calls posted to the base URL itself
 * name their action in "act" or carry their route inside the encrypted "d".
 */
public class ApiClients extends RetrofitProvider {

    public static final UserApi userApi = getRetrofit().create(UserApi.class);
    public static final BusApi busApi = getRetrofit().create(BusApi.class);
    public static final WifiApi wifiApi = getRetrofit().create(WifiApi.class);

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler ioThread() {
        return Schedulers.io();
    }

    public interface UserApi {
        /** Succeeds once an SMS with this uuid reached the service number. */
        @FormUrlEncoded
        @POST("user/mobtoken")
        Observable<GetMobTokenResponse> getMobToken(@Field("uuid") String uuid);

        /** route is "user/info?"; answers for the uid and token the interceptor adds. */
        @FormUrlEncoded
        @POST("./")
        Observable<MyInfoEntity> getInfo(@Field("NEED_ENCRYPT") String route);

        @FormUrlEncoded
        @POST("sms/code")
        Observable<GetMobTokenResponse> requestSmsCode(@Field("phone") String phone);

        /** A right code gives mobile, token and uid. */
        @FormUrlEncoded
        @POST("sms/check")
        Observable<GetMobTokenResponse> checkSmsCode(@Field("phone") String phone, @Field("code") String code);

        /** versionCode is the installed version code. */
        @FormUrlEncoded
        @POST("app/version")
        Observable<VersionResponseEntity> checkVersion(@Field("version") String versionCode);
    }

    public interface BusApi {
        /** act "getBusListByLocation": the lines near the interceptor's latitude and longitude. */
        @FormUrlEncoded
        @POST("./")
        Observable<NearBusEntity> getBusList(@Field("act") String act);

        /** act "getOneBusInfoByBuslineid"; an empty stationname means the station nearest to the user. */
        @FormUrlEncoded
        @POST("./")
        Observable<SelectBusInfo> getBusInfo(@Field("act") String act, @Field("buslineid") String buslineid,
                                             @Field("stationname") String stationname);

        @FormUrlEncoded
        @POST("./")
        Observable<SelectBusInfo> addFavoriteBusLine(@Field("act") String act, @Field("buslineid") String buslineid);

        @FormUrlEncoded
        @POST("./")
        Observable<SelectBusInfo> removeFavoriteBusLine(@Field("act") String act, @Field("buslineid") String buslineid);

        /** act "getSuggetBusListbyName": lines whose name contains name, in city. */
        @FormUrlEncoded
        @POST("./")
        Observable<SuggestBusLineInfo> getSuggestBusList(@Field("act") String act, @Field("name") String name,
                                                         @Field("city") String city);

        @FormUrlEncoded
        @POST("bus/locations")
        Observable<EachBusRouteBusLocation> getBusLocations(@Field("buslineid") String buslineid,
                                                            @Field("requestindex") String requestindex);

        /** d is the encrypted "act=getallbusinfo&city=..&buslines=.." that BusRouteShowActivity builds. */
        @FormUrlEncoded
        @POST("bus/stationlines")
        Observable<BusLinesByBusLocation> getAllBusInfo(@Field("d") String d);
    }

    public interface WifiApi {
        @FormUrlEncoded
        @POST("wifi/ap")
        Observable<RequestApEntity> requestAp(@Field("phone") String phone, @Field("device") String device,
                                              @Field("usertoken") String token, @Field("location") String location);

        /** route is "wifi/safe?"; band is 1 (2.4 GHz) or 2 (5 GHz). */
        @FormUrlEncoded
        @POST("./")
        Observable<WifiSafeInfo> checkWifiSafe(@Field("NEED_ENCRYPT") String route, @Field("bssid") String bssid,
                                               @Field("band") String band);

        /** url and d are the encrypted route "wifi/record" and the encrypted JSON list of networks. */
        @FormUrlEncoded
        @POST("./")
        Observable<EmptyInfo> uploadWifiRecord(@Field("url") String url, @Field("d") String d);

        /** The operator portal login: result "success", or "fail" with detail "login gone". */
        @FormUrlEncoded
        @POST("wifi/login")
        Observable<GetMobTokenResponse> loginWifi(@Field("phone") String phone, @Field("usertoken") String token);

        @FormUrlEncoded
        @POST("wifi/online")
        Observable<UserOnlineNetworkInfo> getOnlineInfo(@Field("phone") String phone);
    }
}
