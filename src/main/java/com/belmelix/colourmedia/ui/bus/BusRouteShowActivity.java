/*
 * Shows the buses serving one station and lets the user pick a line direction. onCreate reads the
 * station keyword from the "search" extra and a city name from "cityCode". searchStationBuses then
 * looks up a matching station, buildBusLinesParam packs that station's lines into an encrypted
 * parameter, and getAllBusInfo returns one entry per line direction. groupBusLines merges entries
 * that share a line name into PairedBusLines, and showBusLines lists one row per group with up to
 * two directions. Tapping a direction returns buslineid, buslinename and endstation with result
 * code 200.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.ListDataAdapter;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.data.local.PairedBusLines;
import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.utils.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

public class BusRouteShowActivity extends EventActivity {

    @BindView(R.id.tv_busline)
    TextView tv_busline;
    @BindView(R.id.lv_busroute_show)
    ListView lv_busroute_show;
    @BindView(R.id.ll_progress_bar)
    LinearLayout ll_progress_bar;
    @BindView(R.id.fl_scan_back)
    FrameLayout fl_scan_back;
    /**
     * Read from the "cityCode" extra but used as a city name: it is the BusStationQuery city and,
     * cut at 市, the city request parameter.
     */
    private String cityName;
    /**
     * Used both as the station query and as the start station written for every line in the
     * request parameter.
     */
    private String searchKeyword;
    /**
     * Groups built by groupBusLines and listed by showBusLines; each group's first entry supplies
     * the row's line name.
     */
    private ArrayList<PairedBusLines> pairedBusLines = new ArrayList<>();
    private ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> busLocations = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_show);
        ButterKnife.bind(this);
        searchKeyword = getIntent().getStringExtra("search");
        cityName = getIntent().getStringExtra("cityCode");
        tv_busline.setText(searchKeyword);

        // The listener later keeps only stations whose names contain both the keyword and 公交站.
        searchStationBuses(searchKeyword + "(公交站)", cityName);
        // Stays visible while the station lookup and the follow-up request run; the listener or
        // the request callbacks hide it.
        ll_progress_bar.setVisibility(View.VISIBLE);

        fl_scan_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BusRouteShowActivity.this.finish();
            }
        });
    }

    public void searchStationBuses(final String key, final String cityName) {
        // The query and search objects are built on a new thread; searchBusStationAsyn then
        // reports through the listener set below.
        new Thread(new Runnable() {
            @Override public void run() {
                final BusStationQuery query = new BusStationQuery(key, cityName);
                BusStationSearch busStationSearch = new BusStationSearch(BusRouteShowActivity.this, query);
                busStationSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
                    @Override public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                        // Only rCode 1000 is handled as a result. Any other code shows 未找到. Every
                        // outcome but a request in flight hides the progress bar.
                        boolean requested = false;
                        if (rCode == 1000) {
                            // Only a non-empty station list goes on; a null result or an empty
                            // list shows 无数据.
                            if (busStationResult != null && busStationResult.getPageCount() >= 0
                                && busStationResult.getBusStations() != null
                                && busStationResult.getBusStations().size() > 0) {
                                for (BusStationItem busStationItem : busStationResult.getBusStations()) {
                                    // The first station whose name holds both the keyword and 公交站
                                    // is used, and the break below stops after one request, so
                                    // requested records whether any station matched.
                                    if (busStationItem.getBusStationName().contains(key)
                                        && busStationItem.getBusStationName().contains("公交站")) {
                                        String params = buildBusLinesParam(busStationItem);
                                        requested = true;

                                        ApiClients.busApi.getAllBusInfo(params).compose(ApiClients.ioMainTransformer())
                                            .subscribe(new DialogCallback<BusLinesByBusLocation>() {
                                                @Override public void onNext(BusLinesByBusLocation data) {
                                                    // The response is grouped before showBusLines builds
                                                    // its adapter over pairedBusLines, so rows see the
                                                    // finished groups.
                                                    groupBusLines(data);
                                                    showBusLines();
                                                    ll_progress_bar.setVisibility(View.GONE);
                                                }

                                                @Override public void onCompleted() {
                                                    super.onCompleted();

                                                }

                                                // On a failed request the progress bar is hidden and
                                                // 请求网络失败 is shown after the base class's own
                                                // handling.
                                                @Override public void onError(Throwable e) {
                                                    super.onError(e);
                                                    ll_progress_bar.setVisibility(View.GONE);
                                                    Toast.makeText(BusRouteShowActivity.this
                                                        .getApplicationContext(), "请求网络失败", Toast.LENGTH_SHORT)
                                                        .show();
                                                }
                                            });
                                        break;
                                    }
                                }
                                // Stations were found, but none passed both name checks.
                                if (!requested) {
                                    Toast.makeText(BusRouteShowActivity.this.getApplicationContext(), "未找到",
                                        Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(BusRouteShowActivity.this.getApplicationContext(), "无数据",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(BusRouteShowActivity.this.getApplicationContext(), "未找到", Toast.LENGTH_SHORT)
                                .show();
                        }
                        // When a request was sent, hiding the progress bar is left to onNext or
                        // onError.
                        if (!requested) {
                            ll_progress_bar.setVisibility(View.GONE);
                        }
                    }
                });

                busStationSearch.searchBusStationAsyn();
            }
        }).start();
    }

    /**
     * Builds "act=getallbusinfo&city=<cityName before 市>&buslines=" followed by one
     * "name|prefix|start|lat,lon|end|;" entry per line. Example: "115路(A--B)" with keyword "X",
     * terminal "B" and point 30.1,120.2 gives "115路(A--B)|115路|X|30.1,120.2|B|;". Every line name
     * must contain "(", and cityName must contain "市", or substring throws.
     */
    private String buildBusLinesParam(BusStationItem item) {
        // All lines at this station are packed into one parameter, and every entry carries the
        // station's point.
        List<BusLineItem> busLineItems = item.getBusLineItems();
        double latitude = item.getLatLonPoint().getLatitude();
        double longitude = item.getLatLonPoint().getLongitude();
        String buslinestartstation = "";
        String buslineendstation = "";

        StringBuilder busLineStringBuilder = new StringBuilder();
        busLineStringBuilder.append("act=getallbusinfo");
        busLineStringBuilder.append("&city=" + cityName.substring(0, cityName.indexOf("市")));
        busLineStringBuilder.append("&buslines=");
        for (BusLineItem busLineItem : busLineItems) {
            String buslineName = busLineItem.getBusLineName();
            String buslinePrefix = buslineName.substring(0, buslineName.indexOf("("));
            // startstation is always searchKeyword, so parsing the start station from the line
            // name runs only when the keyword is empty.
            String startstation = searchKeyword;
            String endstation = busLineItem.getTerminalStation();
            busLineStringBuilder.append("" + busLineItem.getBusLineName());
            busLineStringBuilder.append("|");
            busLineStringBuilder.append(buslinePrefix);
            busLineStringBuilder.append("|");
            if (TextUtils.isEmpty(startstation)) {
                // Takes the text between "(" and "--": "115路(A--B)" gives "A", and an empty result
                // becomes 未知.
                buslinestartstation = busLineItem.getBusLineName()
                    .substring(busLineItem.getBusLineName().indexOf("(") + 1,
                        busLineItem.getBusLineName().indexOf("--"));
                if (TextUtils.isEmpty(buslinestartstation)) {
                    buslinestartstation = "未知";
                }
            } else {
                buslinestartstation = startstation;
            }
            if (TextUtils.isEmpty(endstation)) {
                // From just after "--" to before the last character, so "115路(A--B)" gives "B",
                // dropping the closing ")".
                buslineendstation = busLineItem.getBusLineName().substring(busLineItem.getBusLineName().indexOf("--") + 2,
                    busLineItem.getBusLineName().length() - 1);
                if (TextUtils.isEmpty(buslineendstation)) {
                    buslineendstation = "未知";
                }
            } else {
                buslineendstation = endstation;
            }
            busLineStringBuilder.append(buslinestartstation);
            busLineStringBuilder.append("|");
            busLineStringBuilder.append(latitude + ",");
            busLineStringBuilder.append(longitude);
            busLineStringBuilder.append("|");
            busLineStringBuilder.append(buslineendstation);
            busLineStringBuilder.append("|");
            busLineStringBuilder.append(";");
        }

        String params = busLineStringBuilder.toString();
        // The finished plain string is passed through CryptoUtils.encrypt, and only the encrypted
        // result is returned for the request.
        return CryptoUtils.encrypt(params,"ENCRYPTION_KEY16","");
    }

    /**
     * Sets a new adapter over pairedBusLines on each call. Each row shows the group's first entry
     * as the upper direction and, when the group has two or more entries, the second as the lower
     * one; entries past the second are not shown.
     */
    private void showBusLines() {
        lv_busroute_show.setAdapter(new ListDataAdapter<PairedBusLines>(pairedBusLines,
            R.layout.item_lv_bus_route_by_station) {
            @Override public void convert(ItemHolder holder, PairedBusLines data) {
                final ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> locations = data.pairedbusline;
                BusLinesByBusLocation.BuslistBeanByBusLocation buslistBean = locations.get(0);
                // busid is read as "name(start--end)". For "115路(A--B)" the name is "115路", the
                // start runs from after "(" to the first "-", giving "A", and splitting on "--"
                // gives "115路(A" and "B)", so the end is "B". busid must contain "(", "-", "--"
                // and ")" in that order.
                final String buslinename = buslistBean.busid.substring(0, buslistBean.busid.indexOf("("));
                final String buslinestartstation = buslistBean.busid.substring(buslistBean.busid.indexOf("(") + 1,
                    buslistBean.busid.indexOf("-"));
                final String[] routeParts = buslistBean.busid.split("--");
                String buslineendstation = routeParts[1].substring(0, routeParts[1].indexOf(")"));
                holder.setText(R.id.tv_bus_line_name, buslinename);
                holder.setText(R.id.pre_start_station, buslinestartstation);
                holder.setText(R.id.pre_end_station, buslineendstation);
                holder.setOnClick(R.id.ll_first_bus_info, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent data = BusRouteShowActivity.this.getIntent();
                        // The first direction returns its own parsed end station.
                        data.putExtra("buslineid", locations.get(0).buslineid);
                        data.putExtra("buslinename", buslinename);
                        data.putExtra("endstation", routeParts[1].substring(0, routeParts[1].indexOf(")")));
                        BusRouteShowActivity.this.setResult(200, data);
                        BusRouteShowActivity.this.finish();

                    }
                });
                // This listener reads index 1; it can be tapped only when the group has a second
                // entry, because the view is GONE otherwise.
                holder.setOnClick(R.id.ll_second_bus_info, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent data = BusRouteShowActivity.this.getIntent();
                        data.putExtra("buslineid", locations.get(1).buslineid);
                        data.putExtra("buslinename", buslinename);
                        // The second direction returns the first entry's start station as
                        // endstation.
                        data.putExtra("endstation", buslinestartstation);
                        BusRouteShowActivity.this.setResult(200, data);
                        BusRouteShowActivity.this.finish();

                    }
                });
                // stationnum -1 shows the server's errormsg, in 0xffff9900 when it contains 等候发车
                // and in 0xff333333 otherwise; 0 shows 即将到站; any other value shows the count
                // followed by 站后到达. Every branch writes both help texts and the colour.
                if (buslistBean.stationnum == -1) {
                    holder.setText(R.id.pre_pre_help_text, "");
                    holder.setText(R.id.pre_help_text, buslistBean.errormsg);
                    if (buslistBean.errormsg.contains("等候发车")) {
                        holder.setTextColor(R.id.pre_help_text, 0xffff9900);
                    } else {
                        holder.setTextColor(R.id.pre_help_text, 0xff333333);
                    }
                } else if (buslistBean.stationnum == 0) {
                    holder.setText(R.id.pre_pre_help_text, "");
                    holder.setText(R.id.pre_help_text, "即将到站");
                    holder.setTextColor(R.id.pre_help_text, 0xffff9900);
                } else {
                    holder.setText(R.id.pre_pre_help_text, buslistBean.stationnum + "");
                    holder.setText(R.id.pre_help_text, " 站后到达");
                    holder.setTextColor(R.id.pre_help_text, 0xff333333);
                }

                if (locations.size() > 1) {
                    // The second entry's busid is parsed the same way; its name is not shown,
                    // since the row uses the first entry's name.
                    BusLinesByBusLocation.BuslistBeanByBusLocation buslistBean2 = locations.get(1);
                    String buslinename2 = buslistBean2.busid.substring(0, buslistBean2.busid.indexOf("("));
                    String buslinestartstation2 = buslistBean2.busid.substring(buslistBean2.busid.indexOf("(") + 1,
                        buslistBean2.busid.indexOf("-"));
                    final String[] routeParts2 = buslistBean2.busid.split("--");
                    String buslineendstation2 = routeParts2[1].substring(0, routeParts2[1].indexOf(")"));

                    holder.setText(R.id.end_start_station, buslinestartstation2);
                    holder.setText(R.id.end_end_station, buslineendstation2);
                    holder.setVisibility(R.id.ll_second_bus_info, View.VISIBLE);

                    // Same stationnum rules as the first direction, applied to the lower views.
                    if (locations.get(1).stationnum == -1) {
                        holder.setText(R.id.end_pre_help_text, "");
                        holder.setText(R.id.end_help_text, locations.get(1).errormsg);
                        if (locations.get(1).errormsg.contains("等候发车")) {
                            holder.setTextColor(R.id.end_help_text, 0xffff9900);
                        } else {
                            holder.setTextColor(R.id.end_help_text, 0xff333333);
                        }
                    } else if (locations.get(1).stationnum == 0) {
                        holder.setText(R.id.end_pre_help_text, "");
                        holder.setText(R.id.end_help_text, "即将到站");
                        holder.setTextColor(R.id.end_help_text, 0xffff9900);
                    } else {
                        holder.setTextColor(R.id.end_help_text, 0xff333333);
                        holder.setText(R.id.end_pre_help_text, locations.get(1).stationnum + "");
                        holder.setText(R.id.end_help_text, " 站后到达");
                    }
                } else {
                    holder.setVisibility(R.id.ll_second_bus_info, View.GONE);
                }
            }
        });
    }

    /**
     * Groups entries by the line name before "(" in busid, comparing each entry with the first
     * entry of every existing group. Example: "115路(A--B)", "7路(C--D)", "115路(B--A)" give two
     * groups, [115路 A--B, 115路 B--A] and [7路 C--D], in order of first appearance. New entries join
     * groups already in pairedBusLines; the list starts empty, and onCreate starts one lookup,
     * which sends at most one request.
     */
    private void groupBusLines(BusLinesByBusLocation busLinesByBusLocation) {
        busLocations = busLinesByBusLocation.buslist;
        for (int i = 0; i < busLocations.size(); i++) {
            boolean pair = false;
            for (int j = 0; j < pairedBusLines.size(); j++) {
                String groupBusId = pairedBusLines.get(j).pairedbusline.get(0).busid;
                String groupBusName = groupBusId.substring(0, groupBusId.indexOf("("));
                String busName = busLocations.get(i).busid.substring(0, busLocations.get(i).busid.indexOf("("));
                if (groupBusName.equals(busName)) {
                    pair = true;
                    pairedBusLines.get(j).pairedbusline.add(busLocations.get(i));
                    break;
                }
            }

            if (!pair) {
                PairedBusLines newGroup = new PairedBusLines();
                newGroup.pairedbusline = new ArrayList<>();
                newGroup.pairedbusline.add(busLocations.get(i));
                pairedBusLines.add(newGroup);
            }
        }
    }
}
