/*
 * Tests the main screen's Wi-Fi tab under Robolectric: the WifiManager shadow supplies scans and
 * connection info, broadcasts drive the tab's receivers, and the test server answers SMS logins,
 * online totals, bus lines and network safety verdicts. Each test starts from
 * WifiTestSupport.reset and ends with tearDown, which destroys the hosting activity. Scan results
 * or a connection are set before startWifiTab when the tab must see them as it starts, and after
 * it when a later broadcast is under test. Waits on server replies go through MainLooper.until
 * with a ten-second bound.
 */
package com.belmelix.colourmedia.ui.wifi;

import static com.belmelix.colourmedia.ui.wifi.WifiTestSupport.*;
import static com.belmelix.server.SmsCarrier.lastCode;
import static com.belmelix.server.SmsCarrier.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.view.BusPopupWindow;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.belmelix.colourmedia.data.local.WifiModel;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.common.location.LocationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiTabTest {

    @Before
    public void setUp() throws Exception {
        // Restarts the server and clears the static list state so order and scan counts from one
        // test cannot carry into the next.
        reset();
    }

    @After
    public void stopTab() {
        // Pauses, stops and destroys the activity startWifiTab created, if any.
        tearDown();
    }

    @Test
    public void listShowsTheScanResultsWithTheOperatorNetworksFirst() {
        // Home is strongest at -50 yet must sort last; the two open operator networks lead,
        // Airlane at -75 ahead of Skylane at -60, and the open Cafe comes next.
        setScanResults(scan("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -50), scan("Skylane", SKYLANE, "[ESS]", -60),
                scan("Cafe", CAFE, "[ESS]", -70), scan("Airlane", AIRLANE, "[ESS]", -75));
        // Connecting to Home before the tab starts is what makes its row read 已连接, connected.
        connectTo("Home", HOME, 1);
        ConnectWifiFragment tab = startWifiTab();

        assertEquals(Arrays.asList("Airlane", "Skylane", "Cafe", "Home"), rowNames(tab.wifiListview));
        // Position 3 is Home after sorting; a null convertView makes the adapter build a fresh row
        // to inspect.
        View home = tab.wifiListview.getAdapter().getView(3, null, tab.wifiListview);
        assertEquals("已连接", text(home, R.id.tv_wifi_state));
        // The lock shows because Home's capabilities include WPA2-PSK.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_wifi_lock).getVisibility());
        // With scan results present, the permission hint stays hidden.
        assertNotEquals(View.VISIBLE, tab.ll_open_permission.getVisibility());
    }

    @Test
    public void anOpenRowIsJoinedAndASecuredRowAsksItsPassword() {
        setScanResults(scan("Cafe", CAFE, "[ESS]", -60), scan("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -50));
        ConnectWifiFragment tab = startWifiTab();

        // Cafe's capabilities are only [ESS], so its click configures and enables it at once.
        shadowOf(tab.wifiListview).performItemClick(0);
        WifiConfiguration cafe = configured("\"Cafe\"");
        assertEquals(CAFE, cafe.BSSID);
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(cafe.networkId));

        // Home is secured, so its click opens a password dialog; the entered passphrase is stored
        // wrapped in double quotes, as WifiConfiguration keeps one, and the dialog closes after
        // connecting.
        shadowOf(tab.wifiListview).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Home", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        ((EditText) dialog.findViewById(R.id.et_input_pwd)).setText("secret123");
        dialog.findViewById(R.id.connext_Btn).performClick();
        WifiConfiguration home = configured("\"Home\"");
        assertEquals("\"secret123\"", home.preSharedKey);
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(home.networkId));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPhoneNumberThenItsCodeLogInAndAWrongCodeIsRefused() throws Exception {
        // Connected to an operator network with no saved login; after the connected broadcast the
        // main looper is advanced one second before the login dialog is looked for.
        connectTo("Skylane", SKYLANE, 1);
        startWifiTab();
        broadcast(connected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.inputAccoutEdit)).setText("13912345678");
        // The next step button requests an SMS code; the four code fields become visible once the
        // server has answered.
        dialog.findViewById(R.id.nextStepBtn).performClick();
        MainLooper.until(10000, () -> dialog.findViewById(R.id.verifi_lay).getVisibility() == View.VISIBLE);
        String code = lastCode("13912345678");
        // Picks a code sure to differ from the real one: 1111 if the real code is 0000, otherwise
        // 0000. A wrong code shows the retry toast, keeps the dialog open and leaves the saved
        // phone number empty.
        typeCode(dialog, code.equals("0000") ? "1111" : "0000");
        MainLooper.until(10000, () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("", SharedPrefsStore.getInstance().getPhoneNumber(app()));

        // The right code closes the dialog and saves the phone number, a true flag keyed by that
        // number, and a login time within the last 60000 ms.
        typeCode(dialog, code);
        MainLooper.until(10000, () -> !dialog.isShowing());
        assertEquals("13912345678", SharedPrefsStore.getInstance().getPhoneNumber(app()));
        assertTrue(SharedPrefsStore.getInstance().getBoolean(app(), "13912345678"));
        MainLooper.until(10000, () -> System.currentTimeMillis() - SharedPrefsStore.getInstance().getTime(app()) < 60_000);
    }

    @Test
    public void theAccountsOnlineTotalsAreShown() throws Exception {
        logIn("13912340001");
        final ConnectWifiFragment tab = startWifiTab();

        // Polls until the minutes unit (分钟) appears, meaning the account's totals reached the tab;
        // the KB unit and the cumulative free-online caption are then checked without waiting.
        MainLooper.until(10000, () -> "分钟".equals(tab.tv_save_hour.getText().toString()));
        assertEquals("KB", tab.tv_save_MB.getText().toString());
        assertEquals("累计免费上网", tab.tipText1.getText().toString());
    }

    @Test
    public void aLinePickedInThePopupFillsTheBusPanelAndItsStarIsKept() throws Exception {
        logIn("13912340002");
        LocationHelper.getInstance().startLocation();
        final ConnectWifiFragment tab = startWifiTab();
        // The first fix comes after the tab asked for the nearby lines.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(20.023);
        here.setLongitude(110.272);
        here.setTime(System.currentTimeMillis());
        // The location manager shadow delivers the fix to its listeners; idle then runs the
        // main-looper work it caused.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();

        // Clicking the line label opens the popup, which fills its list of nearby lines from the
        // server.
        tab.busIdentity.performClick();
        final BusPopupWindow popup = (BusPopupWindow) ShadowDialog.getLatestDialog();
        final ListView lines = (ListView) popup.findViewById(R.id.popu_lv);
        MainLooper.until(10000, () -> lines.getAdapter().getCount() > 0);
        final NearBusEntity.NearBusBean line = (NearBusEntity.NearBusBean) lines.getAdapter().getItem(0);
        // The star is the row's fl_store view; clicking it saves the line id locally and marks the
        // line saved on the server, which the next getBusList call reports as isSave.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.fl_store).performClick();
        MainLooper.until(10000, () -> SharedPrefsStore.getInstance().getBusIds(app()).contains(line.buslineid));
        assertTrue(ApiClients.busApi.getBusList("getBusListByLocation").toBlocking().first().buslist.get(0).isSave);

        // Picking the row closes the popup and fills the panel with the line's name, end stations
        // and own stop; the arrival time is an optionally negative integer followed by a space.
        shadowOf(lines).performItemClick(0);
        MainLooper.until(10000, () -> !popup.isShowing());
        assertEquals(line.busline, tab.busIdentity.getText().toString());
        assertEquals(line.startstationname, tab.leftBusStop.getText().toString());
        assertEquals(line.endstationname, tab.rightBusStop.getText().toString());
        assertTrue(tab.currentBusStop.getText().toString().startsWith(line.mystationname));
        assertTrue(tab.tv_arrive_time.getText().toString().matches("-?\\d+ "));
        // -1 means no bus is coming; the time shows again once one is.
        tab.setBusDetail(line.endstationname, line.mystationname, line.startstationname, line.busline, "-1");
        assertEquals(View.GONE, tab.tv_arrive_time.getVisibility());
        tab.setBusDetail(line.endstationname, line.mystationname, line.startstationname, line.busline, "5分钟");
        assertEquals(View.VISIBLE, tab.tv_arrive_time.getVisibility());
        // All the way covered, the bus moves right along the track and stops just left of the centred plate.
        tab.setCovered(100, false);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(tab.busMoveLay.getTranslationX() > 0);
        // The bus's right edge, translationX plus width, must meet the plate's left edge within
        // one pixel.
        assertEquals(tab.busPlate.getLeft(), tab.busMoveLay.getTranslationX() + tab.busMoveLay.getWidth(), 1);
    }

    @Test
    public void operatorNetworksSortFirstAndASafeOneLeadsThem() {
        // Safe states are 1 for Skylane, 2 for the lower-case skylane-2 and 0 for the rest; the
        // expected order puts Skylane first, then Airlane, then skylane-2 despite its higher
        // state, then Home.
        List<WifiModel> models = Arrays.asList(model("Home", 0), model("skylane-2", 2), model("Airlane", 0), model("Skylane", 1));
        Collections.sort(models);
        List<String> names = new ArrayList<>();
        for (WifiModel model : models) {
            names.add(model.getName());
        }
        assertEquals(Arrays.asList("Skylane", "Airlane", "skylane-2", "Home"), names);
    }

    @Test
    public void noNetworksShowThePermissionHintUntilAScanBringsSome() {
        // With no scan results the tab shows the permission hint; one scan broadcast carrying a
        // result makes it INVISIBLE, not GONE, and fills the list.
        ConnectWifiFragment tab = startWifiTab();
        assertEquals(View.VISIBLE, tab.ll_open_permission.getVisibility());

        setScanResults(scan("Cafe", CAFE, "[ESS]", -60));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(View.INVISIBLE, tab.ll_open_permission.getVisibility());
        assertEquals(Arrays.asList("Cafe"), rowNames(tab.wifiListview));
    }

    @Test
    public void wifiOffShowsTheButtonThatTurnsItOn() {
        // Wi-Fi is switched off on the shadow before the tab starts, so the tab shows its turn-on
        // panel instead of the permission hint, and the panel's button enables Wi-Fi.
        wifiManager().setWifiEnabled(false);
        ConnectWifiFragment tab = startWifiTab();
        assertEquals(View.VISIBLE, tab.openwifiRl.getVisibility());
        assertNotEquals(View.VISIBLE, tab.ll_open_permission.getVisibility());

        tab.openwifi_iv.performClick();
        assertTrue(wifiManager().isWifiEnabled());
    }

    @Test
    public void connectStatesLandOnTheRowBeingJoined() {
        setScanResults(scan("Cafe", CAFE, "[ESS]", -60), scan("Home", HOME, "[ESS]", -50));
        ConnectWifiFragment tab = startWifiTab();
        // Clicking position 1 marks that row as the one being joined, so the ASSOCIATED supplicant
        // state sets only its state to 正在连接, connecting, and leaves position 0 empty.
        shadowOf(tab.wifiListview).performItemClick(1);
        broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.ASSOCIATED));

        assertEquals("", ((WifiModel) tab.wifiListview.getItemAtPosition(0)).getState());
        assertEquals("正在连接", ((WifiModel) tab.wifiListview.getItemAtPosition(1)).getState());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsAsksAgainAndOtherNetworksAskNothing() throws Exception {
        // A saved login whose token the test server does not know.
        SharedPrefsStore.getInstance().saveLoginInfo(app(), "13912340009", "stale", "1");
        // Home is not an operator network, so its connected broadcast opens no dialog at all.
        connectTo("Home", HOME, 1);
        startWifiTab();
        broadcast(connected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // Switching to Skylane checks the stale login with the server; the tab then asks for a new
        // login, titled 请重新登录 (log in again), and clears the flag kept under that phone number.
        connectTo("Skylane", SKYLANE, 2);
        broadcast(connected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainLooper.until(10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals("请重新登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialong_login_title));
        assertFalse(SharedPrefsStore.getInstance().getBoolean(app(), "13912340009"));
    }

    @Test
    public void aSafeVerdictLiftsTheConnectedOperatorNetworkAtTheTenthScan() throws Exception {
        // Both operator networks report the same signal, and Airlane sorts ahead until the
        // connected Skylane gets a verdict.
        setScanResults(scan("Airlane", AIRLANE, "[ESS]", -60), scan("Skylane", SKYLANE, "[ESS]", -60));
        connectTo("Skylane", SKYLANE, 1);
        final ConnectWifiFragment tab = startWifiTab();
        // The tab's own scan came back: that refreshed the list and asked the server about the connected row.
        MainLooper.until(10000, () -> ((WifiModel) tab.wifiListview.getItemAtPosition(1)).getWifiSafeState() == 1);
        // Nine more scan broadcasts leave the order as it was; only the following one moves
        // Skylane, now at safe state 1, ahead of Airlane.
        for (int i = 0; i < 9; i++) {
            broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        assertEquals(Arrays.asList("Airlane", "Skylane"), rowNames(tab.wifiListview));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(Arrays.asList("Skylane", "Airlane"), rowNames(tab.wifiListview));
    }

    /**
     * Builds a model with only a name and safe state set, enough for the sort test.
     */
    private static WifiModel model(String name, int safeState) {
        WifiModel model = new WifiModel();
        model.setName(name);
        model.setWifiSafeState(safeState);
        return model;
    }

    /**
     * Reads row names in display order from the adapter items, each a WifiModel.
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((WifiModel) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Types one character per code field, so the code needs at least four characters or substring
     * throws.
     */
    private static void typeCode(Dialog dialog, String code) {
        int[] fields = {R.id.inputVerifiEdit0, R.id.inputVerifiEdit1, R.id.inputVerifiEdit2, R.id.inputVerifiEdit3};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }
}
