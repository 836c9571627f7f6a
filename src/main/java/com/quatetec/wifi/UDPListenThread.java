/*
 * Receives image data from the camera host over UDP on a fixed local port and forwards it over
 * EventBus under string tags. Connect resolves the host and binds the socket. run then loops while
 * bRunning and hands each datagram to PacketUtilities.setPacket. A null result posts nothing, a
 * one-byte result is posted as an error index, and any other result is posted under
 * MSG_TYPE_JEPG_BUFFER. The first such buffer of a run also posts ERRCODE_CONNECT_SUCCESS. Empty
 * reads or receive errors lasting more than 10 s post ERRCODE_GET_FAIL and stop the loop.
 */
package com.quatetec.wifi;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.simple.eventbus.EventBus;

public class UDPListenThread extends Thread {

	public int SOURCE_UDP_PORT = 30865;
	public final int TARGET_UDP_PORT = 30864;
	public final int UDP_MODE_SEND = 128;
	public final int UDP_MODE_ACK  =  129;
	public final int UDP_MODE_IMAGE = 64;
	public final int UDP_MODE_MESSAGE =65;
	public final int UDP_MODE_RESPONE =66;
	
	public final int MSG_TYPE_RESULT = 1;
	public final int MSG_TYPE_SHOW_IMAGE = 2;
	public final int MSG_TYPE_SHOW_MESSAGE = 3;
	public final int MSG_TYPE_ERROR_CODE = 4;
	public final int MSG_TYPE_SHOW_STATUS = 5;
	public final int MSG_TYPE_GET_DEVICEIP = 6;
	public final int MSG_TYPE_JEPG_BUFFER = 7;
	public final int MSG_TYPE_WIFI_DISCONNECT = 8;	

	public final int ERRCODE_OK = 0;
	public final int ERRCODE_CONNECT_INIT = 1;
	public final int ERRCODE_CONNECT_SUCCESS = 2;
	public final int ERRCODE_CONNECT_FAIL = 3;
	public final int ERRCODE_GET_IMAGE_FAIL = 4;
	public final int ERRCODE_GET_FAIL = 6;
	public final int MSG_TYPE_ERROR_INDEX = 9;
	
	
	/**
	 * Volatile, so setRunning(false) from another thread is seen by the loop. It must be true
	 * before start(), and a change is noticed once the current receive returns, within 500 ms.
	 */
	public volatile boolean bRunning = false;
	DatagramSocket datagramSocket;
	DatagramPacket packet;
	DatagramPacket send_packet;
	private String binPath = Environment.getExternalStorageDirectory() + "/Download/";
	Handler mServiceHandler = null;
	String strResult = null;
	String DeviceIP;
	public int mDeviceCount = 0;
	
	int i=0;
	int mSendLen = 17;
	int mErrorCode = 0;
	int mSendErrorCode = 0;		
	boolean mbSending = false;		
	int ImageCount = 0;
	int packetSize;
    int packetIndex = 0;
    int tmp_packetIndex = 0;
    boolean fail_tag = false;
    boolean type = false;    
	int mPayloadOffset = 0;
	int mJpegHdeaderLength = 589;
	int mLastWidth = 0;
	int mLastHeight = 0;
	int mLastQP = 0;
	int mTimeout=0;
	boolean bmServiceFindDevice = false;
    int packet_index = 0;
    int tmpQ = 0;
    int length = 0;
    boolean image_filter = false;
    UDPGetImage getImage = new UDPGetImage();
    /**
     * Marks that an error window is open, with start_eTime holding when it began; any datagram
     * with data closes the window.
     */
    boolean eflag = false;
    int test = 0;
    long start =0;
    long now = 0;
    int e_time = 3;
    InetAddress mReceiverAddress = null;
    private byte[] mPayloadData = new byte[524288];
    private byte[] mSendbuffer = new byte[17];
    long start_eTime;
    long now_eTime;
    long gap_eTime;
    
	public UDPListenThread()
	{
	}
	
	public void PostErrorMessage(int errorCode) {
		EventBus.getDefault()
				.post(errorCode, "MSG_TYPE_ERROR_CODE");
	}
	
	/**
	 * Shares its name with the int overload but posts under a different tag: a byte array goes to
	 * MSG_TYPE_ERROR_INDEX, an int to MSG_TYPE_ERROR_CODE.
	 */
	public void PostErrorMessage(byte[] errorIndex) {
		EventBus.getDefault()
				.post(errorIndex, "MSG_TYPE_ERROR_INDEX");
	}
	
