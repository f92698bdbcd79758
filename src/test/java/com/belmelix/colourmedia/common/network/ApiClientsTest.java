/*
 * Exercises the app's API clients against AppServer over real HTTP. Each test starts the server,
 * runs the client calls synchronously through toBlocking().single() and checks the decoded
 * answers. SmsCarrier logs users in, so calls that need a login run after it. post sends
 * hand-built requests that the clients cannot make, such as forged signatures or undecryptable
 * bodies.
 */
package com.belmelix.colourmedia.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.CryptoUtils;
import com.belmelix.common.utils.UuidUtils;
import com.belmelix.server.AppServer;
import com.belmelix.server.SmsCarrier;


import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() throws Exception {
        AppServer.start();
        // a location client of an earlier test would listen to that test's device
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
    }

    /**
     * Runs the request synchronously and returns the body as text; the try-with-resources closes
     * the response so its connection is released.
     */
    private String post(Request.Builder request) throws Exception {
        try (Response response = http.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void busListComesBackForTheLocation() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.0332);
        fix.setLongitude(110.3203);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the location client starts, and the bus query runs only
        // after both, so the list is asked for this position.
        shadowOf(locationManager).simulateLocation(fix);
        LocationHelper.getInstance().startLocation();

        // toBlocking().single() waits for the Observable and throws unless it emits exactly one
        // item.
        NearBusEntity near = ApiClients.busApi.getBusList("getBusListByLocation").toBlocking().single();

        assertEquals("success", near.result);
        assertEquals(4, near.buslist.size());
        for (NearBusEntity.NearBusBean line : near.buslist) {
            assertEquals("人民公园", line.mystationname);
        }
    }

    @Test
    public void smsToTheServiceNumberThenTheTokenQueryLogsIn() throws Exception {
        String uuid = UuidUtils.getUuid();
        // Before any SMS, the token query for this install id must not succeed.
        assertNotEquals("success", ApiClients.userApi.getMobToken(uuid).toBlocking().single().result);

        // The SMS body is the install id. Once the carrier delivers it as coming from a phone, the
        // same query returns that mobile and a 32-character token.
        DeviceUtils.sendSms("106900000000", uuid);
        SmsCarrier.deliverSent("13900001111");
        GetMobTokenResponse login = ApiClients.userApi.getMobToken(uuid).toBlocking().single();

        assertEquals("success", login.result);
        assertEquals("13900001111", login.mobile);
        assertEquals(32, login.token.length());
    }

    @Test
    public void encryptedUserInfoIsAnsweredForTheLogin() throws Exception {
        SmsCarrier.logIn("13900002222");

        MyInfoEntity info = ApiClients.userApi.getInfo("user/info?").toBlocking().single();

        // The nick defaults to the login phone with its middle four digits masked: 13900002222
        // becomes 139****2222.
        assertEquals("139****2222", info.getData().getNick());
    }

    @Test
    public void signedProfileChangeIsKeptAndForgedOrWrongCodeRefused() throws Exception {
        GetMobTokenResponse user = SmsCarrier.logIn("13900003333");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        String msg = "user/modify?uid=" + user.uid + "&token=" + user.token + "&nick=海风";
        // Signed with a wrong secret, the change is refused, and the nick checked next stays the
        // masked default.
        String forged = post(new Request.Builder().url(AppConfig.baseUrl).post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("d", CryptoUtils.sign(msg, "YOUR_SIGN_KEY", "guess")).build()));
        assertTrue(forged.contains("bad signature"));
        assertEquals("139****3333", ApiClients.userApi.getInfo("user/info?").toBlocking().single().getData().getNick());

        // The same message signed with the right secret, plus an image part, is applied: the nick
        // changes and the head URL serves exactly the uploaded bytes.
        post(new Request.Builder().url(AppConfig.baseUrl).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("d", CryptoUtils.sign(msg, "YOUR_SIGN_KEY", "YOUR_SIGN_SECRET"))
                .addFormDataPart("head[]", "big.png", RequestBody.create(MediaType.parse("image/png"), png)).build()));
        MyInfoEntity.DataBean data = ApiClients.userApi.getInfo("user/info?").toBlocking().single().getData();
        assertEquals("海风", data.getNick());
        try (Response head = http.newCall(new Request.Builder().url(data.getBhead()).build()).execute()) {
            assertArrayEquals(png, head.body().bytes());
        }

        // An arbitrary seven-digit code is answered with fail.
        assertEquals("fail", ApiClients.userApi.checkSmsCode("13900003333", "1234567").toBlocking().single().result);
    }

    @Test
    public void encryptionsWithShortAndEmptyIvsAreReadAndGarbageRefused() throws Exception {
        String phone = SmsCarrier.logIn("13900004444").mobile;
        // Encrypted with an empty third argument; the server must still decrypt it and answer the
        // station's lines, the first with id 115-0.
        String station = CryptoUtils.encrypt("act=getallbusinfo&city=海口&buslines="
                + "115路(秀英港--火车东站)|115路|人民公园|20.033,110.32|火车东站|;", "ENCRYPTION_KEY16", "");
        BusLinesByBusLocation lines = ApiClients.busApi.getAllBusInfo(station).toBlocking().single();
        assertEquals("115-0", lines.buslist.get(0).buslineid);

        String record = "[{\"BSSID\":\"8c:a6:df:11:5a:01\",\"SSID\":\"Skylane\",\"level\":\"-55\"}]";
        // Both the action and the record are encrypted with the other key and IV pair. The online
        // info for the logged-in phone then reports the quality as 优.
        ApiClients.wifiApi.uploadWifiRecord(CryptoUtils.encrypt("wifi/record", "REPLACE_WITH_KEY", "REPLACE_WITH_IV"),
                CryptoUtils.encrypt(record, "REPLACE_WITH_KEY", "REPLACE_WITH_IV")).toBlocking().single();
        UserOnlineNetworkInfo online = ApiClients.wifiApi.getOnlineInfo(phone).toBlocking().single();
        assertEquals("优", online.getNetworkinfo().getWifiquality());

        // A form field d that is not a cipher text is rejected with an undecryptable message.
        String garbage = post(new Request.Builder().url(AppConfig.baseUrl)
                .post(new FormBody.Builder().add("d", "bm90IGEgY2lwaGVy").build()));
        assertTrue(garbage.contains("undecryptable"));
    }

    @Test
    public void wifiSafetyVerdictComesFromTheEncryptedForm() {
        // The verdict depends on both the BSSID and the last argument. The upper-case BSSID with 1
        // passes, while another BSSID, or the same one with 2, fails.
        assertEquals("success", ApiClients.wifiApi.checkWifiSafe("wifi/safe?", "8C:A6:DF:11:5A:01", "1").toBlocking().single().getStatus());
        assertEquals("fail", ApiClients.wifiApi.checkWifiSafe("wifi/safe?", "8c:a6:df:11:5b:07", "1").toBlocking().single().getStatus());
        assertEquals("fail", ApiClients.wifiApi.checkWifiSafe("wifi/safe?", "8c:a6:df:11:5a:01", "2").toBlocking().single().getStatus());
    }
}
