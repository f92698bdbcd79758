/*
 * Binds the widgets of a ConnectWifiFragment's inflated layout to its fields and later releases
 * them. The constructor looks up each view id under the source view, checks it against the
 * expected widget class and stores it in the matching field of the target. unbind sets those same
 * fields back to null and drops the target. The object is single-use: build it once the layout
 * exists, and call unbind only once, since a second call throws.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

/**
 * The type parameter lets the binding serve ConnectWifiFragment or any subclass, writing to the
 * fields they inherit. Those fields must be visible to this class, so they cannot be private.
 */
public class ConnectWifiFragment_ViewBinding<T extends ConnectWifiFragment> implements Unbinder {
    /**
     * Holds the fragment being bound; it is null after unbind, which is how a repeated unbind is
     * detected.
     */
    protected T target;

    /**
     * Every lookup is required: if an id is missing from source or the view found is not of the
     * stated class, Utils reports an error naming the field from the description string. The
     * layout XML and these field types must therefore be changed together.
     */
    public ConnectWifiFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.topCenterCircle = Utils.findRequiredViewAsType(source, R.id.top_center_circle, "field 'topCenterCircle'", ImageView.class);
        target.animationBgFirst = Utils.findRequiredViewAsType(source, R.id.animation_bg_first, "field 'animationBgFirst'", ImageView.class);
        target.animationBgSecond = Utils.findRequiredViewAsType(source, R.id.animation_bg_second, "field 'animationBgSecond'", ImageView.class);
        target.busMoveLay = Utils.findRequiredViewAsType(source, R.id.bus_move_lay, "field 'busMoveLay'", RelativeLayout.class);
        target.bus = Utils.findRequiredViewAsType(source, R.id.bus, "field 'bus'", ImageView.class);
        target.busPlate = Utils.findRequiredViewAsType(source, R.id.bus_plate, "field 'busPlate'", ImageView.class);
        // wifiListview is the only ListView here; if the layout gives this id to a different
        // widget type, the class check on this line fails.
        target.wifiListview = Utils.findRequiredViewAsType(source, R.id.wifi_listview, "field 'wifiListview'", ListView.class);
        target.tipMbSTv = Utils.findRequiredViewAsType(source, R.id.tipMbSTv, "field 'tipMbSTv'", TextView.class);
        target.tipMb = Utils.findRequiredViewAsType(source, R.id.tipMb, "field 'tipMb'", TextView.class);
        target.isConnectTip = Utils.findRequiredViewAsType(source, R.id.is_connect_tip, "field 'isConnectTip'", TextView.class);
        target.currentWifiName = Utils.findRequiredViewAsType(source, R.id.current_wifi_name, "field 'currentWifiName'", TextView.class);
        target.tipRMb = Utils.findRequiredViewAsType(source, R.id.tipRMb, "field 'tipRMb'", TextView.class);
        target.busIdentity = Utils.findRequiredViewAsType(source, R.id.bus_identity, "field 'busIdentity'", TextView.class);
        target.leftBusStop = Utils.findRequiredViewAsType(source, R.id.left_bus_stop, "field 'leftBusStop'", TextView.class);
        target.currentBusStop = Utils.findRequiredViewAsType(source, R.id.current_bus_stop, "field 'currentBusStop'", TextView.class);
        target.rightBusStop = Utils.findRequiredViewAsType(source, R.id.right_bus_stop, "field 'rightBusStop'", TextView.class);
        target.arriveStopMinutes = Utils.findRequiredViewAsType(source, R.id.arrive_stop_minutes, "field 'arriveStopMinutes'", TextView.class);
        // Each field is bound only by its R.id value, whatever its naming style. Renaming a field
        // needs the matching change both here and in the unbind list below.
        target.openwifiRl = Utils.findRequiredViewAsType(source, R.id.openwifi_rl, "field 'openwifiRl'", RelativeLayout.class);
        target.openwifi_iv = Utils.findRequiredViewAsType(source, R.id.openwifi_iv, "field 'openwifi_iv'", ImageView.class);
        target.iv_jump_to_scan = Utils.findRequiredViewAsType(source, R.id.iv_jump_to_scan, "field 'iv_jump_to_scan'", ImageView.class);
        target.tv_arrive_time = Utils.findRequiredViewAsType(source, R.id.tv_arrive_time, "field 'tv_arrive_time'", TextView.class);
        target.tv_bus_location = Utils.findRequiredViewAsType(source, R.id.tv_bus_location, "field 'tv_bus_location'", TextView.class);
        target.animation_bg = Utils.findRequiredViewAsType(source, R.id.animation_bg, "field 'animation_bg'", ImageView.class);
        target.tv_save_hour = Utils.findRequiredViewAsType(source, R.id.tv_save_hour, "field 'tv_save_hour'", TextView.class);
        target.tipText1 = Utils.findRequiredViewAsType(source, R.id.tipText1, "field 'tipText1'", TextView.class);
        target.tv_save_MB = Utils.findRequiredViewAsType(source, R.id.tv_save_MB, "field 'tv_save_MB'", TextView.class);
        // The remaining containers are RelativeLayout or LinearLayout instances. Replacing one in
        // the XML with another layout class breaks the type check at binding time.
        target.rl_signal_test = Utils.findRequiredViewAsType(source, R.id.rl_signal_test, "field 'rl_signal_test'", RelativeLayout.class);
        target.rl_free_connected = Utils.findRequiredViewAsType(source, R.id.rl_free_connected, "field 'rl_free_connected'", RelativeLayout.class);
        target.rl_save = Utils.findRequiredViewAsType(source, R.id.rl_save, "field 'rl_save'", RelativeLayout.class);
        target.ll_bus_route = Utils.findRequiredViewAsType(source, R.id.ll_bus_route, "field 'll_bus_route'", LinearLayout.class);
        target.ll_ontime_bus = Utils.findRequiredViewAsType(source, R.id.ll_ontime_bus, "field 'll_ontime_bus'", LinearLayout.class);
        target.ll_open_permission = Utils.findRequiredViewAsType(source, R.id.ll_open_permission, "field 'll_open_permission'", LinearLayout.class);
    }

    /**
     * Nulling every field lets the views be reclaimed while the fragment object still exists. The
     * list must mirror the constructor's assignments, or a released view stays referenced.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran; a second call is treated as an error rather than
        // ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.topCenterCircle = null;
        target.animationBgFirst = null;
        target.animationBgSecond = null;
        target.busMoveLay = null;
        target.bus = null;
        target.busPlate = null;
        target.wifiListview = null;
        target.tipMbSTv = null;
        target.tipMb = null;
        target.isConnectTip = null;
        target.currentWifiName = null;
        target.tipRMb = null;
        target.busIdentity = null;
        target.leftBusStop = null;
        target.currentBusStop = null;
        target.rightBusStop = null;
        target.arriveStopMinutes = null;
        target.openwifiRl = null;
        target.openwifi_iv = null;
        target.iv_jump_to_scan = null;
        target.tv_arrive_time = null;
        target.tv_bus_location = null;
        target.animation_bg = null;
        target.tv_save_hour = null;
        target.tipText1 = null;
        target.tv_save_MB = null;
        target.rl_signal_test = null;
        target.rl_free_connected = null;
        target.rl_save = null;
        target.ll_bus_route = null;
        target.ll_ontime_bus = null;
        target.ll_open_permission = null;

        // Cleared last so that the guard above catches any later call.
        this.target = null;
    }
}
