/*
 * Flat data holder: result and detail strings, line, city, plate, distance, an arrival time with
 * its unit, then station, bus and own positions, plus an error message, a request index and two
 * int fields. Each member is a private field with a getter that returns it unchanged and a setter
 * that overwrites it, so nothing is validated or derived. Unset Strings read as null and unset
 * ints as 0.
 */
package com.belmelix.colourmedia.data.response;

public class EveryBusLocationInfo {

    private String result;
    private String detail;
    private String busline;
    private String city;
    /**
     * An int, so an unset needupdate reads as 0 and cannot be told apart from a 0 that was
     * actually set.
     */
    private int needupdate;
    private String plate;
    private String distance;
    private String arrivetime;
    /**
     * Paired with arrivetime: the number and its unit are separate Strings, so showing or
     * comparing a time needs both.
     */
    private String arrivetimeunit;
    private String bus_station_name;
    /**
     * Latitudes and longitudes are stored as Strings here and in the three pairs below, so a
     * caller must parse them before using them as numbers and must handle null or unparsable text
     * itself.
     */
    private String bus_station_lat;
    private String bus_station_lng;
    private String my_station_name;
    private String my_station_lat;
    private String my_station_lng;
    private String bus_lat;
    private String bus_lng;
    private String my_lat;
    private String my_lng;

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

    public String getBusline() {
        return busline;
    }

    public void setBusline(String busline) {
        this.busline = busline;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getNeedupdate() {
        return needupdate;
    }

    public void setNeedupdate(int needupdate) {
        this.needupdate = needupdate;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getArrivetime() {
        return arrivetime;
    }

    public void setArrivetime(String arrivetime) {
        this.arrivetime = arrivetime;
    }

    public String getArrivetimeunit() {
        return arrivetimeunit;
    }

    public void setArrivetimeunit(String arrivetimeunit) {
        this.arrivetimeunit = arrivetimeunit;
    }

    public String getBus_station_name() {
        return bus_station_name;
    }

    public void setBus_station_name(String bus_station_name) {
        this.bus_station_name = bus_station_name;
    }

    public String getBus_station_lat() {
        return bus_station_lat;
    }

    public void setBus_station_lat(String bus_station_lat) {
        this.bus_station_lat = bus_station_lat;
    }

    public String getBus_station_lng() {
        return bus_station_lng;
    }

    public void setBus_station_lng(String bus_station_lng) {
        this.bus_station_lng = bus_station_lng;
    }

    public String getMy_station_name() {
        return my_station_name;
    }

    public void setMy_station_name(String my_station_name) {
        this.my_station_name = my_station_name;
    }

    public String getMy_station_lat() {
        return my_station_lat;
    }

    public void setMy_station_lat(String my_station_lat) {
        this.my_station_lat = my_station_lat;
    }

    public String getMy_station_lng() {
        return my_station_lng;
    }

    public void setMy_station_lng(String my_station_lng) {
        this.my_station_lng = my_station_lng;
    }

    public String getBus_lat() {
        return bus_lat;
    }

    public void setBus_lat(String bus_lat) {
        this.bus_lat = bus_lat;
    }

    public String getBus_lng() {
        return bus_lng;
    }

    public void setBus_lng(String bus_lng) {
        this.bus_lng = bus_lng;
    }

    public String getMy_lat() {
        return my_lat;
    }

    public void setMy_lat(String my_lat) {
        this.my_lat = my_lat;
    }

    public String getMy_lng() {
        return my_lng;
    }

    public void setMy_lng(String my_lng) {
        this.my_lng = my_lng;
    }

    /**
     * These accessors sit above the fields they use, which are declared at the bottom of the
     * class; Java lets methods refer to fields declared later, so moving either block changes
     * nothing.
     */
    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getRequestindex() {
        return requestindex;
    }

    public void setRequestindex(String requestindex) {
        this.requestindex = requestindex;
    }

    public int getGpstime() {
        return gpstime;
    }

    public void setGpstime(int gpstime) {
        this.gpstime = gpstime;
    }

    private String errormsg;
    private String requestindex;
    /**
     * An int, so it holds at most 2147483647 and reads as 0 when never set.
     */
    private int gpstime;
}
