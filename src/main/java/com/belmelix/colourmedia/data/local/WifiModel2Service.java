package com.belmelix.colourmedia.data.local;

public class WifiModel2Service {
    public String longitude;
    public String latitude;
    /**
     * level is text while frequency is int here.
     */
    public String SSID;
    public String BSSID;
    public String capabilities;
    public String level;
    public int frequency;
}