	public void PostJEPGBuffer(byte[] data)
	{		
		EventBus.getDefault()
		.post(data, "MSG_TYPE_JEPG_BUFFER");
	}	
	public void setRunning(boolean value) {
		bRunning = value;
	}
	
	public void setType(boolean value) {
		type = value;
	}
	/**
	 * Returns false if the host cannot be resolved or the port cannot be bound; run then clears
	 * bRunning and exits without posting anything. The 1460-byte buffer is reused for every
	 * receive, so a longer datagram is cut to 1460 bytes.
	 */
	public boolean Connect()
	{
		byte[] buffer = new byte[1460];		
	    try {
	    	mReceiverAddress=InetAddress.getByName(System.getProperty("camera.host", "192.168.123.1")); 
	      } catch (UnknownHostException e) {			    
	          e.printStackTrace();
	          return false;
	    }
	    try {          		
	        packet =new DatagramPacket(buffer, buffer.length);         	
	        // Because the port is fixed, a second bind while an earlier socket on it is still open
	        // throws SocketException, and Connect returns false.
	        datagramSocket=new DatagramSocket(SOURCE_UDP_PORT);
	        datagramSocket.setSoTimeout(500);
	        return true;
	      } catch (SocketException e) {
	          e.printStackTrace();
	          return false;
	      }
	}
	
	@Override
	public void run() {
    	
    	byte[] UDPData;
    	eflag = false;
    	// A fresh PacketUtilities is made for each run and takes the type given to setType before
    	// start; later setType calls do not reach it.
    	PacketUtilities DeviceData = new PacketUtilities();
    	DeviceData.setType(type);
    	mPayloadOffset = 0;
    	// Reset so that each run posts ERRCODE_CONNECT_SUCCESS once, on its first buffer.
    	ImageCount = 0; 	
    	if(Connect()== false)
    	{
    		bRunning = false;
    		return;
    	}
    	
		while (bRunning) {
			try {
				datagramSocket.receive(packet);
				length = packet.getLength();
				if(length > 0)
				{	
					eflag = false;
					mTimeout = 0;
					// packet.getData() is the shared 1460-byte array, so only its first length
					// bytes belong to this datagram.
					UDPData = DeviceData.setPacket(packet.getData(), length);
					if ( UDPData!=null&&UDPData.length == 1) { 				  
						PostErrorMessage(UDPData);		  
						
					} else {
						if (UDPData!=null) {
							ImageCount++;
		            		
							if (ImageCount == 1){
		            			PostErrorMessage(ERRCODE_CONNECT_SUCCESS);
		            		}
							PostJEPGBuffer(UDPData);
							tmpQ = UDPData [(UDPData.length-1)];
						}
					}
				}
				else{
					// A zero-length datagram opens or extends the same error window as a receive
					// error.
					if(eflag == false){
						eflag = true;
						start_eTime = System.currentTimeMillis();
						Log.d("sharon", "length start_eTime = " + start_eTime);
					}
					else{
						now_eTime = System.currentTimeMillis();
						gap_eTime = now_eTime - start_eTime;
						Log.d("sharon", "length gap_eTime = " + gap_eTime);
						// For example, if the window opens at t=0, the first empty read at or
						// after t=10,001 ms posts ERRCODE_GET_FAIL and ends the loop.
						if(gap_eTime > 10000 ){
							Log.d("sharon", "length gap_eTime > 10000");
							eflag = false;
							PostErrorMessage(ERRCODE_GET_FAIL);
							break;
						}
					}					
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("sharon1", "IOException e = "+ e.toString());
				// Each 500 ms receive timeout lands here. The first timeout opens the window after
				// 0.5 s of silence, so steady silence fails the loop after roughly 11 s.
				if(eflag == false){
					eflag = true;
					start_eTime = System.currentTimeMillis();
					Log.d("sharon", "start_eTime = " + start_eTime);
				}
				else{
					now_eTime = System.currentTimeMillis();
					gap_eTime = now_eTime - start_eTime;
					Log.d("sharon", "gap_eTime = " + gap_eTime);
					if(gap_eTime > 10000 ){
						Log.d("sharon", "gap_eTime > 10000");
						eflag = false;
						PostErrorMessage(ERRCODE_GET_FAIL);
						break;
					}
				}					
			}
			catch(Exception e2)
			{
				Log.e("sharon1", "Exception e = "+ e2.toString());
			}
		}
		// Runs after the loop ends, whether through bRunning or a break, and the close frees the
		// fixed port for the next Connect.
		getImage =null;
		mPayloadData =null;
		mSendbuffer = null;
		Log.e("wifi", "Exit A");
    	datagramSocket.close();
	}

}
