/*
 * Repeats one command datagram to the camera host until stopped. The constructor copies the
 * command and the interval; run then sends to TARGET_UDP_PORT from any free local port, pausing ms
 * milliseconds after each send while bRunning holds. Send errors are only recorded in mErrorCode.
 * When the loop ends, the thread posts ERRCODE_CMD_SEND_FINISH as a status to the Handler and
 * closes the socket.
 */
package com.quatetec.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSendThread extends Thread {
	public final int SOURCE_UDP_PORT = 13398;
	public final int TARGET_UDP_PORT = 30864;
	public final int UDP_MODE_SEND = 128;
	public final int UDP_MODE_ACK  =  129;

	public final int UDP_MODE_IMAGE = 64;
	public final int UDP_MODE_MESSAGE =65;
	
	public final int MSG_TYPE_RESULT = 1;
	public final int MSG_TYPE_SHOW_IMAGE = 2;
	public final int MSG_TYPE_SHOW_MESSAGE = 3;
	public final int MSG_TYPE_ERROR_CODE = 4;
	public final int MSG_TYPE_SHOW_STATUS = 5;

	public final static int ERRCODE_OK = 0;
	public final static int ERRCODE_CONNECT_FAIL = 1;
	public final static int ERRCODE_SEND_FAIL = 2;
	public final static int ERRCODE_GET_FAIL = 3;
	public final static int ERRCODE_CMD_SEND_FINISH = 16;
	public final static int ERRCODE_CONFIG_FAIL = 0;
	public final static int ERRCODE_CONFIG_OK = 1;
	
	public volatile boolean bRunning = false;
	boolean connect_ok = false;
	
	Handler msetHandler = null;
	String strResult = null;
    DatagramPacket packet;
    DatagramSocket datagramSocket;
    InetAddress mSenderAddress= null;
    InetAddress mReceiverAddress = null;
    String mstrHostName = null;
    byte[] buffer = null;
    boolean mbBroadcast = false;
    int i=0;
    int mSendLen = 0;
	int mErrorCode = 0;	
	int ms = 0;
	
	/**
	 * Copies szCommand so the caller can reuse its array. msec is the pause after each send; for
	 * example, 200 gives about five sends per second.
	 */
	UDPSendThread(Handler handler, byte[] szCommand, int msec)
	{		
		msetHandler = handler;
		buffer = new byte[szCommand.length];
	    System.arraycopy(szCommand, 0, buffer, 0 ,buffer.length);
	    ms=msec;
		
	}

	/**
	 * Must be true before start(); setting it false stops the repeats after the current send and
	 * sleep.
	 */
	public void setRunning(boolean value) {
		bRunning = value;
	}	
	
	public void PostStatusMessage(int status)
	{	
		
		// Drops the status when no Handler was given; the receiver reads it from the Bundle key
		// "Status".
		if (msetHandler == null)
		return;	
	
		Message message = msetHandler.obtainMessage(MSG_TYPE_SHOW_STATUS);
		Bundle bundle = new Bundle();
		bundle.putInt("Status", status);
		message.setData(bundle);
		msetHandler.sendMessage(message);	
		
	}	

	
	@Override
	public void run() {
		
	    try {			 
          // If resolution fails, mErrorCode records it, but the loop is not skipped.
          mReceiverAddress=InetAddress.getByName(System.getProperty("camera.host", "192.168.123.1"));
          System.out.println("Host Ip: "+ mReceiverAddress.toString());
	    } catch (UnknownHostException e) {			    
	          e.printStackTrace();
	          mErrorCode = ERRCODE_CONNECT_FAIL;
	    } 
	    
	    try {
	    	// The no-argument constructor binds any free local port. A failure here returns
	    	// without posting any status.
	    	datagramSocket = new DatagramSocket();
	    	datagramSocket.setSoTimeout(500);        
	    } catch (SocketException e) {
	        e.printStackTrace();
	        return;
	    }
	    
        while (bRunning) {
	          connect_ok = false;
              packet = new DatagramPacket(buffer, buffer.length, mReceiverAddress, TARGET_UDP_PORT);
              if(packet !=null)
              {
                  try{
                	  datagramSocket.send(packet);
      			} catch (IOException e) {
                  	e.printStackTrace();
                  	mErrorCode = ERRCODE_SEND_FAIL;
                  }
                  try
                  {
                      // Sleeping after every send, whether it succeeded or not, sets the repeat
                      // rate.
                      Thread.sleep(ms);
      			 } catch (InterruptedException e) {
						e.printStackTrace();
				}
              }
       }

	  if (datagramSocket != null)
	  {    
		  // Posted only once the loop is over, so the Handler learns that the repeats have
		  // stopped. A failed socket construction returned earlier without reaching this.
		  PostStatusMessage(ERRCODE_CMD_SEND_FINISH);	  		
	      datagramSocket.close();
	  }
   }
}
