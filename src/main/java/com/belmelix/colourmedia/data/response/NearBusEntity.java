/*
 * Holds result, detail and city strings plus a list of inner NearBusBean entries; in those entries
 * isSave is the only non-String field and is null until set.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class NearBusEntity {

    public String result;
    public String detail;
    public String city;
    public ArrayList<NearBusBean> buslist;

    /**
     * This is a non-static inner class, so creating one needs an enclosing NearBusEntity, as in
     * entity.new NearBusBean().
     */
    public class NearBusBean {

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
        public Boolean isSave;
        public String starttime;
        public String endtime;
    }
}
