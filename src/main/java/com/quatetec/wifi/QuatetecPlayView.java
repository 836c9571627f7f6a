/*
 * Shows a live camera stream received over Wi-Fi and, while control is switched on, sends stick
 * and tilt positions back to the device. JPEG frames arrive through an EventBus subscriber into
 * FrameQueue. A paced video thread takes them out, keeps the newest copy for snapshots, hands
 * trimmed copies to RecordQueue while recording, and decodes each one onto the three image views.
 * The lifecycle drives the threads: onStart sets isRunning, onResume starts the listen threads and
 * the video thread when the phone is on the camera's network, and onPause stops them and clears
 * both queues. Separate main-thread handlers refresh the Wi-Fi signal icon every 500 ms and send
 * an 11-byte control packet every 40 ms.
 */
package com.quatetec.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrerix.wifination.wifination;
import com.dormenix.wifi_camera.Brow_Select;
import com.dormenix.wifi_camera.MainActivity;
import com.dormenix.wifi_camera.MyApp;
import com.dormenix.wifi_camera.MyRockeView;
import com.dormenix.wifi_camera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class QuatetecPlayView extends Activity implements OnClickListener,
		SensorEventListener {

	/**
	 * Main-thread handler created in onCreate; onPause and StopListenThread use it to cancel the
	 * periodic runnables, so it has to exist before the first pause.
	 */
	private Handler mHandler = null;
	private boolean bMode = false;

	private UDPListenThread mUDPListerThread = null;
	private UDPCMDListenThread mUDPCMDListerThread = null;
	private boolean reconnect = false;

	/**
	 * Holds raw JPEG frames from _OnReceiverJpegData until the video thread takes them; add throws
	 * IllegalStateException once 10000 frames are waiting, so the consumer has to keep up.
	 */
	private BlockingQueue<byte[]> FrameQueue = new ArrayBlockingQueue<byte[]>(
			10000);
	/**
	 * Filled by takeFrame while recording and drained by VideoRecordThread, at most one buffer per
	 * round.
	 */
	private BlockingQueue<byte[]> RecordQueue = new ArrayBlockingQueue<byte[]>(
			10000);
	private boolean b3D = false;
	private boolean b3Dbak = false;
	private boolean isRunning = false;
	private boolean haveQueue = false;
	/**
	 * Target time in milliseconds for one round of the video loop; the loop reassigns it each
	 * round and then subtracts the time the round took.
	 */
	private long iFrameInteval = 40;
	private int iFrameCount = 0;
	/**
	 * Backlog limit used only when haveQueue is set; above it the loop drops one frame per round.
	 */
	private int queueSize = 16;
	/**
	 * Copy of the last frame taken from FrameQueue; the snapshot button writes it to disk and then
	 * sets it back to null.
	 */
	private byte[] tmpBuffer = null;
	private byte[] videoBuffer = null;
	private boolean video = false;
	private byte[] startbuffer = { 'B', 'v' };
	private byte[] endbuffer = { 'B', 'w' };
	/**
	 * Eight bytes that are filled from appKeyString only when that key is not "0".
	 */
	private byte[] tmpKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
	int getFirstFrameTimeoutCount = 0;
	int iRetryCount = 0;
	boolean firstDevice = false;
	boolean isFirstFrame = true;
	/**
	 * Set by the first received frame and never cleared in this class; the record button requires
	 * it.
	 */
	boolean isConnect = false;
	private boolean isRealMode = true;
	private String appKeyString;
	String sssid;

	private boolean wifiConnect = false;
	/**
	 * Replaced in onCreate by the quote-stripped SSID of the current connection, so is_connect
	 * later checks that the phone is still on the network it was on when the screen opened.
	 */
	private String DEFAULT_SSID = "SNC7300-SW-102";
	private boolean bconnect = false;
	private ImageView singleImgVeiw;
	private ImageView leftImgVeiw;
	private ImageView rightImgVeiw;
	private Button Btn_Power;
	private Button Btn_Gyro;
	/**
	 * Toggled only by the power button; F_SentCmd sends nothing while it is false.
	 */
	private boolean bControlPowerOn = false;
	private boolean bGyro = false;
	private MyRockeView RockedLeft = null;
	private MyRockeView RockedRight;
	private final int SET_FRAME_RATE = 25;
	int currentOverTime = 0;
	/**
	 * Target gap in milliseconds between VideoRecordThread rounds; currentOverTime carries any
	 * overrun from one round into the next.
	 */
	int recordTimeGap = 33;
	private Thread mVideoThread = null;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Last signal level shown, from 1 for the weakest to 4; the icon is only changed when this
	 * level changes.
	 */
	private int nWifiLevel = 4;
	int iQueneSize = 0;
	int countervail_time = 0;
	boolean gl_bStartQueue = false;

	private Button btn_Snap; // 拍照按钮
	private Button btn_brow; // 浏览按钮
	private Button btn_Record; // 摄像按钮
	private Button btn_exit; // 返回按钮
	private Button btn_3D; // 3D
	private Button btn_mode; // 模式
	private LinearLayout Menu_LinerLayout;
	private LinearLayout SD_LineLayout;
	private LinearLayout Control_lineLayout;

	private LinearLayout Plane_Control;
	private WifiManager wifi_service;
	/**
	 * Low-pass filtered accelerometer values; F_PowerOn(true) zeroes them so every control session
	 * starts its filter afresh.
	 */
	private float[] gravity;

	private Runnable setQueueRunnable = new Runnable() {

		@Override
		public void run() {
			gl_bStartQueue = true;
		}
	};

	private Runnable setFPSRunnable = new Runnable() {

		// Resets the frame counter and its time base once a second and reposts itself; onPause and
		// StopListenThread cancel it through mHandler.
		@Override
		public void run() {
			iFrameCount = 0;
			start_time = now_time;
			mHandler.postDelayed(setFPSRunnable, 1000);
		}
	};

	Handler Handle_icon = new Handler();
	Runnable Icon_Runnable = new Runnable() {

		// Restores the normal snapshot icon; F_SetIcon posts it 500 ms after showing the active
		// icon.
		@Override
		public void run() {
			btn_Snap.setBackgroundResource(R.mipmap.photo_hd);
		}
	};

	/**
	 * Builds the screen in a fixed order: native playback is started, views are found and wired,
	 * the target SSID is chosen, the 3D and stick layouts are set and the signal timer starts.
	 * EventBus registration comes last, so frames are delivered only once every view they touch
	 * exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quatetec_play_view);
		SD_LineLayout = (LinearLayout) findViewById(R.id.SD_LineLayout);
		Control_lineLayout = (LinearLayout) findViewById(R.id.Control_lineLayout);

		wifi_service = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		wifination.naInit(" ");
		wifination.naPlay();
		MyApp.getInstance().F_CreateLocalDir();

		gravity = new float[3];
		gravity[0] = 0.0f;
		gravity[1] = 0.0f;
		gravity[2] = 0.0f;

		// No level equals -1, so the first runnable_2Hz tick always picks an icon.
		nWifiLevel = -1;

		MyApp.checkDeviceHasNavigationBar(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Menu_LinerLayout = (LinearLayout) findViewById(R.id.Menu_LinearLayout);

		btn_3D = (Button) findViewById(R.id.Button_09);
		btn_Record = (Button) findViewById(R.id.Button_03);
		btn_Snap = (Button) findViewById(R.id.Button_02);
		btn_brow = (Button) findViewById(R.id.Button_04);
		btn_exit = (Button) findViewById(R.id.Button_01);

		Btn_Gyro = (Button) findViewById(R.id.Button_11);
		btn_mode = (Button) findViewById(R.id.btn_mode);
		Btn_Power = (Button) findViewById(R.id.Button_10);
		Btn_Power.setOnClickListener(this);
		Btn_Gyro.setOnClickListener(this);
		btn_mode.setOnClickListener(this);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Prefers the gravity sensor and falls back to the accelerometer; onSensorChanged handles
		// both types but filters only the accelerometer.
		if (mSensorManager == null) {
			Log.d("PlayerActivity", "deveice not support SensorManager");
		} else {
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (mSensor == null) {
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

		}

		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		Menu_LinerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		Wifi_Rssi_ImgView = (ImageView) findViewById(R.id.Wifi_Rssi_view);
		Plane_Control = (LinearLayout) findViewById(R.id.Plane_Control);

		singleImgVeiw = (ImageView) findViewById(R.id.singleImgVeiw);
		leftImgVeiw = (ImageView) findViewById(R.id.leftImgVeiw);
		rightImgVeiw = (ImageView) findViewById(R.id.rightImgVeiw);
		singleImgVeiw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HideMenuTitle();
			}
		});
		leftImgVeiw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HideMenuTitle();
			}
		});
		rightImgVeiw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HideMenuTitle();
			}
		});

		singleImgVeiw.setBackgroundResource(R.mipmap.xby_back);

		F_HideSD_Icon();

		mHandler = new Handler();

		// With the key fixed to "0" the copy into tmpKey is skipped and StartUDPListenThread
		// always takes its keyless path.
		appKeyString = "0";

		if (!appKeyString.equals("0")) {
			byte[] tmpBytes = appKeyString.getBytes();
			System.arraycopy(tmpBytes, 0, tmpKey, 0, tmpBytes.length);
		}

		sssid = "SNC7300-AP-SA2";
		// bconnect is false here, so the SSID comes from the current connection with its
		// surrounding quotes removed, e.g. a reported "\"X\"" becomes X.
		if (bconnect == true) {
			if (sssid != "")
				DEFAULT_SSID = sssid;
		} else {
			WifiManager wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			if (ssid != "") {
				DEFAULT_SSID = ssid.replace("\"", "");
			}
		}

		btn_3D.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				b3D = !b3D;
				F_Set3D(b3D);
			}
		});
		btn_Snap.setOnClickListener(imgBtnSnapshotClickListener);
		btn_Record.setOnClickListener(imgBtnVideoClickListener);
		btn_brow.setOnClickListener(browClickListener);

		// The image views start in single-view mode and the sticks in their normal roles;
		// F_SetLeft must run before any power or mode click, since those read RockedLeft and
		// RockedRight.
		F_Set3D(false);
		F_SetLeft(true);
		Handler_2Hz = new Handler();
		// Starts the signal-icon timer after 10 ms; it then reposts itself every 500 ms until back
		// removes it.
		Handler_2Hz.postDelayed(runnable_2Hz, 10);

		EventBus.getDefault().register(this);

	}

	/**
	 * Shared by the exit button and the Back key: stops native playback, cancels the signal timer
	 * so it no longer touches the views of a finishing activity, then opens MainActivity and
	 * finishes with a slide animation.
	 */
	private void back() {
		wifination.naStop();

		Handler_2Hz.removeCallbacks(runnable_2Hz);
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call at the end of onCreate; without it EventBus would keep this
		// destroyed activity as a subscriber.
		EventBus.getDefault().unregister(this);
		// The browse button finishes without going through back(), so the signal timer ends here.
		Handler_2Hz.removeCallbacks(runnable_2Hz);
		setContentView(R.layout.activity_test);
		imgBtnSnapshotClickListener = null;
		browClickListener = null;
		super.onDestroy();
		System.gc();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public synchronized void onPause() {
		bControlPowerOn = false;
		F_PowerOn(false);
		StopListenThread();
		releaseWakeLock();
		isRunning = false;
		if (mVideoThread != null) {
			WaitForThreadStop(mVideoThread);
			// Clears the interrupt flag of the calling thread, not of the video thread.
			Thread.interrupted();
			mVideoThread = null;
		}
		// The queues are kept so that a later onResume can reuse them
		FrameQueue.clear();
		RecordQueue.clear();
		System.gc();

		if (mHandler != null) {
			mHandler.removeCallbacks(VideoRecordThread);
			mHandler.removeCallbacks(setFPSRunnable);
			mHandler.removeCallbacks(setQueueRunnable);
		}

		// Stops native saving when a recording is running; clearing video then ends the
		// VideoRecordThread loop.
		if (video) {
			wifination.naStopSaveVideo();
		}
		video = false;

		super.onPause();
	}

	@Override
	public synchronized void onStart() {
		super.onStart();
		acquireWakeLock();
		isRunning = true;
	}

	@Override
	protected void onResume() {
		// Starts streaming only while is_connect confirms the phone is still on the device
		// network; otherwise it just shows a toast and the threads stay stopped until a later
		// resume.
		super.onResume();

		if (is_connect()) {
			StartUDPListenThread(true);
		} else {
			Toast.makeText(getApplicationContext(), "Please connect device!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Handles only the first press of Back; key repeats and the key-up fall through to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// Polls every 50 ms for up to 200 times until the thread has finished
	private boolean WaitForThreadStop(Thread mThread) {
		// Returns true as soon as the thread is no longer alive and false after roughly ten
		// seconds (200 rounds of 50 ms). It sleeps before the first check, so even a finished
		// thread costs one 50 ms wait; an interrupt during the sleep is printed and polling goes
		// on.
		int count = 0;
		boolean ret = false;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = mThread.isAlive();
			count++;
			if (ret == false) {
				return true;
			}
		} while (count < 200);
		return false;

	}

	/**
	 * Asks each listen thread to stop, waits for it and drops the reference so
	 * StartUDPListenThread builds a new one; the FPS and queue runnables are cancelled together
	 * with the frame listener.
	 */
	private void StopListenThread() {
		if (null != mUDPListerThread) {
			mUDPListerThread.setRunning(false);
			mHandler.removeCallbacks(setFPSRunnable);
			mHandler.removeCallbacks(setQueueRunnable);
			WaitForThreadStop(mUDPListerThread);
			mUDPListerThread = null;
		}

		if (null != mUDPCMDListerThread) {
			mUDPCMDListerThread.setRunning(false);
			WaitForThreadStop(mUDPCMDListerThread);
			mUDPCMDListerThread = null;
		}
	}

	/**
	 * Also sets wifiConnect on success; a failed check leaves that flag as it was.
	 */
	private boolean is_connect() {
		if (isConnectToDevice(DEFAULT_SSID)) {

			wifiConnect = true;
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Matches when the current SSID, with surrounding quotes removed, contains ssid and the active
	 * network is Wi-Fi. For example "\"ABC-1\"" becomes ABC-1, which matches ssid ABC; a null or
	 * empty SSID, or an active network of another type, gives false.
	 */
	private boolean isConnectToDevice(String ssid) {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String cSSID = wifiInfo.getSSID();
		if (cSSID == null || cSSID.equals("")) {
			return false;
		}
		if (cSSID.substring(0, 1).equals("\"")) {
			cSSID = cSSID.substring(1, cSSID.length() - 1);
		}
		if (cSSID.contains(ssid)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Creates and acquires the wake lock only when none is held; releaseWakeLock nulls it, so the
	 * next onStart acquires a new one.
	 */
	private void acquireWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);

			mWakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.FULL_WAKE_LOCK,
					this.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Each thread is created only when absent or finished, so calling this on every resume does
	 * not start duplicates. The frame listener is started before runVideoThread because
	 * runVideoThread raises its priority, and FrameQueue is cleared so frames left from before are
	 * not shown.
	 */
	private void StartUDPListenThread(boolean reStart) {
		if (appKeyString.equals("0") || reconnect == true) {
			if (mUDPListerThread == null || mUDPListerThread.isAlive() == false) {
				mUDPListerThread = new UDPListenThread();
				mUDPListerThread.setType(reStart);
				mUDPListerThread.setRunning(true);
				mUDPListerThread.start();

				FrameQueue.clear();

				runVideoThread();

				// Resets the time base that the video loop's now_time and the per-second frame
				// count are measured against.
				start_time = System.currentTimeMillis();
			}
		}
		if (mUDPCMDListerThread == null || mUDPCMDListerThread.isAlive() == false) {
			mUDPCMDListerThread = new UDPCMDListenThread(mHandler);
			// With the key "0" the command thread is always set sending with both flags true; the
			// other branches matter only when a key is set.
			if (appKeyString.equals("0")) {
				mUDPCMDListerThread.setSending(true, true, startbuffer);
			} else {
				if (reconnect == true) {
					mUDPCMDListerThread.setSending(true, true, startbuffer);
				} else {
					mUDPCMDListerThread.setSending(true, false, startbuffer);
				}
			}
			mUDPCMDListerThread.setRunning(true);
			mUDPCMDListerThread.start();
		}
	}

	// Updates the Wifi signal icon from the current RSSI every 500 ms
	Runnable runnable_2Hz = new Runnable() {

		@Override
		public void run() {
			// Maps RSSI in dBm to four levels: below -70 is 1, below -55 is 2, below -45 is 3,
			// anything else is 4. For example -60 is not below -70 but is below -55, so level 2 is
			// shown.
			if (wifi_service != null) {
				int rssi = wifi_service.getConnectionInfo().getRssi();
				if (rssi < -70) {
					if (nWifiLevel != 1) {
						nWifiLevel = 1;
						Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.wifi_s1);
					}
				} else if (rssi < -55) {
					if (nWifiLevel != 2) {
						nWifiLevel = 2;
						Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.wifi_s2);
					}
				} else if (rssi < -45) {
					if (nWifiLevel != 3) {
						nWifiLevel = 3;
						Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.wifi_s3);
					}
				} else if (nWifiLevel != 4) {
					nWifiLevel = 4;
					Wifi_Rssi_ImgView.setBackgroundResource(R.mipmap.wifi_s4);
				}
			}
			// Reposts itself unconditionally, so back and onDestroy remove it to stop the timer.
			Handler_2Hz.postDelayed(runnable_2Hz, 500);
		}
	};
	private Handler Handler_2Hz;
	private ImageView Wifi_Rssi_ImgView;

	/**
	 * EventBus delivers each buffer tagged MSG_TYPE_JEPG_BUFFER here; besides queueing it, this
	 * resets the timeout and retry counters and sets isConnect, which the record button requires.
	 */
	@Subscriber(tag = "MSG_TYPE_JEPG_BUFFER")
	private void _OnReceiverJpegData(byte[] data) {
		FrameQueue.add(data);
		getFirstFrameTimeoutCount = 0;
		iRetryCount = 0;
		firstDevice = true;
		isConnect = true;
	}

	private void runVideoThreadA() {

		mUDPListerThread.setPriority(Thread.MAX_PRIORITY);
		if (mVideoThread == null) {
			mVideoThread = new Thread(new Runnable() {

				public void run() {
					while (isRunning) {
					}
				}
			});
			mVideoThread.start();
		}
	}

	long start_time;
	long now_time;
	long show_time;

	/**
	 * Starts the single consumer of FrameQueue; mUDPListerThread must already exist because its
	 * priority is raised here. The thread runs until isRunning is false, and mVideoThread stays
	 * set meanwhile so a second call does not start another.
	 */
	private void runVideoThread() {

		mUDPListerThread.setPriority(Thread.MAX_PRIORITY);
		if (mVideoThread == null) {
			mVideoThread = new Thread(new Runnable() {

				public void run() {
					while (isRunning) {

						now_time = System.currentTimeMillis();

						// Waits in 10 ms steps while no frame listener exists, e.g. between
						// StopListenThread and the next start.
						if (mUDPListerThread == null) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}

						// Drop a frame when the queue grows too long
						iQueneSize = FrameQueue.size();
						// Without haveQueue any backlog above one frame is cut: with three frames
						// waiting, one is dropped here and the next is shown below, leaving one.
						// With haveQueue up to queueSize frames are kept and only the interval
						// shrinks to 20 ms.
						if (haveQueue) {
							if (iQueneSize <= 2) {
								iFrameInteval = 40;
							} else if (iQueneSize <= queueSize) {
								iFrameInteval = 20;
							} else if (iQueneSize > queueSize) {
								takeFrame();
								iFrameInteval = 40;
							}
						} else {
							if (iQueneSize <= 1) {
								iFrameInteval = 20;
							} else if (iQueneSize > 1) {
								takeFrame();
								iFrameInteval = 20;
							}
						}

						byte[] buffer = takeFrame();

						iQueneSize = FrameQueue.size();
						if (buffer != null) {
							show1(buffer);
						}
						// Subtracts the time this round took; e.g. a 20 ms target with a 25 ms
						// decode and display leaves -5.
						iFrameInteval = iFrameInteval
								- (System.currentTimeMillis() - now_time);

						// Once gl_bStartQueue is set, each overrun is added to countervail_time;
						// in the example above 5 ms is added.
						if (gl_bStartQueue && iFrameInteval <= 0) {
							countervail_time = countervail_time + (int) Math.abs(iFrameInteval);
						}
					}
				}
			});
			mVideoThread.start();
		}
	}

	/**
	 * Decodes on the calling thread and posts only the view update to the UI thread. The same
	 * bitmap goes to all three image views, so switching 3D only changes visibility; data that
	 * does not decode yields null and the frame is skipped.
	 */
	public void show1(final byte[] buffer) {

		final Bitmap frameBitmap = BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length);

		if (frameBitmap != null) {
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BitmapDrawable drawable1 = (BitmapDrawable) singleImgVeiw.getDrawable();
					Bitmap singTmpBitmap = null;
					if (drawable1 != null) {
						singTmpBitmap = drawable1.getBitmap();
					}
					singleImgVeiw.setImageBitmap(frameBitmap);
					leftImgVeiw.setImageBitmap(frameBitmap);
					rightImgVeiw.setImageBitmap(frameBitmap);

					if (singTmpBitmap != null) {
						singTmpBitmap.isRecycled();
					}
				}

		});
		}
	}

	/**
	 * Shows either the single view or the left and right pair and updates the 3D button icon; b3D
	 * is assigned here too, so callers pass the wanted state directly.
	 */
	private void F_Set3D(boolean bSet) {
		b3D = bSet;
		if (b3D) {
			// 设置单帧视图视图为不可见状态
			// 设置双帧视图视图为可见状态
			singleImgVeiw.setVisibility(View.GONE);
			leftImgVeiw.setVisibility(View.VISIBLE);
			rightImgVeiw.setVisibility(View.VISIBLE);

			btn_3D.setBackgroundResource(R.mipmap.r3d);
		} else {
			// 设置单帧视图视图为可见状态
			// 设置双帧视图视图为不可见状态
			singleImgVeiw.setVisibility(View.VISIBLE);
			leftImgVeiw.setVisibility(View.GONE);
			rightImgVeiw.setVisibility(View.GONE);

			btn_3D.setBackgroundResource(R.mipmap.w3d);
		}
	}

	/**
	 * Removes the head of FrameQueue; take does not wait because it runs only after the queue was
	 * found non-empty and the video thread is its only caller in this class. Every taken frame is
	 * copied to tmpBuffer and counted in iFrameCount, including frames the pacing logic drops.
	 */
	public byte[] takeFrame() {
		if (!FrameQueue.isEmpty()) {
			try {
				byte[] frame = FrameQueue.take(); // 异步获取帧

				// Keep a copy of the latest frame for snapshots
				tmpBuffer = new byte[frame.length];
				System.arraycopy(frame, 0, tmpBuffer, 0, frame.length);

				if (video) {
					// Free space is checked in whole megabytes on every frame while recording; 1 to
					// 3 MB, or none (storage not mounted), stops the recording and shows a toast.
					long sd = getSDCardFreeSize();
					// 存储空间不足，提示并且停止录像
					if (sd > 0 && sd <= 3) {
						video = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_Record.setBackgroundResource(R.mipmap.vedio_hd);
								Toast.makeText(getApplicationContext(),
										"storage space less no record",
										Toast.LENGTH_SHORT).show();
							}
						});
						wifination.naStopSaveVideo();
					} else if (sd == 0) {
						video = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_Record.setBackgroundResource(R.mipmap.vedio_hd);
								Toast.makeText(getApplicationContext(),
										"storage check mount sd",
										Toast.LENGTH_SHORT).show();
							}
						});
						wifination.naStopSaveVideo();
					}
					if (frame != null) {
						// The last two bytes of the frame are not recorded
						byte[] recordBuffer = new byte[frame.length - 2];
						System.arraycopy(frame, 0, recordBuffer, 0,
								frame.length - 2);
						// isRealMode starts true, so the trimmed copy is queued for
						// VideoRecordThread, while the other branch keeps only the latest copy in
						// videoBuffer. A frame shorter than two bytes gives a negative array size,
						// which the generic catch turns into a null return.
						if (isRealMode) {
							RecordQueue.offer(recordBuffer);
						} else {
							videoBuffer = new byte[recordBuffer.length];
							System.arraycopy(recordBuffer, 0, videoBuffer, 0,
									recordBuffer.length);
						}
					}
				}
				iFrameCount++;
				return frame;
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				return null;
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the megabytes available to the app on external storage, rounded down, or 0 when it
	 * is not mounted. For example 1000 available blocks of 4096 bytes are 4,096,000 bytes, which
	 * divide down to 3 MB and already stop a recording.
	 */
	public long getSDCardFreeSize() {
		long freeSpace = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			// 取得SD卡文件路径
			StatFs fs = new StatFs(path.getPath());
			// 获取单个数据块的大小(Byte)
			long blockSize = fs.getBlockSizeLong();
			// 获取可用的数据块数量
			long availableBlocks = fs.getAvailableBlocksLong();
			// 计算出SD卡的剩余空间大小，单位为:MB
			freeSpace = (availableBlocks * blockSize / 1024 / 1024);
			return freeSpace;
		} else
			return 0;
	}

	/**
	 * Flashes the active snapshot icon; Icon_Runnable restores the normal one 500 ms later.
	 */
	private void F_SetIcon() {
		btn_Snap.setBackgroundResource(R.mipmap.photo_active);
		Handle_icon.postDelayed(Icon_Runnable, 500);
	}

	/**
	 * Toggles the menu on a tap on any image view; INVISIBLE keeps the menu's space in the layout.
	 */
	private void HideMenuTitle() {
		if (Menu_LinerLayout.getVisibility() == View.VISIBLE) {
			Menu_LinerLayout.setVisibility(View.INVISIBLE);
		} else {
			Menu_LinerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the control layout by MyApp.N_CUSTOMER: 11 and 6 only hide SPA_3, since the second
	 * condition holds only for 6. Every other value hides the SD and control rows and SPA_1 and
	 * SPA_2, shows SPA_3, and, except for 3, sets the background image on all three views.
	 */
	private void F_HideSD_Icon() {
		findViewById(R.id.btn_Mirror).setVisibility(View.GONE);
		if (MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone) {
			findViewById(R.id.SPA_3).setVisibility(View.GONE);
		} else if (MyApp.N_CUSTOMER == MyApp.CUS_JH && MyApp.N_CUSTOMER != MyApp.CUS_SANHE
				&& MyApp.N_CUSTOMER != MyApp.CUS_YIKE && MyApp.N_CUSTOMER != MyApp.CUS_SIMA
				&& MyApp.N_CUSTOMER != MyApp.CUS_JH_FXD) {
			findViewById(R.id.SPA_3).setVisibility(View.GONE);
		} else {
			SD_LineLayout.setVisibility(View.INVISIBLE);
			Control_lineLayout.setVisibility(View.GONE);
			findViewById(R.id.SPA_1).setVisibility(View.GONE);
			findViewById(R.id.SPA_2).setVisibility(View.GONE);
			findViewById(R.id.SPA_3).setVisibility(View.VISIBLE);
			if (MyApp.N_CUSTOMER != MyApp.CUS_XBY) {
				singleImgVeiw.setImageResource(R.mipmap.mainbackgound);
				rightImgVeiw.setImageResource(R.mipmap.mainbackgound);
				leftImgVeiw.setImageResource(R.mipmap.mainbackgound);
			}
		}
	}

	/**
	 * Writes the last taken frame unchanged into MyApp's photo folder, named by the current time
	 * to the second, so two shots in the same second get the same name. tmpBuffer is cleared
	 * afterwards, so a second tap before a new frame arrives shows the connect toast instead.
	 */
	private View.OnClickListener imgBtnSnapshotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tmpBuffer != null) {
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss");
				String str = formatter.format(curDate);
				String path = MyApp.getInstance().sLocalPhoto + "/" + str
						+ ".jpg";

				File imageFile = new File(path);
				MyApp.getInstance().F_PhotoMusic();
				F_SetIcon();

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(imageFile);
					out.write(tmpBuffer);
					out.flush();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				tmpBuffer = null;
			} else {
				Toast.makeText(getApplicationContext(), "Please connect device !!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Stops a running recording first, so the VideoRecordThread loop ends and native saving stops,
	 * then opens Brow_Select with nBrow_Type 0 and finishes this screen.
	 */
	private View.OnClickListener browClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (video) {
				video = false;
				if (mHandler != null) {
					mHandler.removeCallbacks(VideoRecordThread);
				}
				btn_Record.setBackgroundResource(R.mipmap.vedio_hd);
				wifination.naStopSaveVideo();
			}

			MyApp.getInstance().nBrow_Type = MyApp.Brow_Local_Photos;
			Intent intent = new Intent();
			intent.setClass(QuatetecPlayView.this, Brow_Select.class);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * Requires isConnect, which only a received frame sets. Starting sets video before launching
	 * VideoRecordThread, so that loop does not exit at once and takeFrame begins filling
	 * RecordQueue; stopping clears video, which ends the loop.
	 */
	private View.OnClickListener imgBtnVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isConnect) {
				if (video) {
					video = false;
					if (mHandler != null) {
						mHandler.removeCallbacks(VideoRecordThread);
					}
					btn_Record.setBackgroundResource(R.mipmap.vedio_hd);

					wifination.naStopSaveVideo();
				} else {
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss");

					String str = formatter.format(curDate);
					// 创建录像的路径
					String path = MyApp.getInstance().sLocalVideo + "/" + str
							+ ".mp4";

					video = true;
					btn_Record.setBackgroundResource(R.mipmap.vedio_hd_r);
					wifination.naSaveVideo(path);
					new Thread(VideoRecordThread).start();

				}
			} else {
				Toast.makeText(getApplicationContext(), "Please connect device !!",
						Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * Runs on its own thread while video is set, checking free space each round and removing at
	 * most one buffer from RecordQueue so the queue does not fill up while recording.
	 */
	private Runnable VideoRecordThread = new Runnable() {
		@Override
		public void run() {
			while (video) {
				long sd = getSDCardFreeSize();
				// 存储空间不足，提示并且停止录像
				if (sd > 0 && sd <= 3) {
					video = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_Record.setBackgroundResource(R.mipmap.vedio_hd);
							Toast.makeText(getApplicationContext(),
									"storage space less no record",
									Toast.LENGTH_SHORT).show();
						}
					});
					wifination.naStopSaveVideo();
					break;
				} else if (sd == 0) {
					video = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_Record.setBackgroundResource(R.mipmap.vedio_hd);
							Toast.makeText(getApplicationContext(),
									"storage check mount sd",
									Toast.LENGTH_SHORT).show();
						}
					});

					wifination.naStopSaveVideo();
					break;
				}
				long start = System.currentTimeMillis();
				if (isRealMode) {
					if (!RecordQueue.isEmpty()) {
						try {
							RecordQueue.take(); // 异步获取帧
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Sleep for the rest of the frame gap, carrying any overrun into the next round
				int timeLeave = (int) (System.currentTimeMillis() - start);
				int countdown = 0;
				// Worked example with the 33 ms gap: a 5 ms round sleeps 28 ms; a 40 ms round
				// gives -7, so it sleeps 0 and carries 7, and a following 5 ms round then sleeps
				// 33 - 5 - 7 = 21 ms.
				if (currentOverTime > 0) {
					countdown = recordTimeGap - timeLeave - currentOverTime;
				} else {
					countdown = recordTimeGap - timeLeave;
				}
				if (countdown <= 0) {
					currentOverTime = 0 - countdown;
					countdown = 0;
				} else {
					currentOverTime = 0;
				}

				try {
					Thread.sleep(countdown);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	Handler H_Send = new Handler();
	/**
	 * Sends one control packet and reposts itself every 40 ms, about 25 packets a second, from
	 * F_PowerOn(true) until F_PowerOn(false) removes it.
	 */
	Runnable R_Send = new Runnable() {

		@Override
		public void run() {
			F_SentCmd();
			H_Send.postDelayed(this, 40);
		}
	};

	@Override
	public void onClick(View v) {

		// Handles the power, gyroscope and mode buttons that onCreate registers with this
		// activity.
		switch (v.getId()) {
			case R.id.Button_10:
				bControlPowerOn = !bControlPowerOn;
				F_PowerOn(bControlPowerOn);
				break;
			case R.id.Button_11:
				// The gyroscope switch works only while control is on; turning it on sets the
				// right stick to type 2 and feeds it sensor data at game rate.
				if (bControlPowerOn) {
					bGyro = !bGyro;
					if (bGyro) {

						RockedRight.F_SetType(2);
						Btn_Gyro.setBackgroundResource(R.mipmap.gyroscope_h_hd);
						mSensorManager.registerListener(this, mSensor,
								SensorManager.SENSOR_DELAY_GAME);
					} else {

						mSensorManager.unregisterListener(this);
						RockedRight.F_ReasetDir();
						RockedRight.F_SetType(1);
						Btn_Gyro.setBackgroundResource(R.mipmap.gyroscope_hd);
					}
				}
				break;
			case R.id.btn_mode:
				bMode = !bMode;
				if (bMode) {
					btn_mode.setBackgroundResource(R.mipmap.mode_h_hd);
				} else {
					btn_mode.setBackgroundResource(R.mipmap.mode_hd);
				}
				// Sensor input is detached and the right stick reset before F_SetLeft swaps the
				// views, then reattached afterwards, so tilt always drives whichever view is
				// RockedRight after the swap.
				if (bGyro) {
					mSensorManager.unregisterListener(this);
					RockedRight.F_ReasetDir();
					RockedRight.F_SetType(1);
				}
				F_SetLeft(!bMode);
				if (bGyro) {
					RockedRight.F_SetType(2);
					mSensorManager.registerListener(this, mSensor,
							SensorManager.SENSOR_DELAY_GAME);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Low-pass filter on the accelerometer values
			gravity[0] = gravity[0] * 0.8f + event.values[0] * 0.19999999f;
			gravity[1] = gravity[1] * 0.8f + event.values[1] * 0.19999999f;
			gravity[2] = gravity[2] * 0.8f + event.values[2] * 0.19999999f;
			// Values are scaled by 100 and truncated; starting from zero, a first reading of 9.8
			// gives about 1.96 after filtering and nX of 196, and equal readings keep moving it
			// toward 980.
			int nX = (int) (gravity[0] * 100.0f);
			int nY = (int) (gravity[1] * 100.0f);
			int nZ = (int) (gravity[2] * 100.0f);

			RockedRight.F_Calculator_Acceleration(nX, nY, nZ);
		} else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			// Gravity readings skip the filter and are only scaled by 100.
			int nX = (int) (event.values[0] * 100.0f);
			int nY = (int) (event.values[1] * 100.0f);
			int nZ = (int) (event.values[2] * 100.0f);
			RockedRight.F_Calculator_Acceleration(nX, nY, nZ);
		}
	}

	/**
	 * Assigns the two stick views to the left and right roles: true keeps the layout's own
	 * mapping, false swaps them. Positions read from the old roles are written back to the new
	 * ones, so the values stay with the role rather than the view; on the first call RockedLeft is
	 * null and nothing is copied.
	 */
	private void F_SetLeft(boolean bLeftYouMen) {
		int nX = 0;
		int nRX = 0;
		int nY = 0;
		int nRY = 0;
		boolean bOldFirst = false;
		if (RockedLeft != null) {
			nX = RockedLeft.F_GetX();
			nY = RockedLeft.F_GetY();
			nRX = RockedRight.F_GetX();
			nRY = RockedRight.F_GetY();
			bOldFirst = true;
		}
		if (bLeftYouMen) {

			RockedLeft = (MyRockeView) findViewById(R.id.RockedLeft);
			RockedRight = (MyRockeView) findViewById(R.id.RockedRight);
			RockedLeft.F_SetType(0);
			RockedRight.F_SetType(1);
		} else {
			RockedRight = (MyRockeView) findViewById(R.id.RockedLeft);
			RockedLeft = (MyRockeView) findViewById(R.id.RockedRight);
			RockedLeft.F_SetType(0);
			RockedRight.F_SetType(1);
		}
		if (bOldFirst) {
			RockedLeft.F_SetX(nX);
			RockedLeft.F_SetY(nY);
			RockedRight.F_SetX(nRX);
			RockedRight.F_SetY(nRY);
		}
		RockedLeft.F_Update();
		RockedRight.F_Update();
	}

	/**
	 * Switches control output on or off without changing bControlPowerOn, which the click handler
	 * sets. On, it zeroes the filter, shows the control panel, calls F_ReasetEngine on the left
	 * stick and starts R_Send; off, it hides the panel, turns gyroscope mode off and stops
	 * sending.
	 */
	private void F_PowerOn(boolean bOn) {
		if (bOn) {
			gravity[0] = 0.0f;
			gravity[1] = 0.0f;
			gravity[2] = 0.0f;

			Plane_Control.setVisibility(View.VISIBLE);
			RockedLeft.F_ReasetEngine();
			H_Send.post(R_Send);
			Btn_Power.setBackgroundResource(R.mipmap.control_off_hd);
		} else {
			Plane_Control.setVisibility(View.INVISIBLE);
			bGyro = false;
			RockedRight.F_ReasetDir();
			RockedRight.F_SetType(1);
			mSensorManager.unregisterListener(this);
			H_Send.removeCallbacks(R_Send);
			Btn_Gyro.setBackgroundResource(R.mipmap.gyroscope_hd);
			Btn_Power.setBackgroundResource(R.mipmap.control_on_hd);
		}
	}

	private void F_SentCmd() {
		if (!bControlPowerOn) {
			return;
		}
		// Packs both sticks into the packet: a fixed first byte, right X and Y, left Y and X,
		// right adjustments X and Y, left adjustment X, a constant 4, a checksum and a fixed last
		// byte. Each int is cast to byte, keeping only its low 8 bits, e.g. 200 is sent as 0xC8.
		byte cmd[] = new byte[20];
		int nRX = RockedRight.F_GetX();
		int nRY = RockedRight.F_GetY();
		int nRZ = RockedLeft.F_GetAdjX();
		int nRZ2 = RockedRight.F_GetAdjX();
		int nRZ3 = RockedRight.F_GetAdjY();
		int nX = RockedLeft.F_GetX();
		int nY = RockedLeft.F_GetY();
		cmd[0] = 0x66;
		cmd[1] = (byte) nRX;
		cmd[2] = (byte) nRY;
		cmd[3] = (byte) nY;
		cmd[4] = (byte) nX;
		cmd[5] = (byte) nRZ2;
		cmd[6] = (byte) nRZ3;
		cmd[7] = (byte) nRZ;
		// Byte 8 enters the checksum below; e.g. with bytes 1 and 2 both 0x80 and bytes 3 to 7
		// zero, the XOR is 0x80 ^ 0x80 ^ 4 = 4.
		cmd[8] = 4;
		// XOR checksum over bytes 1..8
		cmd[9] = (byte) ((cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6]
				^ cmd[7] ^ cmd[8]) & 0xff);
		cmd[10] = (byte) 0x99;
		// Only the first 11 bytes are sent; the rest of the 20-byte array stays zero.
		wifination.naSentCmd(cmd, 11);
	}

}
