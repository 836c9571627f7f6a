package com.dormenix.wifi_camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Shared steps of the tests: the phone's Wi-Fi address, the storage grant, the customer. */
final class TestSupport {
    private TestSupport() {
    }

    static void customer(int n) {
        MyApp.N_CUSTOMER = n;
        MyApp.nIc_Type = 0;
    }

    /** Makes the phone look joined to a camera network with the given address. */
    static void joinWifi(String ip) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wi).setSSID("FPV_AB12");
        shadowOf(wi).setRssi(-50);
        shadowOf(wm).setConnectionInfo(wi);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The last control frame the stand-in received, as unsigned bytes. */
    static int[] lastFrame(camera.CameraStandIn camera) {
        java.util.List<String> frames = camera.controlFrames();
        String[] hex = frames.get(frames.size() - 1).split(" ");
        int[] f = new int[hex.length];
        for (int i = 0; i < hex.length; i++) f[i] = Integer.parseInt(hex[i], 16);
        return f;
    }
}
