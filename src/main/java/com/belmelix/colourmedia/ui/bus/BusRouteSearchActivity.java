/*
 * Lets the user pick a bus line: the list starts with lines near the current location and, as text
 * is typed, switches to the server's name suggestions for the current city. SearchTextWatcher
 * cancels the previous suggestion request on each edit and falls back to the nearby list when the
 * field empties. The location callback overwrites busLines only while the field is empty. busLines
 * is the one list that both kinds of response fill and the adapter shows. Tapping a row returns
 * buslineid, buslinename and endstation with result code 200 and closes the screen.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.ListDataAdapter;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.SuggestBusLineInfo;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.SubscriptionUtils;

import rx.Subscription;

import java.util.ArrayList;

public class BusRouteSearchActivity extends EventActivity {
    @BindView(R.id.tv_exit)
    TextView tv_exit;
    @BindView(R.id.lv_bus_seach)
    ListView lv_bus_seach;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.iv_edittext_cancel)
    ImageView iv_edittext_cancel;
    @BindView(R.id.et_input_busline)
    EditText et_input_busline;

    /**
     * Created in loadBusLines, which init calls after setupCityAndSearch; both response handlers
     * call notifyDataSetChanged on it.
     */
    private ListDataAdapter busLineAdapter;
    private SharedPrefsStore prefsStore = SharedPrefsStore.getInstance();
    private String uid;
    private String phoneNumber;
    private String token;
    private String cityName;//城市名字
    /**
     * Backing list for busLineAdapter; both responses clear and refill this same instance, so the
     * adapter keeps seeing the list it was built with.
     */
    private ArrayList<NearBusEntity.NearBusBean> busLines = new ArrayList<>();
    private LocationHelper.LocationCallback locationCallback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_search);
        ButterKnife.bind(this);
        init();
        // setRawInputType changes only the input type the keyboard sees, so a numeric keyboard is
        // offered without changing the field's key listener.
        et_input_busline.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * setupCityAndSearch must run first, because the watcher's isEmpty checks need uid,
     * phoneNumber, token and cityName to be assigned (non-null).
     */
    private void init() {
        setupCityAndSearch();
        bindClickListeners();
        loadBusLines();
    }

    private void loadBusLines() {
        busLineAdapter = new ListDataAdapter<NearBusEntity.NearBusBean>(busLines,
            R.layout.item_list_bus_search_result) {
            @Override public void convert(ItemHolder holder, final NearBusEntity.NearBusBean data) {
                // The query is read when the row is bound, so highlighting follows the current
                // field text, not the text that fetched the list.
                String search = et_input_busline.getText().toString();
                try {
                    // Worked case: line "115路" with input "15" gives start 1 and end 3, so style2
                    // covers the match [1,3) and style1 covers the rest from 3. When the input is
                    // not found, start is -1, no style2 span is set and style1 starts at the input
                    // length minus one.
                    int start = data.busline.indexOf(search);
                    int end = start + et_input_busline.getText().toString().length();
                    SpannableString spanText = new SpannableString(data.busline);
                    spanText.setSpan(new TextAppearanceSpan(BusRouteSearchActivity.this, R.style.style1), end,
                        spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (start != -1) {
                        spanText.setSpan(new TextAppearanceSpan(BusRouteSearchActivity.this, R.style.style2), start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.setText(R.id.tv_bus_line_name, spanText);
                } catch (Exception e) {
                    // Reached when a span range is invalid, for example when the input is longer
                    // than the line name; the row then shows the name unstyled.
                    holder.setText(R.id.tv_bus_line_name, data.busline);
                }
                holder.setText(R.id.tv_end_station, "开往" + data.endstationname);
                holder.setText(R.id.tv_start_time, "首 " + data.starttime);
                holder.setText(R.id.tv_end_time, "末 " + data.endtime);
                holder.setOnClick(R.id.ll_item, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The launching intent is reused as the result, so its own extras go back
                        // to the caller too; the caller must check for result code 200, which
                        // differs from RESULT_OK.
                        Intent resultData = BusRouteSearchActivity.this.getIntent();
                        resultData.putExtra("buslineid", data.buslineid);
                        resultData.putExtra("buslinename", data.busline);
                        resultData.putExtra("endstation", data.endstationname);
                        BusRouteSearchActivity.this.setResult(200, resultData);
                        BusRouteSearchActivity.this.finish();

                    }
                });
            }
        };
        lv_bus_seach.setAdapter(busLineAdapter);

        // At start, after a location fix, or when the field is emptied, the list is refreshed only
        // while the input is empty, so it does not overwrite suggestions for typed text. onDestroy
        // removes the callback from the location singleton.
        locationCallback = new LocationHelper.LocationCallback() {
            @Override public void onLocated() {
                // This request is held through addSubscription, not the watcher's subscription
                // field, so clearing the input does not cancel it.
                addSubscription(ApiClients.busApi.getBusList("getBusListByLocation")
                    .compose(ApiClients.ioMainTransformer())
                    .subscribe(new DialogCallback<NearBusEntity>() {
                        @Override public void onNext(NearBusEntity data) {
                            if (TextUtils.isEmpty(et_input_busline.getText())) {
                                busLines.clear();
                                busLines.addAll(data.buslist);
                                busLineAdapter.notifyDataSetChanged();
                            }
                        }
                    }));
            }
        };
        LocationHelper.getInstance().addCallback(locationCallback);
        // Called once directly so the nearby list loads at start without waiting for a location
        // update.
        locationCallback.onLocated();

    }

    @Override protected void onDestroy() {
        // Removed before super.onDestroy so the singleton no longer calls back into this activity.
        LocationHelper.getInstance().removeCallback(locationCallback);
        super.onDestroy();
    }

    private void bindClickListeners() {
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BusRouteSearchActivity.this.finish();
            }
        });
        iv_edittext_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting empty text fires SearchTextWatcher, which hides this button and reloads
                // the nearby lines.
                et_input_busline.setText("");
            }
        });
    }

    private void setupCityAndSearch() {
        uid = prefsStore.getUid(this);
        phoneNumber = prefsStore.getPhoneNumber(this);
        token = prefsStore.getToken(this);
        // Precondition: LocationHelper.city is non-null. replace strips every 市, so the name is
        // shown and sent to the suggestion API without it.
        cityName = LocationHelper.city;
        cityName = cityName.replace("市", "");
        tv_city.setText(cityName);
        SearchTextWatcher textWatcher = new SearchTextWatcher(et_input_busline);
        et_input_busline.addTextChangedListener(textWatcher);
    }

    /**
     * Turns each edit into either a suggestion request or a reload of the nearby list, and keeps
     * at most one suggestion request alive in subscription.
     */
    private class SearchTextWatcher implements TextWatcher {

        public EditText editText;
        private Subscription subscription;

        public SearchTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, final int count) {
            final String search = editText.getText().toString();
            // Cancels the previous suggestion request first, so a late reply to older text cannot
            // replace the list for newer text.
            SubscriptionUtils.unsubscribe(subscription);
            // Credentials are read again from prefsStore whenever any of them is empty at the time
            // of an edit.
            if (uid.isEmpty() || phoneNumber.isEmpty() || token.isEmpty()) {
                uid = prefsStore.getUid(BusRouteSearchActivity.this);
                phoneNumber = prefsStore.getPhoneNumber(BusRouteSearchActivity.this);
                token = prefsStore.getToken(BusRouteSearchActivity.this);
            }
            // TextWatcher never reports a negative count, so only empty text skips the request
            // here; it brings back the lines near the current location instead.
            if (editText.length() == 0 || count < 0) {
                SubscriptionUtils.unsubscribe(subscription);
                locationCallback.onLocated();
            } else {

                // Requests suggestions for the typed text within cityName, which
                // setupCityAndSearch has already stripped of 市.
                subscription = ApiClients.busApi.getSuggestBusList("getSuggetBusListbyName", search, cityName)
                    .compose(ApiClients.ioMainTransformer())
                    .subscribe(new DialogCallback<SuggestBusLineInfo>() {
                        @Override public void onNext(SuggestBusLineInfo data) {
                            // An empty or missing result leaves the previous list on screen
                            // instead of clearing it.
                            if (data.getBuslist() == null || data.getBuslist().size() == 0) return;
                            busLines.clear();
                            for (SuggestBusLineInfo.BuslistBean bean : data.getBuslist()) {
                                NearBusEntity nearBusEntity=new NearBusEntity();
                                // NearBusBean is an inner class of NearBusEntity, so a fresh
                                // NearBusEntity serves as its enclosing instance.
                                NearBusEntity.NearBusBean busBean=nearBusEntity.new NearBusBean();
                                // Keeps only the part before the first "(": "115路(A--B)" becomes
                                // "115路", and a name without "(" is kept whole.
                                busBean.busline=bean.getName().split("\\(")[0];
                                busBean.endstationname=bean.getEndstationname();
                                busBean.starttime=bean.getStarttime();
                                busBean.endtime=bean.getEndtime();
                                busBean.buslineid=bean.getBuslineid();
                                busLines.add(busBean);
                            }
                            busLineAdapter.notifyDataSetChanged();
                        }
                    });
            }

            if (editText.length() == 0) {
                // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                iv_edittext_cancel.setVisibility(View.INVISIBLE);
            } else {
                iv_edittext_cancel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once the text is empty, any pending suggestion request is cancelled again after
            // onTextChanged; the nearby-list request started there is not affected.
            if (editText.length() == 0) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }
    }
}
