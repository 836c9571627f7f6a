/*
 * Runs a background UDP command channel to the camera host: it binds a fixed local port with a 500
 * ms receive timeout and, while bRunning, either sends the buffer queued by setSending or waits
 * for one reply. Another thread queues a command with setSending, which raises mbSending; the loop
 * sends it to TARGET_UDP_PORT, clears the flag on success and goes back to receiving. The first
 * recognised reply, a send-five-times-and-stop command or seven missed receives in a row ends the
 * loop. Replies, send failures and timeouts are reported to the Handler as Messages carrying a
 * Bundle.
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

public class UDPCMDListenThread extends Thread {

	DatagramPacket packet;
	DatagramSocket datagramSocket;
	
	public int SOURCE_UDP_PORT = 13398;
	public final int TARGET_UDP_PORT = 30863;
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
	public final int MSG_TYPE_DEVICE_SET = 7;
	
	public final int MSG_TYPE_DEVICE_KEY = 18;
	
	public final int ERRCODE_OK = 0;
	public final int ERRCODE_CONNECT_FAIL = 1;
	public final int ERRCODE_SEND_FAIL = 2;
	public final int ERRCODE_GET_FAIL = 3;
	public final int ERRCODE_GET_MESSAGE = 4;
	
	public final static int ERRCODE_CONFIG_FAIL = 0;
	public final static int ERRCODE_CONFIG_OK = 1;	
	public final static int ERRCODE_SEND_AUDIO_OK = 7;
	public final static int ERRCODE_TYPE_7300 = 10;
	public final static int ERRCODE_TYPE_7312 = 12;	
	public final static int ERRCODE_SOCKET_FAIL = 15;
	public final static int ERRCODE_CONFIG_TIMEOUT = 16;
	
	public boolean bRunning = false;
	Handler mHandler = null;
	String strResult = null;
	
	public int mDeviceCount = 0;
	
	int i=0;
	byte[] mSendbuffer = new byte[17];
	int mSendLen = 17;
	
	int mErrorCode = 0;
	int mSendErrorCode = 0;		
	/**
	 * Written by setSending or setStopSend from another thread and read at the top of each loop
	 * pass; a successful send clears it, which switches the loop back to receiving.
	 */
	volatile boolean mbSending = false;		
	boolean connect_ok = false;
	
    InetAddress mReceiverAddress = null;
	byte[] sendbuffer = null;
    byte[] cmd = new byte[1];
    /**
     * When true, the queued command is sent five times and the thread then stops instead of
     * waiting for a reply.
     */
    boolean start_end = false;     
    /**
     * Counts consecutive receive timeouts; only a received packet resets it, not a send.
     */
    int timeout = 0;
	
	public UDPCMDListenThread(Handler handler)
	{		
		mHandler = handler;
	}
	
	/**
	 * Drops the status when no Handler was given; the receiver reads the value from the Bundle key
	 * "Status".
	 */
	public void PostStatusMessage(int status)
	{	
		if (mHandler == null)
		return;	
	
		Message message = mHandler.obtainMessage(MSG_TYPE_SHOW_STATUS);
		Bundle bundle = new Bundle();
		bundle.putInt("Status", status);
		message.setData(bundle);
		mHandler.sendMessage(message);	
		
	}	
    /**
     * Copies cmd into a new array so later changes to the caller's array do not alter what is
     * sent; a null cmd throws here. The sending flag is set last, once the buffer is ready.
     */
    public void setSending(boolean value, boolean value2, byte[] cmd) {
        start_end = value2;
        sendbuffer = new byte[cmd.length];
        for(i=0;i<sendbuffer.length;i++)
        {
            sendbuffer[i] = cmd[i];
        }
        mbSending = value;

    }
	
	/**
	 * Must be true before start(), because the loop tests it at the top of each pass; setting it
	 * false ends the loop after the current receive wait of up to 500 ms.
	 */
	public void setRunning(boolean value) {
		bRunning = value;
	}	
	
	/**
	 * Setting it false before the loop reaches the send skips the queued buffer; setting it true
	 * sends again whatever setSending last copied.
	 */
	public void setStopSend(boolean value) {
		mbSending = value;
	}
	public void PostErrorMessage(int ErrorCode)
	{		
		Message message = mHandler.obtainMessage(MSG_TYPE_ERROR_CODE);
		Bundle bundle = new Bundle();	
		bundle.putInt("ErrorCode", ErrorCode);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}	
	
	public void PostDataMessage(byte[] deviceData)
	{		
		Message message = mHandler.obtainMessage(MSG_TYPE_DEVICE_SET);
		Bundle bundle = new Bundle();	
		bundle.putByteArray("DeviceData", deviceData);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	/**
	 * Passes the whole 100-byte receive buffer, not the trimmed copy, so bytes past the reply's
	 * length are left over from earlier packets or are zero.
	 */
	public void PostKeyMessage(byte[] deviceData)
	{		
		Message message = mHandler.obtainMessage(MSG_TYPE_DEVICE_KEY);
		Bundle bundle = new Bundle();	
		bundle.putByteArray("DeviceKey", deviceData);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	@Override
	public void run()
	{
        // Shared by every receive: each pass wraps it in a new packet, and packet.getData()
        // returns this same array, so each reply overwrites it in place.
        byte[] buffer = new byte[100];		
        
	    try {			 
	           // The host comes from the camera.host system property, with a built-in default; if
	           // it cannot be resolved, the error is only printed.
	           mReceiverAddress=InetAddress.getByName(System.getProperty("camera.host", "192.168.123.1"));
             System.out.println("Host Ip: "+ mReceiverAddress.toString());
	      } catch (UnknownHostException e) {			    
	          e.printStackTrace();
	      }
	      
	      try {
	    	  // Binding a fixed port lets the device reply to a known port. If binding fails,
	    	  // ERRCODE_SOCKET_FAIL is posted and the thread ends before the loop. The timeout
	    	  // stops receive from blocking forever, so bRunning and mbSending are checked again.
	    	  datagramSocket = new DatagramSocket(SOURCE_UDP_PORT);
	    	  datagramSocket.setSoTimeout(500);        
	      } catch (SocketException e) {
	          e.printStackTrace();
		      	PostErrorMessage(ERRCODE_SOCKET_FAIL);
		      	return;
	      }
	    
          while (bRunning) {
        	  connect_ok = false;
	          if(mbSending)
	          {	      
	              packet = new DatagramPacket(sendbuffer, sendbuffer.length, mReceiverAddress, TARGET_UDP_PORT);
	              if(!start_end)
	              {
		              // Up to five sends, 50 ms apart; each success clears mbSending. If every
		              // send throws, mbSending stays true and the next pass sends again.
		              for(int i=0;i<5;i++)
		              {
		                  if(packet !=null)
		                  {
			                  try{
			                	  datagramSocket.send(packet);
			                	  mbSending = false;
			                  }catch (IOException e) {
			                  	e.printStackTrace();
			                  	mErrorCode = ERRCODE_SEND_FAIL;
			                  	PostErrorMessage(mErrorCode);
			                  }
			                  try
			                  {
			                      Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
		                  }
		                  // A command whose second byte is 100 goes out once rather than five
		                  // times.
		                  if((sendbuffer[1]&0xff)==100)
		                  {
		                      break;
		                  }
	                  }
                  }
                  else{
				        for(int i=0;i<5;i++)
				        {
			                  if(packet !=null)
			                  {
				                  try{
				                	  datagramSocket.send(packet);
				                	  mbSending = false;
				                  }catch (IOException e) {
				                  	e.printStackTrace();
				                  	mErrorCode = ERRCODE_SEND_FAIL;
				                  	PostErrorMessage(mErrorCode);
				                  }
		                  }
				        try
		                {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                      
			            }
				        // Leaves the while loop after the five sends, so the socket closes and the
				        // thread ends without waiting for a reply.
				        break;
	              }
                  
	          }
	          else
	          { 
	              packet = new DatagramPacket(buffer, buffer.length); 
	              if (packet==null)  
	                  continue;             
	              try {
	          		// Blocks for up to 500 ms; a timeout throws an IOException, which is counted
	          		// below.
	          		datagramSocket.receive(packet);
	          		timeout = 0;
	          	} catch (IOException e) {
	              	e.printStackTrace();
	              	timeout ++;
	              	// With the 500 ms timeout, seven misses in a row (about 3.5 s with no traffic)
	              	// post ERRCODE_CONFIG_TIMEOUT and end the loop.
	              	if(timeout > 6)
	              	{
	              		PostErrorMessage(ERRCODE_CONFIG_TIMEOUT);
	                  	break;	              		
	              	}
	              	continue;
	          	}
	          	
	          	buffer = packet.getData();
              
	          	// Holds only the received bytes; for example, a 12-byte reply gives a 12-byte
	          	// array. The checks below still read buffer, whose leading bytes are this reply's.
	          	byte[] tmp_buffer = new byte[packet.getLength()];
	 			System.arraycopy(buffer, 0, tmp_buffer, 0 ,packet.getLength());	              
	              
	        	// Each recognised reply posts one message and breaks out of the while loop, which
	        	// ends the thread. A packet that matches none of these is ignored, and the loop
	        	// waits again.
	        	if((buffer[0]& 0xFF)==0x43 && (buffer[1]& 0xFF)==0xc8)
	        	{
	        		PostStatusMessage(7);
	        		break;
	        	}
	        	else if((buffer[0]& 0xFF)==0x43 && (buffer[1]& 0xFF)==0xc9)
	        	{
	        		PostStatusMessage(12);
	        		break;
	        	}
	        	else if((buffer[0]& 0xFF)==0x43 && (buffer[1]& 0xFF)==0xe0)
	        	{
	        		PostKeyMessage(buffer);
	        		break;
	        	}	            	            		            		        	
	        	else if((buffer[0]& 0xFF)==0x20)
	        	{
	        		PostDataMessage(tmp_buffer);
	        		break;
	        	}
	        	else if((buffer[0]& 0xFF)==0x43 && (buffer[1]& 0xFF)==0x10)
	        	{
	        		connect_ok = true;
	        		PostErrorMessage(ERRCODE_CONFIG_OK);
	        		break;
	        	}
	        	else if((buffer[0]& 0xFF)==0x43 && (buffer[1]& 0xFF)==0x11)
	        	{
	        		connect_ok = false;
	            	PostErrorMessage(ERRCODE_CONFIG_FAIL);
	            	break;
	        	}
	        }
       }

	  // Reached on every exit from the loop, including bRunning turning false, so the bound port
	  // is released for the next thread.
	  if (datagramSocket != null)
	  {    
	  	datagramSocket.close();
	  }    
   }
}
