/*
 * Sets up the AMap SDK and its map fragment, adds the station, location and info-label markers
 * used on the bus map, renders Views into bitmaps for marker icons, and converts service
 * LatLonPoints into map LatLngs. Station markers at the two ends store their title with a "first"
 * or "last" suffix as the marker object. addInfoMarker reads that suffix back to choose how far
 * left to shift its label. One static flag ensures initialisation is attempted only once.
 */
package com.belmelix.colourmedia.ui.bus.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.common.utils.LogUtils;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

public class MapViewHelper {

    private static boolean sdkInitialized;

    /**
     * 初始化地图SDK (只初始化一次)
     */
    public static void initMapSdk(Context context) {
        try {
            // The flag is set before initialize runs, so if it throws RemoteException, later calls
            // do not retry.
            if (!sdkInitialized) {
                sdkInitialized = true;
                MapsInitializer.initialize(context);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static SupportMapFragment createMapFragment() {
        AMapOptions aMapOptions = new AMapOptions();
        // Zoom and scroll gestures stay on. Rotate and tilt gestures are off, the compass, zoom
        // and scale controls are hidden, and the map draws beneath other views.
        aMapOptions.mapType(AMap.MAP_TYPE_NORMAL)
                .zoomGesturesEnabled(true)
                .scrollGesturesEnabled(true)
                .compassEnabled(false)
                .zoomControlsEnabled(false)
                .rotateGesturesEnabled(false)
                .scaleControlsEnabled(false)
                .tiltGesturesEnabled(false)
                .zOrderOnTop(false);//地图和其他控件之间的Z轴关系 ;ture,地图在其他控件上面;false地图在其他控件下面
        return SupportMapFragment.newInstance(aMapOptions);
    }

    /**
     * @param type 0,起点;1,普通站点;2,终点
     */
    public static Marker addStationMarker(AMap aMap, LatLng latLng, String title, int type, BitmapDescriptor descriptor) {
        // Z order across the helpers: end stations at 6550, info labels at 6400, ordinary stations
        // at 6200. Labels therefore cover ordinary stations but not the start and end icons.
        int z_index = 6550;
        MarkerOptions markerOptions = new MarkerOptions();
        // For types 0 and 2 the passed descriptor is replaced by a resource icon, and the title
        // gains its suffix. Any other type keeps the passed descriptor with the lower z-index.
        if (type == 0) {//起点
            descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.qidian);
            title = title + "first";
        } else if (type == 2) {//终点
            descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.zhongdian);
            title = title + "last";
        } else {//普通站点
            z_index = 6200;
        }
        markerOptions.icon(descriptor);
        markerOptions.position(latLng);
        markerOptions.anchor(0.5f, 0.5f);//偏移量
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(title);
        marker.setZIndex(z_index);
        return marker;
    }

    public static Marker addViewMarker(AMap aMap, LatLng latLng, View view) {
        // An anchor of (1, 0.5) puts the bitmap's right edge, vertically centred, on latLng, so
        // the captured view extends to the left of the point.
        return aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(captureView(view)))
                .anchor(1, 0.5f));
    }

    public static Marker addLocationMarker(AMap aMap, LatLng latLng, int iconRes, float rotate, float z_index) {
        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(iconRes));
        markerOption.anchor(0.5f, 0.6f);//偏移量
        markerOption.rotateAngle(rotate);
        markerOption.zIndex(z_index);
        Marker marker = aMap.addMarker(markerOption);
        // A fixed tag that differs from the station titles, so getObject can tell this marker
        // apart from them.
        marker.setObject("myLocation");
        return marker;
    }

    public static Marker addInfoMarker(AMap aMap, LatLng latLng, String title) {
        View infoWindowStation;
        infoWindowStation = View.inflate(SubscriptionUtils.context, R.layout.info_window_station, null);
        TextView infoText = infoWindowStation.findViewById(R.id.info);
        int offsetDp;
        // End stations get a 24 dp shift and others 10 dp. For example, "Station Afirst" is shown
        // as "Station A" and shifted 24 dp.
        if (title.endsWith("first")) {
            offsetDp = 24;
            title = title.replace("first", "");
        } else if (title.endsWith("last")) {
            title = title.replace("last", "");
            offsetDp = 24;
        } else {
            offsetDp = 10;
        }
        infoText.setText(title);
        int offsetPx = DeviceUtils.dipToPx(SubscriptionUtils.context, offsetDp);
        /** 把 InfoWindow 窗口向左偏移后绘制 */
        Projection projection = aMap.getProjection();
        // The shift is applied in screen pixels at the current zoom and then fixed as a geographic
        // position, so the on-screen gap changes when the zoom changes.
        Point screenLocation = projection.toScreenLocation(latLng);//地理坐标转换为屏幕坐标
        screenLocation.offset(-offsetPx, 0);
        LatLng pos = projection.fromScreenLocation(screenLocation);//屏幕坐标转换为地理坐标
        Marker pop = addViewMarker(aMap, pos, infoWindowStation);
        pop.setObject("ThisIdAInfoMarker");
        pop.setTitle(title);
        pop.setZIndex(6400);
        return pop;
    }

    /** 把 View 绘制成 Bitmap */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;
        if (view != null) {
            // UNSPECIFIED specs let the view size itself from its content, and the layout uses
            // that measured size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            // The bitmap is the view's drawing cache. A null cache is logged and returned as null.
            returnedBitmap = view.getDrawingCache();
            if (returnedBitmap == null) {
                LogUtils.error(new RuntimeException().toString() + "failed getViewBitmap(" + view + ")" + "view.ProcessImageToBlur");
            }
        }
        return returnedBitmap;
    }

    public static Bitmap captureViewSized(View view, int width, int height) {
        Bitmap returnedBitmap = null;
        if (view != null) {
            // EXACTLY specs force the given pixel size whatever the view's content wants.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            view.setDrawingCacheEnabled(true);
            returnedBitmap = view.getDrawingCache();
            if (returnedBitmap == null) {
                LogUtils.error(new RuntimeException().toString() + "failed getViewBitmap(" + view + ")" + "view.ProcessImageToBlur");
            }
        }
        return returnedBitmap;
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> linePoints) {
        ArrayList<LatLng> latLngList = new ArrayList<>();
        // Input order is preserved, and an empty input gives an empty list.
        for (LatLonPoint point : linePoints) {
            latLngList.add(toLatLng(point));
        }
        return latLngList;
    }

}
