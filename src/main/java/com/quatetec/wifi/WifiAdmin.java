/*
 * Builds a WifiConfiguration for one network and asks the platform WifiManager to save and join
 * it. CreateWifiInfo fills in the quoted SSID and, by type, a WEP key, a WPA pre-shared key or no
 * key at all. addNetwork then passes that object to the manager obtained once at construction.
 */
package com.quatetec.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Adds the camera's network to the phone's Wi-Fi and joins it.
 */
public class WifiAdmin {
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * type: 1 open, 2 WEP, 3 WPA/WPA2 personal.
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes, and the same quoting
        // below makes the WEP key and pre-shared key count as text.
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the network and connects to it; false when the system refuses either step.
     */
    public boolean addNetwork(WifiConfiguration config) {
        int id = wifiManager.addNetwork(config);
        // The && skips enableNetwork when addNetwork returns -1, and passing true asks the system
        // to disable the other saved networks so the phone joins this one.
        return id != -1 && wifiManager.enableNetwork(id, true);
    }
}
