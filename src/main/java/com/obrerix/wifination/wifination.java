package com.obrerix.wifination;

import android.content.Context;

/**
 * The camera stream layer. Compile-only for now: the stream issue fills it (see README).
 */
public class wifination {
    public static void naSetAdjFps(boolean adj) {
    }

    public static void naSetCustomer(String customer) {
    }

    public static void naInit(String dev) {
    }

    public static void naPlay() {
    }

    public static void naStop() {
    }

    public static String naGetControlType() {
        return "";
    }

    public static void naSetGKA_SentCmdByUDP(boolean udp) {
    }

    public static void F_AdjBackGround(Context context, int resId) {
    }

    public static void naSet3D(boolean b3D) {
    }

    public static void naSetFlip(boolean flip) {
    }

    public static void naSnapPhoto(String path, int mode) {
    }

    public static void naStartRecord(String path, int mode) {
    }

    public static void naStopRecord(int mode) {
    }

    public static void naStopRecord_All() {
    }

    public static void naRemoteSnapshot() {
    }

    public static void naRemoteSaveVideo() {
    }

    public static boolean isPhoneRecording() {
        return false;
    }

    public static long naGetRecordTime() {
        return 0;
    }

    public static void naStartCheckSDStatus(boolean start) {
    }

    public static void naSentCmd(byte[] cmd, int len) {
    }

    public static void naGetPhotoDir() {
    }

    public static void naGetVideoDir() {
    }

    public static int naGetSessionId() {
        return 0;
    }

    public static void naSaveVideo(String path) {
    }

    public static void naStopSaveVideo() {
    }
}
