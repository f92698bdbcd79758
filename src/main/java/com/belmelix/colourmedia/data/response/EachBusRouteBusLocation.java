/*
 * Holds a result, a station name, a boxed Double servertime and a list of top-level BuslistBean
 * entries.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class EachBusRouteBusLocation {

    public String result;
    public String mystationname;
    public Double servertime;
    public ArrayList<BuslistBean> buslist;
}
