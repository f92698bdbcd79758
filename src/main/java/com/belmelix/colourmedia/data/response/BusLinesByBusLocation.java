/*
 * Plain public-field holder: a result string and a list of static nested records, each carrying
 * line and bus ids, two ints and an error message.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class BusLinesByBusLocation {

    public String result;
    public ArrayList<BuslistBeanByBusLocation> buslist;

    public static class BuslistBeanByBusLocation {

        public String buslineid;
        public String busid;
        public int stationnum;
        public int isinstall;
        public String errormsg;
    }
}
