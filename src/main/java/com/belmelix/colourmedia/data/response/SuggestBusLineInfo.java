/*
 * Holds the reply to a bus-line name search: a list of lines, each with its name, end station,
 * first and last times as text, and the buslineid that the other BusApi calls take. Only getters
 * are offered, and the values come from the server's reply.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

public class SuggestBusLineInfo {

    private List<BuslistBean> buslist;

    public List<BuslistBean> getBuslist() {
        return buslist;
    }

    public static class BuslistBean {

        private String name;
        private String endstationname;
        private String starttime;
        private String endtime;
        private String buslineid;

        public String getName() {
            return name;
        }

        public String getEndstationname() {
            return endstationname;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getBuslineid() {
            return buslineid;
        }
    }
}
