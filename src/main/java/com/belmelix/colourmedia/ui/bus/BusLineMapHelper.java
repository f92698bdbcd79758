/*
 * Finds a city's bus line through the AMap bus line search, draws its route as a polyline with one
 * marker per station, and places the camera over it. Zoom for the camera is looked up from three
 * tables keyed by distance bucket, and the table is chosen by the direction from the end station
 * toward the start. cityOverride is shared static state read on every search. The class also picks
 * the bus nearest to the user from a parsed bus list, preferring buses not marked "-1". Results
 * reach callers through return values, search listeners and EventBus posts.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.data.event.EventNearestBus;
import com.belmelix.colourmedia.data.event.EventShowBusStation;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.ui.bus.map.MapViewHelper;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BusLineMapHelper {
    /**
     * Distance buckets in metres, in ascending order; each zoom table below is keyed by exactly
     * these values, so a bucket from getDistanceBucket always finds its entry.
     */
    private static final int[] distanceThresholds = new int[]{500, 1000, 2000, 3000, 4000, 5000, 10000};
    /** 距离 级别  (默认显示) */
    private static final SparseIntArray zoomLevelsDefault;
    /** 距离 级别  (终点在北) */
    private static final SparseIntArray zoomLevelsNorthward;
    /** 距离 级别  (终点在南) */
    private static final SparseIntArray zoomLevelsSouthward;

    /** 下拉选择城市后,更新搜索的线路用的城市 */
    public static String cityOverride;

    static {
        // Each table pairs the thresholds with the level at the same index; for the 2000 m bucket
        // the default table gives 13, northward 14 and southward 13.
        zoomLevelsDefault = new SparseIntArray(7);
        zoomLevelsNorthward = new SparseIntArray(7);
        zoomLevelsSouthward = new SparseIntArray(7);
        fillZoomTable(zoomLevelsDefault, new int[]{15, 14, 13, 13, 12, 12, 11});
        fillZoomTable(zoomLevelsNorthward, new int[]{16, 15, 14, 13, 13, 12, 12});
        fillZoomTable(zoomLevelsSouthward, new int[]{15, 14, 13, 13, 12, 12, 12});
    }

    /**
     * from must hold at least as many entries as distanceThresholds, or the loop throws
     * ArrayIndexOutOfBoundsException; extra entries are ignored.
     */
    private static void fillZoomTable(SparseIntArray to, int[] from) {
        int j = 0;
        for (int i = 0; i < distanceThresholds.length; i++) {
            to.put(distanceThresholds[i], from[j++]);
        }
    }

    /**
     * Replaces whatever is in R.id.container with a new map fragment, reads its AMap at once and
     * attaches the three listeners. The location layer stays off. Returns null when no fragment
     * was created.
     */
    public static AMap setupMap(FragmentManager manager, AMap.OnCameraChangeListener onCameraChangeListener, AMap.OnMarkerClickListener onMarkerClickListener, AMap.OnMapLoadedListener loadedListener) {
        AMap aMap = null;
        SupportMapFragment fragment = MapViewHelper.createMapFragment();
        FragmentUtils.replaceFragment(manager, fragment, R.id.container, SupportMapFragment.class);
        if (fragment != null) {
            aMap = fragment.getMap();
            aMap.setMyLocationEnabled(false);//位置图层暂不显示
            aMap.setOnCameraChangeListener(onCameraChangeListener);
            aMap.setOnMarkerClickListener(onMarkerClickListener);
            aMap.setOnMapLoadedListener(loadedListener);
        }
        return aMap;
    }

    /** 查询公交 线路信息 */
    public static void searchBusLine(Context context, String lineName, BusLineSearch.OnBusLineSearchListener onBusLineSearchListener) {
        // A non-empty cityOverride wins; a null or empty one falls back to the city LocationHelper
        // last stored.
        LocationHelper locationHelper = LocationHelper.getInstance();
        String city = locationHelper.city;
        if (!TextUtils.isEmpty(cityOverride)) {
            city = cityOverride;
        }
        BusLineQuery query = new BusLineQuery(lineName, BusLineQuery.SearchType.BY_LINE_NAME, city);
        // Requests the first page of at most ten matching lines. Nothing is returned here, and
        // results arrive later through the listener.
        query.setPageSize(10);
        query.setPageNumber(0);
        BusLineSearch busLineSearch = new BusLineSearch(context, query);
        busLineSearch.setOnBusLineSearchListener(onBusLineSearchListener);
        busLineSearch.searchBusLineAsyn();// 异步查询公交线路名称
    }

    /** 根据经纬度坐标画公交线路 */
    public static Polyline drawBusLine(BusLineItem busLineItem, Context context, AMap aMap, Polyline oldPolyline) {
        Polyline polyline = null;
        // With a null item or map this returns null and leaves oldPolyline on the map. Callers
        // pass the returned line back in as oldPolyline on the next call, so only one route stays
        // drawn.
        if (null != busLineItem && aMap != null) {
            List<LatLonPoint> lineShapes = busLineItem.getDirectionsCoordinates();
            PolylineOptions polylineOption = new PolylineOptions();
            // The array is sized to the shape list so toArray fills it in place rather than
            // allocating a new one.
            LatLng[] latLngs = new LatLng[lineShapes.size()];
            MapViewHelper.toLatLngList(lineShapes).toArray(latLngs);
            polylineOption.add(latLngs);
            polylineOption.color(ContextCompat.getColor(context, R.color.bus_line_color));
            polylineOption.width(DeviceUtils.dipToPx(context, 7));
            // The old line is removed only once the new options are built, just before the new
            // line is added.
            if (oldPolyline != null) {
                oldPolyline.remove();
            }
            polyline = aMap.addPolyline(polylineOption);
        }
        return polyline;
    }

    /** 在地图上添加公交线路 站点 mark */
    public static List<Marker> addStationMarkers(BusLineItem busLineItem, AMap aMap, View stationIcon) {
        // Null inputs give an empty list, never null, so callers can iterate the result directly.
        List<Marker> markerList = new ArrayList<>();
        if (busLineItem == null || aMap == null) {
            return markerList;
        }
        List<BusStationItem> stations = busLineItem.getBusStations();
        // The station view is rendered once as a 21 dp square bitmap, and that one descriptor is
        // shared by every intermediate station.
        int height = DeviceUtils.dipToPx(SubscriptionUtils.context, 21);
        Bitmap icon = MapViewHelper.captureViewSized(stationIcon, height, height);
        BitmapDescriptor customIcon = BitmapDescriptorFactory.fromBitmap(icon);
        for (int i = 0; i < stations.size(); i++) {
            BusStationItem item = stations.get(i);
            int stationType;
            // A one-station line gets only type 0, because the first branch wins. For types 0 and
            // 2, addStationMarker swaps the shared icon for its own resource icons.
            if (i == 0) {
                stationType = 0;//启点
            } else if (i == stations.size() - 1) {
                stationType = 2;//终点
            } else {
                stationType = 1;//普通
            }
            LatLng latLng = MapViewHelper.toLatLng(item.getLatLonPoint());
            Marker marker = MapViewHelper.addStationMarker(aMap, latLng, item.getBusStationName(), stationType, customIcon);
            markerList.add(marker);
        }
        return markerList;
    }

    /** 返回距离所在的档位 (500m ~ 10000m), 超出最大档位返回 -1 */
    private static int getDistanceBucket(LatLng start, LatLng end) {
        // calculateLineDistance returns metres. For example, 1500 m falls in the 2000 bucket,
        // while 12000 m exceeds every threshold and yields -1.
        float distance = AMapUtils.calculateLineDistance(start, end);
        for (int i = 0; i < distanceThresholds.length; i++) {
            if (distance <= distanceThresholds[i]) {
                return distanceThresholds[i];
            }
        }
        return -1;
    }

    /** @param start 开始的 站点  end 结束的站点  以 end 为中心, 按距离和方向设置地图的层级 */
    public static void moveCameraBetween(AMap aMap, LatLng start, LatLng end, View view) {
        if (aMap != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            // A null start, or a view not yet laid out (zero size), posts EventShowBusStation and
            // leaves the camera where it is.
            if (start == null || height == 0 || width == 0) {
                EventBus.getDefault().post(new EventShowBusStation());
                return;
            }
            int distanceBucket = getDistanceBucket(start, end);
            // The arguments run end then start, so direction is measured from end toward start:
            // code 0 means start is north of end, and 1 means south. The standard is the view's
            // height over its width, e.g. 1920 / 1080 gives 1.78 and a landscape view 0.56.
            int directionCode = getDirectionCode(end, start, (double) height / width);
            int zoomLevel;

            // Codes 2, 3 and 4 (west, east, same point) use the default table. A -1 bucket (over
            // 10 km) matches no key, so get falls back to 11. Example: 1500 m with start due north
            // of end gives bucket 2000 and northward level 14.
            if (directionCode == 0) {
                zoomLevel = zoomLevelsNorthward.get(distanceBucket, 11);
            } else if (directionCode == 1) {
                zoomLevel = zoomLevelsSouthward.get(distanceBucket, 11);
            } else {
                zoomLevel = zoomLevelsDefault.get(distanceBucket, 11);
            }
            // The camera centres on end, not on the midpoint between the two stations.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(end, zoomLevel);
            aMap.moveCamera(update);
        }
    }

    public static void fitBusLine(AMap aMap, BusLineItem busLineItem) {
        if (aMap != null) {
            // The first two converted points become the south-west and north-east corners of the
            // bounds. The 200 keeps that many pixels of padding around them.
            List<LatLng> latLngs = MapViewHelper.toLatLngList(busLineItem.getBounds());
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(latLngs.get(0), latLngs.get(1)), 200);
            aMap.moveCamera(update);
        }
    }

    public static void moveCameraToLocation(AMap aMap, LatLng latLng) {
        if (aMap != null) {
            CameraUpdate update;
            // With no location, only the zoom changes to 13 and the current centre is kept.
            if (latLng == null) {
                update = CameraUpdateFactory.zoomTo(13);
            } else {
                update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            }
            aMap.moveCamera(update);
        }
    }

    /** @return location of nearest bus */
    public static EventNearestBus findNearestBus(ArrayList<BuslistBean> busList, LatLng myLocation) {
        // Buses whose arrivetime is exactly "-1" go to onDayOff, and all others go to arrivedBus,
        // keeping list order.
        ArrayList<EventNearestBus> arrivedBus = new ArrayList<EventNearestBus>(busList.size());
        ArrayList<EventNearestBus> onDayOff = new ArrayList<EventNearestBus>();//下班的车
        for (BuslistBean buslistBean : busList) {
            LatLng busLatLng = new LatLng(DeviceUtils.safeParseDouble(buslistBean.latitude), DeviceUtils.safeParseDouble(buslistBean.longitude));
            EventNearestBus bus = new EventNearestBus(buslistBean.plate, busLatLng);
            if (TextUtils.equals(buslistBean.arrivetime, "-1")) {
                onDayOff.add(bus);
            } else {
                arrivedBus.add(bus);
            }
        }
        // A bus from arrivedBus is preferred. onDayOff is searched only when arrivedBus is empty,
        // and the result is null when busList is empty.
        EventNearestBus nearestBus = nearestOf(arrivedBus, myLocation);
        if (nearestBus == null) {
            nearestBus = nearestOf(onDayOff, myLocation);
        }
        return nearestBus;
    }

    /** @return bus location that is nearest */
    private static EventNearestBus nearestOf(ArrayList<EventNearestBus> arrivedBus, LatLng myLocation) {
        // A single candidate is returned without computing any distance.
        if (arrivedBus.size() <= 0) {
            return null;
        } else if (arrivedBus.size() == 1) {
            return arrivedBus.get(0);
        } else {
            return closestBus(arrivedBus, myLocation);
        }
    }

    private static EventNearestBus closestBus(ArrayList<EventNearestBus> arrivedBus, LatLng myLocation) {
        // Linear scan from the first bus. The strict comparison keeps the earlier bus when two
        // distances tie.
        EventNearestBus result = arrivedBus.get(0);
        float min = AMapUtils.calculateLineDistance(result.latLng, myLocation);
        for (int i = 1; i < arrivedBus.size(); i++) {
            EventNearestBus bus = arrivedBus.get(i);
            float d = AMapUtils.calculateLineDistance(bus.latLng, myLocation);
            if (d < min) {
                min = d;
                result = bus;
            }
        }
        return result;
    }

    /**
     * @param begin,end：two points used for calculation
     * @param standard   the standard to divide the direction
     * @return direction_code is a integral number 0 1 2 3 4 represent different directions
     */
    private static int getDirectionCode(LatLng begin, LatLng end, double standard) {
        // Compares the slope |dlat/dlon| in raw degrees against standard: at or above it the
        // answer is north or south, below it east or west, and identical points give 4. Trace with
        // standard 1.78: begin (30.00, 120.00) and end (30.02, 120.01) give slope 2.0, so 0
        // (north). End (30.01, 120.02) gives slope 0.5, so 3 (east).
        int direction_code = 4;
        if (end.longitude == begin.longitude && end.latitude == begin.latitude) {
            direction_code = 4;
        } else if (end.longitude == begin.longitude) {
            if (end.latitude > begin.latitude) {
                direction_code = 0; //North
            } else {
                direction_code = 1; //South
            }
        } else if (end.latitude == begin.latitude) {
            if (end.longitude > begin.longitude) {
                direction_code = 3;  //East
            } else {
                direction_code = 2; //West
            }
        } else {
            if (end.longitude > begin.longitude) {
                if (end.latitude > begin.latitude) {
                    if (((end.latitude - begin.latitude) / (end.longitude - begin.longitude)) >= standard) {
                        direction_code = 0; //North
                    } else {
                        direction_code = 3;  //East
                    }
                } else {
                    if (Math.abs((end.latitude - begin.latitude) / (end.longitude - begin.longitude)) >= standard) {
                        direction_code = 1; //South
                    } else {
                        direction_code = 3;  //East
                    }
                }
            } else if (end.longitude < begin.longitude) {
                if (end.latitude > begin.latitude) {
                    if (Math.abs((end.latitude - begin.latitude) / (end.longitude - begin.longitude)) >= standard) {
                        direction_code = 0; //North
                    } else {
                        direction_code = 2;  //west
                    }
                } else {
                    if (Math.abs((end.latitude - begin.latitude) / (end.longitude - begin.longitude)) >= standard) {
                        direction_code = 1; //South
                    } else {
                        direction_code = 2;  //west
                    }
                }
            }
        }

        return direction_code;
    }
}
