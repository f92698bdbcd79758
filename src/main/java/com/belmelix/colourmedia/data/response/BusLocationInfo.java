/*
 * Holds a result and a detail string plus a list of records of the nested BuslistBean class, with
 * mostly private fields behind getters and setters. Nothing is computed or checked: unset Strings
 * read as null, the int covered reads as 0, and the list reads as null rather than empty.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

public class BusLocationInfo {

    private String result;
    private String detail;
    /**
     * Null until setBuslist is called; getBuslist returns this same list object, so any change a
     * caller makes to it shows up here.
     */
    private List<BuslistBean> buslist;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<BuslistBean> getBuslist() {
        return buslist;
    }

    public void setBuslist(List<BuslistBean> buslist) {
        this.buslist = buslist;
    }

    /**
     * Within this file the simple name BuslistBean means this static nested class, which shadows
     * the top-level BuslistBean in the same package; code elsewhere must write
     * BusLocationInfo.BuslistBean to reach this one. Being static, it can be created without an
     * enclosing BusLocationInfo.
     */
    public static class BuslistBean {

        private String busline;
        private String buslineid;
        private String buslineinfo;

        private String startstationname;
        private String endstationname;
        private String nextstationname;
        private String mystationname;

        /**
         * The only public field in this class, and it has no getter or setter, so it is read and
         * written directly while the other fields go through accessors.
         */
        public String passengersituation;

        /**
         * Kept as a String, unlike the int covered below, so any arithmetic on it needs parsing
         * first.
         */
        private String arrivemin;
        private int covered;
        private String city;

        public String getBusline() {
            return busline;
        }

        public void setBusline(String busline) {
            this.busline = busline;
        }

        public String getBuslineid() {
            return buslineid;
        }

        public void setBuslineid(String buslineid) {
            this.buslineid = buslineid;
        }

        public String getBuslineinfo() {
            return buslineinfo;
        }

        public void setBuslineinfo(String buslineinfo) {
            this.buslineinfo = buslineinfo;
        }

        public String getStartstationname() {
            return startstationname;
        }

        public void setStartstationname(String startstationname) {
            this.startstationname = startstationname;
        }

        public String getEndstationname() {
            return endstationname;
        }

        public void setEndstationname(String endstationname) {
            this.endstationname = endstationname;
        }

        public String getNextstationname() {
            return nextstationname;
        }

        public void setNextstationname(String nextstationname) {
            this.nextstationname = nextstationname;
        }

        public String getMystationname() {
            return mystationname;
        }

        public void setMystationname(String mystationname) {
            this.mystationname = mystationname;
        }

        public String getArrivemin() {
            return arrivemin;
        }

        public void setArrivemin(String arrivemin) {
            this.arrivemin = arrivemin;
        }

        public int getCovered() {
            return covered;
        }

        public void setCovered(int covered) {
            this.covered = covered;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
