/*
 * An event that carries a bus plate and its map position as an AMap LatLng.
 */
package com.belmelix.colourmedia.data.event;

import com.amap.api.maps.model.LatLng;

public class EventNearestBus {
    public String plate;
    public LatLng latLng;

    public EventNearestBus(String plate, LatLng latLng) {
        this.plate = plate;
        this.latLng = latLng;
    }
}
