/*
 * Holds result, detail and city plus a single BusList object, not a list, whose stations field
 * holds EveryStation names; both nested classes are non-static inner classes.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class SelectBusInfo {

    public String result;
    public String detail;
    public String city;
    public BusList buslist;

    /**
     * Because it is an inner class, a BusList needs an enclosing SelectBusInfo, and each
     * EveryStation needs an enclosing BusList, to be created directly.
     */
    public class BusList {

        public String busline;
        public String buslineid;
        public String city;
        public String mystationname;
        public String startstationname;
        public String endstationname;
        public String arrivemin;
        public String covered;
        public String nextstationname;
        public String passengersituation;
        public String distance;
        public String starttime;
        public String endtime;
        public String pair_linename;
        public String pair_linebuslineid;
        public String pair_lineendtime;
        public String pair_linestarttime;
        public ArrayList<EveryStation> stations;

        public class EveryStation {
            public String name;
        }
    }
}
