/*
 * Shows a dialog listing the bus lines in the public busLines list. The user can mark each line as
 * a favourite, and picking a line fetches its details and passes them to the owning
 * ConnectWifiFragment. The adapter reads busLines directly on every bind, so the caller must
 * assign the list before the dialog is shown and call refreshBusList after changing it. onCreate
 * builds the views and caps the list height after the first layout. Item taps send network
 * requests whose results update the fragment. Favourite taps call the server and, on success,
 * update the locally stored set of favourite line ids.
 */
package com.belmelix.colourmedia.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.SelectBusInfo;
import com.belmelix.colourmedia.ui.wifi.ConnectWifiFragment;
import com.belmelix.common.base.BaseDialog;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;

import java.util.ArrayList;

public class BusPopupWindow extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView cancelView;
    /**
     * Null until onCreate runs.
     */
    public BusListAdapter adapter;
    private ViewTreeObserver layoutObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Indexed by item position in getView and in the click handlers, so it must be non-null while
     * the list is shown and must still hold a tapped position when a delayed callback runs.
     */
    public ArrayList<NearBusEntity.NearBusBean> busLines;
    private Context context;
    private String uid;
    private String phoneNumber;
    private String userToken;
    /**
     * Receives the selected line's details for as long as the dialog lives.
     */
    private ConnectWifiFragment wifiFragment;

    public BusPopupWindow(Context context, ConnectWifiFragment wifiFragment) {
        super(context);
        this.context = context;
        this.wifiFragment = wifiFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popuwindow_bus_item);
        phoneNumber = SharedPrefsStore.getInstance().getPhoneNumber(context);
        userToken = SharedPrefsStore.getInstance().getToken(context);
        uid = SharedPrefsStore.getInstance().getUid(context);
        listView = (ListView) findViewById(R.id.popu_lv);

        // Must run after listView is found, because the listener is registered on the list's own
        // view tree.
        initLayoutListener();
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        adapter = new BusListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        cancelView.setOnClickListener(this);
    }


    /**
     * Redraws rows from busLines; before onCreate the adapter is null and this does nothing.
     */
    public void refreshBusList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Caps the list at 235dp: on the first global layout it compares the measured height with
     * 235dp in pixels, and if the list is at least that tall it fixes the height there so the
     * remaining rows scroll.
     */
    private void initLayoutListener() {
        layoutObserver = listView.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener exists only from API 16, which this annotation marks.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes this a one-shot check; setLayoutParams triggers
                // another layout pass, which would otherwise call back again.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                if (listView.getMeasuredHeight() >= DeviceUtils.dipToPx(context, 235)) {
                    ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                    layoutParams.height = DeviceUtils.dipToPx(context, 235);
                    listView.setLayoutParams(layoutParams);
                }
            }
        };
        layoutObserver.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onClick(View v) {
        // In this class only the cancel view is registered with this listener; any other id falls
        // through with no effect.
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }

    /**
     * Fetches the chosen line's details twice. The first request is sent right away; it fills the
     * fragment, closes the dialog and calls setCovered with true. The second is sent once the
     * location helper reports a fix; it fills the fragment again and calls setCovered with false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        SharedPrefsStore.getInstance().getPhoneNumber(context);
        SharedPrefsStore.getInstance().getToken(context);
        SharedPrefsStore.getInstance().getUid(context);

        LocationHelper.getInstance().addCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated() {
                // busLines.get(position) is evaluated only when onLocated fires, so it uses
                // whatever list is assigned at that moment.
                addSubscription(ApiClients.busApi.getBusInfo("getOneBusInfoByBuslineid", busLines.get(position).buslineid, "").compose(ApiClients.ioMainTransformer())
                        .subscribe(new DialogCallback<SelectBusInfo>() {
                            @Override
                            public void onNext(SelectBusInfo bean) {
                                SelectBusInfo.BusList buslist = bean.buslist;
                                wifiFragment.setBusLine(buslist.buslineid, buslist.busline, buslist.mystationname);
                                // The second argument joins the stop name and the passenger
                                // situation with no separator.
                                wifiFragment.setBusDetail(buslist.endstationname, buslist.mystationname + buslist.passengersituation, buslist.startstationname, buslist.busline, buslist.arrivemin);
                                // covered is optional; when present it must be a decimal integer
                                // string, or Integer.parseInt throws NumberFormatException inside
                                // onNext.
                                if (buslist.covered != null) {
                                    wifiFragment.setCovered(Integer.parseInt(buslist.covered), false);
                                }
                            }
                        }));
            }
        });


        addSubscription(ApiClients.busApi.getBusInfo("getOneBusInfoByBuslineid", busLines.get(position).buslineid, "").compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<SelectBusInfo>() {
                    @Override
                    public void onNext(SelectBusInfo bean) {
                        SelectBusInfo.BusList buslist = bean.buslist;
                        wifiFragment.setBusLine(buslist.buslineid, buslist.busline, buslist.mystationname);
                        wifiFragment.setBusDetail(buslist.endstationname, buslist.mystationname + buslist.passengersituation, buslist.startstationname, buslist.busline, buslist.arrivemin);
                        // The dialog closes before setCovered, so the fragment gets the line and
                        // details whether or not covered is present.
                        dismiss();
                        if (buslist.covered != null) {
                            wifiFragment.setCovered(Integer.parseInt(buslist.covered), true);
                        }

                    }
                }));

    }

    /**
     * Caches a row's child views, stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class BusItemHolder {
        TextView nameView;
        TextView routeView;
        ImageView favoriteIcon;
        FrameLayout favoriteButton;

    }

    /**
     * The private constructor leaves onCreate as the only place the adapter is built; item ids are
     * plain positions.
     */
    public class BusListAdapter extends BaseAdapter {

        private BusListAdapter() {
        }

        @Override
        public int getCount() {

            return busLines.size();
        }

        @Override
        public Object getItem(int position) {
            return busLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one bus line: it reuses or inflates the row, attaches a favourite toggle, then
         * sets texts and colours from the stored favourite ids, so a recycled row never keeps the
         * previous line's highlight.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BusItemHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.bus_list_item, null);
                viewHolder = new BusItemHolder();

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.bus_tv);
                viewHolder.routeView = (TextView) convertView.findViewById(R.id.bus_from_to_tv);
                viewHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.save_iv);
                viewHolder.favoriteButton = (FrameLayout) convertView.findViewById(R.id.fl_store);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BusItemHolder) convertView.getTag();
            }
            // Asks the row's parent not to intercept touch events, so taps on the favourite button
            // go to the button's own listener.
            viewHolder.favoriteButton.getParent().requestDisallowInterceptTouchEvent(true);
            final BusItemHolder finalViewHolder = viewHolder;
            // A new listener is set on every bind and replaces the one left from the row's
            // previous position.
            viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current favourite state is read from the name colour, with the
                    // highlighted colour meaning favourite. The row is restyled at once, before
                    // the server replies, while the stored id set changes only in onNext; the next
                    // bind restyles the row from the stored ids.
                    if (finalViewHolder.nameView.getCurrentTextColor() == 0xFF00ABE3) {
                        finalViewHolder.nameView.setTextColor(0xFF333333);
                        finalViewHolder.routeView.setTextColor(0xFF999999);
                        finalViewHolder.favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_n);
                        addSubscription(ApiClients.busApi.removeFavoriteBusLine("removeFavoriteBusLine", busLines.get(position).buslineid).compose(ApiClients.ioMainTransformer())
                                .subscribe(new DialogCallback<SelectBusInfo>() {
                                    @Override
                                    public void onNext(SelectBusInfo response) {
                                        super.onNext(response);
                                        // getView checks this stored set, so a later bind shows
                                        // the line as not favourite.
                                        SharedPrefsStore.getInstance().removeBusId(context, busLines.get(position).buslineid);
                                    }
                                }));
                    } else {
                        finalViewHolder.nameView.setTextColor(0xFF00ABE3);
                        finalViewHolder.routeView.setTextColor(0xFF6BD2F4);
                        finalViewHolder.favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_s);

                        addSubscription(ApiClients.busApi.addFavoriteBusLine("addFavoriteBusLine", busLines.get(position).buslineid).compose(ApiClients.ioMainTransformer())
                                .subscribe(new DialogCallback<SelectBusInfo>() {
                                    @Override
                                    public void onNext(SelectBusInfo response) {
                                        super.onNext(response);
                                        // After this, getView shows the line as favourite on every
                                        // bind.
                                        SharedPrefsStore.getInstance().addBusId(context, busLines.get(position).buslineid);

                                    }
                                }));
                    }
                }
            });

            viewHolder.nameView.setText(busLines.get(position).busline);
            viewHolder.routeView.setText(busLines.get(position).startstationname + "  前往  " + busLines.get(position).endstationname);
            // Favourite styling comes from the locally stored ids; the same colour and icon pairs
            // appear in the click handler and must stay in step with these.
            if (SharedPrefsStore.getInstance().getBusIds(context).contains(busLines.get(position).buslineid)) {
                viewHolder.nameView.setTextColor(0xFF00ABE3);
                viewHolder.routeView.setTextColor(0xFF6BD2F4);
                viewHolder.favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_s);
            } else {
                viewHolder.nameView.setTextColor(0xFF333333);
                viewHolder.routeView.setTextColor(0xFF999999);
                viewHolder.favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_n);
            }

            return convertView;
        }
    }


}
