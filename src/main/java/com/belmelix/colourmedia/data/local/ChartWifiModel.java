/*
 * Holds one scanned Wi-Fi network, with its coordinates, signal level and frequency kept as
 * strings, plus integer colours and flags used to draw it.
 */
package com.belmelix.colourmedia.data.local;

public class ChartWifiModel {
    public String longitude;
    public String latitude;
    public String SSID;
    public String BSSID;
    public String capabilities;
    public String level;
    public int lastLevel;
    public String frequency;
    public boolean isShowedTarget=false;
    public int paintColor=0;
    public int shapeColor=0;
}
