/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): what a bus station search asks for.
 */
package com.amap.api.services.busline;

public class BusStationQuery {
    final String query;
    final String city;

    public BusStationQuery(String query, String city) {
        this.query = query;
        this.city = city;
    }
}
