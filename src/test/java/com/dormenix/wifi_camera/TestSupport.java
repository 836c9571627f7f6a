package com.dormenix.wifi_camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * Shared steps of the tests and the start command: the phone's Wi-Fi, the storage grant, the
 * customer, the media store.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void customer(int n) {
        MyApp.N_CUSTOMER = n;
        // The chip type is set to GuoKe whatever customer number is passed.
        MyApp.nIc_Type = MyApp.TYPE_GuoKe;
    }

    /** Makes the phone look joined to a camera network with the given address, Wi-Fi active. */
    static void joinWifi(String ip) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wi).setSSID("FPV_AB12");
        shadowOf(wi).setBSSID("02:00:00:00:00:01");
        shadowOf(wi).setRssi(-50);
        shadowOf(wm).setConnectionInfo(wi);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is registered both as the active network and as the TYPE_WIFI entry, so code
        // asking either way sees a connected Wi-Fi link.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The last control frame the stand-in received, as unsigned bytes. */
    static int[] lastFrame(camera.CameraStandIn camera) {
        java.util.List<String> frames = camera.controlFrames();
        // Frames are stored as space-separated hex bytes, so "66 80 0A" becomes {102, 128, 10}.
        // With no frame received yet, get(-1) throws IndexOutOfBoundsException.
        String[] hex = frames.get(frames.size() - 1).split(" ");
        int[] f = new int[hex.length];
        for (int i = 0; i < hex.length; i++) f[i] = Integer.parseInt(hex[i], 16);
        return f;
    }

    /** The phone's media store as an API 28 phone keeps it: rows with the file's path. */
    static class MediaStore extends android.content.ContentProvider {
        /**
         * Rows stay in insertion order so a test can read back the values the app stored for each
         * file.
         */
        final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            // The returned URI ends in the new row count, so the first insert gives "<uri>/1".
            return android.net.Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
