/*
 * Declares native UDP socket calls backed by the UDPListen library, which is loaded with the
 * class; a load failure is only logged.
 */
package com.quatetec.wifi;

import android.util.Log;

public class UDPGetImage {
	static{
		try{
			System.loadLibrary("UDPListen");
		}catch(UnsatisfiedLinkError e){
			Log.d("UDPGetImage", "load lib fail !!");
		}
	}
	
	public static native void NewSocket(int myPort);
	public static native int ReadData(byte[] data);
	public static native void CloseSocket();
}
