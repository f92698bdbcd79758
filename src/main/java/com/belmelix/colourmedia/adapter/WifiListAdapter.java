package com.belmelix.colourmedia.adapter;

import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.data.local.WifiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi tab's list: name, signal, lock and connect state per row; the selected row is marked.
 */
public class WifiListAdapter extends ListDataAdapter<WifiModel> {
    public int selectedPosition = -1;
    private final List<WifiModel> models;

    public WifiListAdapter(List<WifiModel> models) {
        this(models, new ArrayList<WifiModel>());
    }

    private WifiListAdapter(List<WifiModel> models, List<WifiModel> rows) {
        super(rows, R.layout.item_list_wifi);
        this.models = rows;
        replaceData(models);
    }

    /**
     * Whether joining the network needs a password, from its capabilities, e.g. "[WPA2-PSK-CCMP][ESS]".
     */
    public static boolean isSecured(WifiModel model) {
        String capabilities = model.getCapabilities() == null ? "" : model.getCapabilities();
        return capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP")
                || capabilities.contains("SAE");
    }

    public void replaceData(List<WifiModel> data) {
        models.clear();
        models.addAll(data);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Writes a row's state text and redraws that row alone if it is on screen; -1 means no row.
     */
    public void updateConnectState(int index, String stateText, ListView listView) {
        if (index < 0 || index >= models.size()) {
            return;
        }
        models.get(index).setState(stateText);
        View row = listView.getChildAt(index - listView.getFirstVisiblePosition());
        if (row != null) {
            getView(index, row, listView);
        }
    }

    @Override
    public void convert(ItemHolder holder, WifiModel model) {
        holder.setText(R.id.tv_wifi_name, model.getName());
        holder.setText(R.id.tv_wifi_state, model.getState());
        holder.setVisibility(R.id.tv_wifi_lock, isSecured(model) ? View.VISIBLE : View.GONE);
        ((ImageView) holder.findView(R.id.iv_wifi_signal)).setImageLevel(WifiManager.calculateSignalLevel(model.getLevel(), 4));
        holder.setBackgroundRes(R.id.ll_wifi_row,
                holder.getPosition() == selectedPosition ? R.color.wifi_row_selected : android.R.color.transparent);
    }
}
