/*
 * A plain holder for a measured speed and counters of byte progress.
 */
package com.belmelix.colourmedia.data.local;

public class NetInfo {
    public double speed;
    public int hadfinishByte;
    public int totalByte;
    public NetInfo(){
    }
}
