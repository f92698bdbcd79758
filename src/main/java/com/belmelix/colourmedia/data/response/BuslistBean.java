/*
 * Public-field holder for one bus entry: a Boolean isShow that starts as false rather than null,
 * then fifteen String fields, including plate, station and two coordinate pairs.
 */
package com.belmelix.colourmedia.data.response;

public class BuslistBean {
    public Boolean isShow = false;//是否展开

    public String busline;
    public String adid;
    public String adwords;
    public String msg;
    public String plate;
    public String nextstationname;
    public String nextstationxh;
    public String latitude;
    public String longitude;
    public String prelatitude;
    public String prelongitude;
    public String crowd;
    public String arrivetime;
    public String distance;
    public String ring;
}
