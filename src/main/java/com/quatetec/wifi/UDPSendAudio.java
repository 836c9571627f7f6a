/*
 * Native UDP send calls backed by the UDPSend library, which is loaded with the class; a load
 * failure is only logged.
 */
package com.quatetec.wifi;

import android.util.Log;

public class UDPSendAudio {
	static{
		try{
			System.loadLibrary("UDPSend");
		}catch(UnsatisfiedLinkError e){
			Log.d("UDPGetImage", "load lib fail !!");
		}
	}
	
	public static native void NewSocket(String ip,int myPort);
	public static native int SendData(byte[] buffer,int len);
	public static native void CloseSocket();
}
