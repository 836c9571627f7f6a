/*
 * Starts a Wi-Fi connection to a requested SSID and reports the outcome through both system
 * broadcasts and EventBus posts. Constructing the object registers an inner BroadcastReceiver for
 * connectivity changes, and close() must be called later to unregister it. connect() records the
 * target SSID and, unless the device is already on it, builds and adds a network configuration
 * through WifiAdmin while setting a "connecting" flag. The receiver reads that flag and target on
 * each connectivity change to decide whether to announce success or failure.
 */
package com.quatetec.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.simple.eventbus.EventBus;

public class WiFiReceiver
{
    /**
     * Used for receiver registration, system service lookups and every broadcast this class sends.
     */
    Context gl_context;
    Receiver gl_receiver;
    WifiAdmin gl_WiFiAdmin;


    int MSG_TYPE_STATUS_CODE=101;
    /**
     * These values are posted as the EventBus payload under the string tag "MSG_TYPE_STATUS_CODE",
     * so subscribers tell success from failure by the integer.
     */
    int MSG_TYPE_STATUS_SUCCESS=1001;
    int MSG_TYPE_STATUS_FAIL=1002;
    /**
     * Written by connect() and compared, without quotes, against the current SSID in the receiver.
     */
    String gl_strTargetSSID="";
    /**
     * True from the moment connect() adds a network until a matching, connected Wi-Fi event
     * arrives; failure events leave it set.
     */
    boolean gl_bConnecting=false;
    class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Checked on every received intent before the action is examined; a value of 1 sends
            // an error broadcast independently of the connect flow.
            int err=intent.getIntExtra("supplicantError",0);
            if(err==1) {
                Intent in = new Intent("BROADCAST_WIFI_CONNECT_ERROR");
                gl_context.sendBroadcast(in);
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // test for connection
                WifiManager wifiManager = (WifiManager) gl_context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String currentSSID=wifiInfo.getSSID();
                // With no readable SSID the event is ignored and no status is reported.
                if(currentSSID==null||currentSSID.equals("")) //如果找不到ssid
                {


                }
                else
                {
                    // Android returns UTF-8 SSIDs wrapped in quotes, e.g. "\"HomeNet\"" becomes
                    // HomeNet after dropping the first and last characters.
                    String tmpstr = currentSSID.substring(0, 1);
                    String strSSID;
                    if (tmpstr.equals("\"")) {
                        //Using this UNICODE String don't show double quotes
                        strSSID = currentSSID.substring(1, currentSSID.length() - 1);


                        if(gl_bConnecting==true) {

                            if (strSSID.equals(gl_strTargetSSID)) {
                                ConnectivityManager connectivityManager = (ConnectivityManager) gl_context.getSystemService(Context.CONNECTIVITY_SERVICE);

                                // A matching SSID is not enough; the Wi-Fi network must also
                                // report connected, otherwise a fail is broadcast and the flag
                                // stays true so a later event can still succeed.
                                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

                                    Intent in = new Intent("BROADCAST_WIFI_CONNECT_SUCCESS");
                                    gl_context.sendBroadcast(in);
                                    EventBus.getDefault().post(MSG_TYPE_STATUS_SUCCESS, "MSG_TYPE_STATUS_CODE");


                                    // Clearing the flag stops further connectivity events from
                                    // re-announcing success.
                                    gl_bConnecting=false;
                                } else {
                                    Intent in = new Intent("BROADCAST_WIFI_CONNECT_FAIL");
                                    gl_context.sendBroadcast(in);
                                    EventBus.getDefault().post(MSG_TYPE_STATUS_FAIL, "MSG_TYPE_STATUS_CODE");
                                }
                            }

                        }

                    } else {
                        strSSID = currentSSID;


                        if(gl_bConnecting==true) {

                            if (strSSID.equals(gl_strTargetSSID)) {
                                ConnectivityManager connectivityManager = (ConnectivityManager) gl_context.getSystemService(Context.CONNECTIVITY_SERVICE);

                                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

                                    Intent in = new Intent("BROADCAST_WIFI_CONNECT_SUCCESS");
                                    gl_context.sendBroadcast(in);
                                    EventBus.getDefault().post(MSG_TYPE_STATUS_SUCCESS, "MSG_TYPE_STATUS_CODE");

                                    gl_bConnecting=false;
                                } else {
                                    Intent in = new Intent("BROADCAST_WIFI_CONNECT_FAIL");
                                    gl_context.sendBroadcast(in);
                                    EventBus.getDefault().post(MSG_TYPE_STATUS_FAIL, "MSG_TYPE_STATUS_CODE");
                                }
                            }

                        }
                    }
                }






            }
        }
    }

    /**
     * Must be called once per instance; the receiver stays registered on gl_context until then.
     */
    public void close()
    {
        gl_context.unregisterReceiver(gl_receiver);
    }
    /**
     * Registers the receiver immediately, so connectivity events can arrive before connect() is
     * ever called; they are ignored while gl_bConnecting is false.
     */
    public WiFiReceiver(Context con,Handler myHandler)
    {
        gl_context = con;
        gl_receiver = new Receiver();
        gl_WiFiAdmin=new WifiAdmin(gl_context);
        //Add the broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        gl_context.registerReceiver(gl_receiver, filter);

    }

    public WiFiReceiver(Context con)
    {
        gl_context = con;

        gl_receiver = new Receiver();
        gl_WiFiAdmin=new WifiAdmin(gl_context);

        //Add the broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        gl_context.registerReceiver(gl_receiver, filter);

    }

    /**
     * The target is stored first so the receiver can match it even if events arrive right after
     * addNetwork.
     */
    public void connect(String strSSID,String strPass, int entryCapabilities)
    {
        gl_strTargetSSID=strSSID;
        //先檢查是否已連上目標SSID
        WifiManager wifiManager = (WifiManager) gl_context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSSID=wifiInfo.getSSID();
        // With no current SSID the early check is skipped and a new connection attempt always
        // starts.
        if(currentSSID==null||currentSSID.equals("")) //如果找不到ssid
        {
        }
        else
        {
            String tmpstr=currentSSID.substring(0, 1);
            String strSSID2;
            // Same quote handling as the receiver: "\"Lab\"" compares as Lab against strSSID.
            if(tmpstr.equals("\"")){
                //Using this UNICODE String don't show double quotes
                strSSID2 = currentSSID.substring(1,currentSSID.length()-1);
                if(strSSID2.equals(strSSID)) //連上SSID
                {
                    Intent in2 = new Intent("BROADCAST_WIFI_CONNECT_SUCCESS");
                    gl_context.sendBroadcast(in2);
                    EventBus.getDefault().post(MSG_TYPE_STATUS_SUCCESS, "MSG_TYPE_STATUS_CODE");
                    // Returning here leaves gl_bConnecting unchanged and adds no configuration.
                    return;
                }
            }
            else {
                strSSID2=currentSSID;

                if(strSSID2.equals(strSSID)) //連上SSID
                {
                    Intent in2 = new Intent("BROADCAST_WIFI_CONNECT_SUCCESS");
                    gl_context.sendBroadcast(in2);
                    EventBus.getDefault().post(MSG_TYPE_STATUS_SUCCESS, "MSG_TYPE_STATUS_CODE");
                    return;
                }




            }

        }






        // Set before adding the network so connectivity events caused by addNetwork are evaluated
        // against the target.
        gl_bConnecting=true;

        WifiConfiguration wifiInfo2 = gl_WiFiAdmin.CreateWifiInfo(strSSID, strPass,entryCapabilities);
        gl_WiFiAdmin.addNetwork(wifiInfo2);
    }
}
