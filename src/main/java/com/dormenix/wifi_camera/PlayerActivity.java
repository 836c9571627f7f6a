/*
 * Runs the live-view and flight-control screen of a Wi-Fi camera app. It opens the video stream
 * through the wifination native layer and inflates one of several layouts chosen by
 * MyApp.N_CUSTOMER. While the on-screen controller is powered on, it sends a short control frame
 * about every 15 ms from a background HandlerThread. Button taps and EventBus events (device
 * status, remote keys, trim steps) set boolean flags that the frame builders read, and most
 * one-shot flags are cleared by a Handler 200 to 1000 ms later, so each press rides on a run of
 * frames. A 500 ms timer refreshes the signal icon, the record timers and a record-button lockout,
 * a broadcast receiver restarts playback or leaves the screen when Wi-Fi changes, and for
 * CUS_SANHE, PocketSphinx speech commands can steer; onCreate builds the handlers, threads and
 * views that everything else uses, and onDestroy releases them.
 */
package com.dormenix.wifi_camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerix.wifination.JH_GLSurfaceView;
import com.obrerix.wifination.wifination;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PlayerActivity extends Activity implements View.OnClickListener ,RecognitionListener {
	/**
	 * Listens for RSSI, network-state and Wi-Fi-state broadcasts; it is registered near the end of
	 * onCreate and unregistered in onDestroy.
	 */
	private WifiStateReceiver wifiReceiver;
	/**
	 * Set by F_GetWifi_id in onCreate; runnable_2Hz and WifiStateReceiver read the RSSI and IP
	 * address from it, so it must be set before either of them runs.
	 */
	private WifiManager wifi_service;
	
	private byte bStatus_bak;
	
	private boolean bUpLimit;
	/**
	 * Drawable ids for signal levels 0 to 4; onCreate sets defaults and some customer branches
	 * replace the whole set, and runnable_2Hz picks one per level.
	 */
	private int nRss0,nRss1,nRss2,nRss3,nRss4;
	private HandlerThread   thread1;
	/**
	 * Runs on thread1's looper, so R_Send and every frame builder it reaches execute off the main
	 * thread while the flags they read are written on the main thread.
	 */
	Handler         H_Send;
	/**
	 * True while the stick controller is active; F_SentCmd sends nothing while it is false, and
	 * HideMenuTitle ignores taps on the video while it is true.
	 */
	private boolean			bControlPowerOn = false;
	private boolean			bGyro = false;
	private boolean			bPath = false;
	/**
	 * Extra bits ORed into byte 6 of the SanHe_Command frame; the two steering buttons each toggle
	 * one bit, 0x80 and 0x40.
	 */
	private byte	nFlag2_sanhe = 0;
	private boolean			b2hz = false;
	/**
	 * Roll request carried in each frame; F_Set1KeyFG_delay sets it, and it is cleared either by
	 * R_delay1Sec_fg_delay after a timeout or by a frame builder once a stick is pushed far
	 * enough.
	 */
	private boolean			bRoll = false;
	private boolean			bFG_Start = false;
	private int             FG_nCount = 0;

	private boolean 		bGotoBrow = false;
	
	/**
	 * Keeps R_FlashHander blinking the roll button; every place that ends a roll clears it
	 * together with bRoll.
	 */
	private boolean			bCanRoll = false;
	/**
	 * One-key up and down flags, each held true for 500 ms by F_Set1KeyUp or F_Set1KeyDn, so at
	 * about 15 ms per frame roughly 33 frames carry the bit.
	 */
	private boolean			b1Key_Up = false;
	private boolean 		b1Key_Dn = false;
	private int 			nQuickleDn = 0;
	/**
	 * Emergency-stop flag, held true for 1000 ms by F_Set1KeyStop and packed into the top or a low
	 * bit of the flag byte depending on the frame format.
	 */
	private boolean 		bQuickleDn = false;
	private boolean			bFlip = false;
	private boolean 		mode_wt = false;		//平衡模式
	private boolean			bLed = false;			//开灯的标志
	private boolean 		bAdj = false;
	private boolean 		bAutoReturn = false;
	/**
	 * Speed step 0, 1 or 2; the speed button cycles it only while powered on, and each frame
	 * builder maps it differently (a stick scale factor, a speed code, or the raw value).
	 */
	private byte            nSpeed = 0;
	/**
	 * Trim-step flags set by _OnPlayBtnMusic and all cleared by AdjRunable 200 ms later; JH_Cmd
	 * packs them into bits 0x04 to 0x80 of byte 6.
	 */
	private boolean         bAdjLR_add = false;
	private boolean         bAdjLR_sub = false;
	private boolean         bAdjFB_add = false;
	private boolean         bAdjFB_sub = false;
	private boolean         bAdjRol_add = false;
	private boolean         bAdjRol_sub = false;
	private boolean         bKeyReturn = false;
	private boolean         bKeyDwownUP      = false;
	private LinearLayout	inf_Layout;
	private TextView		inf_L_P;
	private TextView		inf_L_V;
	private TextView		inf_L_B;
	private TextView		inf_R_P;
	private TextView		inf_R_V;
	private TextView		inf_R_B;
	
	private Button			inf_btn;
	private Bitmap			bmp_pre = null;
	private boolean			bDecode = false;
	
	/**
	 * Set by F_Play once the stream is opened and afterwards by bit 0 of each status byte; the
	 * photo, record and SD buttons return at once while it is false.
	 */
	private boolean 		bIsOnline = false;
	/**
	 * Local (phone) recording state as reported by bit 1 of the status byte; runnable_2Hz shows
	 * the local record timer while it is true.
	 */
	private boolean         bIsLocalRecording = false;
	/**
	 * Remote (SD card) recording state from bit 3 of the status byte; runnable_2Hz shows the SD
	 * record timer while it is true.
	 */
	private boolean			bIsRemoteRecirding = false;
	private boolean 		bSDReady = false;
	private boolean 		bSD_Snap = false;
	/**
	 * Recording flag the generic record button and the remote record key use to choose between
	 * starting and stopping.
	 */
	private boolean         bisRecording = false;
	/**
	 * While false, a snapshot or recording reported by the device is not mirrored locally; local
	 * actions clear these for about a second so the device's report of the same action does not
	 * start a second one.
	 */
	private boolean 		bNeedSynSDPhoto = true;
	private boolean 		bNeedSynSDVideo = true;
	
	/**
	 * Start times in epoch seconds; runnable_2Hz subtracts nRecordTime_SD from the current time to
	 * show elapsed SD recording.
	 */
	private long            nRecordTime;
	private long            nRecordTime_SD;
	/**
	 * Lockout for the SD record button: set to 5 on a press and decremented every 500 ms by
	 * runnable_2Hz, so presses within about 2.5 s are ignored.
	 */
	private int				nSDRecordDelay = 0;
	
	private long			lasttimestamp = 0;
	
	/**
	 * Last signal level drawn, 0 to 4; runnable_2Hz only resets the icon when the newly computed
	 * level differs from it.
	 */
	private int   nWifiLevel = 4;
	private String sAssetDir;
	
	private int				nCheck = 0;
	private boolean			bIsVaild = true;
	
	private boolean         bMirror = false;
	private boolean         bMode   = false;
	
    /**
     * Set when Wi-Fi disconnects, so the next connect restarts playback instead of being ignored.
     */
    private boolean         bNeedReLink = false;;
    /**
     * When false, runnable_2Hz shows the no-Wi-Fi icon instead of reading RSSI.
     */
    private boolean         bHasWifi = false;
    
	/**
	 * Icon ids read by the button code; onCreate replaces many of them per customer before first
	 * use, so later code reads these fields rather than fixed resources.
	 */
	private int  nPowerOn = R.mipmap.on;
    private int nPowerOFF = R.mipmap.off;
    private int nRecording_icon = R.mipmap.vedio_hd_r; //录像时显示的图标
    private int nNoRecor_icon = R.mipmap.vedio_hd;		//默认不录像的图标
    private int w3d = R.mipmap.w3d;
    private int r3d = R.mipmap.r3d;
    private int sd = R.mipmap.sd;
    private int no_sd = R.mipmap.no_sd;
    private int photo_active = R.mipmap.photo_active;
    private int photo_hd = R.mipmap.photo_hd;
    JH_GLSurfaceView surfaceView = null;
    LinearLayout Layout_Frame = null;

    /**
     * Speed button icons for nSpeed 0, 1 and 2; onCreate swaps in another set for six customers.
     */
    int Lid = R.mipmap.speed_l_b;
    int Mid = R.mipmap.speed_m_r;
    int Hid = R.mipmap.speed_h_r;

    private ImageView sd_icon;
    private ImageView Wifi_Rssi_ImgView;
	private RelativeLayout PlayFirstLayout;
	private TextView RecordTime_view_SD = null;
	private TextView RecordTime_view;
	private ImageView imageView_info;
	
	/**
	 * Countdown set by F_SetSD_PhotoChect and decremented every 500 ms by subRunnable on subHand
	 * until it reaches zero.
	 */
	private int nSD_Photo = 0;
    private Runnable	subRunnable =new Runnable() {
		
		@Override
		public void run() {
			
			// The first run happens as soon as it is posted, so a count of 3 becomes 2 at once, 1
			// after 500 ms and 0 after 1000 ms, when reposting stops.
			if (nSD_Photo>0) {
				nSD_Photo--;
			}
			if (nSD_Photo>0) {
				subHand.postDelayed(this, 500);
			}
		}
	};
	
	/**
	 * Same countdown as nSD_Photo, driven by subRunnable_video.
	 */
	private int nSD_Video = 0;
    private Runnable	subRunnable_video =new Runnable() {
		
		@Override
		public void run() {
			
			if (nSD_Video>0) {
				nSD_Video--;
			}
			if (nSD_Video>0) {
				subHand.postDelayed(this, 500);
			}
		}
	};
	 
	
	/**
	 * Sets the photo countdown and starts subRunnable; subHand is created at the start of
	 * onCreate, so this must not run earlier.
	 */
	private void F_SetSD_PhotoChect(int nCount)
	{
		nSD_Photo = nCount;
		subHand.post(subRunnable);
	}
	
	/**
	 * Sets the video countdown and starts subRunnable_video on subHand.
	 */
	private void F_SetSD_VideoChect(int nCount)
	{
		nSD_Video = nCount;
		subHand.post(subRunnable_video);
	}
    
	/**
	 * Finishes the player when the system closes dialogs with the Home-key reason; the recent-apps
	 * reason is matched but does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
	    String SYSTEM_REASON = "reason";
	    String SYSTEM_HOME_KEY = "homekey";// home key
	    String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            // TextUtils.equals accepts a null reason extra and simply returns false.
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
	            	finish();
	            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

	            }
	        }
	    }
	};
	 
    
	/**
	 * Main-thread handler for runnable_2Hz, created in onCreate; onDestroy removes its callbacks
	 * to stop the loop.
	 */
	private Handler Handler_2Hz;
	Runnable runnable_2Hz = new Runnable() {

		@Override
		public void run() {
			
			if ( Wifi_Rssi_ImgView !=null) {
				
				if (wifi_service !=null) {
					
					// Without Wi-Fi the level is forced to 0 and the no-Wi-Fi icon is set on every
					// tick, without the change check used for the other levels.
					if(  bHasWifi == false ) 
					{
						nWifiLevel = 0;
						if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
							Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.no_wifi_9);
						}
						else
						{
							Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.no_wifi);
						}
					}
					else
					{
						// Buckets RSSI in dBm: below -70 is level 1, -70 to -56 level 2, -55 to
						// -46 level 3, and -45 or more level 4; for example -60 fails rssi < -70,
						// passes rssi < -55 and gives level 2.
						int rssi = wifi_service.getConnectionInfo().getRssi();
						if (rssi < -70) {
							if (nWifiLevel!=1) {
								nWifiLevel=1;
								Wifi_Rssi_ImgView.setBackgroundResource(nRss1);
							}
						}
						else if (rssi < -55) {
							if (nWifiLevel!=2) {
								nWifiLevel=2;
								Wifi_Rssi_ImgView.setBackgroundResource(nRss2);
							}
						}
						else if (rssi < -45) {
							if (nWifiLevel!=3) {
								nWifiLevel=3;
								Wifi_Rssi_ImgView.setBackgroundResource(nRss3);
							}
						}
						else
						{
							if (nWifiLevel!=4) {
								
								nWifiLevel=4;
								Wifi_Rssi_ImgView.setBackgroundResource(nRss4);
							}
						}
						
						
						
					}
					
					
				}
			}
			if (RecordTime_view_SD !=null) {
				
				if (bIsRemoteRecirding) {
					if (RecordTime_view_SD.getVisibility()==View.INVISIBLE) {
						RecordTime_view_SD.setVisibility(View.VISIBLE);

					}
					// Elapsed SD recording in seconds; whole hours are dropped and the rest split
					// into minutes and seconds, so 3725 s loses one hour, leaving 125 s, and shows
					// 02:05.
					long l = System.currentTimeMillis()/1000 - nRecordTime_SD;
					long ll = l/3600;
					l = l - ll*3600;
					ll = l/60;
					int nMinute = (int)ll;
					int nSecond = (int)(l - ll*60);
					String s;
					s = String.format("%02d:%02d", nMinute,nSecond);
					RecordTime_view_SD.setText(s);
				}
				else
				{
					RecordTime_view_SD.setVisibility(View.INVISIBLE);
				}

			}
			
			if (bIsLocalRecording) {
				
				if (RecordTime_view.getVisibility() == View.INVISIBLE) {
					RecordTime_view.setVisibility(View.VISIBLE);
				}
				
				// naGetRecordTime is read in milliseconds and shown as MM:SS; minutes above 99
				// display as 00, so 6000 s (100 minutes) shows 00:00.
				int  nTime = (int)( wifination.naGetRecordTime()/1000 );
				int nMinute = nTime/60;
				if (nMinute > 99) nMinute = 0;
				int nSecond = nTime%60;
				
				String s;
				s = String.format("%02d:%02d", nMinute,nSecond);
				RecordTime_view.setText(s);
				
			}
			else
			{
				if (RecordTime_view.getVisibility() == View.VISIBLE) {
					RecordTime_view.setVisibility(View.INVISIBLE);
				}
			}
			
			
			
			// Counts down the SD-record lockout twice a second.
			if (nSDRecordDelay>0) {
				nSDRecordDelay--;
			}
			
			// Reposts itself, which makes this a 500 ms loop that runs until Handler_2Hz's
			// callbacks are removed in onDestroy.
			Handler_2Hz.postDelayed(runnable_2Hz, 500);
			
		}
	};
	
	Handler H_Check = new Handler();
	/**
	 * Calls naPlay and reposts itself every 200 ms once started; onPause and onDestroy remove its
	 * callbacks.
	 */
	Runnable F_Check = new Runnable() {
		
		@Override
		public void run() {
			nCheck++;
			if ((nCheck >=1) && (bIsVaild )) {
				bIsVaild = true;
		    	wifination.naPlay();
		    	nCheck = 0;
			}
			
			H_Check.postDelayed(F_Check, 200);
			
		}
	};
	
	Handler AdjHandler = new Handler();
	/**
	 * Clears all six trim flags at once; _OnPlayBtnMusic posts it 200 ms after setting one, so a
	 * trim event is carried by about 13 frames at 15 ms each.
	 */
	Runnable AdjRunable = new Runnable() {
		
		@Override
		public void run() {
			bAdjFB_sub = false;
			bAdjFB_add = false;
			bAdjLR_sub = false;
			bAdjLR_add = false;
			bAdjRol_sub = false;
			bAdjRol_add = false;
			
		}
	};
	
	/**
	 * Edge latches for the remote keys in OnGetGP_Status: each is 1 while its key bit stays set,
	 * so only the transition to pressed acts, not every repeated status report.
	 */
	int nKey_Video = 0;
	int nKey_Snap = 0;
	
	Handler HS_Set_Normal = new Handler();
	/**
	 * Restores the SD photo button icon after it was shown as active.
	 */
	Runnable R_Set_Normal = new Runnable() {
		
		@Override
		public void run() {
			Btn_SD_Photo.setBackgroundResource(photo_hd);
			
		}
	};
	
	Handler HS_Set_Normal_A = new Handler();
	/**
	 * Restores the local photo button icon; F_TackSnap and the snapshot paths post it 300 ms after
	 * highlighting the button.
	 */
	Runnable R_Set_Normal_A = new Runnable() {
		
		@Override
		public void run() {
			Btn_Photo.setBackgroundResource(photo_hd);
		}
	};
	
	int n1SecCnt = 0;
	/**
	 * Frame loop on thread1: sends one frame and reposts itself 15 ms later; F_PowerOn clears
	 * H_Send before posting it so only one loop runs, and clears it again on power-off, and
	 * onPause clears it too.
	 */
	Runnable R_Send = new Runnable() {
		
		@Override
		public void run() {
			F_SentCmd();
			H_Send.postDelayed(R_Send, 15);
		}
	};
	
	
	Handler H_delay1Sec_up = new Handler();
	/**
	 * Ends the one-key-up pulse 500 ms after F_Set1KeyUp.
	 */
	Runnable R_delay1Sec_up = new Runnable() {
		
		@Override
		public void run() {
			b1Key_Up = false;
			Log.e("wifi", "Up");
			
			
		}
	};
	
	
	Handler H_delay1Sec_fg_delay = new Handler();
	/**
	 * Ends a roll request that no stick push completed: clears both roll flags, stops the blinking
	 * and restores the plain roll icon.
	 */
	Runnable R_delay1Sec_fg_delay = new Runnable() {
		
		@Override
		public void run() {
			bRoll = false;
			bCanRoll = false;
			H_FlashHander.removeCallbacksAndMessages(null);
			if (Btn_FG !=null)  Btn_FG.setBackgroundResource(R.mipmap.fg);
			
			
		}
	};
	

	Handler H_Adj_Hander = new Handler();
	/**
	 * Ends the calibration pulse 500 ms after F_SetKeyAdj sets bAdj.
	 */
	Runnable F_Adj_Runnable = new Runnable() {
		
		@Override
		public void run() {
			bAdj = false;
			
		}
	};
	
	Handler H_FlashHander = new Handler();
	/**
	 * Blinks the roll button every 250 ms between two icons while bCanRoll is set; once it is
	 * cleared, the next tick sets the plain icon and stops reposting.
	 */
	Runnable R_FlashHander = new Runnable() {
		
		@Override
		public void run() {
			if (bCanRoll) {
				b2hz = ! b2hz;
				if (b2hz) {
					Btn_FG.setBackgroundResource(R.mipmap.fg);
				}
				else 
				{
					Btn_FG.setBackgroundResource(R.mipmap.fg_red);
					
				}
				H_FlashHander.postDelayed(this, 250);
			}
			else
			{
				Btn_FG.setBackgroundResource(R.mipmap.fg);
			}
			
		}
	};
	
	
	Handler H_delay1Sec_stop = new Handler();
	/**
	 * Ends the emergency-stop pulse 1000 ms after F_Set1KeyStop.
	 */
	Runnable R_delay1Sec_stop = new Runnable() {
		
		@Override
		public void run() {
			bQuickleDn = false;
			
			
		}
	};
	
	
	Handler H_delay1Sec_dn = new Handler();
	/**
	 * Ends the one-key-down pulse 500 ms after F_Set1KeyDn.
	 */
	Runnable R_delay1Sec_dn = new Runnable() {
		
		@Override
		public void run() {
			b1Key_Dn = false;
			
			Log.e("wifi", "Down");
			
		}
	};
	
	
	
	Handler H_delay1Sec_return = new Handler();
	/**
	 * Ends the return pulse 500 ms after F_Set1KeyReturn.
	 */
	Runnable R_delay1Sec_return = new Runnable() {
		
		@Override
		public void run() {
			bKeyReturn = false;
			Log.e("wifi", "Return");
			
		}
	};
	
	
	Handler H_delay1Sec_DownUp = new Handler();
	/**
	 * Clears both one-key flags one second after F_Set1KeyUpDN, logging which one was still set.
	 */
	Runnable R_delay1Sec_DownUp = new Runnable() {
		
		@Override
		public void run() {
			if(b1Key_Up) {
				Log.e("wifi", "KeyUp Release");
			}
			if (b1Key_Dn) {
				Log.e("wifi", "KeyDN Release");
			}
			b1Key_Up =  false;
			b1Key_Dn =  false;
			
		}
	};
	
	/**
	 * Shared frame buffer of 20 bytes that each frame builder refills before sending; the longest
	 * frame written here is 13 bytes, so bytes past the sent length keep stale values that are not
	 * sent.
	 */
	byte   cmd[] = new byte[20];
	
	/**
	 * Stick control present only in the JH and SanHe family layouts; it stays null for the other
	 * layouts, and F_PowerOn returns early then, so no frames are sent.
	 */
	private			MyControl myControl;
	private float			gravity[];
	private boolean			b3D = false;
	
	private AlertDialog     myDialog = null;
	private TextView Rec_Info_View;
	
	Dialog dialog;
	/**
	 * Main-thread handler that F_DispIcon uses to restore an icon 300 ms after flashing it.
	 */
	Handler  H_DrawIcon  = new Handler();
	private Animation out_top_anima;
	private Animation in_top_anima;
	private LinearLayout Menu_LinerLayout;
	LinearLayout      Mid_Control_Layout;
	private Calendar mCalendar;
	private  Button    Btn_Path;
	private  Button    Btn_Voice;
	private  Button    Btn_Power;
	private  Button    Btn_Gyro;
	private  Button    Btn_Photo;
	private  Button    Btn_FG;
	
	private Button     Btn_1KeyUp;
	private Button     Btn_1KeyDn;
	private Button     Btn_SD_Photo;
	private Button     Btn_SD_Record;
	private Button     Btn_Record;
	private Button     Btn_3D;
	private Button     Btn_Quit;
	private Button     steering_up;
	private Button     steering_dn;
	/**
	 * Set in onCreate and again by F_Play on its background thread.
	 */
	private boolean    bMenuOn;
	private MyApp app;
	private Button		Brow_Btn;
	/**
	 * ht runs handler_play, which F_Play uses to open the stream off the main thread; ht is quit
	 * in onDestroy.
	 */
	private HandlerThread ht;
	private Handler			handler_play;
	/**
	 * Main-thread handler that drives the SD photo and video countdowns.
	 */
	private Handler			subHand;
	private	 Button         btn_Speed;
	private	 Button         btn_Limit;
	private	 Button         btn_mirror;
	private	 Button         button_Gyro_adj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bStatus_bak = 0;
		bUpLimit = false;
		nRss0 = R.mipmap.wifi_s0;
		nRss1 = R.mipmap.wifi_s1;
		nRss2 = R.mipmap.wifi_s2;
		nRss3 = R.mipmap.wifi_s3;
		nRss4 = R.mipmap.wifi_s4;
		// subHand must exist before any F_SetSD_PhotoChect or F_SetSD_VideoChect call.
		subHand = new Handler();
		// Starts false so no device snapshot report is mirrored during startup; a runnable near
		// the end of onCreate sets it back to true after one second.
		bNeedSynSDPhoto = false;
		// These six customers use a different set of speed icons.
		if (MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
			Lid = R.mipmap.speed_l;
			Mid = R.mipmap.speed_m;
			Hid = R.mipmap.speed_h;
		}
		// Wi-Fi is assumed present until WifiStateReceiver reports a disconnect.
		bHasWifi = true;
		
		// Background thread for the periodic control frames; onDestroy quits it.
		thread1 = new HandlerThread("MyHandlerThread");
        thread1.start();
        H_Send = new   Handler (thread1.getLooper());
		
		app = MyApp.getInstance();
		app.bHasSD = false;
		bUpLimit = false;
		// Only CUS_SANHE restores the saved height-limit setting here; CUS_JH_FXD forces the limit
		// on later in onCreate.
		if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
			bUpLimit = app.bLimit;
		}
		
		bFlip = app.bFlip;
		// Each branch sets the layout and overrides the icon fields for its customer; code further
		// down looks views up by id and null-checks the ones some layouts lack.
		if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ )  || (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter )   )
		{
			setContentView(R.layout.hj_player);
			surfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView2);
			// Places the video surface in the media-overlay layer, above other SurfaceViews and
			// below the window's normal views, so buttons stay visible over the video.
			surfaceView.setZOrderMediaOverlay(true);
		}
		else if(MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )
		{
			setContentView(R.layout.phoenix_player);
			surfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView2);
			surfaceView.setZOrderMediaOverlay(true);
			nRecording_icon = R.mipmap.video2;
			nNoRecor_icon = R.mipmap.video;
			photo_active = R.mipmap.photo_r;
			photo_hd = R.mipmap.photo;
			// The help picture is chosen by language, with the Chinese and Spanish checks
			// overriding the English default in that order.
			View v =findViewById(R.id.imageViewInfo_Q);
			if (v !=null) {
				v.setBackgroundResource(R.mipmap.eng_info_phoenix);
				if (MyApp.isChinese()) v.setBackgroundResource(R.mipmap.chinese_info_phoenix);
				if (MyApp.isESP())  v.setBackgroundResource(R.mipmap.esp_info_phoenix);
				
			}
		}
		 else if(MyApp.N_CUSTOMER == MyApp.CUS_XBY )
		{
			setContentView(R.layout.hj_player);
		}
		else if(MyApp.N_CUSTOMER == MyApp.CUS_BC )
		{
			setContentView(R.layout.bc_play);
			
			w3d = R.mipmap.bc_3d_w;
			r3d = R.mipmap.bc_3d_r;
			sd = R.mipmap.bc_sd;
			no_sd = R.mipmap.bc_no_sd;
			photo_active = R.mipmap.bc_photo_snap_r;
			photo_hd = R.mipmap.bc_photo_snap;
			surfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView2);
			surfaceView.setZOrderMediaOverlay(true);
		}
		 else if(MyApp.N_CUSTOMER == MyApp.CUS_9Language )
		{
			 setContentView(R.layout.activity_9language_play);
			 sd = R.mipmap.sd_9_lang;
			 no_sd = R.mipmap.no_sd_9_lang;
			 w3d = R.mipmap.w3d_9_lang;
			 r3d = R.mipmap.r3d_9_lang;
			 
			 nRss0 = R.mipmap.wifi_s0_9_lang;
			 nRss1 = R.mipmap.wifi_s1_9_lang;
			 nRss2 = R.mipmap.wifi_s2_9_lang;
			 nRss3 = R.mipmap.wifi_s3_9_lang;
			 nRss4 = R.mipmap.wifi_s4_9_lang;
			
			 photo_active = R.mipmap.photo__9_lang_r;
			 photo_hd = R.mipmap.photo_9_lang;
		}
		else if(MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone|| MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )
		{
			// CUS_JH_FXD uses its own layout and its stick control in the other type; the
			// remaining JH customers share one layout.
			if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) setContentView(R.layout.activity_jh_play_fxd);
			else setContentView(R.layout.activity_jh_play_jh);
			myControl = (MyControl)findViewById(R.id.myCtrol);
			if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) myControl.setbTypeZhai(true);
			else	myControl.setbTypeZhai(false);
			
			surfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView2);
			surfaceView.setZOrderMediaOverlay(true);
			Btn_1KeyUp = (Button) findViewById(R.id.Button_15);
			Btn_1KeyDn = (Button) findViewById(R.id.Button_16);
			Btn_1KeyUp.setOnClickListener(this);
			Btn_1KeyDn.setOnClickListener(this);
			// SetListner is used for ids that may be missing from the layout; it attaches the
			// listener only when the view exists.
			SetListner(R.id.Button_07);
			SetListner(R.id.Button_05);
			
			nRecording_icon = R.mipmap.video2_jh;  //录像时显示的图标
			nNoRecor_icon = R.mipmap.video_jh;		//默认不录像的图标
			w3d = R.mipmap.w3d_jh;
			r3d = R.mipmap.r3d_jh;
			
			 nRss0 = R.mipmap.wifi_s0_jh;
			 nRss1 = R.mipmap.wifi_s1_jh;
			 nRss2 = R.mipmap.wifi_s2_jh;
			 nRss3 = R.mipmap.wifi_s3_jh;
			 nRss4 = R.mipmap.wifi_s4_jh;
			 
			 photo_active = R.mipmap.photo_r_jh;
			 photo_hd = R.mipmap.photo_jh;
			 
			 nPowerOn = R.mipmap.on_jh;
			 nPowerOFF = R.mipmap.off_jh;
			 findViewById(R.id.Button_13).setOnClickListener(this);
			 findViewById(R.id.Button_14).setOnClickListener(this);
			 // The press-dimming touch listener is added to the stop, up and down buttons; it
			 // returns false so onClick still runs.
			 setButtonStateChangeListener(findViewById(R.id.Button_14));
			 setButtonStateChangeListener( Btn_1KeyUp);
			 setButtonStateChangeListener( Btn_1KeyDn);
			 
			 
		}
		else if(MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE )
		{
			// CUS_SANHE and CUS_YIKE reuse the JH layout; CUS_SANHE also repurposes buttons 05 to
			// 13 below for speed, balance mode, trim, gyro, path and voice.
			setContentView(R.layout.activity_jh_play_jh);
			nFlag2_sanhe = 0;
			steering_up = (Button)   findViewById(R.id.steering_up);
			steering_dn = (Button)   findViewById(R.id.steering_dn);
			steering_up.setOnClickListener(this);
			steering_dn.setOnClickListener(this);
			
			myControl = (MyControl)findViewById(R.id.myCtrol);
			myControl.setbTypeZhai(false);
			SetListner(R.id.Button_07);
			SetListner(R.id.Button_05);
			
			surfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView2);
			surfaceView.setZOrderMediaOverlay(true);
			wifination.F_AdjBackGround(this, R.mipmap.mainbackgound); 
			Btn_1KeyUp = (Button) findViewById(R.id.Button_15);
			Btn_1KeyDn = (Button) findViewById(R.id.Button_16);
			
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				Btn_Path = (Button) findViewById(R.id.Button_11);
				Btn_Voice = (Button) findViewById(R.id.Button_13);
				// F_DispIcon with the same id twice just sets the icon; the 300 ms restore sets
				// the same drawable again.
				F_DispIcon(R.mipmap.path_icon,R.mipmap.path_icon,R.id.Button_11);
				F_DispIcon(R.mipmap.voice,R.mipmap.voice,R.id.Button_13);
				Btn_Path.setOnClickListener(this);
				Btn_Voice.setOnClickListener(this);
				
				findViewById(R.id.Button_05).setBackgroundResource(R.mipmap.speed_l);
				findViewById(R.id.Button_06).setBackgroundResource(R.mipmap.wt_w);
				findViewById(R.id.Button_07).setBackgroundResource(R.mipmap.adj);
				
				findViewById(R.id.Button_08).setBackgroundResource(R.mipmap.g_sensor);
				
			}
			
			Btn_1KeyUp.setOnClickListener(this);
			Btn_1KeyDn.setOnClickListener(this);
			Btn_1KeyUp.setBackgroundResource(R.mipmap.fly_up);
			Btn_1KeyDn.setBackgroundResource(R.mipmap.fly_dn);
			
			
			nRecording_icon = R.mipmap.video2_jh;  //录像时显示的图标
			nNoRecor_icon = R.mipmap.video_jh;		//默认不录像的图标
			w3d = R.mipmap.w3d_jh;
			r3d = R.mipmap.r3d_jh;
			
			 nRss0 = R.mipmap.wifi_s0_jh;
			 nRss1 = R.mipmap.wifi_s1_jh;
			 nRss2 = R.mipmap.wifi_s2_jh;
			 nRss3 = R.mipmap.wifi_s3_jh;
			 nRss4 = R.mipmap.wifi_s4_jh;
			 
			 photo_active = R.mipmap.photo_r_jh;
			 photo_hd = R.mipmap.photo_jh;
			 
			 nPowerOn = R.mipmap.on_jh;
			 nPowerOFF = R.mipmap.off_jh;
			 findViewById(R.id.Button_13).setOnClickListener(this);
			 findViewById(R.id.Button_14).setOnClickListener(this);
			 setButtonStateChangeListener(findViewById(R.id.Button_14));
			 setButtonStateChangeListener( Btn_1KeyUp);
			 setButtonStateChangeListener( Btn_1KeyDn);
			
		}
		
		else
		{
			// Default layout for all other customers; only the buttons it is known to contain are
			// wired here.
			setContentView(R.layout.activity_player);
			Btn_1KeyUp = (Button) findViewById(R.id.Button_15);
			Btn_1KeyDn = (Button) findViewById(R.id.Button_16);
			Btn_1KeyUp.setOnClickListener(this);
			Btn_1KeyDn.setOnClickListener(this);
			findViewById(R.id.Button_13).setOnClickListener(this);
			findViewById(R.id.Button_14).setOnClickListener(this);
			findViewById(R.id.ctrrrrr_a).setOnClickListener(this);
			
		}
		
		
		// The SD icon starts as absent until the first status byte reports a card.
		sd_icon =(ImageView)findViewById(R.id.sd_icon);
		if (sd_icon!=null) {
			sd_icon.setBackgroundResource(no_sd);
		}
		
		ht = new HandlerThread("handler thread");
		ht.start();
        handler_play = new Handler(ht.getLooper());
		
        // Shows a full-screen loading dialog that F_Play dismisses after the stream is opened.
        F_DispWait();
        
        
        imageView_info = (ImageView)findViewById(R.id.imageView_info);
        if (imageView_info!=null) {
			// The info picture is chosen by language, with English as the fallback.
			if (MyApp.isPl()) {
				Bitmap pic_bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_pl);
				imageView_info.setImageBitmap(pic_bitmap);
			}
			else if (MyApp.isCZ()) {
				Bitmap pic_bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_cz);
				imageView_info.setImageBitmap(pic_bitmap);
			}
			else {
				Bitmap pic_bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_en);
				imageView_info.setImageBitmap(pic_bitmap);
			}
		}
        
        
		inf_Layout = (LinearLayout) findViewById(R.id.info_lineLayout);
		inf_btn = (Button) findViewById(R.id.inf_btn);
		inf_L_P = (TextView) findViewById(R.id.inf_L_P);
		inf_L_V = (TextView) findViewById(R.id.inf_L_V);
		inf_L_B = (TextView) findViewById(R.id.inf_L_B);
		inf_R_P = (TextView) findViewById(R.id.inf_R_P);
		inf_R_V = (TextView) findViewById(R.id.inf_R_V);
		inf_R_B = (TextView) findViewById(R.id.inf_R_B);
		// The info panel starts hidden; inf_btn toggles it.
		if (inf_Layout !=null) 	inf_Layout.setVisibility(View.INVISIBLE);
		// Registers the @Subscriber methods below for EventBus delivery; onDestroy unregisters
		// them.
		EventBus.getDefault().register(this);
		gravity = new float[3];
		gravity[0] = 0;
		gravity[1] = 0;
		gravity[2] = 0;
        F_SetLeft(true);
		
        btn_Limit = (Button)findViewById(R.id.btn_Limit);
        btn_mirror = (Button)findViewById(R.id.btn_Mirror);
        
        RecordTime_view = (TextView)findViewById(R.id.RecordTime_View);
        RecordTime_view_SD = (TextView)findViewById(R.id.RecordTime_View_SD);
        
        btn_Speed = (Button)findViewById(R.id.Button_06);
        
        
		PlayFirstLayout = (RelativeLayout) findViewById(R.id.PlayFirstLayout);
		Btn_Gyro = (Button) findViewById(R.id.Button_11);
		Btn_Power = (Button) findViewById(R.id.Button_10);
		button_Gyro_adj = (Button)findViewById(R.id.Button_08);
		
		// CUS_SANHE moves speed, gyro and trim onto other buttons, and its Button_06 toggles
		// balance mode instead.
		if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
			btn_Speed = (Button)findViewById(R.id.Button_05);
			Btn_Gyro = (Button) findViewById(R.id.Button_08);
			button_Gyro_adj = (Button)findViewById(R.id.Button_07);
			findViewById(R.id.Button_06).setOnClickListener(this);
		}
		
		// nSpeed is still 0 here, so the low-speed icon is shown; CUS_JH_FXD later switches to the
		// high step.
		switch (nSpeed) {
		case 0:
            btn_Speed.setBackgroundResource(Lid);
			break;
		case 1:
            btn_Speed.setBackgroundResource(Mid);
			break;
		case 2:
            btn_Speed.setBackgroundResource(Hid);
			break;

		default:
			break;
		}
		
		Mid_Control_Layout = (LinearLayout) findViewById(R.id.Mid_Control_Layout);
		Brow_Btn = (Button) findViewById(R.id.Button_04);
		// Level 0 differs from every computed level, so the first timer tick always draws a signal
		// icon.
		nWifiLevel = 0;
		bIsOnline = false;
		// The slide animations keep their final position through setFillAfter.
		out_top_anima = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
		in_top_anima = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		out_top_anima.setFillAfter(true);
		in_top_anima.setFillAfter(true);
		bMenuOn = false;
		Btn_Record = (Button) findViewById(R.id.Button_03);
		Btn_Photo = (Button) findViewById(R.id.Button_02);
		
		Btn_SD_Photo =(Button) findViewById(R.id.sd_photo);
		Btn_SD_Record =(Button) findViewById(R.id.sd_video);
		
		Wifi_Rssi_ImgView = (ImageView) findViewById(R.id.Wifi_Rssi_view);
		
		Btn_3D = (Button) findViewById(R.id.Button_09);
		Btn_Quit = (Button) findViewById(R.id.Button_01);
		Menu_LinerLayout = (LinearLayout) findViewById(R.id.Menu_LinearLayout);
			
		
		Btn_Photo.setOnClickListener(this);
		Btn_Record.setOnClickListener(this);
		Btn_3D.setOnClickListener(this);
		Btn_Quit.setOnClickListener(this);
		
		Brow_Btn.setOnClickListener(this);
		Btn_Power.setOnClickListener(this);
		if (Btn_Gyro !=null) {
			Btn_Gyro.setOnClickListener(this);
		}
		if (btn_Speed !=null) {
			btn_Speed.setOnClickListener(this);
		}
		
		if (Btn_SD_Photo !=null) 	Btn_SD_Photo.setOnClickListener(this);
		if (Btn_SD_Record !=null)   Btn_SD_Record.setOnClickListener(this);
		if (btn_mirror !=null) btn_mirror.setOnClickListener(this);
		if (btn_Limit !=null) btn_Limit.setOnClickListener(this);
		if (button_Gyro_adj !=null) button_Gyro_adj.setOnClickListener(this);
		
		if (findViewById(R.id.sd_brow) !=null) 	findViewById(R.id.sd_brow).setOnClickListener(this);
		
		// A clickable menu consumes taps, so they do not fall through to the video surface
		// beneath, whose click handler toggles the menu.
		Menu_LinerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Must run before the 2 Hz timer and the Wi-Fi receiver start, because both use
		// wifi_service.
		F_GetWifi_id();
		 
         // Lets the Home key close the player through mHomeKeyEventReceiver.
         registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		bMenuOn = true;
		// GeneralPlus devices hide the SD controls, except for CUS_JIE_STAR.
		if (MyApp.nIc_Type == MyApp.TYPE_GeneralPlus) {
			if (MyApp.N_CUSTOMER != MyApp.CUS_JIE_STAR) {
				F_HideSD_Icon();
			}
		}
		
		 Handler_2Hz = new Handler();
		 // Starts the 500 ms status loop 10 ms from now.
		 Handler_2Hz.postDelayed(runnable_2Hz, 10);

		 // The receiver's constructor reads the signal strength once when it is created.
		 wifiReceiver = new WifiStateReceiver(this);
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		 intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		 intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		 registerReceiver(wifiReceiver, intentFilter);
		 
		if (inf_btn !=null) {
			inf_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// For CUS_Phoenix the help picture, the info panel and the index view are
					// toggled together.
					if(MyApp.N_CUSTOMER == MyApp.CUS_Phoenix)
					{
						View v2 = findViewById(R.id.imageViewInfo_Q);
						if (v2.getVisibility() ==View.VISIBLE) {
							v2.setVisibility(View.INVISIBLE);
							inf_Layout.setVisibility(View.INVISIBLE);
							v2 = findViewById(R.id.inf_indx_view);
							if (v2!=null) {
								v2.setVisibility(View.INVISIBLE);
							}
							
						}
						else
						{
							v2.setVisibility(View.VISIBLE);
							inf_Layout.setVisibility(View.VISIBLE);
							v2 = findViewById(R.id.inf_indx_view);
							if (v2!=null) {
								v2.setVisibility(View.VISIBLE);
							}
						}
					}
					else if(MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter)
					{
						View v2 = findViewById(R.id.imageViewInfo_Q);
						if (v2.getVisibility() ==View.VISIBLE) {
							v2.setVisibility(View.INVISIBLE);
						}
						else
						{
							v2.setVisibility(View.VISIBLE);
						}
					}
					else if (inf_Layout.getVisibility() ==View.VISIBLE){
						inf_Layout.setVisibility(View.INVISIBLE);
					}
					else
					{
						inf_Layout.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
		
			// CUS_BC and CUS_9Language share one pair of record icons, and CUS_9Language overrides
			// it again below.
			if (MyApp.N_CUSTOMER == MyApp.CUS_BC || MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
				nRecording_icon = R.mipmap.bc_video_r; //录像时显示的图标
				nNoRecor_icon = R.mipmap.bc_video_w; //默认不录像的图标
			}
			
			// CUS_BC hides the text help lines and shows the picture instead.
			if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
				findViewById(R.id.space_a).setVisibility(View.GONE);
				findViewById(R.id.space_b).setVisibility(View.GONE);
				findViewById(R.id.textView3).setVisibility(View.GONE);
				findViewById(R.id.textView4).setVisibility(View.GONE);
				findViewById(R.id.textView5).setVisibility(View.GONE);
				findViewById(R.id.textView6).setVisibility(View.GONE);
				findViewById(R.id.textView7).setVisibility(View.GONE);
				findViewById(R.id.textView8).setVisibility(View.GONE);
				findViewById(R.id.textView9).setVisibility(View.GONE);
				imageView_info.setVisibility(View.VISIBLE);
			}

			if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
				Menu_LinerLayout.setBackgroundColor(0xb0545656);
				nRecording_icon = R.mipmap.video_r_9_lang; //录像时显示的图标
				nNoRecor_icon = R.mipmap.video_9_lang; //默认不录像的图标
				Btn_3D.setBackgroundResource(w3d);
				
				sd_icon =(ImageView)findViewById(R.id.sd_icon);
				if (sd_icon!=null) {
					sd_icon.setBackgroundResource(no_sd);
				}
				
				Btn_Photo.setBackgroundResource(photo_hd);
				Btn_SD_Photo.setBackgroundResource(photo_hd);
				Btn_Record.setBackgroundResource(nNoRecor_icon);
				Btn_SD_Record.setBackgroundResource(nNoRecor_icon);
				
				inf_btn.setBackgroundResource(R.mipmap.info);
				findViewById(R.id.inf_Wifi).setVisibility(View.INVISIBLE);
				inf_R_P.setText("4");
				inf_R_V.setText("5");
				inf_R_B.setText("6");
				TextView tt =(TextView) findViewById(R.id.textView_3d);
				tt.setText("7");
				tt = (TextView)findViewById(R.id.textView2_back);
				tt.setVisibility(View.INVISIBLE);
				imageView_info.setVisibility(View.GONE);
				
				
				String baseString =	getResources().getText(R.string.local_snap).toString();
				baseString = baseString.replaceAll("\n", "");
				tt =(TextView) findViewById(R.id.textView3);
				tt.setText("1: "+baseString);
				
				baseString =	getResources().getText(R.string.local_video).toString();
				baseString = baseString.replaceAll("\n", "");
				tt =(TextView) findViewById(R.id.textView4);
				tt.setText("2: "+baseString);
				
				baseString =	getResources().getText(R.string.brow_local).toString();
				baseString = baseString.replaceAll("\n", "");
				tt =(TextView) findViewById(R.id.textView5);
				tt.setText("3: "+baseString);
				
				
				
				baseString =	getResources().getText(R.string.remote_snap).toString();
				baseString = baseString.replaceAll("\n", "");
				tt =(TextView) findViewById(R.id.textView6);
				tt.setText("4: "+baseString);
				
				
				baseString =	getResources().getText(R.string.remote_video).toString();
				baseString = baseString.replaceAll("\n", "");
				tt =(TextView) findViewById(R.id.textView7);
				tt.setText("5: "+baseString);
				
				
			baseString =	getResources().getText(R.string.brow_sd).toString();
			baseString = baseString.replaceAll("\n", "");
			tt =(TextView) findViewById(R.id.textView8);
			tt.setText("6: "+baseString);
			
			
			tt =(TextView) findViewById(R.id.textView9);
			tt.setText("7: 3D");
				
			}
			
			if (MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR && (app.bLeftYouMen == false)) {
				F_SetLeft(app.bLeftYouMen);
			}
			
			// Raises the volume for the button sounds; onDestroy restores it with F_SetVolDefault.
			app.F_SetVolMax();
			app.F_CreateLocalDir();
			F_SetLeft(app.bLeftYouMen);
			if (myControl!=null) myControl.F_SetHoldHeight(bUpLimit);
			
			
			// The JH family scales the menu buttons to the screen, wires the roll button and shows
			// the limit and flip icons.
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE ||  MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone   || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD  ) {
				F_AdjMenuButtonRect();
				
				
				Btn_FG = (Button) findViewById(R.id.Button_12);
				Btn_FG.setOnClickListener(this);
				
				// CUS_JH_FXD always flies with the height limit on.
				if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
					bUpLimit = true;
				}
				
				ShowLimitICON();
				F_SetFlipIcon();
			}
		
			MyApp.checkDeviceHasNavigationBar(this);
			// The sticks start hidden and appear when the power button turns the controller on.
			if (myControl!=null) myControl.setVisibility(View.INVISIBLE);
			if (surfaceView !=null) {
				// Tapping the video shows or hides the top menu unless the controller is on.
				surfaceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HideMenuTitle();
					}
				});
			}
			
			ShowLimitICON();
			
			
			// Chip types without SD support hide every SD control.
			if ((MyApp.nIc_Type == MyApp.TYPE_Quatetec )||(MyApp.nIc_Type == MyApp.TYPE_GPRTSP )  ) {
				if (Btn_SD_Photo !=null) {
					Btn_SD_Photo.setVisibility(View.INVISIBLE);
				}
				View v =  findViewById(R.id.sd_video);
				if (v !=null) v.setVisibility(View.INVISIBLE);
				v =  findViewById(R.id.sd_brow);
				if(v !=null) v.setVisibility(View.INVISIBLE);
				v = findViewById(R.id.sd_icon);
				if(v !=null) v.setVisibility(View.INVISIBLE);
			}
			
		
				if (sd_icon != null) {

					if (!app.bHasSD) {
						sd_icon.setBackgroundResource(no_sd);
					} else {
						sd_icon.setBackgroundResource(sd);
					}
				}
			
			
			
			
			
			 // Re-allows mirroring of the device's snapshot reports one second after startup.
			 new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	bNeedSynSDPhoto = true;
		            }
		        }, 1000);
        
			 // Prepares speech recognition; F_InitRec returns at once for every customer except
			 // CUS_SANHE.
			 F_InitRec();

			 // Opens the stream 100 ms later on the handler_play thread.
			 F_Play();
			 
			 Alert_layout = null;
			 
			 // CUS_JH_FXD starts at the high speed step and asks for calibration through an
			 // in-layout confirm panel instead of a dialog.
			 if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD ) {
				nSpeed = 2;
				btn_Speed.setBackgroundResource(Hid);
				Alert_OK = (Button) findViewById(R.id.Aert_btn_OK);
				Alert_Cancel = (Button)findViewById(R.id.Aert_btn_Cancel);
				Alert_OK.setOnClickListener(this);
				Alert_Cancel.setOnClickListener(this);
				
				Alert_layout =(RelativeLayout) findViewById(R.id.Alert_layout);
				if (Alert_layout !=null) 	Alert_layout.setVisibility(View.INVISIBLE);
			}
			 
			 // 3D view always starts off; the icon and the native renderer are both reset.
			 b3D   = false;
			 F_Set3D();
			 wifination.naSet3D(b3D);
			 if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE ||  MyApp.N_CUSTOMER == MyApp.CUS_YIKE   || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone ) {
				 wifination.F_AdjBackGround(this, R.mipmap.back_hj); 
				 wifination.naSet3D(b3D);
			 }
			 
	}

	RelativeLayout Alert_layout;
	Button Alert_OK;
	Button Alert_Cancel;
	
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Stops all recording, then powers the controller off (which also stops the frame loop)
		// before stopping the stream, so the screen resumes with the controller off.
		wifination.naStopRecord_All();
		bControlPowerOn = false;
		F_PowerOn( bControlPowerOn);
		bIsLocalRecording = false;
		bIsRemoteRecirding = false;
		bisRecording = false;
		H_Check.removeCallbacksAndMessages(null);
		// Only GuoKe chips poll SD status; onResume restarts the polling.
		if ( MyApp.nIc_Type == MyApp.TYPE_GuoKe) {
			wifination.naStartCheckSDStatus(false);
		}
		H_Send.removeCallbacksAndMessages(null);
		wifination.naStop();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApp.checkDeviceHasNavigationBar(this);
		// Reapplies the saved flip setting before playback resumes.
		wifination.naSetFlip(bFlip);
		// onPause stopped the stream; naPlay opens it again and does nothing while it runs.
		wifination.naPlay();
		 if ( MyApp.nIc_Type == MyApp.TYPE_GuoKe) {
			wifination.naStartCheckSDStatus(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate set up: EventBus, the recognizer, the dialog, both receivers,
		// both threads, the timers and the preview bitmap.
		EventBus.getDefault().unregister(this);
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.shutdown();
		}
		     // 移除dialog  
        if (dialog != null) {  
            dialog.dismiss();  
            dialog = null;  
        }  
		
        unregisterReceiver(mHomeKeyEventReceiver);
        // Quitting thread1 discards any frame sends still queued on H_Send.
        thread1.quit();
		if (ht !=null) {
		    ht.quit();
		}
		Handler_2Hz.removeCallbacksAndMessages(null);
		H_Check.removeCallbacksAndMessages(null);
		H_Send.removeCallbacksAndMessages(null);
		if (bmp_pre !=null) {
			if (bmp_pre.isRecycled() == false) {
				bmp_pre.recycle();
				bmp_pre = null;
			}
		}
		
		// Undoes the volume raise from onCreate.
		app.F_SetVolDefault();
		
		unregisterReceiver(wifiReceiver);
		Handler_2Hz.removeCallbacksAndMessages(null);
		H_Check.removeCallbacksAndMessages(null);
		H_FlashHander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void F_DispWait() {
		// Brow_Select.createLoadingDialog builds the dialog; the window is made full-screen with
		// the navigation bar hidden before show, so it covers the whole player.
		dialog = Brow_Select.createLoadingDialog(this, "");//加载中。。。
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
		dialog.show();
		

	}

	private void F_Play() {
		
		// Runs on ht after 100 ms so opening the stream does not block the main thread; the dialog
		// is dismissed back on the UI thread because views may only be touched there.
		handler_play.postDelayed(new Runnable() {

			@Override
			public void run() {
				bMenuOn = true;
				MyApp.F_OpenStream(null);

			     wifination.naSet3D(b3D);
				 bIsOnline = true;
				 bNeedSynSDPhoto = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
							MyApp.checkDeviceHasNavigationBar(PlayerActivity.this);
						}

					}
				});
				

				Log.e("当前线程：", Thread.currentThread().getName());
			}
		}, 100);
		
	}

	/**
	 * CUS_SANHE only: mode 0 when the left-throttle setting is true, otherwise mode 2, the same
	 * pairing used wherever gyro control is switched off.
	 */
	private void F_SetLeft(boolean bLeftYiuMen) {
		if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
			if (bLeftYiuMen) {
				myControl.F_SetMode(0);
			}
			else {
				myControl.F_SetMode(2);
			}
		}
	}

	/**
	 * Changes only the 3D button icon and the layout background; callers pass b3D to naSet3D
	 * themselves.
	 */
	private void F_Set3D() {
		if (b3D) {
			PlayFirstLayout.setBackgroundColor(Color.TRANSPARENT);
			Btn_3D.setBackgroundResource(r3d);
		}
		else
		{
			PlayFirstLayout.setBackgroundColor(Color.TRANSPARENT);
			Btn_3D.setBackgroundResource(w3d);
		}
		
	}

	
	/**
	 * Slides the top menu between y = 0 and 60 dp plus 10 px above the top over 500 ms; getY() of
	 * 0 or more means it is showing, so the tap hides it, and a negative y shows it again.
	 */
	private void HideMenuTitle() {
		
		if (bControlPowerOn) {
			return;
		}
		
		if (Menu_LinerLayout.getY() >= 0) {
			ObjectAnimator.ofFloat(Menu_LinerLayout, "Y",  new float[]{0, DensityUtil.dip2px(this, -60) -10 }).setDuration(500).start();

			
			// The info button and every help view are hidden with the menu; showing the menu
			// brings back only the info button.
			View v = findViewById(R.id.inf_btn);
			{
				if (v !=null) v.setVisibility(View.INVISIBLE);
				v = findViewById(R.id.inf_indx_view);
				if (v!=null) v.setVisibility(View.INVISIBLE);
				if (inf_Layout != null) 	inf_Layout.setVisibility(View.INVISIBLE);
				v =findViewById(R.id.imageViewInfo_Q);
				if (v!=null) 		v.setVisibility(View.INVISIBLE);
			}
			
		
		}
		else {
			ObjectAnimator.ofFloat(Menu_LinerLayout, "Y", new float[]{ DensityUtil.dip2px(this, -60)-10 ,0}).setDuration(500).start();

			View v = findViewById(R.id.inf_btn);
			Menu_LinerLayout.setVisibility(View.VISIBLE);
			if (v !=null) { 
				v.setBackgroundResource(R.mipmap.info);
				v.setVisibility(View.VISIBLE);
			}


		}
	}

	private void F_GetWifi_id()
	{
		// The application context is used so the WifiManager is not tied to this activity.
		wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        String ssid = null;
        if(wifiinfo!=null) {
            ssid =  wifiinfo.getSSID();
        }
        // SSIDs of 8 or more characters keep the four characters before the last one; for
        // "\"CAM-AB1234\"" (12 characters with quotes) substring(7, 11) gives "1234"; shorter or
        // missing SSIDs become "nowifi".
        if (ssid != null && ssid.length()>=8) {
        	ssid = ssid.substring(ssid.length()-5, ssid.length()-1);
		}
        else {
        	ssid = "nowifi";
		}
        // The id is a cache-directory path prefix ending in "-", stored in MyApp for other screens
        // to use.
        String id = getCacheDir() +"/" + ssid + "-";
        MyApp.getInstance().wifiId =id;
        
	}
	
	public class WifiStateReceiver extends BroadcastReceiver {
		Context context;
        /**
         * Reads the current signal strength once; the result is not kept.
         */
        public WifiStateReceiver (Context context) {
        	this.context = context;
        	getStrength(context);
        }
        /**
         * The IP int holds the first octet in its lowest byte, so 0x0119A8C0 becomes 192.168.25.1.
         */
        private String intToIp(int i) { 
            return (i & 0xFF ) + "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16 ) & 0xFF ) + "." +   
                    (i >> 24 & 0xFF) ; 
        } 
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println(intent.getAction());
			// Only RSSI changes and network-state changes lead to any action here.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				getStrength(context);
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State state = info.getState();
				// A disconnect marks the link as needing a restart and makes the timer show the
				// no-Wi-Fi icon.
				if (state.equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("WIFI 断开");
					bNeedReLink = true;
			    	bHasWifi = false;
					
				} else if (state.equals(NetworkInfo.State.CONNECTED)
						&& info.getTypeName().equalsIgnoreCase("WIFI")) {
					System.out.println("WIFI 连接");
					// Reconnects are handled only after a disconnect was seen, so a repeated
					// CONNECTED broadcast does nothing.
					if (bNeedReLink) {
			        	Log.d("Wifi", "Relink");
			        
						String IP = intToIp(wifi_service.getConnectionInfo().getIpAddress());
						IP = IP.substring(0, IP.lastIndexOf("."));
						
						if (IP.equalsIgnoreCase("192.168.25")||IP.equalsIgnoreCase("192.168.234")) {
							// Playback restarts on the camera network 2 s later, without holding
							// the main thread, which runs this receiver.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									wifination.naPlay();
									bNeedReLink = false;
									bHasWifi = true;
								}
							}, 2000);
						}
						else
						{
							// On any other subnet the player stops and returns to MainActivity.
							back();
						}
						
						
					}
					
				}
			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// The Wi-Fi state extra is read, with 1 as the default, but does not change
				// behaviour.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 1);
			}
		}

		/**
		 * Maps RSSI onto five levels, 0 to 4, through WifiManager.calculateSignalLevel; it returns
		 * 0 when there is no BSSID, which means no associated network.
		 */
		public int getStrength(Context context) {
			int strength = 0;
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			if (info.getBSSID() != null) {
				
				strength = WifiManager.calculateSignalLevel(
						info.getRssi(), 5);
			}
			return strength;
		}

	}
	
	/**
	 * Stops recording before the stream, then replaces this activity with MainActivity using a
	 * slide-in animation.
	 */
	private void back() {
		wifination.naStopRecord_All();
		wifination.naStop();
		Intent intent = new Intent();
		intent.setClass(PlayerActivity.this, MainActivity.class);
		startActivity(intent);
		 finish();	
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

	}
	
	/**
	 * For customers other than CUS_SANHE, Button_07 shows the height-limit state; CUS_SANHE shows
	 * its trim icon on Button_08. Nothing more happens without a stick control.
	 */
	private void ShowLimitICON() {
		View v = findViewById(R.id.Button_07);

		 if (MyApp.N_CUSTOMER != MyApp.CUS_SANHE)
		 {
			 if (bUpLimit) {
					if (v !=null) v.setBackgroundResource(R.mipmap.height_limit_red);
				}
				else {
					if (v !=null) v.setBackgroundResource(R.mipmap.height_limit_w);
				}
		 }
		 else
		 {
			 v = findViewById(R.id.Button_08);
			 if (v!=null) {
				 v.setBackgroundResource(R.mipmap.adj);
			}
		 }
		
		if (myControl !=null) myControl.F_SetHoldHeight(bUpLimit);
		// With the limit on, the up, down, stop and roll buttons follow the stick control's
		// visibility; with it off only the roll button shows, and only while the control is
		// visible.
		if ((myControl == null) || (myControl.getVisibility() == View.VISIBLE ) )
		{
			if (myControl !=null)  {
				if (bUpLimit) {
					if (myControl.getVisibility() == View.VISIBLE ) {
						ShowView(R.id.Button_16, View.VISIBLE);
						ShowView(R.id.Button_15, View.VISIBLE);
						ShowView(R.id.Button_14, View.VISIBLE);
						ShowView(R.id.Button_12, View.VISIBLE);
					}
					else {
						ShowView(R.id.Button_16, View.INVISIBLE);
						ShowView(R.id.Button_15, View.INVISIBLE);
						ShowView(R.id.Button_14, View.INVISIBLE);
						ShowView(R.id.Button_12, View.INVISIBLE);
						
					}
					
				}
				else {
					if (myControl.getVisibility() == View.VISIBLE ) {
						ShowView(R.id.Button_16, View.INVISIBLE);
						ShowView(R.id.Button_15, View.INVISIBLE);
						ShowView(R.id.Button_14, View.INVISIBLE);
						ShowView(R.id.Button_12, View.VISIBLE);
						
					}
					else {
						ShowView(R.id.Button_16, View.INVISIBLE);
						ShowView(R.id.Button_15, View.INVISIBLE);
						ShowView(R.id.Button_14, View.INVISIBLE);
						ShowView(R.id.Button_12, View.INVISIBLE);
					}
				}
			}
			
			}
		
		
	}
	
	/**
	 * Shows the flip state on Button_05; CUS_SANHE uses that button for speed, so it is left
	 * alone.
	 */
	private void F_SetFlipIcon() {
		View v=null;
		if( MyApp.N_CUSTOMER != MyApp.CUS_SANHE )
		{
			v =  findViewById(R.id.Button_05);
			if (v !=null) {
				v.setVisibility(View.VISIBLE);
				if (bFlip) {
					v.setBackgroundResource(R.mipmap.flip_red);
				}
				else {
					v.setBackgroundResource(R.mipmap.flip_w);
				}
			}
			
		}
	}
	
	/**
	 * Saves a local PNG named from the clock with mode 3, starts the photo countdown, plays the
	 * shutter sound and highlights the button for 300 ms; mirroring of device snapshot reports is
	 * blocked for one second so this snapshot does not trigger another.
	 */
	private void F_TackSnap() {
		
		wifination.naSnapPhoto(getFileNameFromDate(false,true) + ".png", 3);
		
		F_SetSD_PhotoChect(3);
		app.F_PhotoMusic();
		Btn_Photo.setBackgroundResource(photo_active);
		HS_Set_Normal_A.postDelayed(R_Set_Normal_A, 300);
		bNeedSynSDPhoto = false;
		
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	bNeedSynSDPhoto = true;
            }
        }, 1000);
	}

	@Override
	public void onClick(View v) {
		// Every button in every layout comes through this switch; many cases branch on
		// MyApp.N_CUSTOMER because the same id means different things per layout.
		switch (v.getId()) {
		case R.id.Button_05:
			
			MyApp.getInstance().F_PlayBtnVoice();
			// On CUS_SANHE this button is the speed button: it cycles 0 to 2 while powered on and
			// does not fall through to the flip code.
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				if (bControlPowerOn) {
					// nSpeed is a byte; 2 wraps to 0, so the steps cycle low, medium, high.
					nSpeed++;
					if(nSpeed>2)	nSpeed = 0;
					switch (nSpeed) {
					case 0:
		                btn_Speed.setBackgroundResource(Lid);
						break;
					case 1:
		                btn_Speed.setBackgroundResource(Mid);
						break;
					case 2:
		                btn_Speed.setBackgroundResource(Hid);
						break;

					default:
						break;
					}
					
				}
				return;
			}
			// Flip is saved in app settings and sent to the renderer; onResume reapplies it.
			bFlip = ! bFlip;
			app.bFlip = bFlip;
			app.SaveSetting("bFlip", app.bFlip);
			F_SetFlipIcon();
			
			wifination.naSetFlip(bFlip);
			F_RefSurface();
			break;
		case R.id.Button_06:
			
			MyApp.getInstance().F_PlayBtnVoice();
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				// On CUS_SANHE this button toggles balance mode, which SanHe_Command sends as flag
				// bit 0x10.
				mode_wt = ! mode_wt;
				if (mode_wt) {
					findViewById(R.id.Button_06).setBackgroundResource(R.mipmap.wt_r);
				}
				else {
					findViewById(R.id.Button_06).setBackgroundResource(R.mipmap.wt_w);
				}
				return;
			}
			// Other customers use this as the speed button, active only while the controller is
			// on.
			if (bControlPowerOn) {
				nSpeed++;
				if(nSpeed>2)	nSpeed = 0;
				switch (nSpeed) {
				case 0:
                    btn_Speed.setBackgroundResource(Lid);
					break;
				case 1:
                    btn_Speed.setBackgroundResource(Mid);
					break;
				case 2:
                    btn_Speed.setBackgroundResource(Hid);
					break;

				default:
					break;
				}
				
			}
			
			break;
			
			case R.id.Button_07:
				
				
				// On CUS_SANHE this is the trim button: a 500 ms calibration pulse with a 300 ms
				// icon flash.
				if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
					F_SetKeyAdj();
					myControl.F_SetHoldHeight(bUpLimit);
					F_DispIcon(R.mipmap.adj_r,R.mipmap.adj,R.id.Button_07);
					
					return;
				}
				else if(MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD)
				{
					// CUS_JH_FXD can only switch the height limit on here; it is saved so it
					// survives restarts.
					bUpLimit = true;
					app.bLimit = bUpLimit;
					app.SaveSetting("bLimit", app.bLimit);
					ShowLimitICON();
					
					break;
				}
				// Other customers toggle the height limit, save it and refresh the buttons that
				// depend on it.
				MyApp.getInstance().F_PlayBtnVoice();
				bUpLimit =  !bUpLimit;
				app.bLimit = bUpLimit;
				app.SaveSetting("bLimit", app.bLimit);
				ShowLimitICON();
				
				
				break;
			
			case R.id.Button_08:
				// On CUS_SANHE this toggles gyro control while powered on; the stick mode switches
				// between 1/3 (gyro) and 0/2 (normal), picked by the left-throttle setting.
				if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
					MyApp.getInstance().F_PlayBtnVoice();
					if (bControlPowerOn) {
						bGyro = !bGyro;
						int b1 = R.mipmap.gyroscope_hd;
						int b2 = R.mipmap.gyroscope_h_hd;
						if ( (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE  || MyApp.N_CUSTOMER == MyApp.CUS_YIKE  || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD)) {
							b1 = R.mipmap.g_sensor_jh;
							b2 = R.mipmap.g_sensor_red;
						}


						if (bGyro) {
							Btn_Gyro.setBackgroundResource(b2);
							if (app.bLeftYouMen) {
								myControl.F_SetMode(1);
							}
							else {
								myControl.F_SetMode(3);
							}
							
						}
						else
						{
							Btn_Gyro.setBackgroundResource(b1);
							if (app.bLeftYouMen) {
								myControl.F_SetMode(0);
							}
							else {
								myControl.F_SetMode(2);
							}
							
						}
						
					}
					return;
				}
			
				// CUS_JH_FXD shows the confirm panel; the calibration pulse is sent only from
				// Aert_btn_OK.
				if ( MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
					if (Alert_layout.getVisibility() != View.VISIBLE ) {
						Alert_layout.setVisibility(View.VISIBLE );
					}
					return;
				}else {
					// Other customers send the calibration pulse directly and flash the trim icon.
					F_SetKeyAdj();
					if ((MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA  || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD)) {
						F_DispIcon(R.mipmap.adj_r,R.mipmap.adj,R.id.Button_08);
					}
					else {
						F_DispIcon(R.mipmap.adj_on,R.mipmap.adj_off,R.id.Button_08);
					}
					
				}
				
				
				break;
			
			case R.id.btn_Mirror:
				MyApp.getInstance().F_PlayBtnVoice();
				// Only the icon reflects the mirror state; nothing is sent to the renderer.
				bMirror = !bMirror;
				if (bMirror) {
					btn_mirror.setBackgroundResource(R.mipmap.flipscreen_h_hd);
				}
				else {
					btn_mirror.setBackgroundResource(R.mipmap.flipscreen_hd);
				}
				
				break;
				
			case R.id.Button_09:
				
				MyApp.getInstance().F_PlayBtnVoice();
				// Toggles 3D view in both the icon and the native renderer.
				b3D = !b3D;
				F_Set3D();
				wifination.naSet3D(b3D);
				F_RefSurface();
				break;
				
			case R.id.Button_10:
				
				MyApp.getInstance().F_PlayBtnVoice();
				// Power toggles the stick controller, its buttons and the frame loop through
				// F_PowerOn.
				bControlPowerOn = ! bControlPowerOn;
				F_PowerOn(bControlPowerOn);
				break;
				
			case R.id.Button_11:
				
				MyApp.getInstance().F_PlayBtnVoice();
				
				// On CUS_SANHE this toggles path drawing; the other flight buttons are dimmed and
				// disabled while a path is being drawn, and re-enabled afterwards.
				if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
					bPath = !bPath;
					if (bPath) {
						F_SetEnable(R.id.Button_05,false );
						F_SetEnable(R.id.Button_06,false );
						F_SetEnable(R.id.Button_07,false );
						F_SetEnable(R.id.Button_08,false );
						F_SetEnable(R.id.Button_13,false );
						F_SetEnable(R.id.Button_12,false );
						F_DispIcon(R.mipmap.path_icon_red,R.mipmap.path_icon_red,R.id.Button_11);
						
					}
					else
					{
						F_SetEnable(R.id.Button_12,true );
						F_SetEnable(R.id.Button_05,true );
						F_SetEnable(R.id.Button_06,true );
						F_SetEnable(R.id.Button_07,true );
						F_SetEnable(R.id.Button_08,true );
						F_SetEnable(R.id.Button_13,true );
						F_DispIcon(R.mipmap.path_icon,R.mipmap.path_icon,R.id.Button_11);
						
					}
					myControl.F_DispPahtView(bPath);
					break;
				}
			
				// Other customers toggle gyro control here, but only while the controller is on.
				if (bControlPowerOn) {
					
					bGyro = ! bGyro;
					
					int b1 = R.mipmap.gyroscope_hd;
					int b2 = R.mipmap.gyroscope_h_hd;
					if ( (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) ) {
						b1 = R.mipmap.g_sensor_jh;
						b2 = R.mipmap.g_sensor_red;
					}


					if (bGyro) {
						if (app.bLeftYouMen) {
							myControl.F_SetMode(1);
						}
						else {
							myControl.F_SetMode(3);
						}
						Btn_Gyro.setBackgroundResource(b2);
					}
					else
					{
						if (app.bLeftYouMen) {
							myControl.F_SetMode(0);
						}
						else {
							myControl.F_SetMode(2);
						}
						Btn_Gyro.setBackgroundResource(b1);
					}
					
				}
				
				break;
				
			case R.id.Button_12:
				
				MyApp.getInstance().F_PlayBtnVoice();
				// Arms a roll: sets the roll flags, starts blinking and schedules an automatic
				// cancel.
				F_Set1KeyFG_delay();
				break;
				
			case R.id.Button_13:
				
				MyApp.getInstance().F_PlayBtnVoice();
				
				// On CUS_SANHE this toggles voice control; turning it on also switches gyro
				// control off so the stick mode returns to normal.
				if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
					bVoice = !bVoice;
					if (bVoice) {
						if (bGyro) {
							bGyro = false;
							btn_Limit.setBackgroundResource(R.mipmap.g_sensor_jh);
							if (app.bLeftYouMen) {
								myControl.F_SetMode(0);
							}
							else {
								myControl.F_SetMode(2);
							}
						}
					}
					F_dispYuyingIcon();
					return;
				}
				
				// Other customers toggle balance mode, sent as flag bit 0x10 by JH_Cmd and
				// YK_Command.
				mode_wt = ! mode_wt;
				int b1 = R.mipmap.mode_h_hd;
				int b2 = R.mipmap.mode_hd;
				if ( (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )) {
					b1 = R.mipmap.wt_r;
					b2 = R.mipmap.wt_w;
				}


				if (mode_wt) {
					findViewById(R.id.Button_13).setBackgroundResource(b1);
				}
				else {
					findViewById(R.id.Button_13).setBackgroundResource(b2);
				
				}
				break;
				
			case R.id.Button_14:
				
				MyApp.getInstance().F_PlayBtnVoice();
				// The JH family only pulses stop; other layouts also flash the stop icon.
				if ( (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD ) ) {
					F_Set1KeyStop();
				}
				else
				{
					F_Set1KeyStop();
					F_DispIcon(R.mipmap.stop_a,R.mipmap.stop_b,R.id.Button_14);
				}
				
				break;
			case R.id.Button_15:
				MyApp.getInstance().F_PlayBtnVoice();
				F_Set1KeyUp();
				
				
				break;
				
			case R.id.Button_16:
				MyApp.getInstance().F_PlayBtnVoice();
				F_Set1KeyDn();
				
				break;
				
				case R.id.Aert_btn_OK:
					
					// Confirming calibration hides the panel, sends the 500 ms pulse and flashes
					// the trim icon.
					Alert_layout.setVisibility(View.INVISIBLE );
					F_SetKeyAdj();
					if ((MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )) {
						F_DispIcon(R.mipmap.adj_r,R.mipmap.adj,R.id.Button_08);
					}
					else {
						F_DispIcon(R.mipmap.adj_on,R.mipmap.adj_off,R.id.Button_08);
					}
					
					break;
				case R.id.Aert_btn_Cancel:
					Alert_layout.setVisibility(View.INVISIBLE );
					break;
				case R.id.steering_up:
					MyApp.getInstance().F_PlayBtnVoice();
					// XOR toggles one steering bit, so a second tap clears it; SanHe_Command ORs
					// these bits into byte 6.
					nFlag2_sanhe = (byte) (nFlag2_sanhe ^ 0x80);
					
					break;
				case R.id.steering_dn:
					MyApp.getInstance().F_PlayBtnVoice();
					nFlag2_sanhe = (byte) (nFlag2_sanhe ^ 0x40);
					break;
					
		
		// Quit leaves the player through back(), the same path as the Back key.
		case R.id.Button_01:
			MyApp.getInstance().F_PlayBtnVoice();
			back();
			break;
			
		case R.id.Button_02:
			if ( bIsOnline == false ) return;
			// CUS_HJ, CUS_BC and CUS_Phoenix take a plain mode-0 snapshot; other customers go
			// through F_TackSnap, which also syncs with the SD card.
			if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC ) ||(MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )   )
			{
				wifination.naSnapPhoto(getFileNameFromDate(false,true) + ".png", 0);
				app.F_PhotoMusic();
				Btn_Photo.setBackgroundResource(photo_active);
				HS_Set_Normal_A.postDelayed(R_Set_Normal_A, 300);
				
			}
			else
			{
			F_TackSnap();
			}
			break;
			
			
		case R.id.Button_03:
			
			if ( bIsOnline == false ) return;
			
			MyApp.getInstance().F_PlayBtnVoice();
			// CUS_HJ, CUS_BC and CUS_Phoenix toggle only the mode-0 local recording, using
			// bIsLocalRecording from the status byte.
			if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC ) || (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )   )
			{
				if(bIsLocalRecording )
				{
					wifination.naStopRecord(0);
					nRecordTime = System.currentTimeMillis()/1000;
				}
				else
				{
					wifination.naStartRecord(getFileNameFromDate(true,true) + ".mp4", 0);
					nRecordTime = System.currentTimeMillis()/1000;
				}
			}
			else
			{
				// Other customers stop everything or start a mode-3 recording, choosing by
				// bisRecording.
				if( bisRecording )
				{
					wifination.naStopRecord_All();
					bisRecording = false;
					nRecordTime = System.currentTimeMillis()/1000;
				}
				else
				{
					wifination.naStartRecord(getFileNameFromDate(true,true) + ".mp4", 3);
					nRecordTime = System.currentTimeMillis()/1000;
				}
			}
			 
			// Blocks mirroring of the device's recording report for one second so this press does
			// not start a second recording.
			bNeedSynSDVideo = false;
			new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	bNeedSynSDVideo = true;
	            }
	        }, 1000);
			break;
			
		case R.id.Button_04:
			
			MyApp.getInstance().F_PlayBtnVoice();
			if ((MyApp.N_CUSTOMER == MyApp.CUS_HJ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC) || (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )   ) {
				MyApp.getInstance().nBrow_Type = MyApp.Brow_Local_Photos;
			}
			else
			{
				// Browsing opens remote photos only when the status byte has reported an SD card.
				if (bSDReady) {
					MyApp.getInstance().nBrow_Type = MyApp.Brow_Remote_Photos;
				}
				else
				{
					MyApp.getInstance().nBrow_Type = MyApp.Brow_Local_Photos;
				}
			}
			
			// Set before finish so _OnStatusChanged ignores status events that arrive while the
			// player closes.
			bGotoBrow = true;
			Intent intent = new Intent();
			intent.setClass(this, Brow_Select.class);
			startActivity(intent);
			finish();
			
			break;
			
		case R.id.btn_Limit:
			MyApp.getInstance().F_PlayBtnVoice();
			// On the JH family this button toggles gyro control regardless of power state;
			// elsewhere it toggles the height limit.
			if ( (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )) {
				bGyro = ! bGyro;
				if (bGyro) {
					btn_Limit.setBackgroundResource(R.mipmap.g_sensor_red_jh);
					if (app.bLeftYouMen) {
						myControl.F_SetMode(1);
					}
					else {
						myControl.F_SetMode(3);
					}
				}
				else
				{
					btn_Limit.setBackgroundResource(R.mipmap.g_sensor_jh);		
					if (app.bLeftYouMen) {
						myControl.F_SetMode(0);
					}
					else {
						myControl.F_SetMode(2);
					}
				}
			}
			else
			{
				bUpLimit = !bUpLimit;
			
				if (bUpLimit) {
	                btn_Limit.setBackgroundResource(R.mipmap.highlimited_h_hd);
				}
				else
				{
	                btn_Limit.setBackgroundResource(R.mipmap.highlimited_hd);				
				}
				myControl.F_SetHoldHeight(bUpLimit);
			}
			break;
			
		case R.id.btn_mode:
			MyApp.getInstance().F_PlayBtnVoice();
			break;
			

		case R.id.sd_photo:
			// SD snapshots need the stream online and an SD card reported.
			if ( bIsOnline == false ) return;
			if (app.bHasSD == false) return;
			MyApp.getInstance().F_PlayBtnVoice();
			// GuoKeA chips take the SD snapshot through naSnapPhoto mode 1; others use
			// naRemoteSnapshot.
			if ( MyApp.nIc_Type == MyApp.TYPE_GuoKeA)
			{
				wifination.naSnapPhoto("",1);
			}
			else			
			wifination.naRemoteSnapshot();

			break;


		case R.id.sd_video:
			
			if ( bIsOnline == false ) return;
			if (app.bHasSD == false) return;
			// Ignored during the 2.5 s lockout that runnable_2Hz counts down.
			if (nSDRecordDelay!=0) return;
			nSDRecordDelay = 5;
			
			MyApp.getInstance().F_PlayBtnVoice();

			// GuoKeA chips start or stop mode-1 recording from bIsRemoteRecirding and record the
			// start time for the SD timer.
			if (MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
				if (bIsRemoteRecirding)
				{
					wifination.naStopRecord(1);
				}
				else
				{
					wifination.naStartRecord("", 1);
					nRecordTime_SD = System.currentTimeMillis()/1000;
				}
			}
			else {
				// Other chips toggle SD recording with naRemoteSaveVideo; the status byte later
				// reports the new state.
				wifination.naRemoteSaveVideo();
			}
			break;

		case R.id.sd_brow:
			
			MyApp.getInstance().F_PlayBtnVoice();
			// Opens the browser on SD-card photos and closes the player.
			MyApp.getInstance().nBrow_Type = MyApp.Brow_Remote_Photos;
			intent = new Intent();
			intent.setClass(this, Brow_Select.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Layouts differ, so both helpers skip ids the current layout does not contain.
	 */
	private void ShowView(int n,int nV) {
		if (findViewById(n)!=null) {
			findViewById(n).setVisibility(nV);
		}
	}
	
	private void SetListner(int n)
	{
		if (findViewById(n)!=null) 	findViewById(n).setOnClickListener(this);
	}
	
	
	private void F_HideControl() {
	}
	
	/**
	 * Dims a disabled button by scaling its background alpha to 0.45 through a color matrix,
	 * restores full alpha when enabled, and sets the enabled state; the view must have a
	 * background drawable.
	 */
	private void F_SetEnable(int ID,boolean  bEnable)
	{
		float matrix1[] = {
                1,0,0,0,0,
                0,1,0,0,0,
                0,0,1,0,0,
                0,0,0,0.45f,0};
		float matrix2[] = {
                1,0,0,0,0,
                0,1,0,0,0,
                0,0,1,0,0,
                0,0,0,1,0};
		View v  = findViewById(ID);
		if (v !=null) {
			if (bEnable) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix2));
			}
			else
			{
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix1));
			}
			
			findViewById(ID).setEnabled(bEnable);
		}
	}
	
	private void F_PowerOn(boolean b)
	{
		// Layouts without a stick control cannot be powered on, so the frame loop never starts for
		// them.
		if (myControl ==null) return;
		if (b) {
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				steering_up.setVisibility(View.VISIBLE);
				steering_dn.setVisibility(View.VISIBLE);
			}
			
			// Power-on clears the stick gravity values and shows the control and the middle button
			// row.
			bKeyDwownUP = false;
			gravity[0] = 0;
			gravity[1] = 0;
			gravity[2] = 0;
			if (btn_Limit !=null) btn_Limit.setBackgroundResource(R.mipmap.highlimited_h_hd);
			if (myControl!=null) myControl.setVisibility(View.VISIBLE);
			if (Mid_Control_Layout !=null) {
				Mid_Control_Layout.setVisibility(View.VISIBLE);
				// CUS_JH_FXD hides the limit, roll and balance-mode buttons because it does not
				// use them.
				if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
					findViewById(R.id.Button_07).setVisibility(View.INVISIBLE);
					
					findViewById(R.id.Button_12).setVisibility(View.INVISIBLE);
					findViewById(R.id.Button_13).setVisibility(View.INVISIBLE);
				}
			}
			ShowLimitICON();
			// Clears any pending send before posting R_Send so exactly one 15 ms loop runs.
			H_Send.removeCallbacksAndMessages(null);
			H_Send.post(R_Send);
			// The power button then shows the icon for turning off.
			Btn_Power.setBackgroundResource(nPowerOFF);
			if ( ( MyApp.N_CUSTOMER == MyApp.CUS_JH ) ||  ( MyApp.N_CUSTOMER == MyApp.CUS_YIKE )|| ( MyApp.N_CUSTOMER == MyApp.CUS_SIMA )  || ( MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone )|| MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD ) {
				ShowView(R.id.Button_06, View.VISIBLE);
				ShowView(R.id.Button_13, View.VISIBLE);
				ShowView(R.id.Button_08, View.VISIBLE);
				ShowView(R.id.Button_11, View.VISIBLE);
				ShowView(R.id.Button_07, View.VISIBLE);
				if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD ) {
					ShowView(R.id.Button_13, View.INVISIBLE);
					ShowView(R.id.Button_12, View.INVISIBLE);
					ShowView(R.id.Button_07, View.INVISIBLE);
				}
				
				bGyro = false;
				
				F_DispIcon(R.mipmap.g_sensor,R.mipmap.g_sensor,R.id.Button_11);
			}
			
			// CUS_SANHE shows its flight buttons; up, down and stop appear only with the height
			// limit on, while the roll button always shows.
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				ShowView(R.id.myCtrol, View.VISIBLE);
				ShowView(R.id.Button_05,View.VISIBLE);
				ShowView(R.id.Button_06,View.VISIBLE);
				ShowView(R.id.Button_07,View.VISIBLE);
				ShowView(R.id.Button_08,View.VISIBLE);
				if (bUpLimit) {
					ShowView(R.id.Button_14,View.VISIBLE);
					Btn_1KeyDn.setVisibility(View.VISIBLE);
					Btn_1KeyUp.setVisibility(View.VISIBLE);
					Btn_FG.setVisibility(View.VISIBLE);
				}
				else
				{
					ShowView(R.id.Button_14,View.INVISIBLE);
					Btn_1KeyDn.setVisibility(View.INVISIBLE);
					Btn_1KeyUp.setVisibility(View.INVISIBLE);
					Btn_FG.setVisibility(View.VISIBLE);
				}
				
				bPath = false;
				myControl.F_DispPahtView(bPath);
				bVoice = false;
				F_DispIcon(R.mipmap.voice,R.mipmap.voice,R.id.Button_13);
			}
			
			// Each power-on starts from a known state: path, voice, gyro and balance mode off and
			// normal stick mode.
			bPath = false;
			bVoice = false;
			
			bGyro = false;
			if (app.bLeftYouMen) {
				myControl.F_SetMode(0);
			}
			else {
				myControl.F_SetMode(2);
			}
			mode_wt = false;
			
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				
				
				F_DispIcon(R.mipmap.g_sensor,R.mipmap.g_sensor,R.id.Button_08);
				F_DispIcon(R.mipmap.path_icon,R.mipmap.path_icon,R.id.Button_11);
				F_DispIcon(R.mipmap.voice,R.mipmap.voice,R.id.Button_13);
				
			}
			else
			{
				F_DispIcon(R.mipmap.adj,R.mipmap.adj,R.id.Button_08);
				F_DispIcon(R.mipmap.g_sensor,R.mipmap.g_sensor,R.id.Button_11);
				F_DispIcon(R.mipmap.wt_w,R.mipmap.wt_w,R.id.Button_13);
			}
			
			// Re-enables buttons a path session may have dimmed.
			F_SetEnable(R.id.Button_05,true );
			F_SetEnable(R.id.Button_06,true );
			F_SetEnable(R.id.Button_07,true );
			F_SetEnable(R.id.Button_08,true );
			F_SetEnable(R.id.Button_12,true );
		}
		else
		{
			// Power-off hides the controls, resets the same modes and removes the frame loop from
			// H_Send.
			if (steering_up!=null) steering_up.setVisibility(View.INVISIBLE);
			if (steering_dn!=null) steering_dn.setVisibility(View.INVISIBLE);
			bPath = false;
			myControl.F_DispPahtView(bPath);
			bVoice = false;
			F_DispIcon(R.mipmap.voice,R.mipmap.voice,R.id.Button_13);
			bGyro = false;
			if (app.bLeftYouMen) {
				myControl.F_SetMode(0);
			}
			else {
				myControl.F_SetMode(2);
			}
			bKeyDwownUP = false;
			if ( ( MyApp.N_CUSTOMER == MyApp.CUS_JH ) ||  (MyApp.N_CUSTOMER == MyApp.CUS_YIKE)|| (MyApp.N_CUSTOMER == MyApp.CUS_SIMA )  || (MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone ) || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD ) {
				findViewById(R.id.Button_06).setVisibility(View.INVISIBLE);
				findViewById(R.id.Button_13).setVisibility(View.INVISIBLE);
				findViewById(R.id.Button_08).setVisibility(View.INVISIBLE);
				findViewById(R.id.Button_11).setVisibility(View.INVISIBLE);
				ShowView(R.id.Button_06, View.INVISIBLE);
				ShowView(R.id.Button_13, View.INVISIBLE);
				ShowView(R.id.Button_08, View.INVISIBLE);
				ShowView(R.id.Button_11, View.INVISIBLE);
				ShowView(R.id.Button_07, View.INVISIBLE);
				ShowView(R.id.Button_16,View.INVISIBLE);
				ShowView(R.id.Button_15,View.INVISIBLE);
				ShowView(R.id.Button_14,View.INVISIBLE);
			}
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
				ShowView(R.id.myCtrol, View.INVISIBLE);
				ShowView(R.id.Button_05,View.INVISIBLE);
				ShowView(R.id.Button_06,View.INVISIBLE);
				ShowView(R.id.Button_07,View.INVISIBLE);
				ShowView(R.id.Button_08,View.INVISIBLE);
				ShowView(R.id.Button_14,View.INVISIBLE);
				Btn_1KeyDn.setVisibility(View.INVISIBLE);
				Btn_1KeyUp.setVisibility(View.INVISIBLE);
				Btn_FG.setVisibility(View.INVISIBLE);
			}
			if (myControl !=null) myControl.setVisibility(View.INVISIBLE);
			if (Mid_Control_Layout !=null) Mid_Control_Layout.setVisibility(View.INVISIBLE);
			bGyro = false;
			if (app.bLeftYouMen) {
				myControl.F_SetMode(0);
			}
			else {
				myControl.F_SetMode(2);
			}
			H_Send.removeCallbacksAndMessages(null);
			if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE || MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone ) {
				if (Btn_Gyro !=null) {
					Btn_Gyro.setBackgroundResource(R.mipmap.g_sensor);
				}
			}
			
			// The power button then shows the icon for turning on.
			Btn_Power.setBackgroundResource(nPowerOn);
		}

	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first Back key-down (repeat count 0) is handled, so holding Back does not call
		// back() again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	
	/**
	 * Builds base/YYYY-MM-DD-HHMMSS without an extension, taking the base from the four app
	 * folders by the video and local flags and creating the folder if missing; two calls in the
	 * same second return the same name.
	 */
	private String getFileNameFromDate(boolean bJIs_Vidio ,boolean bJis_Local ) {

		mCalendar = Calendar.getInstance();
		int year, month, day, hour, minute, seconds;
		year = mCalendar.get(Calendar.YEAR);

		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
		month = mCalendar.get(Calendar.MONTH) + 1;

		day = mCalendar.get(Calendar.DATE);

		hour = mCalendar.get(Calendar.HOUR_OF_DAY);

		minute = mCalendar.get(Calendar.MINUTE);

		seconds = mCalendar.get(Calendar.SECOND);
		
		String strBaseStr;
		
		if (bJis_Local) {
			strBaseStr = app.sLocalPhoto;
			if (bJIs_Vidio) {
				strBaseStr = app.sLocalVideo;
			}
		}
		else {
			strBaseStr = app.sRemotePhoto;
			if (bJIs_Vidio) {
				strBaseStr = app.sRemoteVideo;
			}
		}
		
			File fpath = new File(strBaseStr);
			if (fpath.exists() == false) {
				fpath.mkdirs();
			}
	

		String retVal = String.format("%s/%04d-%02d-%02d-%02d%02d%02d", strBaseStr,
				year, month, day,
				hour, minute, seconds);
		
		
		return retVal;
	}
	
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the app's chosen language before any resource is loaded, so
		// every string on this screen uses that language.
		super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApp.getInstance().SwitchLanguage()));
	}
	

	private void F_RefSurface()
	{
	}
	
	/**
	 * Returns a new bitmap of the same size holding the input rotated by 180 degrees, and recycles
	 * the input, so callers must not use the passed bitmap afterwards; null gives null.
	 */
	private Bitmap F_Mirror(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap b2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		
		Canvas canvas = new Canvas(b2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f,1.0f);
        matrix.postRotate(180); 
        Bitmap bTmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        canvas.drawBitmap(bTmp2,new Rect(0,0,bTmp2.getWidth(),bTmp2.getHeight()),new Rect(0,0,w,h),null);
        if (bitmap.isRecycled()==false) {
			 bitmap.recycle();	
		}
		return b2;
	}
	
	@Subscriber(tag = "PlayBtnMusic")
	private void _OnPlayBtnMusic(Integer n) {
		

		
		if ((n&0x0f) !=0) {
            app.F_PlayBtnVoiceA();
		}
		else {
			app.F_PlayBtnVoice();
		}
		
		int  key = n & 0xff00;
		if (key ==0 ) {
	        key = (n & 0xf0);
	        if (key == 0x70) bAdjFB_sub = true;
	        if (key == 0x80) bAdjFB_add = true;
	        if (key == 0x90) bAdjLR_sub = true;
	        if (key == 0xA0) bAdjLR_add = true;
		}
		else if (key == 0x1000){
	        key = (n & 0xf0);
	        if (key == 0x90) bAdjRol_sub = true;
	        if (key == 0xA0) bAdjRol_add = true;
		}
		 // Every event schedules AdjRunable, which clears all trim flags 200 ms later.
		 AdjHandler.postDelayed(AdjRunable, 200);
		
	}

	@Subscriber(tag = "OnGetGP_Status")
	private void OnGetGP_Status(Integer n) {

		if( (n&1)   != 0)
		{
			if( nKey_Snap ==0 )
			{
				nKey_Snap = 1;
				Log.v("Status", "遥控器拍照键按下");
				wifination.naSnapPhoto(getFileNameFromDate(false,true) + ".png", 0);
				
				app.F_PhotoMusic();
				Btn_Photo.setBackgroundResource(photo_active);
				HS_Set_Normal_A.postDelayed(R_Set_Normal_A, 300);
			}
		}
		else
		{
			nKey_Snap = 0;
		}
		if ((n&2) !=0) {
			if ( nKey_Video == 0) {
				nKey_Video = 1;
				Log.v("Status", "遥控器录像键按下");
				// The record key toggles mode-0 recording based on whether the phone is recording
				// right now.
				if(wifination.isPhoneRecording())
				{
					bisRecording = false;
					wifination.naStopRecord(0);
					nRecordTime = System.currentTimeMillis()/1000;
				}
				else
				{
					wifination.naStartRecord(getFileNameFromDate(true,true) + ".mp4", 0);
					nRecordTime = System.currentTimeMillis()/1000;
				}
				bNeedSynSDVideo = false;
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	bNeedSynSDVideo = true;
		            }
		        }, 1000);
			}
		}else
		{
			nKey_Video = 0;
		}
	}
	
	@Subscriber(tag = "SDStatus_Changed")
	private void _OnStatusChanged(Integer n) {

       byte g = (byte)(n.byteValue() & 0xFF);
       
	       // After the browse button starts leaving the screen, status updates are ignored.
	       if (bGotoBrow) {
	    	   return;
	       }
       // The previous SD recording state is kept so the starts and stops of SD recording can be
       // detected below.
       boolean   bVideo_OLD = bIsRemoteRecirding;
   	
	   if ((g&1) ==1) bIsOnline = true;
	      else bIsOnline = false;
	         
	   // When offline nothing else is updated, so the icons keep their last state.
	   if (bIsOnline == false) return;
	   
	   if ((g&8) != 0 ) {
		   bSDReady = true;
		   bIsRemoteRecirding =true;
		   bisRecording = true;
	   }
	   else
	   {
		   bIsRemoteRecirding =false;
	   }
	   
	   // A snapshot on the SD card is mirrored: CUS_HJ, CUS_BC and CUS_Phoenix flash the SD photo
	   // button, others take a local snapshot, both only when bNeedSynSDPhoto allows it.
	   if ((g&16) != 0 ) {
		   bSDReady = true;
		   bSD_Snap = true;
		   if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC )|| (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )   )
			{
		    	if (bNeedSynSDPhoto) 
		    	{
					// Blocks mirroring for 1.5 s so repeated reports of the same snapshot play the
					// sound once.
					bNeedSynSDPhoto = false;
					Btn_SD_Photo.setBackgroundResource(photo_active);
					new Handler().postDelayed(new Runnable() {
			            public void run() {
			            	
			            	Btn_SD_Photo.setBackgroundResource(photo_hd);
			            }
			        }, 200);
					app.F_PhotoMusic();
					new Handler().postDelayed(new Runnable() {
			            public void run() {
			            	bNeedSynSDPhoto = true;
			            }
			        }, 1500);
				}
			}
		    	else {
		    		if (bNeedSynSDPhoto) {
		    			F_TackSnap();
		    		}
				}
		}
	   
	   // Bit 2 overrides the SD-ready value set above: without it the SD recording and snapshot
	   // states are cleared even if bit 3 or 4 was set.
	   if ((g&4) != 0 ) {
		   bSDReady = true;
	   }
	   else
	   {
		   bSDReady = false;
		   bIsRemoteRecirding   = false;
		   bSD_Snap = false;
	   }
	   
	   if (!bSDReady) {
		   bIsRemoteRecirding   = false;
		   bSD_Snap = false;
	   }
	   
	   // The record button icon always follows the device's local recording bit, whichever path
	   // started it.
	   if ((g&2) != 0 ) {
		   bIsLocalRecording = true;
		   bisRecording = true;
		   Btn_Record.setBackgroundResource(nRecording_icon);
	   }
	   else
	   {
		   bIsLocalRecording = false;
		   Btn_Record.setBackgroundResource(nNoRecor_icon);
	   }
	   
	   // SD recording just started: CUS_HJ, CUS_BC and CUS_Phoenix only show it, while other
	   // customers start the SD timer and, unless the phone is already recording or a local press
	   // just happened, start a matching local recording.
	   if (bIsRemoteRecirding && (bVideo_OLD != true)) {
		   
		   if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC) || (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )  )
			{
				
				        Btn_SD_Record.setBackgroundResource(nRecording_icon);
						nRecordTime_SD = System.currentTimeMillis()/1000;
				
			}
		   else
		   {
			   nRecordTime_SD = System.currentTimeMillis()/1000;
			   if (bIsLocalRecording == false ) {
				   if (bNeedSynSDVideo) {
					   wifination.naStartRecord(getFileNameFromDate(true,true) + ".mp4", 0);
					   nRecordTime = System.currentTimeMillis()/1000;
				   }

			   }
			}
		   
	   }
	   // SD recording just stopped: CUS_HJ, CUS_BC and CUS_Phoenix reset the icon, others stop all
	   // local recording too.
	   if ((bIsRemoteRecirding  != true) && (bVideo_OLD == true)  ) {
		   if( ( MyApp.N_CUSTOMER == MyApp.CUS_HJ ) || ( MyApp.N_CUSTOMER == MyApp.CUS_BC )|| (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )   )
			{
				
				        Btn_SD_Record.setBackgroundResource(nNoRecor_icon);
				
			}
		   else
		   {
			wifination.naStopRecord_All();
			bisRecording = false;
		   }
		   
	   }
	   
	   // An all-zero status byte leaves the stored SD presence unchanged.
	   if (g != 0 ) {
		   app.bHasSD = bSDReady;
	   }
	   if (sd_icon != null) {
		  
		   if (app.bHasSD ==false) {
			   sd_icon.setBackgroundResource(no_sd);
		   }
		   else
		   {
			   sd_icon.setBackgroundResource(sd);
		   }
		}
	
	}
	
	
	@Subscriber(tag = "key_Press")
	private void key_Press(Integer n) {
		
		
		int m =n.intValue();
		
		if( MyApp.nIc_Type == MyApp.TYPE_Quatetec)
		{
			if ((m&0x10) != 0)  // Key Snap
			{
				F_TackSnap();
			}
			if ((m&0x08) != 0)  // Key Record
			{
				Log.e("RevCmd", "Recored start");
				if(  bisRecording   )
				{
		
					wifination.naStopRecord_All();
					bisRecording = false;	
					nRecordTime = System.currentTimeMillis()/1000;
				}
				else
				{
					
					// The recording start is delayed by 100 ms and runs on the main thread.
					new Handler().postDelayed(new Runnable() {
			            public void run() {
			    			wifination.naStartRecord(getFileNameFromDate(true,true) + ".mp4", 3);
			    			nRecordTime = System.currentTimeMillis()/1000;
			            }
			        }, 100);
				}
				bNeedSynSDVideo = false;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						bNeedSynSDVideo = true;
					}
				}, 1000);
			}
		}
		
		
	}

	/**
	 * Restarting the timer on each tap means repeated taps extend the 500 ms pulse instead of
	 * cutting it short.
	 */
	private void F_Set1KeyUp() {
		
			b1Key_Up = true;
			H_delay1Sec_up.removeCallbacksAndMessages(null);
			H_delay1Sec_up.postDelayed(R_delay1Sec_up, 500);
		
	}
	
	/**
	 * Arms a roll and starts blinking; if no stick push completes it, R_delay1Sec_fg_delay cancels
	 * it after 3500 ms, or after 500 ms for CUS_JH_FXD.
	 */
	private void F_Set1KeyFG_delay() {

		    bRoll = true;
			FG_nCount = 8;
			bFG_Start = false;
			bCanRoll = true;
			H_FlashHander.removeCallbacksAndMessages(null);
			if ( Btn_FG !=null) { 
				Btn_FG.setBackgroundResource(R.mipmap.fg);
				
			}
			H_FlashHander.removeCallbacksAndMessages(null);
			H_FlashHander.post(R_FlashHander);
			H_delay1Sec_fg_delay.removeCallbacksAndMessages(null);
			if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD)    H_delay1Sec_fg_delay.postDelayed(R_delay1Sec_fg_delay, 500);
			else
			{
				H_delay1Sec_fg_delay.postDelayed(R_delay1Sec_fg_delay, 3500);
			}
	}
	
	
	/**
	 * Sends the calibration flag for 500 ms and plays the button sound; a tap within that time
	 * restarts the 500 ms.
	 */
	private void F_SetKeyAdj() {
		 bAdj = true;
		 app.F_PlayBtnVoice();	
			H_Adj_Hander.removeCallbacksAndMessages(null);
			H_Adj_Hander.postDelayed(F_Adj_Runnable, 500);
	}
	
	private void F_Set1KeyDn() {
		
		b1Key_Dn = true;
		H_delay1Sec_dn.removeCallbacksAndMessages(null);
		H_delay1Sec_dn.postDelayed(R_delay1Sec_dn, 500);
		
	}
	
	/**
	 * Sends the emergency-stop flag for 1000 ms; a tap within that time restarts it.
	 */
	private void F_Set1KeyStop() {
		
		bQuickleDn = true;
		
		H_delay1Sec_stop.removeCallbacksAndMessages(null);
		H_delay1Sec_stop.postDelayed(R_delay1Sec_stop, 1000);
		
			Log.e("wifi", "Stop");
		
	}
	
	private void F_Set1KeyReturn()
	{
		bKeyReturn 		= true;
		H_delay1Sec_return.removeCallbacksAndMessages(null);
		H_delay1Sec_return.postDelayed(R_delay1Sec_return, 500);
	}
	
	/**
	 * Toggles between down and nothing: with down set, both flags clear; otherwise down is set
	 * with up cleared; either way both clear one second later.
	 */
	private void F_Set1KeyUpDN()
	{
		if( b1Key_Dn )
		{
			b1Key_Up = false;
			b1Key_Dn  = false;
		}
		else
		{
			b1Key_Up = false;
			b1Key_Dn = true;
		}
		H_delay1Sec_DownUp.removeCallbacksAndMessages(null);
		H_delay1Sec_DownUp.postDelayed(R_delay1Sec_DownUp, 1000);
		
	}
	
	/**
	 * Builds the 8-byte CUS_JH_FXD frame: header 0x66, roll, throttle-axis value, pitch-axis
	 * value, yaw, flags, XOR check, trailer 0x99.
	 */
	private void FXD_Cmd()
	{
		int  ch_yaw = myControl.F_GetRotate();
		int  ch_pit = myControl.F_GetThrottle();
		int  ch_rol = myControl.F_GetLeftRight();
		int  ch_thr = myControl.F_GetForwardBack();
		int  yaw_rock = myControl.F_GetRotateAdj();
		int  pit_rock = myControl.F_GetLeftRightAdj();
		int  rol_rock = myControl.F_GetForwardBackAdj();
		int   flag = 0;
		
		// Flag bits: 0x01 calibration, 0x02 one-key up, 0x04 one-key down, 0x08 emergency stop.
		if ( bAdj ) flag |= 0x01;
		if (b1Key_Up ) flag |= 0x02;
		if (b1Key_Dn ) flag |= 0x04;
		if (bQuickleDn ) flag |= 0x08;
		// Steps 0 and 1 scale the two direction sticks by 0.3 and 0.6; step 2 is 1.0, whose int
		// cast is 1, so scaling is skipped.
		float fYK_SpeedK = 1.0f;
	    	switch(nSpeed)
			{
			case 0:
				fYK_SpeedK = 0.3f;
				break;
			case 1:
				fYK_SpeedK = 0.6f;
				break;
			case 2:
				fYK_SpeedK = 1.0f;
				break;
				default:
					break;
			}
		int  n ;
		if( ((int)fYK_SpeedK) != 1 )
		{
			
			// Scales the offset from centre 128 and adds it back; at step 0, 228 becomes 128 +
			// (int)(100 * 0.3) = 158 and 28 becomes 128 - 30 = 98.
			if (ch_rol > 128) {
				ch_rol -= 128;
				n = (int)( (float)ch_rol * fYK_SpeedK);
				ch_rol = 128 + n;
			}
			if ( ch_rol < 128) {
				n = (int)( (128- ch_rol) * fYK_SpeedK);
				ch_rol = 128 - n;
			}

			if (ch_thr > 128) {
				ch_thr -= 128;
				
				n = (int) ((float)ch_thr*fYK_SpeedK);
				ch_thr = 128 + n;
			}
			if ( ch_thr < 128) {
				n = (int)( (128- ch_thr) * fYK_SpeedK);
				ch_thr = 128 - n;
			}

		}
		
		// yaw dead zone
		if (( ch_yaw> 91)&& ( ch_yaw < 165))
		{
			ch_yaw = 128;
		}
		
		cmd[0] = (byte)0x66;
		cmd[1] = (byte) ch_rol;
		cmd[2] = (byte) ch_thr;
		cmd[3] = (byte) ch_pit;
		cmd[4] = (byte) ch_yaw;
		cmd[5] = (byte) flag;
		
		// XOR of bytes 1 to 5, so the receiver can check the payload.
		cmd[6] =  (byte)  ((cmd[1]^cmd[2]^cmd[3]^cmd[4]^cmd[5]) & 0xFF);
		cmd[7] =  (byte) 0x99;
		wifination.naSentCmd(cmd, 8);
		
		Log.e("FXD", ch_yaw +"   "+ch_pit +"   "+ch_rol +"   "+ch_thr);
		
	}
	
	/**
	 * Builds the 11-byte frame for CUS_JH, CUS_SIMA and CUS_Aerodrone: header, four sticks, two
	 * flag bytes, a zero byte, then three trim values, with no checksum.
	 */
	private void JH_Cmd()
	{
		int  ch_yaw = myControl.F_GetRotate();
		int  ch_pit = myControl.F_GetThrottle();
		int  ch_rol = myControl.F_GetLeftRight();
		int  ch_thr = myControl.F_GetForwardBack();
		int  yaw_rock = myControl.F_GetRotateAdj();
		int  pit_rock = myControl.F_GetLeftRightAdj();
		int  rol_rock = myControl.F_GetForwardBackAdj();
		int   flag = 0;
		int  flag2 = 0;
		
		// Flag bits: 0x01 up, 0x02 down, 0x04 auto-return, 0x08 calibration, 0x10 balance mode,
		// 0x20 roll, 0x40 height limit, 0x80 emergency stop.
		if ( b1Key_Up ) flag |= 0x01;
		if (b1Key_Dn ) flag |= 0x02;
		if (bAutoReturn ) flag |= 0x04;
		
		if (bAdj ) flag |= 0x08;
		if (mode_wt ) flag |= 0x10;		//是否是自稳定模式
		if (bRoll ) flag |= 0x20;		//是否翻滚标志
		if (bUpLimit == true) flag |= 0x40;
		if (bQuickleDn == true) flag |= 0x80;
		
		// Speed code is reversed against nSpeed: step 0 sends 2, step 1 sends 1, step 2 sends 0.
		int nSS = 0;
		switch (nSpeed) {
		case 0:
			nSS = 2;
			break;
		case 1:
			nSS = 1;
			break;
		case 2:
			nSS = 0;
			break;

		default:
			break;
		}
		
		// A roll always uses speed code 0.
		if (bRoll ) {
			nSS = 0;
		}
		
        // Trim flags fill the upper bits of byte 6, above the two-bit speed code.
        if(bAdjLR_add) 
        {
        	flag2 |= 0x04;
        	Log.e("Adj", "LR++");
        }
        
        if(bAdjLR_sub) 
        {
        	flag2 |= 0x08;
        	Log.e("Adj", "LR--");
        }
        
        if(bAdjFB_add) 
        {
        	flag2 |= 0x10;
        	Log.e("Adj", "FB++ %d ="+ rol_rock);
        }
        
        if(bAdjFB_sub) 
        {
        	flag2 |= 0x20;
        	Log.e("Adj", "FB-- %d ="+ rol_rock);
        }
        
        if(bAdjRol_add)
        {
        	flag2 |= 0x40;
        	Log.e("Adj", "Rol++");
        }
        
        if(bAdjRol_sub)
        {
        	flag2 |= 0x80;
        	Log.e("Adj", "Rol--");
        }
        
		// Dead zone: roll and throttle-axis values 113 to 143 snap to centre 128, so small stick
		// drift reads as neutral.
		if( (ch_rol>112) && (ch_rol < 144) )
		{
			ch_rol = 128;
		}
		
		if( (ch_thr>112) && (ch_thr < 144) )
		{
			ch_thr = 128;
		}
		
		if (( ch_yaw> 91)&& ( ch_yaw < 165))
		{
			ch_yaw = 128;
		}
		
		cmd[0] = (byte)0x66;
		cmd[1] = (byte) ch_rol;
		cmd[2] = (byte) ch_thr;
		cmd[3] = (byte) ch_pit;
		cmd[4] = (byte) ch_yaw;
		cmd[5] = (byte) flag;
		// Speed code and trim bits share byte 6; they do not overlap because the speed code uses
		// only bits 0 and 1.
		cmd[6] = (byte) (nSS | flag2);
		cmd[7] = (byte) 0;
		cmd[8] = (byte) pit_rock;
		cmd[9] = (byte) rol_rock;
		cmd[10] = (byte) yaw_rock;
		
		wifination.naSentCmd(cmd, 11);
		
		// A roll ends once either direction stick reaches 224 or more or 16 or less, which also
		// stops the roll button blinking.
		if (bRoll) {
			if ((ch_thr>=224 || ch_thr<=16 ) || (ch_rol>=224 || ch_rol<=16) ) {
					bCanRoll = false;
					bRoll = false;
				
			}
		}
	}
	
	/**
	 * Builds the 8-byte CUS_YIKE frame in the same layout as FXD_Cmd, with its own flag bits and a
	 * dead zone applied after speed scaling.
	 */
	private void YK_Command()
	{
		int  ch_yaw = myControl.F_GetRotate();
		int  ch_pit = myControl.F_GetThrottle();
		int  ch_rol = myControl.F_GetLeftRight();
		int  ch_thr = myControl.F_GetForwardBack();
		int  yaw_rock = myControl.F_GetRotateAdj();
		int  pit_rock = myControl.F_GetLeftRightAdj();
		int  rol_rock = myControl.F_GetForwardBackAdj();
		// The unscaled stick values are kept for the roll-completion check below.
		int  ch_rol_org = ch_rol;
		int  ch_thr_org = ch_thr;
		int  flag = 0;
		// Flag bits: 0x01 up, 0x02 down, 0x04 emergency stop, 0x08 roll, 0x10 balance mode, 0x80
		// calibration.
		if (b1Key_Up ) flag |= 0x01;
		if (b1Key_Dn ) flag |= 0x02;
		if (bQuickleDn ) flag |= 0x04;
		if (bRoll ) flag |= 0x08;
		if (mode_wt ) flag |= 0x10;		//是否是自稳定模式
		if (bAdj ) flag |= 0x80;
		
		float fSpeedK = 1.0f;
		switch(nSpeed)
		{
		case 0:
			fSpeedK = 0.3f;
			break;
		case 1:
			fSpeedK = 0.6f;
			break;
		case 2:
			fSpeedK = 1.0f;
			break;
		default:
			break;
		}
		int n;
		
		// Steps 0 and 1 scale by 0.3 and 0.6; step 2's int cast is 1, so it sends values unscaled.
		if( ((int)fSpeedK) != 1 )
		{
			
			// Rol
			if (ch_rol > 128) {
				ch_rol -= 128;
				n = (int)( (float)ch_rol * fSpeedK);
				ch_rol = 128 + n;
			}
			if ( ch_rol < 128) {
				n =(int) ((128- ch_rol) * fSpeedK);
				ch_rol = 128 - n;
			}

			// Pitch
			if (ch_thr > 128) {
				ch_thr -= 128;
				n  = (int)((float)ch_thr*fSpeedK);
				ch_thr = 128 + n;
			}
			if ( ch_thr < 128) {
				n = (int)((128- ch_thr) * fSpeedK);
				ch_thr = 128 - n;
			}

		}
		
		// Rol
		if( (ch_rol>112) && (ch_rol < 144) )
		{
			// After scaling, values 113 to 143 snap to 128; at step 0 even a full push of 255
			// scales to 128 + 38 = 166, which stays outside the zone.
			ch_rol = 128;
		}
		
		// Pitch
		if( (ch_thr>112) && (ch_thr < 144) )
		{
			ch_thr = 128;
		}
		
		// Yaw
		if (( ch_yaw> 91)&& ( ch_yaw < 165))
		{
			ch_yaw = 128;
		}
		
		
		cmd[0] = (byte)0x66;
		cmd[1] = (byte) ch_rol;
		cmd[2] = (byte) ch_thr;
		cmd[3] = (byte) ch_pit;
		cmd[4] = (byte) ch_yaw;
		cmd[5] = (byte) flag;
		
		// XOR of bytes 1 to 5 as the check byte.
		cmd[6] =  (byte)  ((cmd[1]^cmd[2]^cmd[3]^cmd[4]^cmd[5]) & 0xFF);
		cmd[7] =  (byte) 0x99;
		wifination.naSentCmd(cmd, 8);
		if (bRoll) {
			// Roll completion uses the raw values, so a push to 192 or beyond, or 64 or below,
			// ends the roll at any speed step.
			if ((ch_thr_org>=192 || ch_thr_org<=64 ) || (ch_rol_org>=192 || ch_rol_org<=64) ) {
					bCanRoll = false;
					bRoll = false;
			}
		}
		
	}
	
	
	/**
	 * Builds the 9-byte CUS_SANHE frame: sticks with trims added, voice-command overrides, two
	 * flag bytes, an XOR check over bytes 1 to 6 and a trailer.
	 */
	private void SanHe_Command()
	{
		
		
		
		int  ch_yaw = myControl.F_GetRotate();
		int  ch_pit = myControl.F_GetThrottle();
		int  ch_rol = myControl.F_GetLeftRight();
		int  ch_thr = myControl.F_GetForwardBack();
		int  yaw_rock = myControl.F_GetRotateAdj();
		int  pit_rock = myControl.F_GetLeftRightAdj();
		int  rol_rock = myControl.F_GetForwardBackAdj();
		
		int ch1 = 128;
		int ch2 = 128;
		int ch3 = 128;
		int ch4 = 128;
		
		// Trims arrive centred on 128; subtracting 128 gives a signed offset, so 140 adds 12.
		yaw_rock = yaw_rock - 128;
		pit_rock = pit_rock - 128;
		rol_rock = rol_rock - 128;
		
		// Trims are added unless a roll is in progress; for example a roll stick of 200 with trim
		// 140 gives 212.
		if(bRoll == false)
		{
			ch1 = ch_pit;
			ch2 = ch_yaw + yaw_rock;
			ch3 = ch_rol + pit_rock;
			ch4 = ch_thr + rol_rock;
		}
		else
		{
			ch1 = ch_pit;
			ch2 = ch_yaw ;
			ch3 = ch_rol ;
			ch4 = ch_thr;
		}
		
		// Clamps the trimmed sticks to 0 to 255 so a large trim cannot wrap in the byte cast.
		if ((ch2 < 0)) ch2 = 0;
		if (ch2 >255) ch2 = 255;
		
		if ((ch3 < 0)) ch3 = 0;
		if (ch3 >255) ch3 = 255;
		if (ch4 < 0) ch4 = 0;
		if (ch4 >255) ch4 = 255;
		// Any off-centre direction stick replaces the last spoken command with "A", which matches
		// no command, so manual input overrides voice.
		if ((ch3 !=128) || (ch4!=128)) {
			recCmd = "A";
		}

		// While voice control is on, a recognised Chinese or English forward, back, left or right
		// command pushes that axis to 224 or 32.
		if (bVoice ) {
			if (recCmd.compareTo("向前进")==0 || recCmd.compareToIgnoreCase("FORWARD") ==0 ) {
				ch4 = 224;
			}
			if (recCmd.compareTo("向后退")==0 || recCmd.compareToIgnoreCase("BACKWARD") ==0 ) {
				ch4 = 32;
			}
			if (recCmd.compareTo("左侧飞")==0 || recCmd.compareToIgnoreCase("LEFT") ==0 ) {
				ch3 = 32;
			}
			if (recCmd.compareTo("右侧飞")==0 || recCmd.compareToIgnoreCase("RIGHT") ==0 ) {
				ch3 = 224;
			}
		} 
		
		
		
		// Flag bits: 0x01 up, 0x02 down, 0x04 calibration, 0x10 balance mode, 0x20 roll, 0x80
		// emergency stop.
		int flag = 0;
		if(b1Key_Up) flag |= 0x01;
		if(b1Key_Dn) flag |= 0x02;
		if(bAdj) flag |= 0x04;
		
		if (mode_wt ) flag |= 0x10;		//是否是自稳定模式
		
		if (bRoll ) flag |= 0x20;
		
		// Speed bits in byte 6: step 0 sets 0x10, step 1 sets 0x01, step 2 sets neither.
		int flag2 = 0;
		if(nSpeed==0)flag2 |= 0x10;		//速度标志
		if(nSpeed==1)flag2 |= 0x01;
		
		if(bQuickleDn) flag |= 0x80;		//紧急停机
		else 		   flag &= 0x7F;		
		
		// Adds the steering bits toggled by the steering buttons.
		flag2 |= nFlag2_sanhe;
		
		// Yaw dead zone: 92 to 164 snaps to 128.
		if (( ch2> 91)&& ( ch2 < 165))
		{
			ch2 = 128;
		}
		
		cmd[0] = (byte)0x66;
		cmd[1] = (byte) ( ch3); //Rol
		cmd[2] = (byte) ( ch4); //Pitch
		cmd[3] = (byte) ( ch1); //Thr
		cmd[4] = (byte) ( ch2); //Yaw
		cmd[5] = (byte) flag;
		cmd[6] = (byte) flag2;
		// The check byte is the XOR of bytes 1 to 6, one more byte than the 8-byte formats.
		cmd[7] =  (byte)  ((cmd[1]^cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]) & 0xFF);
		cmd[8] =  (byte) 0x99;
		
		wifination.naSentCmd(cmd, 9);
		
		if (bRoll) {
			// A roll ends once a raw direction stick reaches 160 or more, or 96 or less.
			if ((ch_thr>=160 || ch_thr<=96 ) || (ch_rol>=160 || ch_rol<=96) ) {
					bCanRoll = false;
					bRoll = false;
			}
		}
		
	}
	
	
	/**
	 * Called every 15 ms by R_Send; picks the frame builder from MyApp.N_CUSTOMER and falls
	 * through to the generic frames for every other customer.
	 */
	private void F_SentCmd()
	{
		// Frames are sent only while the controller is powered on.
		if(!bControlPowerOn)  return;
		
		if (MyApp.N_CUSTOMER == MyApp.CUS_YIKE) {
			YK_Command();
			return;
		}
		else if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
			SanHe_Command();
			return;
		}
		
		if(MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone   )
		{
			JH_Cmd();
			return;
		}
		
		if(MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )
		{
			FXD_Cmd();
			return;
		}

		
		int   ch_yaw = myControl.F_GetRotate();
		int   ch_pit = myControl.F_GetThrottle();
		int   ch_rol = myControl.F_GetLeftRight();
		int   ch_thr = myControl.F_GetForwardBack();
		int   yaw_rock = myControl.F_GetRotateAdj();
		int   pit_rock = myControl.F_GetLeftRightAdj();
		int   rol_rock = myControl.F_GetForwardBackAdj();
		
		// Generic function byte: 0x01 roll, 0x02 balance mode, 0x04 LED, 0x08 height limit, 0x10
		// calibration, 0x20 up, 0x40 down, 0x80 emergency stop.
		int   fun      = 0x00;
		
		if( bRoll )  fun |= 0x01;
		if( mode_wt )  fun |= 0x02;
		if( bLed )  fun |= 0x04;
		if( bUpLimit )  fun |= 0x08;
		if( bAdj )  fun |= 0x10;
		if( b1Key_Up )  fun |= 0x20;
		if( b1Key_Dn )  fun |= 0x40;
		if( bQuickleDn )  fun |= 0x80;
		// CUS_JIE_STAR uses a 13-byte frame with header 0x68 that adds the raw speed step and a
		// zero byte before its check.
		if (MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR) {
			cmd[0] = (byte)0x68;
			cmd[1] = (byte) (ch_rol);
			cmd[2] = (byte) (ch_thr);
			cmd[3] = (byte) (ch_pit);
			cmd[4] = (byte) (ch_yaw);
			cmd[5] = (byte) (rol_rock);
			cmd[6] = (byte) (pit_rock);
			cmd[7] = (byte) (yaw_rock);
			cmd[8] = (byte) (fun);
			cmd[9] = (byte) (nSpeed);
			cmd[10] = (byte) (0);
			cmd[11] =  (byte)  ((cmd[1]^cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]^cmd[7]^cmd[8]^cmd[9]^cmd[10]) & 0xFF);
			cmd[12] =  (byte) 0x99;
			wifination.naSentCmd(cmd, 13);
		}
		else
		{
			// All other customers send 11 bytes: header, four sticks, three trims, function byte,
			// XOR of bytes 1 to 8, trailer.
			cmd[0] = (byte)0x66;
			cmd[1] = (byte) (ch_rol);
			cmd[2] = (byte) (ch_thr);
			cmd[3] = (byte) (ch_pit);
			cmd[4] = (byte) (ch_yaw);
			cmd[5] = (byte) (rol_rock);
			cmd[6] = (byte) (pit_rock);
			cmd[7] = (byte) (yaw_rock);
			cmd[8] = (byte) (fun);
			cmd[9] =  (byte)  ((cmd[1]^cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]^cmd[7]^cmd[8]) & 0xFF);
			cmd[10] =  (byte) 0x99;
			wifination.naSentCmd(cmd, 11);
		}

	}
	
	/**
	 * Hides every SD control and the phone icon, and shows the two spacers so the menu keeps its
	 * spacing.
	 */
	private void F_HideSD_Icon()
	{
		if (findViewById(R.id.phone_icon) !=null) findViewById(R.id.phone_icon).setVisibility(View.GONE);
		if (findViewById(R.id.space1) !=null) findViewById(R.id.space1).setVisibility(View.VISIBLE);
		if (findViewById(R.id.space2) !=null) findViewById(R.id.space2).setVisibility(View.VISIBLE);
		
		if (findViewById(R.id.space_a) !=null) findViewById(R.id.space_a).setVisibility(View.GONE);
		if (findViewById(R.id.space_b) !=null) findViewById(R.id.space_b).setVisibility(View.GONE);
		if (findViewById(R.id.space_c) !=null) findViewById(R.id.space_c).setVisibility(View.GONE);
		
		if (findViewById(R.id.sd_photo) !=null) findViewById(R.id.sd_photo).setVisibility(View.GONE);
		if (findViewById(R.id.sd_icon) !=null) findViewById(R.id.sd_icon).setVisibility(View.GONE);
		if (findViewById(R.id.sd_video) !=null) findViewById(R.id.sd_video).setVisibility(View.GONE);
		if (findViewById(R.id.sd_brow) !=null) findViewById(R.id.sd_brow).setVisibility(View.GONE);
	}
	
	/**
	 * Sets nRes now and nR 300 ms later, which flashes a button when they differ; the view must
	 * still exist when the delayed restore runs.
	 */
	private void F_DispIcon(int nRes,final int nR,final int Ctrl_id)
	{
		findViewById(Ctrl_id).setBackgroundResource(nRes);
		Runnable restoreIcon = new Runnable()
		{
			@Override
			public void run() {
				findViewById(Ctrl_id).setBackgroundResource(nR);
			}
		};
		H_DrawIcon.postDelayed(restoreIcon, 300);
	}
	
	@Subscriber(tag = "gravityChanged")
	private void gravityChanged(Integer n) {
		n.intValue();
	}

	/**
	 * Dims a button while it is pressed through a shared static touch listener.
	 */
	public static void setButtonStateChangeListener(View view) {
        view.setOnTouchListener(touchListener);
    }
	/**
	 * While pressed, each colour channel is doubled and lowered by 50 (a channel of 100 becomes
	 * 150) and alpha is multiplied by 5.
	 */
	private static final float[] BUTTON_PRESSED = new float[] { 2, 0, 0, 0, -50, 
			0, 2, 0, 0, -50, 0, 0, 2, 0, -50, 0, 0, 0, 5, 0 };
	/**
	 * Identity matrix, restoring the drawable's normal colours on release.
	 */
	private static final float[] BUTTON_RELEASED = new float[] { 1, 0, 0, 0, 0, 
			0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {                     //设置 按下
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {                //放开
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));
                v.setBackgroundDrawable(v.getBackground());
            }
            // Returning false lets the normal click handling run after the colour change.
            return false; // 返回false, onClick事件还将继续执行
        };
    };


    /**
     * SD卡的剩余空间
     */
    public long getSDCardFreeSize() {
        // 得到当前外部存储设备的目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long size = sf.getBlockSizeLong();
            long free = sf.getAvailableBlocksLong();
            long free3 = free*size/1024/1024;
            return free3;
        }
        return 0;
    }
    
    /**
     * Encodes as PNG; PNG is lossless, so the quality argument 100 has no effect.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) { 
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
        return baos.toByteArray(); 
   }
    
    /**
     * Makes the button square, miMax wide and high, when it exists.
     */
    private void F_SetButtonRect(int nID,int miMax,int nMin)
    {
    	Button v = (Button)findViewById(nID);
    	if (v != null) {
			ViewGroup.LayoutParams parames = v.getLayoutParams();
			parames.width = miMax;
			parames.height = miMax;
			v.setLayoutParams(parames);
		}
    }
	
	
	/**
	 * Sizes the menu buttons from the screen: a tenth of the width, capped by the measured menu
	 * height, minus 16 dp. On a 1920 px wide screen the width gives 192; if the menu measures 150,
	 * that wins, and at density 2 it becomes 150 - 32 = 118.
	 */
	private void F_AdjMenuButtonRect()
	{
		Display dis = getWindowManager().getDefaultDisplay();
		int nW = dis.getWidth();
		nW = nW/10;
		int nMax = nW;
		int nMin = nW;
		LinearLayout ll = (LinearLayout)findViewById(R.id.Menu_1);
		if (ll !=null) {
			// Measures the menu with unspecified specs to get its natural height before layout has
			// run.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        ll.measure(w, h);
			int nH = ll.getMeasuredHeight();
			
			if (nW < nH ) nW = nW;
			else
			{
				nW = nH;
			}
			nW = nW - DensityUtil.dip2px(this, 16);
			nMin = (nMax - nW )/2;
			if (nW > nMax) {
				nW =nMax;
			}
		
		F_SetButtonRect(R.id.Button_01, nW,nMin);
		F_SetButtonRect(R.id.Button_02, nW,nMin);
		F_SetButtonRect(R.id.Button_03, nW,nMin);
		F_SetButtonRect(R.id.Button_04, nW,nMin);
		F_SetButtonRect(R.id.Button_06, nW,nMin);
        F_SetButtonRect(R.id.Button_08, nW,nMin);
        F_SetButtonRect(R.id.Button_09, nW,nMin);

        F_SetButtonRect(R.id.Button_10, nW,nMin);
        F_SetButtonRect(R.id.Button_13, nW,nMin);
       
        F_SetButtonRect(R.id.Button_11, nW,nMin);

        F_SetButtonRect(R.id.Button_12, nW,nMin);
        F_SetButtonRect(R.id.Button_14, nW,nMin);
        
        
        F_SetButtonRect(R.id.Button_05, nW,nMin);
        F_SetButtonRect(R.id.Button_07, nW,nMin);
        F_SetButtonRect(R.id.Button_15, nW,nMin);
        F_SetButtonRect(R.id.Button_16, nW,nMin);
        
        // On CUS_Aerodrone the record timer loses its right and bottom alignment; removeRule needs
        // API 17, so older versions keep the layout unchanged.
        if (MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone) {
        	if (RecordTime_view !=null ){
				RelativeLayout.LayoutParams v;
				v = (RelativeLayout.LayoutParams) RecordTime_view.getLayoutParams();
				if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1  ) {
					v.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					v.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			}
		}
		}
		
	}
	
	/**
	 * CUS_SANHE only: hides the hint text and, on a background thread, copies the recognizer's
	 * assets to storage and builds the recognizer for the chosen language.
	 */
	private void F_InitRec()
	{
		if (MyApp.N_CUSTOMER != MyApp.CUS_SANHE) return;
		Rec_Info_View = (TextView) findViewById(R.id.Rec_Info_View);
		if (  Rec_Info_View       !=null ) {
			Rec_Info_View.setVisibility(View.INVISIBLE);
		}
		// 异步线程
		 new AsyncTask<Void, Void, Exception>(){
	            @Override
	            protected Exception doInBackground(Void... params) {
	                try {
	                	
	                	File assetDir = new Assets(PlayerActivity.this).syncAssets();
	                	sAssetDir = assetDir.getPath();
	                	// Language 1 loads the English model; any other value loads the Chinese
	                	// one.
	                	if ( app.nLanguage  ==1 ) {
	                		setupRecognizer(assetDir,1);
					}
	                	else {
	                		setupRecognizer(assetDir,0);
	                	}
	                	
	                } catch (IOException e) {
	                    return e;
	                }
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Exception result) {
	            	// onPostExecute runs on the UI thread, so the failure toast is shown safely
	            	// from there.
	            	if (result != null) {
	            		Toast.makeText(PlayerActivity.this, "Failed to init recognizer " + result, Toast.LENGTH_LONG).show();
	            	}
	            }
	        }.execute();
		
	}
	
	
	/**
	 * Turning voice on clears the last command, shows the hint text in the chosen language and
	 * starts listening; turning it off stops the recognizer and clears the command 10 ms later.
	 */
	private void F_dispYuyingIcon()
	{
		
		if (bVoice) {
			recCmd = "";
			if (Btn_Voice !=null ) {
				Btn_Voice.setBackgroundResource(R.mipmap.voice_red);
			}
			// switchSearch does nothing while the recognizer is still null, for example while
			// F_InitRec is still loading.
			switchSearch(My_SEARCH);
			if (  Rec_Info_View !=null) {
			Rec_Info_View.setVisibility(View.VISIBLE);
			if (app.nLanguage ==1) 
			{
				Rec_Info_View.setText(R.string.speech_cmd_en);
			}
			else
			{
				Rec_Info_View.setText(R.string.speech_cmd_cn);	
			}
			}
			
			
		}
		else
		{
			if (Btn_Voice !=null ) {
				Btn_Voice.setBackgroundResource(R.mipmap.voice);
			}
			if (  Rec_Info_View!=null) {
				Rec_Info_View.setVisibility(View.INVISIBLE);
			}
			
			if (recognizer!=null) 	recognizer.stop();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					recCmd = "";
				}
			}, 10);
			
			
		}
		
	}
	
	//***Speech

    /* Named searches allow to quickly reconfigure the decoder */
    private static final String My_SEARCH = "MySERCH";
    /**
     * Voice control state, toggled by the CUS_SANHE voice button and reset on each power change.
     */
    private boolean bVoice = false;
    
    /* Recognition object */
    private SpeechRecognizer recognizer;

    private Decoder decoder;
    /**
     * Last recognised phrase, read by SanHe_Command; it is cleared on a timer so a spoken command
     * lasts a limited time.
     */
    private String recCmd = "";
    
	Handler recHandRest = new Handler();
	/**
	 * Clears the spoken command when its hold time ends.
	 */
	Runnable recRunnableRest = new Runnable() {

		@Override
		public void run() {
			recCmd = "";
		}
	};
    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis == null)
            return;
        String text = hypothesis.getHypstr();
        if( text == null) return;
        recognizer.getDecoder().endUtt();
        recCmd = text.trim();
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});

		// A command lasts 2000 ms, or 500 ms for the two turn commands; a newer result restarts
		// the timer.
		int n = 2000;
		if (recCmd.compareToIgnoreCase("TURNLEFT") == 0)// 
			n = 500;
		if (recCmd.compareToIgnoreCase("TURNRIGHT") == 0)// 
			n = 500;
		recognizer.getDecoder().startUtt();
		recHandRest.removeCallbacksAndMessages(null);
		recHandRest.postDelayed(recRunnableRest, n);
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {

    }

    
    @Override
    public void onError(Exception error) {
       
    }

    /**
     * Restarts listening when the recognizer times out, so voice control stays active.
     */
    @Override
    public void onTimeout() {
        switchSearch(My_SEARCH);
    }
    
    /**
     * Stops any running search before starting the named one.
     */
    private void switchSearch(String searchName) {
        
        if(recognizer != null) {
            recognizer.stop();
            recognizer.startListening(searchName);
        }
    }

  
    /**
     * Builds a PocketSphinx recognizer from the synced asset folder: language 0 uses the Chinese
     * acoustic model and dictionary with the smallest keyword threshold, other values the English
     * ones with 1e-35; both register an n-gram search named My_SEARCH.
     */
    private void setupRecognizer(File assetsDir, int nLanguage) throws IOException {

    	if (nLanguage == 0) //中文
    	{
    		recognizer = SpeechRecognizerSetup.defaultSetup()
                    .setAcousticModel(new File(assetsDir, "tdt_sc_8k"))
    	            .setDictionary(new File(assetsDir, "test.dic"))

    	            .setKeywordThreshold(Float.MIN_VALUE )

    	            .setBoolean("-allphone_ci", true)

    	            .getRecognizer();
    	    recognizer.addListener(this);

    	    // The recognizer can be configured to perform multiple searches
    	    // of different kind and switch between them

    	    File mycmd = new File(assetsDir, "test.lm");
    	    recognizer.addNgramSearch(My_SEARCH, mycmd);

		}
    	else
    	{
    		recognizer = SpeechRecognizerSetup.defaultSetup()

    	            .setAcousticModel(new File(assetsDir, "en_us"))

    	            .setDictionary(new File(assetsDir, "en_test.dic"))

    	            .setKeywordThreshold(1e-35f)

    	            .setBoolean("-allphone_ci", true)

    	            .getRecognizer();

    	    recognizer.addListener(this);

    	    // The recognizer can be configured to perform multiple searches
    	    // of different kind and switch between them

    	    File mycmd1 = new File(assetsDir, "en_test.lm");
    	    recognizer.addNgramSearch(My_SEARCH, mycmd1);
		}
        
        // Keeps the decoder of the new recognizer.
        decoder = recognizer.getDecoder();
    }
    

	/**
	 * A main-thread Handler that holds the player: the handle that DismissDialogTask takes.
	 */
	static class WeakReferenceHandler extends Handler {
		/**
		 * Holds the activity passed in, for code that receives this handler.
		 */
		final PlayerActivity activity;

		/**
		 * The handler is bound to the main looper, so its messages run on the UI thread whichever
		 * thread creates it.
		 */
		WeakReferenceHandler(PlayerActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}
	}
}
