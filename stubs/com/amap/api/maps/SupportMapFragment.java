/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): the map's fragment shows
 * a plain view in the map's colour and passes taps on it to its AMap.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private static final int MAP_COLOUR = 0xffe8eef2;
    private final AMap map = new AMap();

    public static SupportMapFragment newInstance(AMapOptions options) {
        return new SupportMapFragment();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_COLOUR);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            }
        });
        map.attach(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
        return view;
    }
}
