/*
 * A Serializable Wi-Fi entry whose compareTo sorts lists by name, putting names that contain
 * airlane or skylane ahead of the rest. The fixed serialVersionUID keeps serialized copies
 * readable for as long as the fields stay compatible.
 */
package com.belmelix.colourmedia.data.local;

import java.io.Serializable;

public class WifiModel implements Serializable,Comparable<WifiModel>{

    public String BSSID;

    private String name;
    private int Level;
    private String Capabilities;

    private String state;

    private static final long serialVersionUID = -763618247875550322L;
    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int frequency;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }


    public String getCapabilities() {
        return Capabilities;
    }

    public void setCapabilities(String capabilities) {
        Capabilities = capabilities;
    }


    public String getState() {
        return state;
    }

    public void setState(String state) {

        this.state = state;

    }

    public  int wifiSafeState=0;
    public int getWifiSafeState() {
        return wifiSafeState;
    }

    public void setWifiSafeState(int wifiSafeState) {
        this.wifiSafeState = wifiSafeState;
    }

    public int frequencyType=0;
    public int getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }

    // The operator's networks (airlane/skylane) sort ahead of others; among them, safe ones (state 1) come first
    @Override
    public int compareTo(WifiModel arg0) {
        // The substring tests lower-case the names, so "AirLane-5G" counts. Every name tie-break
        // below uses case-sensitive String.compareTo, under which "Zed" sorts before "alpha".
        if ((!this.getName().toLowerCase().contains("airlane"))&&!this.getName().toLowerCase().contains("skylane")) {
           if((!arg0.getName().toLowerCase().contains("airlane"))&&!arg0.getName().toLowerCase().contains("skylane")){
               // Two non-operator networks order by plain, case-sensitive name.
               return this.getName().compareTo(arg0.getName());
          } ;
            // Only this side lacks the substrings, so it goes after: "Cafe" compared with
            // "skylane_1" returns 10.
            return 10;

        }
        if ((!arg0.getName().toLowerCase().contains("airlane"))&&!arg0.getName().toLowerCase().contains("skylane")) {
            // Only the argument lacks the substrings, so this entry goes first.
            return -10;
        }
        // Both names here contain airlane or skylane. A safe state of 1 ranks ahead of any other
        // value.
        if(this.getWifiSafeState()==1&&arg0.getWifiSafeState()!=1){
            return -10;
        }

        if(this.getWifiSafeState()==1&&arg0.getWifiSafeState()==1){
            return this.getName().compareTo(arg0.getName());
        }
        if(this.getWifiSafeState()!=1&&arg0.getWifiSafeState()==1){
            return 10;
        }
       // Neither safe state is 1, so name order decides.
       return this.getName().compareTo(arg0.getName());
    }
    
}
