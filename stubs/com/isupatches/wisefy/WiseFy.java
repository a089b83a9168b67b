/*
 * Stand-in for the WiseFy library, which the registry does not serve: only the check of the
 * network that the phone's Wifi is connected to.
 */
package com.isupatches.wisefy;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiseFy {

    private final WifiManager wifiManager;

    private WiseFy(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * True when the current Wifi connection has that SSID (Android gives it in quotes).
     */
    public boolean isDeviceConnectedToSSID(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ssid.equals(info.getSSID().replace("\"", ""));
    }


    public static class Brains {

        private final Context context;

        public Brains(Context context) {
            this.context = context;
        }


        public WiseFy getSmarts() {
            return new WiseFy(context);
        }
    }
}
