/*
 * Shows one bus line on an AMap map, with live, animated bus markers and the user's own position.
 * A line arrives either as an EventBus event or as the result of the search screen, and either way
 * a bus-line search draws the route and station markers. While the page is visible, a Timer polls
 * bus positions every 2500 ms and hands each response to messageHandler, which queues it.
 * refreshBusMarkers draws each queued list and slides the markers from old to new positions over
 * 2400 ms; the end of that slide pops the queue and starts the next one. stopPolling tears all
 * this state down when the page is hidden or stopped.
 */
package com.belmelix.colourmedia.ui.bus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.data.event.EventNearestBus;
import com.belmelix.colourmedia.data.event.EventShowBusStation;
import com.belmelix.colourmedia.data.response.BusLocationInfo;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.colourmedia.ui.bus.map.CompassListener;
import com.belmelix.colourmedia.ui.bus.map.MapViewHelper;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.LogUtils;
import com.belmelix.common.utils.SubscriptionUtils;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusRouteMapFragment extends BaseFragment implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, BusLineSearch.OnBusLineSearchListener {

    private TextView busLineText;
    private TextView busLineNameText;
    FrameLayout scanBackLayout;
    LinearLayout busLineLayout;
    ImageView selfLocationButton;
    FrameLayout container;
    Marker myLocationMarker;
    AMap aMap;
    View contentMarkerView;
    ValueAnimator markerAnimator;
    ValueAnimator busAnimator;
    List<Marker> stationMarkers;
    BusLineItem selectedBusLine;
    LocationHelper locationHelper;
    Marker currentStationMarker;
    Marker selectedStationMarker;
    /**
     * Emptied whenever the search screen is opened. All the lists below that get synchronized
     * wrappers in onCreateView do so there, not here.
     */
    List<LatLng> latLngList = new ArrayList<>();
    /**
     * Queue of bus lists waiting to be animated. The head is the list that is sliding now, and
     * onAnimationEnd removes it, so a list stays queued until its slide has finished.
     */
    List<List> busListQueue = new ArrayList<>();
    /**
     * Holds the start points of the next slide. While it is empty, messageHandler treats a
     * response as the first refresh, and stopPolling empties it so that the next visible session
     * starts over.
     */
    List<BuslistBean> previousBusList = new ArrayList<>();
    /**
     * The list drawn by the current slide; it becomes previousBusList when that slide ends.
     */
    List<BuslistBean> currentBusList = new ArrayList<>();
    /**
     * One marker per plate, reused across refreshes; plates missing from a response are hidden,
     * not removed.
     */
    HashMap<String, Marker> plateMarkers = new HashMap<>();
    /**
     * Two-frame icon sets that a marker cycles through when its bus is not followed; loadBusIcons
     * fills them and stopPolling empties them.
     */
    ArrayList<BitmapDescriptor> normalIcons = new ArrayList<>();
    ArrayList<BitmapDescriptor> ringIcons = new ArrayList<>();
    /**
     * Last compass bearing, kept so that a marker recreated on the next location fix starts with
     * the right rotation.
     */
    private float myLocationAngle;
    List<BuslistBean> busListBuffer = new ArrayList<>();
    private LatLng myLatLng;
    String currentStationName;
    /**
     * Polling sends requests only while this is true and currentBusLineId is non-empty.
     */
    private boolean hasBusLine = false;
    private String currentBusLineId = "";
    private String busLineName;
    String endStationName;
    String cityName = "";
    /**
     * Set once the camera has moved to the user, so that later fixes do not keep pulling the
     * camera back.
     */
    private boolean followingSelf;
    /**
     * Response timestamp from the first refresh; later responses are queued only when they are
     * newer than it.
     */
    private double serverTime;
    private TextView busNameText;
    private TextView plateText;
    private TextView distanceText;
    private TextView arriveTimeText;
    private TextView minutesText;
    private TextView distanceUnitText;
    private ImageView busIcon;
    private ImageView crowdIcon;
    /**
     * True once the camera has framed the nearest bus and the user, after which showStationMarkers
     * skips fitting the whole line. It is cleared when a new line is chosen.
     */
    private boolean routeShown;
    private boolean viewCreated;
    /**
     * Set by the first successful location fix and never cleared here; the wait thread in
     * setUserVisibleHint checks it.
     */
    private boolean locationReady;
    BitmapDescriptor normalIcon1;
    BitmapDescriptor normalIcon2;
    BitmapDescriptor ringIcon1;
    BitmapDescriptor ringIcon2;
    private LinearLayout busInfoLayout;
    private TextView adText;
    private LinearLayout fullBgLayout;
    Drawable nextStationIcon;
    private Polyline busRoutePolyline;
    private Timer pollTimer;
    private TimerTask pollTask;
    LayoutInflater inflater;
    private String busLineNameArg;
    /**
     * Sent as a string with each bus-location request, then incremented.
     */
    private int requestCount = 0;
    private int busIndex = 0;
    private String nearestStationName;
    /**
     * Set by the first refresh; moveToNearestBus consumes it once both a location fix and a
     * nearest bus exist.
     */
    private boolean hasNearest;
    EventNearestBus nearestBus;
    private String nearestPlate;

    /**
     * Counts refreshBusMarkers calls; its parity picks the bus icon frame.
     */
    int animationCount = 0;
    /**
     * Advances on every second refresh, so each face of the info card stays for two refreshes.
     * Example: call counts 1 to 4 give flip values 0, 1, 1, 2, which show distance, next station,
     * next station, distance.
     */
    int flipCounter = 0;
    /**
     * Plates whose markers show the full info card instead of the small animated icon; tapping a
     * bus marker toggles its plate here.
     */
    private List<String> followedPlates = new ArrayList<>();
    /**
     * True while the nearest bus reports arrival time "-1". The next response then looks for a new
     * nearest bus and follows it.
     */
    private boolean nearestApproaching = false;
    private CompassListener compassListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks that the view exists, so setUserVisibleHint reloads the bus icons only after this
        // point.
        viewCreated = true;
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_bus_route_map, container, false);

        // Must come before any event meant for this page is posted; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        this.busLineText = view.findViewById(R.id.tv_busline);
        this.busLineNameText = view.findViewById(R.id.tv_busline_name);
        this.scanBackLayout = view.findViewById(R.id.fl_scan_back);
        this.busLineLayout = view.findViewById(R.id.ll_bus_line);
        this.selfLocationButton = view.findViewById(R.id.target_self_location);
        this.container = view.findViewById(R.id.container);

        // Each wrapper synchronizes single calls on the list itself, but iterating over one still
        // needs a synchronized block on that list.
        latLngList = Collections.synchronizedList(latLngList);
        busListQueue = Collections.synchronizedList(busListQueue);
        busListBuffer = Collections.synchronizedList(busListBuffer);
        followedPlates = Collections.synchronizedList(followedPlates);
        previousBusList = Collections.synchronizedList(previousBusList);


        nextStationIcon = getResources().getDrawable(R.mipmap.xiayizhan);
        // setCompoundDrawables draws a drawable within the bounds it already has, so they are set
        // here to a 10 dp square.
        nextStationIcon.setBounds(new Rect(0, 0, DeviceUtils.dipToPx(getContext(), 10), DeviceUtils.dipToPx(getContext(), 10)));

        setupAnimators();
        loadBusIcons();

        // The marker card is inflated once and never attached to a window, so it is measured and
        // laid out by hand to a fixed card size of about 162 by 66 dp before it can be drawn.
        contentMarkerView = View.inflate(getContext(), R.layout.content_move_marker, null);
        contentMarkerView.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(SubscriptionUtils.context, 161.0F), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(SubscriptionUtils.context, 66.0F), View.MeasureSpec.EXACTLY));
        contentMarkerView.layout(0, 0, DeviceUtils.dpToPx(SubscriptionUtils.context, 162.0F), DeviceUtils.dpToPx(SubscriptionUtils.context, 66.0F));

        busNameText = contentMarkerView.findViewById(R.id.tv_bus_name);
        plateText = contentMarkerView.findViewById(R.id.tv_plate);
        distanceText = contentMarkerView.findViewById(R.id.tv_distance);
        distanceUnitText = contentMarkerView.findViewById(R.id.tv_distance_unit);
        arriveTimeText = contentMarkerView.findViewById(R.id.tv_bus_arrive_time);
        minutesText = contentMarkerView.findViewById(R.id.tv_minutes_msg);
        busIcon = contentMarkerView.findViewById(R.id.iv_bus);
        crowdIcon = contentMarkerView.findViewById(R.id.iv_softly);
        fullBgLayout = contentMarkerView.findViewById(R.id.ll_full_bg);
        busInfoLayout = contentMarkerView.findViewById(R.id.ll_bus_info);
        adText = contentMarkerView.findViewById(R.id.tv_adviertisement);

        this.busLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 also comes back from the station screen opened in
                // onMarkerClick; onActivityResult acts only on result code 200.
                Intent intent = new Intent(getActivity(), BusRouteSearchActivity.class);
                intent.putExtra("city", cityName);
                startActivityForResult(intent, 100);
                latLngList.clear();
            }
        });
        this.scanBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallows clicks so they do not reach the views below
            }
        });
        this.selfLocationButton.setOnClickListener(this);
        this.locationHelper = LocationHelper.getInstance();
        this.aMap = BusLineMapHelper.setupMap(getActivity().getSupportFragmentManager(), this, this, this);
        return view;
    }

    /**
     * Decodes the four bus bitmaps and appends two to normalIcons and two to ringIcons. Only
     * stopPolling empties these lists, which is why onResume and setUserVisibleHint call this
     * method again after a stop.
     */
    private void loadBusIcons() {
        this.normalIcon1 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bus100));
        this.normalIcon2 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bus100_1));
        this.ringIcon1 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bus100a));
        this.ringIcon2 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bus100a_1));
        normalIcons.add(normalIcon1);
        normalIcons.add(normalIcon2);
        ringIcons.add(ringIcon1);
        ringIcons.add(ringIcon2);


    }

    /**
     * Cancels any old timer and task, builds a fresh pair and schedules nothing; callers schedule
     * the task at once with a 2500 ms period. A cancelled Timer cannot schedule again, which is
     * why a new instance is made.
     */
    private void startPolling() {
        if (pollTask != null) pollTask.cancel();
        if (pollTimer != null) pollTimer.cancel();
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; a tick with no chosen line sends nothing.
                if (!TextUtils.isEmpty(currentBusLineId) && hasBusLine) {
                    LogUtils.debug("currentBusLineId-----", currentBusLineId);
                    // requestCount++ sends the current count and then advances it, giving 0, 1, 2
                    // on the first three ticks.
                    Subscription request = ApiClients.busApi.getBusLocations(currentBusLineId, requestCount++ + "").compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<EachBusRouteBusLocation>() {
                        @Override
                        public void onNext(EachBusRouteBusLocation eachBusRouteBusLocation) {
                            // The response goes to messageHandler as message 0 instead of being
                            // drawn here, so that queuing and drawing all happen in one place.
                            Message message = Message.obtain();
                            LogUtils.debug("currentBusLineId", currentBusLineId);
                            message.what = 0;
                            message.obj = eachBusRouteBusLocation;
                            messageHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }
                    });
                    // Kept in requestList so that stopPolling can unsubscribe pending requests,
                    // and also passed to addSubscription.
                    requestList.add(request);
                    addSubscription(request);
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showBusStation(EventShowBusStation event) {
        // Fits the camera to the selected line, both on an EventBus request and from
        // showStationMarkers.
        BusLineMapHelper.fitBusLine(aMap, selectedBusLine);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix counts only when both the location and the map exist and AMap reports error code
        // 0.
        boolean success = aMapLocation != null & aMap != null;
        if (success && aMapLocation.getErrorCode() == 0) {
            myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            locationReady = true;
            // Runs after locationReady is set, so the camera step sees the new fix.
            moveToNearestBus();
            if (myLocationMarker != null) myLocationMarker.remove();
            // The marker is recreated on each fix at the stored compass angle, with z-index 6600
            // so that it draws above the bus markers at 6500.
            myLocationMarker = MapViewHelper.addLocationMarker(aMap, myLatLng, R.mipmap.my_location, this.myLocationAngle, 6600f);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMyLocationAngle(CompassListener.AzimuthEvent event) {
        // Before the first fix there is no marker, and the bearing is not stored either.
        if (myLocationMarker != null) {
            this.myLocationAngle = event.degrees;
            myLocationMarker.setRotateAngle(myLocationAngle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume switches location to fast mode and creates a new compass listener, which
        // onPause stops.
        LocationHelper.getInstance().useFastMode();
        loadBusIcons();
        this.compassListener=new CompassListener(getActivity());
        compassListener.startListening();
        // State 3 means the page was visible when it stopped, so polling resumes at once without
        // waiting for a fix.
        if (this.visibleState == 3) {
            startPolling();
            pollTimer.schedule(pollTask, 0, 2500);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(compassListener!=null) {
            compassListener.stopListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A page hidden before the stop keeps state 2, so onResume does not restart polling; any
        // other state becomes 3.
        if(visibleState!=2) {
            visibleState = 3;
        }
        stopPolling();
    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        // On success the retry count resets. The loop has no break, so the last line whose
        // terminal name appears in endStationName wins. With no match the first result is used,
        // and an empty result keeps the earlier line.
        if (rCode == 1000) {
            this.searchRetries = 1;
            List<BusLineItem> busLines = busLineResult.getBusLines();
            boolean found = false;
            for (BusLineItem busLine : busLines) {
                if (endStationName.contains(busLine.getTerminalStation())) {
                    selectedBusLine = busLine;
                    found = true;
                }
            }
            if (!found && busLines.size() > 0) {
                selectedBusLine = busLines.get(0);
            }
            this.busRoutePolyline = BusLineMapHelper.drawBusLine(selectedBusLine, getActivity(), aMap, busRoutePolyline);
            showStationMarkers();
        } else if (searchRetries < 7) {
            BusLineMapHelper.searchBusLine(getActivity(), busLineName, this);
            searchRetries++;
        }
    }

    /**
     * Replaces every station marker for the selected line, then selects the marker whose object
     * equals currentStationName.
     */
    private void showStationMarkers() {
        View stationIcon = View.inflate(getActivity(), R.layout.station_icon, null);
        // The old markers go first, so switching lines or repeating a search does not stack
        // station markers.
        if (stationMarkers != null) {
            for (Marker stationMarker : stationMarkers) stationMarker.remove();
            stationMarkers.clear();
            stationMarkers = null;
        }
        if (currentStationMarker != null) {
            currentStationMarker.destroy();
            currentStationMarker = null;
        }
        stationMarkers = BusLineMapHelper.addStationMarkers(selectedBusLine, aMap, stationIcon);
        if (currentStationName != null) {
            for (Marker stationMarker : stationMarkers) {
                if (TextUtils.equals((String) stationMarker.getObject(), currentStationName)) {
                    selectedStationMarker = stationMarker;
                    break;
                }
            }
        }
        // Passing null runs the same refresh as a finished camera move. currentStationMarker was
        // just cleared, so it stays null until updateStation adds one.
        onCameraChangeFinish(null);
        // Skipped once the camera has framed the nearest bus and the user, so a late search result
        // does not pull the view out to the whole line.
        if (!routeShown) {
            showBusStation(new EventShowBusStation());
        }
    }

    // 1 是可见, 2 不可见, 3 可见时被停止
    int visibleState = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(viewCreated) {
                // The icons are reloaded here because stopPolling emptied the lists when the page
                // was hidden.
                loadBusIcons();
            }
            visibleState = 1;
            // This thread waits in 500 ms steps for the first location fix before it starts
            // polling, because the first refresh passes myLatLng to pick the nearest bus. The
            // thread ends once locationReady is true or the page is hidden or stopped.
            new Thread(new Runnable() {
                public boolean running = true;

                @Override
                public void run() {
                    while (running && visibleState == 1) {
                        SystemClock.sleep(500);
                        synchronized (BusRouteMapFragment.class) {
                            if (locationReady && visibleState == 1) {
                                // Any timer started earlier, for example by onResume, is cancelled
                                // first so that only one timer polls.
                                if (pollTask != null) pollTask.cancel();
                                if (pollTimer != null) pollTimer.cancel();
                                startPolling();
                                pollTimer.schedule(pollTask, 0, 2500);
                                running = false;
                            }
                        }
                    }
                }
            }).start();
        } else {
            // Hiding the page stops polling and also ends the wait thread, whose loop requires
            // state 1.
            visibleState = 2;
            stopPolling();
        }
    }

    /**
     * Stops polling and throws away all bus state: the timer, pending requests, handler messages,
     * the running slide, bus markers, queued and previous lists, followed plates and icons.
     * Because previousBusList is cleared, the next response counts as a first refresh again and
     * the nearest bus is chosen anew.
     */
    private void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        synchronized (requestList) {
            SubscriptionUtils.unsubscribeAll(requestList);
        }
        // Drops messages 0 and 1 that are already posted, so they cannot redraw markers that are
        // destroyed below.
        messageHandler.removeCallbacksAndMessages(null);
        if (markerAnimator != null) markerAnimator.cancel();
        for (Map.Entry<String, Marker> entry : plateMarkers.entrySet()) {
            entry.getValue().destroy();
        }
        plateMarkers.clear();
        busListQueue.clear();
        busListBuffer.clear();
        previousBusList.clear();
        followedPlates.clear();
        plateIcons.clear();
        normalIcons.clear();
        ringIcons.clear();
        currentBusList.clear();
        nearestApproaching = false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Priority 100 makes EventBus deliver this event before lower-priority MAIN subscribers of the
     * same event. The method stores the line's id, name, city and end station, sets the header and
     * starts the route search; polling picks up the id on its next tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(BusLocationInfo.BuslistBean buslistBean) {
        userAccount = SharedPrefsStore.getInstance().getUid(getActivity());
        userSession = SharedPrefsStore.getInstance().getToken(getActivity());
        latitudeText = LocationHelper.getInstance().getLatitudeText();
        longitudeText = LocationHelper.getInstance().getLongitudeText();

        cityName = buslistBean.getCity();
        currentBusLineId = buslistBean.getBuslineid();
        busLineName = buslistBean.getBusline();
        hasBusLine = true;
        endStationName = buslistBean.getEndstationname();
        // The header shows the line name, a "bound for" label and the end station.
        busLineNameText.setText(buslistBean.getBusline() + "-开往" + endStationName);
        BusLineMapHelper.cityOverride = buslistBean.getCity();
        BusLineMapHelper.searchBusLine(getActivity(), buslistBean.getBusline(), this);
    }

    /**
     * Keeps the pop-up on the user's station in step with each response. It rebuilds the pop-up
     * only when the station name changed or no pop-up is shown. If no station markers are loaded
     * yet, it returns right after removing the old pop-up. The loop has no break, so the last
     * station with that name gets the pop-up.
     */
    private void updateStation(EachBusRouteBusLocation busInfoRoot) {
        String oldStationName = currentStationName;
        currentStationName = busInfoRoot.mystationname;
        if (selectedStationMarker == null || currentStationMarker == null || !TextUtils.equals(oldStationName, currentStationName)) {
            if (currentStationMarker != null) currentStationMarker.remove();
            if (stationMarkers == null || stationMarkers.size() == 0) return;
            for (Marker stationMarker : stationMarkers) {
                if (TextUtils.equals((String) stationMarker.getObject(), currentStationName)) {
                    selectedStationMarker = stationMarker;
                    currentStationMarker = MapViewHelper.addInfoMarker(aMap, stationMarker.getPosition(), currentStationName);
                }
            }
        }
    }

    /**
     * Destroys the given pop-up. If it belonged to the current station, a new one is made at the
     * selected station; otherwise the method returns null, which clears the caller's reference.
     */
    private Marker refreshStationInfo(Marker marker) {
        if (marker != null) {
            marker.destroy();
            if (TextUtils.equals(marker.getTitle(), currentStationName) && selectedStationMarker != null) {
                return MapViewHelper.addInfoMarker(aMap, selectedStationMarker.getPosition(), currentStationName);
            }
        }
        return null;
    }

    /**
     * Once both a nearest bus and a fix exist, frames the two on screen once and marks the route
     * as shown. Otherwise the first fix centres the camera on the user once.
     */
    private synchronized void moveToNearestBus() {
        if (hasNearest && locationReady && nearestBus != null) {
            hasNearest = false;
            routeShown = true;
            BusLineMapHelper.moveCameraBetween(aMap, nearestBus.latLng, myLatLng, container);
            return;
        }
        if (locationReady && !followingSelf) {
            followingSelf = true;
            BusLineMapHelper.moveCameraToLocation(aMap, myLatLng);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200, carrying the line id, name and end station, means a line was picked;
        // other results, including those from the station screen, are ignored.
        if (requestCode == 100 && resultCode == 200) {
            currentBusLineId = data.getStringExtra("buslineid");
            busLineNameArg = data.getStringExtra("buslinename");
            endStationName = data.getStringExtra("endstation");
            busLineName = busLineNameArg;
            hasBusLine = true;
            busLineNameText.setText(busLineNameArg + "-开往" + endStationName);
            // routeShown is cleared so the newly chosen line is fitted after its search.
            // aMap.clear removes all overlays first, so the bus markers are dropped and made anew;
            // the running slide, which moves them, is cancelled before.
            routeShown = false;
            markerAnimator.cancel();
            aMap.clear();
            plateMarkers.clear();
            BusLineMapHelper.searchBusLine(getActivity(), busLineNameArg, this);
        }
    }

    /**
     * Both animators run from 0 to 100 over 2400 ms linearly, a little under the 2500 ms poll
     * period, so one slide usually ends before the next response arrives.
     */
    public void setupAnimators() {
        markerAnimator = ValueAnimator.ofInt(0, 100);
        markerAnimator.setDuration(2400);
        markerAnimator.setInterpolator(new LinearInterpolator());
        busAnimator = ValueAnimator.ofInt(0, 100);
        busAnimator.setDuration(2400);
        busAnimator.setInterpolator(new LinearInterpolator());
        markerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The finished list becomes the start points of the next slide and the head entry
                // is removed; message 1 then starts the next list if one is waiting. Without this
                // chain, queued lists would never be drawn, because message 1 does nothing while
                // the animator runs.
                if (busListQueue.size() > 0) previousBusList = currentBusList;
                if (busListQueue.size() > 0) busListQueue.remove(0);
                if (busListQueue.size() > 0) messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Message 0 queues a response and message 1 draws the head of the queue. The Handler is built
     * without a Looper argument, so it binds to the thread that creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EachBusRouteBusLocation busInfoRoot = (EachBusRouteBusLocation) msg.obj;
                    ArrayList<BuslistBean> buslist = busInfoRoot.buslist;
                    if (buslist == null || buslist.size() == 0) {
                        return;
                    }
                    // Responses for another line, such as one requested before a line switch, are
                    // dropped by comparing the first bus's line name.
                    if (!buslist.get(0).busline.equals(busLineName)) {
                        return;
                    }
                    //first refresh
                    if (previousBusList.size() == 0) {
                        // There are no previous positions yet, so this list is kept as the start
                        // points, nothing is animated and the camera frames the nearest bus.
                        previousBusList = buslist;
                        //follow the bus nearest to the user
                        EventNearestBus closestBus = BusLineMapHelper.findNearestBus(buslist, myLatLng);
                        if (closestBus != null) {
                            nearestPlate = closestBus.plate;
                            followedPlates.add(closestBus.plate);
                        }
                        serverTime = busInfoRoot.servertime;
                        nearestBus = closestBus;
                        hasNearest = true;
                        moveToNearestBus();
                        return;
                    } else {
                        // Approach mode is on, so a new nearest bus is found and added to the
                        // followed plates.
                        if (nearestApproaching) {
                            EventNearestBus closestBus = BusLineMapHelper.findNearestBus(buslist, myLatLng);
                            if (closestBus != null) {
                                nearestPlate = closestBus.plate;
                                followedPlates.add(closestBus.plate);
                            }
                        }
                        if (nearestStationName == null) {
                            nearestStationName = busInfoRoot.mystationname;
                            updateStation(busInfoRoot);
                        } else {
                            updateStation(busInfoRoot);
                        }
                        // serverTime is set only on the first refresh, so every later response is
                        // compared with that first timestamp. A backlog of more than two lists is
                        // dropped, so the markers move on to fresh data instead of replaying old
                        // steps; the head stays, as the end of its animation removes it.
                        if (busListQueue.size() > 2 && busInfoRoot.servertime > serverTime) {
                            busListQueue.subList(1, busListQueue.size()).clear();
                        }
                        // Example: with serverTime 1000, a response stamped 1000 is dropped and
                        // one stamped 1005 is queued.
                        if (busInfoRoot.servertime > serverTime) {
                            busListQueue.add(buslist);
                        }
                        // Message 1 draws only while the animator is idle; otherwise the end of
                        // the running slide sends it.
                        if (busListQueue.size() >= 1) {
                            messageHandler.sendEmptyMessage(1);
                        }

                    }
                    break;
                case 1:
                    // This check also keeps a second slide from starting on top of one that is
                    // running.
                    if (busListQueue.size() > 0 && markerAnimator != null && !markerAnimator.isRunning() && !markerAnimator.isStarted()) {
                        refreshBusMarkers();
                    }
                    break;
            }

        }
    };

    List<Subscription> requestList = Collections.synchronizedList(new ArrayList<Subscription>());
    private int searchRetries = 1;

    /**
     * Draws the head list of busListQueue. For each bus it fills the shared card view, renders it
     * to a bitmap, and creates or updates that plate's marker. It then starts one slide that moves
     * every marker from its previous position to its current one.
     */
    public void refreshBusMarkers() {
        animationCount++;
        if (animationCount % 2 == 0) {
            flipCounter++;
        }
        // The head is read here, not removed; onAnimationEnd removes it once the slide finishes.
        final List<BuslistBean> buslist = busListQueue.get(0);
        currentBusList = buslist;
        // Frees resources
        for (BitmapDescriptor icon : recycledIcons) {
            if (icon != null) icon.recycle();
        }
        recycledIcons.clear();
        LogUtils.debug(nearestPlate,"nearestplate");
        for (int i = 0; i < buslist.size(); i++) {
            // The start point comes from the same plate in previousBusList; a bus not found there
            // keeps null and goes to the case below.
            for (int j = 0; j < previousBusList.size(); j++) {
                if (buslist.get(i).plate.equals(previousBusList.get(j).plate)) {
                    buslist.get(i).prelatitude = previousBusList.get(j).latitude;
                    buslist.get(i).prelongitude = previousBusList.get(j).longitude;
                    break;
                }
            }
            //there is no previous location
            if(buslist.get(i).prelatitude == null) {
                buslist.get(i).prelatitude = buslist.get(i).latitude;
                buslist.get(i).prelongitude = buslist.get(i).longitude;
            }
            LatLng prev = new LatLng(DeviceUtils.safeParseDouble(buslist.get(i).prelatitude), DeviceUtils.safeParseDouble(buslist.get(i).prelongitude));
            LatLng cur = new LatLng(DeviceUtils.safeParseDouble(buslist.get(i).latitude), DeviceUtils.safeParseDouble(buslist.get(i).longitude));
            float dis = AMapUtils.calculateLineDistance(prev, cur);
            // Moves of 900 m or more are not animated. For example, 1200 m between responses sets
            // the start to the end, so the marker snaps into place, while 850 m still slides.
            if((int) dis >= 900) {
                buslist.get(i).prelatitude = buslist.get(i).latitude;
                buslist.get(i).prelongitude = buslist.get(i).longitude;
            }

            // Every bus shares the one contentMarkerView, so each is fully rendered to a bitmap
            // before the next bus overwrites its texts.
            plateText.setText(buslist.get(i).plate);
            busNameText.setText(buslist.get(i).busline);
            // crowd is parsed with safeParseInt and used as the crowd icon's image level.
            crowdIcon.setImageLevel(DeviceUtils.safeParseInt(buslist.get(i).crowd));
            // With arrival time "-1" no minutes are shown. Ring "1" alternates the next station
            // with a passed-station label; any other ring value shows the bus message and ad words
            // on the second background.
            if ("-1".equals(buslist.get(i).arrivetime)) {
                if ("1".equals(buslist.get(i).ring)) {
                    //下一站信息切换显示
                    if (flipCounter % 2 != 0) {
                        //下一站信息
                        busInfoLayout.setVisibility(View.INVISIBLE);
                        adText.setVisibility(View.VISIBLE);
                        adText.setText("  " + buslist.get(i).nextstationname);
                        adText.setCompoundDrawables(nextStationIcon, null, null, null);
                        adText.setGravity(Gravity.CENTER_VERTICAL);
                        adText.setTextColor(0xff666666);
                    } else {
                        //已过站
                        adText.setVisibility(View.INVISIBLE);
                        busInfoLayout.setVisibility(View.VISIBLE);
                        distanceText.setText(buslist.get(i).distance);
                        distanceUnitText.setText(" 公里");
                        arriveTimeText.setText("已过站");
                        minutesText.setText("");
                    }
                    fullBgLayout.setBackgroundResource(R.mipmap.mapbg1);
                    fullBgLayout.setVisibility(View.VISIBLE);
                    busIcon.setImageResource(R.drawable.bus_icon1);

                } else {
                    arriveTimeText.setText(buslist.get(i).msg);
                    minutesText.setText("");
                    fullBgLayout.setVisibility(View.VISIBLE);
                    fullBgLayout.setBackgroundResource(R.mipmap.mapbg2);
                    busIcon.setImageResource(R.drawable.bus_icon2);
                    busInfoLayout.setVisibility(View.INVISIBLE);
                    adText.setVisibility(View.VISIBLE);
                    adText.setTextColor(0xffF6CA55);
                    adText.setGravity(Gravity.CENTER);
                    adText.setText(buslist.get(i).adwords);
                    adText.setCompoundDrawables(null, null, null, null);
                }
                // For the nearest plate this turns approach mode on and unfollows that plate, so
                // the next response picks and follows a new nearest bus.
                if (buslist.get(i).plate != null) {
                    if (buslist.get(i).plate.equals(nearestPlate)) {
                        nearestApproaching = true;
                        followedPlates.remove(buslist.get(i).plate);
                    }
                }
            } else {
                // Any other arrival time for that plate turns approach mode off.
                if (buslist.get(i).plate != null) {
                    if (buslist.get(i).plate.equals(nearestPlate)) {
                        nearestApproaching = false;
                    }
                }

                if (flipCounter % 2 != 0) {
                    //下一站信息
                    busInfoLayout.setVisibility(View.INVISIBLE);
                    adText.setVisibility(View.VISIBLE);
                    adText.setText("  " + buslist.get(i).nextstationname);
                    adText.setCompoundDrawables(nextStationIcon, null, null, null);
                    adText.setGravity(Gravity.CENTER_VERTICAL);
                    adText.setTextColor(0xff666666);

                } else {
                    adText.setVisibility(View.INVISIBLE);
                    busInfoLayout.setVisibility(View.VISIBLE);
                    distanceText.setText(buslist.get(i).distance);
                    distanceUnitText.setText(" 公里");
                    arriveTimeText.setText(buslist.get(i).arrivetime + " ");
                    minutesText.setText("分钟");
                }
                fullBgLayout.setBackgroundResource(R.mipmap.mapbg1);
                fullBgLayout.setVisibility(View.VISIBLE);
                busIcon.setImageResource(R.drawable.bus_icon1);
            }

            //to find whether the obj is followed before showing.
            for (String str : followedPlates) {
                if (str.equals(buslist.get(i).plate)) {
                    buslist.get(i).isShow = true;
                    break;
                }
            }
            // Alternates the bus image frame on each refresh through the drawable's level.
            busIcon.setImageLevel(animationCount % 2);
            // The card is captured after every text is set, giving one bitmap per plate; the
            // bitmap is also kept in plateIcons for taps.
            BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(
                    captureViewBitmap(contentMarkerView, DeviceUtils.dpToPx(SubscriptionUtils.context, 162.0F), DeviceUtils.dpToPx(SubscriptionUtils.context, 66.0F)));
            plateIcons.put(buslist.get(i).plate, bmp);
            if (plateMarkers.get(buslist.get(i).plate) == null) {
                // Followed buses show the card, anchored at 0.105 across; other buses show a
                // two-frame icon set, centred and cycling with period 9.
                Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.105f, 0.5f).zIndex(6500).period(9));
                if (buslist.get(i).isShow) {
                    marker.setIcon(bmp);
                    marker.setAnchor(0.105f, 0.5f);
                } else {
                    // Arrival time "-1" with ring "1", and any other arrival time, use
                    // normalIcons; only "-1" with a ring other than "1" uses ringIcons.
                    if ("-1".equals(buslist.get(i).arrivetime)) {
                        if ("1".equals(buslist.get(i).ring)) {
                            marker.setIcons(normalIcons);
                            marker.setAnchor(0.5f, 0.5f);
                            marker.setPeriod(9);
                        } else {
                            marker.setIcons(ringIcons);
                            marker.setAnchor(0.5f, 0.5f);
                            marker.setPeriod(9);
                        }
                    } else {
                        marker.setIcons(normalIcons);
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setPeriod(9);
                    }
                }
                marker.setDisplayLevel(1);
                // For identify
                marker.setTitle(buslist.get(i).plate);
                marker.setObject(buslist.get(i));
                plateMarkers.put(buslist.get(i).plate, marker);
            } else {
                // An existing marker gets the new bean, so a tap acts on current data, and it is
                // shown again in case it was hidden earlier.
                plateMarkers.get(buslist.get(i).plate).setTitle(buslist.get(i).plate);
                plateMarkers.get(buslist.get(i).plate).setObject(buslist.get(i));
                if (buslist.get(i).isShow) {
                    plateMarkers.get(buslist.get(i).plate).setIcon(bmp);
                    plateMarkers.get(buslist.get(i).plate).setAnchor(0.105f, 0.5f);
                } else {
                    if ("-1".equals(buslist.get(i).arrivetime)) {
                        if ("1".equals(buslist.get(i).ring)) {
                            plateMarkers.get(buslist.get(i).plate).setIcons(normalIcons);
                            plateMarkers.get(buslist.get(i).plate).setAnchor(0.5f, 0.5f);
                            plateMarkers.get(buslist.get(i).plate).setPeriod(9);
                        } else {
                            plateMarkers.get(buslist.get(i).plate).setIcons(ringIcons);
                            plateMarkers.get(buslist.get(i).plate).setAnchor(0.5f, 0.5f);
                            plateMarkers.get(buslist.get(i).plate).setPeriod(9);
                        }
                    } else {
                        plateMarkers.get(buslist.get(i).plate).setIcons(normalIcons);
                        plateMarkers.get(buslist.get(i).plate).setAnchor(0.5f, 0.5f);
                        plateMarkers.get(buslist.get(i).plate).setPeriod(9);
                    }
                }
                plateMarkers.get(buslist.get(i).plate).setVisible(true);
            }
            recycledIcons.add(bmp);
        }

        // Plates missing from this response are hidden rather than destroyed, so a bus that
        // reappears reuses its marker. Markers are destroyed only in stopPolling, and dropped with
        // the map's overlays when a line is chosen.
        for (Map.Entry<String, Marker> entry : plateMarkers.entrySet()) {
            String key = entry.getKey();
            boolean have = false;
            for (int i = 0; i < buslist.size(); i++) {
                if (key.equals(buslist.get(i).plate)) {
                    have = true;
                    break;
                }
            }
            if (!have) {
                plateMarkers.get(key).setVisible(false);
            }

        }

        // Only the latest list's listener may move markers; the final buslist is captured so that
        // each frame reads it.
        markerAnimator.removeAllUpdateListeners();
        markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Interpolates linearly between start and end. Example: with start latitude
                // 30.000, end latitude 30.010 and v of 50, the marker sits at 30.005.
                int v = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
                for (int i = 0; i < buslist.size(); i++) {
                    double lng = DeviceUtils.safeParseDouble(buslist.get(i).prelongitude) + (DeviceUtils.safeParseDouble(buslist.get(i).longitude) - DeviceUtils.safeParseDouble(buslist.get(i).prelongitude)) * ((v + 0.0) / 100);
                    double lat = DeviceUtils.safeParseDouble(buslist.get(i).prelatitude) + (DeviceUtils.safeParseDouble(buslist.get(i).latitude) - DeviceUtils.safeParseDouble(buslist.get(i).prelatitude)) * ((v + 0.0) / 100);
                    // Every plate in buslist has a marker by this point, because the loop above
                    // created any that were missing.
                    plateMarkers.get(buslist.get(i).plate).setPosition(new LatLng(lat, lng));
                }
            }
        });
        // The animator is normally idle here because message 1 checks it, but this guard keeps a
        // running slide from restarting.
        if (!markerAnimator.isStarted() && !markerAnimator.isRunning()) {
            markerAnimator.start();
        }
    }

    /**
     * Card bitmaps made by the last refresh, recycled at the start of the next.
     */
    ArrayList<BitmapDescriptor> recycledIcons = new ArrayList<>();
    /**
     * The station pop-up shown now, if any.
     */
    Marker stationInfoMarker;

    /**
     * Bus markers toggle following, and other markers drive the station pop-ups. Returning true
     * consumes every tap, so AMap's default marker handling never runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() instanceof BuslistBean) {
            boolean iscontained = false;
            // Tapping a followed bus unfollows it and switches back to the icon set for its
            // arrival time and ring, the same choice refreshBusMarkers makes.
            for (String str : followedPlates) {
                if (((BuslistBean) marker.getObject()).plate.equals(str)) {
                    iscontained = true;
                    followedPlates.remove(str);
                    if ("-1".equals(((BuslistBean) marker.getObject()).arrivetime)) {
                        if ("1".equals(((BuslistBean) marker.getObject()).ring)) {
                            marker.setIcons(normalIcons);
                            marker.setPeriod(9);
                        } else {
                            marker.setIcons(ringIcons);
                            marker.setPeriod(9);
                        }
                    } else {
                        marker.setIcons(normalIcons);
                        marker.setPeriod(9);
                    }
                    marker.setAnchor(0.5f, 0.5f);
                    break;
                }
            }
            // A bus that was not followed shows its latest card bitmap at once instead of waiting
            // for the next refresh.
            if (!iscontained) {
                marker.setIcon(plateIcons.get(((BuslistBean) marker.getObject()).plate));
                marker.setAnchor(0.105f, 0.5f);
                followedPlates.add(((BuslistBean) marker.getObject()).plate);
            }
            // bus markers carry no station name
            return true;
        }

        String title = (String) marker.getObject();
        // A marker carrying this object string is a station pop-up; tapping it opens the station
        // screen with the pop-up's title as the search text. A pop-up that is not on the current
        // station is removed first.
        if (TextUtils.equals(title, "ThisIdAInfoMarker")) {
            if (!TextUtils.equals(marker.getTitle(), currentStationName)) {
                // values().remove drops the entry that maps a station marker to this pop-up.
                stationInfoMarkers.values().remove(marker);
                clearStationInfo();
            }
            Intent intent = new Intent(SubscriptionUtils.context, BusRouteShowActivity.class);
            intent.putExtra("search", marker.getTitle());
            intent.putExtra("cityCode", LocationHelper.city);
            startActivityForResult(intent, 100);
        } else if (!TextUtils.equals(title, "myLocation") && !TextUtils.equals(title, currentStationName)) {
            clearStationInfo();
            if (stationInfoMarkers.get(marker) == null) {
                stationInfoMarker = MapViewHelper.addInfoMarker(aMap, marker.getPosition(), title);
                stationInfoMarkers.clear();
                stationInfoMarkers.put(marker, stationInfoMarker);
            } else {
                stationInfoMarkers.clear();
            }
        }
        return true;
    }

    /**
     * Removes the single station pop-up kept in stationInfoMarker.
     */
    private void clearStationInfo() {
        if (stationInfoMarker != null) {
            stationInfoMarker.remove();
            stationInfoMarker = null;
        }
    }

    /**
     * Maps the last tapped station marker to its pop-up; it holds at most one entry, because it is
     * cleared before each put.
     */
    HashMap<Marker, Marker> stationInfoMarkers = new HashMap<>();

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Rebuilds the current-station pop-up after each camera move.
        currentStationMarker = refreshStationInfo(currentStationMarker);

    }

    @Override
    public void onMapLoaded() {
        aMap.showBuildings(true);
    }

    @Override
    public void onClick(View view) {
        // Starts a new location request and recentres at once on the last stored position.
        if (view.getId() == R.id.target_self_location) {
            locationHelper.startLocation();
            followingSelf = true;
            BusLineMapHelper.moveCameraToLocation(aMap, myLatLng);
        }
    }


    /**
     * Filled on each line event from the stored user id and token and from the location helper's
     * text coordinates.
     */
    String userAccount;
    String userSession;
    String latitudeText;
    String longitudeText;

    /**
     * Newest card bitmap for each plate, replaced on each refresh and read when a bus is tapped.
     */
    HashMap<String, BitmapDescriptor> plateIcons = new HashMap<>();

    /**
     * Renders the view into a bitmap of the fixed card size, measuring and laying it out again
     * first because its texts have changed. It returns null when the drawing cache cannot be made.
     */
    public Bitmap captureViewBitmap(View view, int width, int height) {
        Bitmap bitmap = null;
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(SubscriptionUtils.context, 161.0F), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(SubscriptionUtils.context, 66.0F), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, DeviceUtils.dpToPx(SubscriptionUtils.context, 162.0F), DeviceUtils.dpToPx(SubscriptionUtils.context, 66.0F));
            view.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap == null) {
                LogUtils.debug((new RuntimeException()).toString() + "failed getViewBitmap(" + view + ")" + "view.ProcessImageToBlur");
            } else {
                bitmap = Bitmap.createBitmap(cacheBitmap);
                cacheBitmap.recycle();
                view.destroyDrawingCache();
            }
        }
        return bitmap;
    }
}
