/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): the SDK's start. The
 * stand-in has no engine to load.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {
    public static void initialize(Context context) throws RemoteException {
    }
}
