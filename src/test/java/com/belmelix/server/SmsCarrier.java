package com.belmelix.server;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;

import android.telephony.SmsManager;

import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;

import com.belmelix.common.base.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Plays the carrier in tests: takes the SMS the app last sent through SmsManager (Robolectric
 * records it) to the server's gateway, and reads what the gateway delivered to a phone.
 */
public final class SmsCarrier {
    private static final OkHttpClient client = new OkHttpClient();

    private SmsCarrier() {
    }

    /** Delivers the app's last SMS as sent from the phone number given; returns the gateway's reply. */
    public static String deliverSent(String fromPhone) throws IOException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        FormBody form = new FormBody.Builder().add("from", fromPhone)
                .add("to", sent.getDestinationAddress()).add("text", sent.getText()).build();
        return call(new Request.Builder().url(AppConfig.baseUrl + "sms/gateway").post(form).build());
    }

    /** The text of the last SMS delivered to the phone, or null. */
    public static String lastReceived(String phone) throws IOException {
        String json = call(new Request.Builder().url(AppConfig.baseUrl + "sms/inbox?to=" + phone).build());
        List<Map<String, Object>> inbox = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        return inbox.isEmpty() ? null : (String) inbox.get(inbox.size() - 1).get("text");
    }

    /** The code in the last SMS the server sent to the phone, or null. */
    public static String lastCode(String phone) throws IOException {
        Matcher code = Pattern.compile("\\d{4}").matcher(String.valueOf(lastReceived(phone)));
        return code.find() ? code.group() : null;
    }

    /** Logs the phone in on the server by SMS code, as the Wi-Fi tab does, and keeps the login as the app does. */
    public static GetMobTokenResponse logIn(String phone) throws IOException {
        ApiClients.userApi.requestSmsCode(phone).toBlocking().single();
        String code = lastCode(phone);
        assertNotNull(code);
        GetMobTokenResponse login = ApiClients.userApi.checkSmsCode(phone, code).toBlocking().single();
        SharedPrefsStore.getInstance().saveLoginInfo(RuntimeEnvironment.getApplication(), login.mobile, login.token, login.uid);
        return login;
    }

    private static String call(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
