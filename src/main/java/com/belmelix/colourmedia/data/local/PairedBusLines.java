/*
 * Wraps a mutable list of bus-location line entries that starts empty rather than null.
 */
package com.belmelix.colourmedia.data.local;

import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;

import java.util.ArrayList;

public class PairedBusLines {
    public ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> pairedbusline=new ArrayList<>();
}
