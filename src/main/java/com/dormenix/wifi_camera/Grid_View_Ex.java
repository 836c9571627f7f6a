/*
 * Shows the device's photos or videos as a grid of thumbnails, from local lists or from remote
 * lists, depending on bit 2 of MyApp.nBrow_Type. onCreate shows a loading dialog and starts
 * _Init_Theard, which runs F_Init to build the nodes list and thumbnails off the UI thread. F_Init
 * then posts OP_Hide_Info_Dialog to Ui_Update, which installs the adapter and dismisses the
 * dialog. Tapping a remote entry that has not been fetched starts a download thread, which reports
 * start, progress and success back through Ui_Update. F_OnSuccess then registers the file with the
 * media store through the EventBus tag "F_2Photo". Photos open full size with fling navigation.
 * Videos hand their path to VideoSurfaceDemo through app.sPlayVideo, and back() either closes the
 * viewer or returns to Brow_Select.
 */
package com.dormenix.wifi_camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Touches on the full-size image view go to mGestureDetector, whose fling callback pages through
 * nodes with F_Next and F_Pre.
 */
public class Grid_View_Ex extends Activity implements OnTouchListener,OnGestureListener {
	private VideoView Brow_videoView;
	private ImageView Brow_ImageView;
	private GestureDetector mGestureDetector;

	private MyApp app;
	/**
	 * A fling needs more than 50 pixels of horizontal travel; a minimum velocity of 0 accepts any
	 * non-zero horizontal speed.
	 */
	private final static int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;
	/**
	 * Only assigned in local mode, where nodes is built in the same order, so one index removes
	 * the matching entry from both lists.
	 */
	private List<String> mList;

	static int GetPhoto = 2;
	static int GetVideo = 1;
	/**
	 * Set from the intent extra "nType" and stays -1 when it is missing; most branches compare
	 * only against GetPhoto, so -1 behaves like video.
	 */
	private int DispType = -1;

	private Dialog dialog;
	private TextView Brow_Title_View;
	private String sTitle = "";

	MediaController mc;

	Handler h_500ms = new Handler();
	Runnable F_500ms = new Runnable() {
		@Override
		public void run() {
			mc.show();
		}
	};

	/**
	 * In remote mode this is the very list object held by app.remote_PhotoList or
	 * remote_VideoList, so status and bitmap changes here are shared with MyApp.
	 */
	private List<MyNode> nodes;
	private GridView gv;
	private MyAdapter myAdapter;


	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_view_ex);



		// Background and back-button styling are chosen by MyApp.N_CUSTOMER; values 0 and 7 take
		// the default background in the else branch.
		if (MyApp.N_CUSTOMER != MyApp.CUS_HJ && MyApp.N_CUSTOMER != MyApp.CUS_Quadcopter) {
			if (MyApp.N_CUSTOMER == MyApp.CUS_XBY) {
				this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.mipmap.xby_back);
			} else if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
				this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.drawable.bc_backgroud);
			} else if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
				this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.mipmap.mainbackgound);
				this.findViewById(R.id.ExtA_Btn).setBackgroundResource(R.mipmap.back_9_lang);
			} else if (MyApp.N_CUSTOMER == MyApp.CUS_JH ||  MyApp.N_CUSTOMER == MyApp.CUS_SANHE ||
					MyApp.N_CUSTOMER == MyApp.CUS_YIKE || MyApp.N_CUSTOMER == MyApp.CUS_SIMA ||
					MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone   ||  MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
				this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.mipmap.mainbackgound);
				Button bt = (Button) findViewById(R.id.ExtA_Btn);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;

				ViewGroup.LayoutParams layoutParams = bt.getLayoutParams();
				// Converts 40dp to pixels for the back button, e.g. density 2.0 gives an 80 by 80
				// pixel button.
				layoutParams.width = (int) (40 * density);
				layoutParams.height = (int) (40 * density);
				bt.setLayoutParams(layoutParams);

				bt.setBackgroundResource(R.mipmap.jh_back);
			} else if (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix) {
				this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.mipmap.mainbackgound_phoenix);
			}
		} else {
			this.findViewById(R.id.Brow_LayoutA).setBackgroundResource(R.mipmap.mainbackgound);
		}




		// Both lists must exist before any tap or back press, because F_GetMp4 checks their size
		// and back() iterates them in F_CleanAllRequest.
		mDowLoadThreads = Collections.synchronizedList(new ArrayList<MydownLoadThread>());
		mDowLoadThreads_GK = new ArrayList<MydownLoadThread_GK>();


		dialog = Brow_Select.createLoadingDialog(this, "正在整理数据,请稍后...");

		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = window.getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		decorView.setSystemUiVisibility(uiOptions);
		// Stays visible until Ui_Update handles OP_Hide_Info_Dialog at the end of F_Init.
		dialog.show();

		mGestureDetector = new GestureDetector(this.getApplicationContext(), this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MyApp.checkDeviceHasNavigationBar(this);

		Brow_Title_View = (TextView) findViewById(R.id.Brow_Title);

		Brow_ImageView = (ImageView) findViewById(R.id.Brow_imageView1);
		Brow_ImageView.setVisibility(View.INVISIBLE);

		Brow_videoView = (VideoView) findViewById(R.id.Brow_videoView2);

		Brow_ImageView.setOnTouchListener(this);
		Brow_ImageView.setLongClickable(true);

		mc = new MediaController(this);
		Brow_videoView.setMediaController(mc);
		mc.setMediaPlayer(Brow_videoView);

		app = MyApp.getInstance();
		mList = null;
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			DispType = -1;
		} else {
			DispType = bundle.getInt("nType", -1);
		}

		Brow_videoView.setVisibility(View.INVISIBLE);
		Brow_ImageView.setVisibility(View.INVISIBLE);

		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int display_width = outSize.x;

		// Example of the column count: a 1080-pixel-wide screen at density 3 has 100dp = 300
		// pixels, so 1080 / 300 = 3, minus one gives 2 columns.
		gv = (GridView) findViewById(R.id.gridView1);
		// One column per 100dp of screen width, minus one
		gv.setNumColumns(display_width / DensityUtil.dip2px(this, 100) - 1);

		View btn = findViewById(R.id.ExtA_Btn);

		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		// Records the pressed position in index so Alert_dialog's OK handler deletes that entry.
		// In remote mode only downloaded entries (nStatus 2) offer deletion; in local mode both
		// branches open the same dialog.
		gv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;

				MyNode node = nodes.get(position);
				if ((MyApp.getInstance().nBrow_Type & 2) == 0) {
					if (DispType == GetPhoto) {
						Alert_dialog();
					} else {
						Alert_dialog();
					}
				} else {
					if (node.nStatus == 2) {
						Alert_dialog();
					}
				}

				return true;
			}
		});

		// The click stores the position in index, which F_Next and F_Pre later step from while the
		// full-size image is shown.
		gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id
			) {
				index = position;
				MyNode node = nodes.get(position);

				// Local mode: photos decode straight into the full-size view, and videos hand
				// their path to VideoSurfaceDemo through app.sPlayVideo and close this activity.
				if ((app.nBrow_Type & 2) == 0) {
					if (DispType == GetPhoto) {
						Brow_ImageView.setVisibility(View.VISIBLE);
						Brow_videoView.setVisibility(View.INVISIBLE);
						gv.setVisibility(View.INVISIBLE);
						Brow_ImageView.setImageBitmap(LoadBitmap(node.sPath));
					} else {
						Brow_ImageView.setVisibility(View.INVISIBLE);
						app.sPlayVideo = node.sPath;

						Intent intent = new Intent();
						intent.setClass(Grid_View_Ex.this, VideoSurfaceDemo.class);
						startActivity(intent);
						finish();
					}

				} else {
					// Remote mode uses nStatus: 0 starts a download, 1 means the download is
					// already running and the tap is ignored, and 2 means a local file exists and
					// can be opened.
					if (DispType == GetPhoto) {
						if (node.nStatus == 0) {
							F_GetMp4(position, DispType);
						} else if (node.nStatus == 1) {
							// Download still in progress

						} else if (node.nStatus == 2) {
							Brow_ImageView.setVisibility(View.VISIBLE);
							Brow_videoView.setVisibility(View.INVISIBLE);
							gv.setVisibility(View.INVISIBLE);
							Brow_ImageView.setImageBitmap(LoadBitmap(node.sPath));
						}
					} else {
						if (node.nStatus == 0) {
							F_GetMp4(position, DispType);
						} else if (node.nStatus == 1) {
							// Download still in progress

						} else if (node.nStatus == 2) {
							Brow_ImageView.setVisibility(View.INVISIBLE);

							Brow_ImageView.setVisibility(View.INVISIBLE);
							app.sPlayVideo = node.sPath;

							Intent intent = new Intent();
							intent.setClass(Grid_View_Ex.this, VideoSurfaceDemo.class);
							startActivity(intent);
							finish();
						}
					}
				}

			}
		});

		// Thumbnail decoding in F_Init can be slow, so it runs on a worker thread. Registering
		// with EventBus lets the @Subscriber methods receive posts; onDestroy unregisters.
		new _Init_Theard().start();
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press (repeat count 0) is consumed here, so the press
		// does not fall through to the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Assigned by F_GetMp4 to the remote list of the requested type before the node is looked up.
	 */
	private List<MyNode> mRootList;

	/**
	 * Runs on _Init_Theard. Local mode builds fresh nodes from MyApp's path lists and creates a
	 * thumbnail for each. Remote mode reuses MyApp's node lists and refreshes thumbnails only for
	 * downloaded entries. It ends by messaging Ui_Update, so the title and adapter are applied on
	 * the UI thread.
	 */
	private void F_Init() {
		int nType = MyApp.getInstance().nBrow_Type;
		if ((nType & 2) == 0) {
			if (DispType == GetPhoto) {
				sTitle = this.getString(R.string.Brow_Title_LocalPhoto);

				mList = MyApp.getInstance().local_PhotoList;
				nodes = new ArrayList<MyNode>();

				if (mList != null) {
					for (String fullPath : mList) {
						Bitmap bitmap = GetSuonuitu(fullPath);
						MyNode node = new MyNode(nType);
						node.bitmap = bitmap;
						node.sPath = fullPath;
						nodes.add(node);
					}
				}
			} else {
				sTitle = this.getString(R.string.Brow_Title_LocalVideo);
				mList = MyApp.getInstance().local_VideoList;
				nodes = new ArrayList<MyNode>();
				if (mList != null) {
					for (String fullPath : mList) {

						Bitmap bitmap = getVideoThumbnail(fullPath);
						MyNode node = new MyNode(nType);
						node.bitmap = bitmap;
						node.sPath = fullPath;
						nodes.add(node);
					}
				}
			}
		} else {
			if (DispType == GetPhoto) {
				sTitle = this.getString(R.string.Brow_Title_RemotePhoto);
				nodes = app.remote_PhotoList;
				// Only entries with nStatus 2 have a local file at sPath that can be decoded; the
				// others keep whatever bitmap they already had.
				for (MyNode node : nodes) {
					if (node.nStatus == 2) {
						Bitmap bitmap = GetSuonuitu(node.sPath);
						if (bitmap != null)
							node.bitmap = bitmap;
					}
				}
			} else {
				sTitle = this.getString(R.string.Brow_Title_RemoteVideo);

				nodes = app.remote_VideoList;
				for (MyNode node : nodes) {
					if (node.nStatus == 2) {
						Bitmap bitmap = getVideoThumbnail(node.sPath);
						if (bitmap != null) {
							node.bitmap = bitmap;
						}
					}
				}

			}

		}

		// An empty list changes the title. For N_CUSTOMER 4 a fixed per-language text replaces it;
		// otherwise the NoFile string is appended.
		if (nodes.size() == 0) {
			if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
				if (MyApp.isPl()) {
					if (DispType == GetVideo)
						sTitle = "Filmy Brak";
					else
						sTitle = "Zdjęcia Brak";
				} else if (MyApp.isCZ()){
					if (DispType == GetVideo)
						sTitle = "Chybějící filmy";
					else
						sTitle = "Chybějící fotky";
				} else{
					if (DispType == GetVideo)
						sTitle = "Video" + " NO File";
					else
						sTitle = "Photo" + " NO File";
				}
			} else {
				sTitle += "   " + this.getString(R.string.NoFile);
			}
		}

		// Handing off to Ui_Update is what dismisses the loading dialog; if F_Init throws before
		// this point, the dialog stays up.
		Message msg = new Message();
		msg.what = OP_Hide_Info_Dialog;
		Ui_Update.sendMessage(msg);
	}

	/**
	 * Reads a cached PNG first and only extracts a frame on a miss. Local entries cache at wifiId
	 * + name + ".thb.png", remote ones in the cache dir. For example, "/v/clip.mp4" in remote mode
	 * uses cacheDir + "/clip.mp4.thb.png". A path that getFileName cannot split yields the literal
	 * name "null".
	 */
	private Bitmap getVideoThumbnail(String videoPath) {
		String path = null;
		if ((app.nBrow_Type & 2) == 0) {
			String sName = getFileName(videoPath);
			path = MyApp.getInstance().wifiId + sName + ".thb" + ".png";
		} else {
			String sName = getFileName(videoPath);
			path = getCacheDir() + "/" + sName + ".thb" + ".png";
		}

		// Reuse the cached thumbnail if present
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null)
			return bitmap;

		// On a cache miss, a frame is taken from the video and scaled to 100 by 100 pixels; any
		// runtime failure leaves bitmap null.
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoPath);
			bitmap = media.getFrameAtTime(); 
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (RuntimeException | java.io.IOException ex) {
				ex.printStackTrace();
			}
		}

		// F_SaveBitmap ignores null, so a failed extraction writes no cache file and is retried on
		// the next call.
		F_SaveBitmap(bitmap, path);
		return bitmap;
	}

	/**
	 * With a viewer open, back only closes it and shows the grid again. Otherwise it signals the
	 * download threads to stop and returns to Brow_Select with DispRet -1 and the current
	 * DispType.
	 */
	private void back() {
		MyApp.getInstance().F_PlayBtnVoice();
		if (DispType == GetPhoto) {
			if (Brow_ImageView.getVisibility() == View.VISIBLE) {
				// Close the full-size image and return to the grid
				Brow_ImageView.setVisibility(View.INVISIBLE);
				Brow_videoView.setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
			} else {
				// Blocks the UI thread for 300 ms plus up to 200 ms per running download thread.
				F_CleanAllRequest();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putInt("DispRet", -1);
				bd.putInt("DispType", DispType);
				intent.putExtras(bd);
				intent.setClass(Grid_View_Ex.this, Brow_Select.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			}
		} else {
			if (Brow_videoView.getVisibility() == View.VISIBLE) {
				Brow_videoView.stopPlayback();
				Brow_ImageView.setVisibility(View.INVISIBLE);
				Brow_videoView.setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
			} else {
				F_CleanAllRequest();
				Brow_videoView.stopPlayback();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putInt("DispRet", -1);
				bd.putInt("DispType", DispType);
				intent.putExtras(bd);
				intent.setClass(Grid_View_Ex.this, Brow_Select.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Result holder for calculateColumnWidthAndCountInRow: per-column width in pixels and the
	 * number of columns in a row.
	 */
	class ColumnInfo {
		public int width = 0;
		public int countInRow = 0;
	}

	/**
	 * Fits columns to the grid width: leftover space of at least half a column widens fewer
	 * columns, and smaller leftovers add a column and narrow them all. Example: grid 1000, column
	 * 300, spacing 10 gives leftover 100 < 150, so 4 columns of 300 - 100/4 = 275, and width 275 -
	 * (5*10)/4 = 263.
	 */
	private ColumnInfo calculateColumnWidthAndCountInRow(int gridWidth, int columnWidth, int spacing) {
		ColumnInfo info = new ColumnInfo();
		int columnCount = 0;
		int redundantWidth = gridWidth % columnWidth;

		if (redundantWidth == 0) {
			columnCount = gridWidth / columnWidth;
		} else if (redundantWidth >= (columnWidth / 2)) {
			columnCount = gridWidth / columnWidth;
			columnWidth += (columnWidth - redundantWidth) / columnCount;
		} else {
			columnCount = gridWidth / columnWidth + 1;
			columnWidth -= redundantWidth / columnCount;
		}
		info.countInRow = columnCount;
		info.width = columnWidth - (columnCount + 1) * spacing / columnCount;
		return info;
	}

	/**
	 * Returns everything after the last '/', extension included, e.g. "/DCIM/a.jpg" gives "a.jpg".
	 * Returns null when the string has no '/' or no '.' anywhere.
	 */
	private String getFileName(String pathandName) {
		int start = pathandName.lastIndexOf("/");
		int end = pathandName.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandName.substring(start + 1);
		} else {
			return null;
		}
	}

	/**
	 * Photo thumbnail with a disk cache. Local photos cache at cacheDir + "/" + sWifi + "-" + name
	 * + "jpg.thb.png", e.g. "a.jpg" becomes "<sWifi>-a.jpgjpg.thb.png". Remote photos use cacheDir
	 * + "/a.jpg.thb.png", the same pattern as remote video thumbnails.
	 */
	private Bitmap GetSuonuitu(String sPath) {
		Bitmap bit1;
		String path = null;
		if ((app.nBrow_Type & 2) == 0) {
			String sName = getFileName(sPath);
			path = getCacheDir() + "/" + MyApp.getInstance().sWifi + "-" + sName + "jpg.thb.png";
		} else {
			String sName = getFileName(sPath);
			path = getCacheDir() + "/" + sName + ".thb" + ".png";
		}
		// Reuse the cached thumbnail if present
		bit1 = BitmapFactory.decodeFile(path);
		if (bit1 != null)
			return bit1;

		// The first decode reads only the dimensions. The sample size is then about height / 100,
		// e.g. a 1080-pixel-high photo gives 10. Images under 100 pixels high give 0, which is
		// raised to 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bit1 = BitmapFactory.decodeFile(sPath, options);

		options.inJustDecodeBounds = false;
		int be = (int) (options.outHeight / (float) 100);

		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		bit1 = BitmapFactory.decodeFile(sPath, options);

		F_SaveBitmap(bit1, path);
		return bit1;
	}

	/**
	 * Full-size view decode, sampled so the height comes out near 640 pixels. For example, a
	 * 1920-pixel-high photo uses inSampleSize 3, and anything under 640 pixels high decodes at
	 * full size.
	 */
	private Bitmap LoadBitmap(String path) {
		Bitmap bit1 = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bit1 = BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;
		int be = (int) (options.outHeight / (float) 640);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		bit1 = BitmapFactory.decodeFile(path, options);
		return bit1;
	}

	/**
	 * Back runs back(); returning false for menu and app-switch skips the default super handling
	 * of those keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		Log.i("touch", "touch");
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Compares start and end x positions. Example: a drag from x 400 to x 300 moves 100 pixels
	 * left, which is more than 50, so the next entry is shown; the reverse direction shows the
	 * previous entry.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
			// Fling left
			F_Next();
		} else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
			// Fling right
			F_Pre();
		}
		return false;
	}

	/**
	 * Position of the entry currently opened or long-pressed; -1 until the first tap. It is shared
	 * by the viewer navigation and the delete dialog.
	 */
	private int index = -1;

	/**
	 * Advances index. In remote mode it recurses to skip entries that are not downloaded or fail
	 * to decode, and decodes a shown image twice. Running past the end undoes the last increment
	 * and shows the "Last" toast.
	 */
	private void F_Next() {
		if (nodes.size() == 0)
			return;

		index++;
		if (index < nodes.size()) {
			MyNode node = nodes.get(index);
			if ((app.nBrow_Type & 2) == 2) {
				// Remote: skip entries that are not downloaded or cannot be decoded
				if (node.nStatus == 2) {
					if (LoadBitmap(node.sPath) != null)
						Brow_ImageView.setImageBitmap(LoadBitmap(node.sPath));
					else {
						F_Next();
					}
				} else {
					F_Next();
				}
			} else {
				String sPath = node.sPath;
				Brow_ImageView.setImageBitmap(LoadBitmap(sPath));
			}

		} else {
			index--;
			Toast.makeText(getApplicationContext(), getString(R.string.Last), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirror of F_Next that recurses backwards. Reaching position 0 or below pins index at 0 and
	 * shows the "Pre" toast instead of an image.
	 */
	private void F_Pre() {
		if (nodes.size() == 0)
			return;
		if (index <= 0) {
			index = 0;
			Toast.makeText(getApplicationContext(), getString(R.string.Pre), Toast.LENGTH_SHORT).show();
		} else {
			index--;
			if (index < nodes.size()) {
				String sPath;
				MyNode node = nodes.get(index);
				if ((app.nBrow_Type & 2) == 2) {
					// Remote: skip entries that are not downloaded or cannot be decoded
					if (node.nStatus == 2) {
						if (LoadBitmap(node.sPath) != null)
							Brow_ImageView.setImageBitmap(LoadBitmap(node.sPath));
						else {
							F_Pre();
						}
					} else {
						F_Pre();
					}

				} else {
					sPath = node.sPath;
					Brow_ImageView.setImageBitmap(LoadBitmap(sPath));
				}

			}
		}
	}

	/**
	 * Matches by object identity at the node's stored position, so events for an entry that was
	 * removed or moved, or for a rebuilt list, are ignored. nPre 10 is the per-mille floor, shown
	 * as 1%.
	 */
	@Subscriber(tag = "onStart")
	private void _onStart(MyNode node1) {
		MyNode node = null;
		int nPostion = node1.nPostion;

		if (nPostion < nodes.size())
			node = nodes.get(nPostion);

		if (node1 == node) {
			node1.nPre = 10;
			node1.nStatus = 1;
			myAdapter.notifyDataSetChanged();
		}
	}

	@Subscriber(tag = "onProgress")
	private void _onProgress(MyNode node1) {
		MyNode node = null;
		int nPostion = node1.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);

		if (node1 == node) {
			node1.nStatus = 1;
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On a matching failure, deletes the partial file and resets nStatus to 0, so the next tap
	 * starts a new download.
	 */
	@Subscriber(tag = "onFailure")
	private void _onFailure(MyNode node2) {
		MyNode node = null;
		int nPostion = node2.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);

		if (node2 != node)
			return;

		// Remove the partially downloaded file
		File file = new File(node.sPath);
		if (file.exists())
			file.delete();

		node.nStatus = 0;
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * A matching node gets a full progress bar, and MyThread1 moves the file into the photo or
	 * video folder. A non-matching node's file goes to wifiId + sText, or is deleted if that
	 * target already exists.
	 */
	@Subscriber(tag = "onSuccess")
	private void _onSuccess(MyNode node2) {
		MyNode node = null;
		int nPostion = node2.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);

		String dir = null;
		if (node2.nGetType == GetPhoto) {
			dir = MyApp.getInstance().sRemotePhoto;
		} else {
			dir = MyApp.getInstance().sRemoteVideo;
		}

		if (node == node2) {
			// Grid children cover only the visible cells, e.g. node 12 with first visible position
			// 9 is child 3; the result is null when the cell is scrolled off.
			View convertView = gv.getChildAt(node.nPostion - gv.getFirstVisiblePosition());
			if (convertView != null) {

				ProgressBar progressBar = ((MyAdapter.MyViewHolder) convertView.getTag()).progressBar;
				progressBar.setProgress(1000);
			}

			new MyThread1(node, dir).start();
		} else {
			File fromfile = new File(node2.sPath);
			dir = MyApp.getInstance().wifiId + node2.sText;
			File tofile = new File(dir);
			if (tofile.exists()) {
				fromfile.delete();
			} else {
				fromfile.renameTo(tofile);
			}
		}
	}

	/**
	 * Carries a moved file's name and full path to F_2Photo inside a Message.
	 */
	private class MyFile {
		String filename;
		String fullPath;
	}

	/**
	 * Moves a finished download to sDesDir under the name sWifi + "-" + sText off the UI thread.
	 * On success it updates sPath and posts a "F_2Photo" message for media registration. It then
	 * rebuilds the thumbnail and posts a second message with a null payload.
	 */
	public class MyThread1 extends Thread {
		private MyNode node;
		private String sDesDir = "";

		public MyThread1(MyNode node1, String dir) {
			node = node1;
			sDesDir = dir;
		}

		@Override
		public void run() {
			// The status is set to downloaded before the move starts, so the grid treats the entry
			// as ready even if the move fails.
			node.nStatus = 2;

			String name = MyApp.getInstance().sWifi + "-" + node.sText;
			String dir = sDesDir + "/" + name;
			boolean ret = moveFile(node.sPath, dir);
			if (ret) {
				node.sPath = dir;
				
				MyFile myFile = new MyFile();
				myFile.filename = name;
				myFile.fullPath = dir;

				Message msg = new Message();
				msg.obj = myFile;
				if (DispType == GetPhoto) {
					msg.what = 0;
				} else
					msg.what = 1;

				EventBus.getDefault().post(msg, "F_2Photo");
			}

			Bitmap bitmap;
			if (DispType == GetPhoto)
				bitmap = GetSuonuitu(node.sPath);
			else
				bitmap = getVideoThumbnail(node.sPath);
			if (bitmap != null)
				node.bitmap = bitmap;
				
			Message msg = new Message();
			msg.obj = null;
			msg.what = OP_Update_Grid;
			EventBus.getDefault().post(msg, "F_2Photo");
		}

	}

	/**
	 * Copies in 1 MB chunks and then deletes the source. A missing source also returns true, and
	 * any exception returns false with the source left in place.
	 */
	private boolean moveFile(String fromPath, String toPath) {

		try {

			int byteread = 0;
			File oldfile = new File(fromPath);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(fromPath);
						FileOutputStream fs = new FileOutputStream(toPath)) {
					byte[] buffer = new byte[1024 * 1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}

				oldfile.delete();
				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces any existing file at path with a PNG of the bitmap; a null bitmap writes nothing,
	 * and I/O errors are only logged.
	 */
	private void F_SaveBitmap(Bitmap bitmap, String path) {
		Log.e("WIFI", "保存图片");

		if (bitmap == null)
			return;

		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("WIFI", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation, then deletes the entry at index. Because the OK handler runs later,
	 * it re-checks index against the current list size before using it.
	 */
	protected void Alert_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.Sure_you_want_to_delete);

		builder.setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (index < 0 || index >= nodes.size())
					return;

				MyNode node = nodes.get(index);

				// Removing from nodes first and then from mList at the same index keeps the two
				// lists aligned in local mode.
				nodes.remove(index);

				if (mList != null) {
					if (index < mList.size())
						mList.remove(index);
				}

				String fullPath = node.sPath;
				File file = new File(fullPath);
				if (file.exists()) {
					file.delete();
				}

				// Deletes the cached thumbnail where GetSuonuitu or getVideoThumbnail keeps it.
				String sName = getFileName(fullPath);
				String thbPath = MyApp.getInstance().wifiId + sName + ".thb" + ".png";
				if ((app.nBrow_Type & 2) != 0)
					thbPath = getCacheDir() + "/" + sName + ".thb" + ".png";
				else if (DispType == GetPhoto)
					thbPath = getCacheDir() + "/" + MyApp.getInstance().sWifi + "-" + sName + "jpg.thb.png";
				file = new File(thbPath);
				if (file.exists()) {
					file.delete();
				}

				// When the last entry is deleted, the title gets the same kind of empty-list text
				// that F_Init uses, with an "SD" prefix for N_CUSTOMER 4.
				if (nodes.size() == 0) {
					String sText;
					if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
						if (MyApp.isPl()) {
							if (DispType == GetVideo)
								sText = "SD Filmy Brak";
							else
								sText = "SD Zdjęcia Brak";
						} else if (MyApp.isCZ()){
							if (DispType == GetVideo)
								sText = "Chybějící filmy";
							else
								sText = "Chybějící fotky";
						} else {
							if (DispType == GetVideo)
								sText = "SD Video" + " NO File";
							else
								sText = "SD Photo" + " NO File";
						}
					} else {
						sText = sTitle + "   " + Grid_View_Ex.this.getString(R.string.NoFile);
					}
					Brow_Title_View.setText(sText);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Inserts a media store row and sends a scan broadcast, so the file appears in the gallery.
	 * what 0 registers a JPEG image and any other value an MP4 video; a null payload does nothing.
	 */
	@Subscriber(tag = "F_2Photo")
	private void F_2Photo(Message msg) {
		MyFile myFile = (MyFile) msg.obj;
		if (myFile != null) {
			if (msg.what == 0) {
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.ImageColumns.DATA, myFile.fullPath);
				values.put(MediaStore.Images.ImageColumns.TITLE, "Wifi-Camera-Image");
				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myFile.fullPath)));
			} else {
				ContentValues values = new ContentValues(3); 
				values.put(MediaStore.Video.VideoColumns.TITLE, "Wifi-Camera-Video");
				values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.VideoColumns.DATA, myFile.fullPath);
				getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myFile.fullPath)));
			}
		}

	}

	/**
	 * MydownLoadThread removes itself from this list when it finishes, which keeps the limit of
	 * three in F_GetMp4 accurate.
	 */
	private List<MydownLoadThread> mDowLoadThreads;
	private List<MydownLoadThread_GK> mDowLoadThreads_GK;

	/**
	 * Sets bExit on each plain download thread, waits 300 ms so their read loops can see the flag,
	 * and joins each for up to 200 ms before clearing the list. Only mDowLoadThreads is signalled.
	 * The threads remove themselves from the list as they end, so both loops go over a copy.
	 */
	public void F_CleanAllRequest() {
		List<MydownLoadThread> threads = new ArrayList<MydownLoadThread>(mDowLoadThreads);
		for (MydownLoadThread mydownLoadThread : threads) {
			mydownLoadThread.bExit = true;
		}

		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		for (MydownLoadThread mydownLoadThread : threads) {
			try {
				mydownLoadThread.join(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mDowLoadThreads.clear();
	}

	/**
	 * Starts at most three plain downloads at once and takes the node from the remote list for the
	 * type. Out-of-range positions and nodes already at nStatus 1 are ignored. MyApp.nIc_Type 3
	 * selects the DownLoad_GK path, which receives the node's remote path directly.
	 */
	public void F_GetMp4(int nPostion, int nTyp) {
		if (mDowLoadThreads.size() >= 3) {
			Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
			return;
		}

		String dir;

		int nType;
		List<MyNode> nodes = null;

		dir = app.sRemoteVideo;
		if (nTyp == GetPhoto) {
			nType = GetPhoto;
			nodes = app.remote_PhotoList;
			dir = app.sRemotePhoto;
		} else {
			nType = GetVideo;
			nodes = app.remote_VideoList;
			dir = app.sRemoteVideo;
		}

		mRootList = nodes;

		if (mRootList == null)
			return;

		if (mRootList.size() <= nPostion)
			return;

		MyNode node = mRootList.get(nPostion);
		if (node.nStatus == 1) {
			// Already downloading
			return;
		}

		node.nGetType = nType;
		node.nPostion = nPostion;
		// Marking the node as downloading before the thread starts makes a second tap on the same
		// cell return early.
		node.nStatus = 1;

		if (MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
			MydownLoadThread_GK down = new MydownLoadThread_GK(nPostion, nType);
			down.sPath = node.sUrl;
			mDowLoadThreads_GK.add(down);
			down.start();
		} else {
			MydownLoadThread down = new MydownLoadThread(nPostion, nType);
			mDowLoadThreads.add(down);
			down.start();
		}
	}


	/**
	 * Null-safe UI-thread counterpart of _onStart, reached through Ui_Update's OP_Start message.
	 */
	void F_OnStart(MyNode node1) {
		if (node1 == null)
			return;

		MyNode node = null;
		int nPostion = node1.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);
		else
			node = null;

		if (node1 == node) {
			node1.nPre = 10;
			node1.nStatus = 1;
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates only the visible cell instead of rebuilding the grid on every progress step. nPre is
	 * in per mille, e.g. 555 shows "Loading55%".
	 */
	void F_OnProgress(MyNode node1) {
		if (node1 == null)
			return;

		MyNode node = null;
		int nPostion = node1.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);
		else
			node = null;
		if (node1 != node)
			return;

		View convertView = gv.getChildAt(node.nPostion - gv.getFirstVisiblePosition());
		if (convertView != null) {

			MyAdapter.MyViewHolder holder = (MyAdapter.MyViewHolder) convertView.getTag();

			holder.progressBar.setProgress(node1.nPre);
			holder.caption.setVisibility(View.VISIBLE);
			holder.caption.setText("Loading" + node1.nPre / 10 + "%");
		}
	}

	/**
	 * Marks the node complete at 1000 per mille, posts it to F_2Photo for media registration, then
	 * builds its thumbnail on the UI thread and refreshes the grid.
	 */
	void F_OnSuccess(MyNode node1) {
		if (node1 == null)
			return;

		MyNode node = null;
		int nPostion = node1.nPostion;
		if (nPostion < nodes.size())
			node = nodes.get(nPostion);
		else
			node = null;

		if (node1 != node)
			return;

		node1.nPre = 1000;
		node1.nStatus = 2;

		MyFile myFile = new MyFile();
		myFile.filename = getFileName(node1.sPath);
		myFile.fullPath = node1.sPath;

		Message msg = new Message();
		msg.obj = myFile;
		if (DispType == GetPhoto) {
			msg.what = 0;
		} else
			msg.what = 1;
		EventBus.getDefault().post(msg, "F_2Photo");

		Bitmap bitmap;
		if (DispType == GetPhoto)
			bitmap = GetSuonuitu(node.sPath);
		else
			bitmap = getVideoThumbnail(node.sPath);
		if (bitmap != null)
			node.bitmap = bitmap;

		myAdapter.notifyDataSetChanged();
	}


	/**
	 * Wrapping the base context with the language from SwitchLanguage makes every getString in
	 * this activity resolve in that language.
	 */
	protected void attachBaseContext(Context newBase) {
		String type=MyApp.getInstance().SwitchLanguage();
		super.attachBaseContext(MyContextWrapper.wrap(newBase,type));
	}


	/**
	 * Keeps a reference to the list passed in rather than a copy, so removals and status changes
	 * in nodes show up after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private int viewResourceId;
		private LayoutInflater mInflater;
		private List<MyNode> mfilelist;

		public class MyViewHolder {
			ImageView icon;
			TextView caption;
			String sUrl;
			ProgressBar progressBar;
		}

		MyAdapter(Context context, int textViewResourceId, List<MyNode> mlist) {
			this.context = context;
			viewResourceId = textViewResourceId;
			mfilelist = mlist;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mfilelist.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the node.
			return position;
		}

		/**
		 * Reuses cells through MyViewHolder stored as the view's tag; F_OnProgress and _onSuccess
		 * read the same tag. The progress bar maximum of 1000 matches the per-mille nPre values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder holder;

			MyNode node = mfilelist.get(position);

			if (convertView == null) {

				convertView = mInflater.inflate(viewResourceId, null);
				holder = new MyViewHolder();
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.Grid_progressBar1);
				holder.progressBar.setProgress(0);
				holder.progressBar.setMax(1000);
				holder.icon = (ImageView) convertView.findViewById(R.id.Grid_imageView1);
				holder.caption = (TextView) convertView.findViewById(R.id.Grid_textView1);
				holder.sUrl = "";
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			if (node == null)
				return convertView;

			// Entries without a thumbnail show a launcher icon chosen by N_CUSTOMER.
			if (node.bitmap != null)
				holder.icon.setImageBitmap(node.bitmap);
			else {
				// No thumbnail yet: show the customer's app icon
				if (MyApp.N_CUSTOMER == MyApp.CUS_HJ) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
					holder.icon.setImageBitmap(Bit);
				} else if (MyApp.N_CUSTOMER == MyApp.CUS_XBY) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_xby);
					holder.icon.setImageBitmap(Bit);
				} else if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bc_ic_launcher);
					holder.icon.setImageBitmap(Bit);
				} else if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
					holder.icon.setImageBitmap(Bit);
				} else if (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.quadcopter_launcher);
					holder.icon.setImageBitmap(Bit);
				} else if ( MyApp.N_CUSTOMER == MyApp.CUS_Phoenix) {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.phoenix_icon);
					holder.icon.setImageBitmap(Bit);
				}
				else {
					Bitmap Bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
					holder.icon.setImageBitmap(Bit);
				}
			}

			// Remote cells show download state: full bar with no caption when downloaded, bar and
			// percent while downloading (nPre raised to at least 10, so at least 1% shows), and an
			// empty bar otherwise.
			if (node.nType == MyNode.TYPE_Remote) {
				holder.progressBar.setVisibility(View.VISIBLE);

				if (node.nStatus == 2) {
					holder.progressBar.setProgress(1000);
					holder.caption.setVisibility(View.INVISIBLE);
				} else if (node.nStatus == 1) {
					holder.progressBar.setProgress(node.nPre);
					holder.caption.setTextColor(Color.BLUE);
					holder.caption.setVisibility(View.VISIBLE);
					if (node.nPre < 10)
						node.nPre = 10;
					holder.caption.setText(getString(R.string.downloading) + " " + node.nPre / 10 + "%");
				} else {
					holder.progressBar.setProgress(0);
					holder.caption.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.caption.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Plain HTTP download of one remote node, run on its own thread. The node is looked up in the
	 * activity's nodes when the thread is constructed, and all reporting goes through Ui_Update.
	 */
	public class MydownLoadThread extends Thread {
		private String sUrl = "";
		public boolean bExit;
		private MyNode node = null;
		private HttpURLConnection conn = null;
		private OutputStream output = null;
		private File file;
		private int nType; // 1 = video, 2 = photo

		public MydownLoadThread(int nPostion, int type) {
			if (nPostion < nodes.size()) {
				node = nodes.get(nPostion);
				node.nPostion = nPostion;
			}
			if (node != null) {
				sUrl = "http://" + System.getProperty("camera.host", "192.168.234.1");
				sUrl += node.sUrl;
			}

			nType = type;
		}

		public void run() {
			try {
				String sName;
				String dir;

				URL url = new URL(sUrl);
				conn = (HttpURLConnection) url.openConnection();
				// The identity encoding asks the server not to compress, so getContentLength
				// matches the bytes read and the progress ratio works.
				conn.setConnectTimeout(3500);
				conn.setReadTimeout(3000);
				conn.setRequestProperty("Accept-Encoding", "identity");

				conn.connect();

				long TotalLen = conn.getContentLength();
				long allLen = 0;
				int len = -1;

				sName = getFileName(sUrl);
				if (nType == GetPhoto) {
					dir = app.sRemotePhoto;
				} else {
					dir = app.sRemoteVideo;
					nType = GetVideo;
				}

				// Saves under dir + "/" + sWifi + "_" + name; MyThread1 later renames successful
				// downloads with a "-" separator.
				String sPath = dir + "/" + app.sWifi + "_" + sName;
				file = new File(sPath);
				InputStream input = conn.getInputStream();

				if (file.exists())
					file.delete();
				file.createNewFile();

				output = new FileOutputStream(file);
				byte data[] = new byte[8192];

				int now_pro = 1;

				// OP_Start goes out only after the connection and output file are ready, followed
				// by a 200 ms pause before reading.
				Message msg = new Message();
				msg.what = OP_Start;
				msg.obj = node;
				Ui_Update.sendMessage(msg);

				try {
					sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				while ((len = input.read(data)) != -1) {
					output.write(data, 0, len);
					// The chunk just read is written before the exit flag is checked.
					if (bExit)
						break;

					allLen += len;

					node.bytesWritten = allLen;
					node.totalSize = TotalLen;
					// Example: 5 MB of 20 MB gives 250, shown as 25%. A message is sent only when
					// the value changes, with a floor of 10.
					int nPre = (int) (1000 * allLen / TotalLen); // progress in per mille

					if (nPre == now_pro) {
					} else {
						now_pro = nPre;
						if (now_pro < 10)
							now_pro = 10;

						msg = new Message();
						msg.what = OP_Progress;
						msg.obj = node;
						node.nPre = now_pro;
						Ui_Update.sendMessage(msg);
					}

				}

				output.flush();

			} catch (MalformedURLException e) {
				bExit = true;
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				bExit = true;
				e.printStackTrace();
			} catch (IOException e) {
				bExit = true;
				e.printStackTrace();
			} finally {
				// When bExit is set, by cancellation or by an exception caught above, the partial
				// file is deleted and OP_Failure follows. Otherwise the node's sPath becomes the
				// local file and OP_Success follows.
				mDowLoadThreads.remove(this);
				try {
					if (output != null)
						output.close();
					if (null != conn)
						conn.disconnect();

					if (bExit) {
						if (file != null)
							file.delete();
						Ui_Update.sendMessage(Ui_Update.obtainMessage(OP_Failure, node));
					} else {
						Message msg = Ui_Update.obtainMessage();
						msg.what = OP_Success;
						node.sPath = file.getPath();
						msg.obj = node;
						Ui_Update.sendMessage(msg);
					}
					System.out.println("success");
				} catch (IOException e) {
					Message msg = Ui_Update.obtainMessage();
					msg.what = OP_Failure;
					msg.obj = node;
					Ui_Update.sendMessage(msg);
					System.out.println("fail");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Download path used when MyApp.nIc_Type is 3, delegating the transfer to DownLoad_GK. sPath
	 * is the node's remote path set by F_GetMp4, and paths shorter than 5 characters are skipped.
	 */
	public class MydownLoadThread_GK extends Thread {
		private MyNode node = null;
		public String sPath = "";
		private int nType; // 1 = video, 2 = photo

		public MydownLoadThread_GK(int nPostion, int type) {
			if (nPostion < nodes.size()) {
				node = nodes.get(nPostion);
				node.nPostion = nPostion;
			}
			nType = type;
		}

		public void run() {
			String sName;
			String dir;

			if (sPath.length() < 5)
				return;

			DownLoad_GK downLoad_GK = new DownLoad_GK();

			sName = getFileName(sPath);

			if (nType == GetPhoto) {
				dir = app.sRemotePhoto;
			} else {
				dir = app.sRemoteVideo;
				nType = GetVideo;
			}

			String sDesPath = dir + "/" + app.sWifi + "_" + sName;
			downLoad_GK.sDesPath = sDesPath;
			// The node's sPath points at the destination before the transfer starts, so later
			// handlers find the local file there.
			node.sPath = sDesPath;

			downLoad_GK.DownLoadFile(sPath, new DownLoadCallback() {
				@Override
				public void Sucess() {
					Log.v("Read", "Read data OK");

					// Success first forces the bar to 1000 and then sends OP_Success, so the cell
					// is full before F_OnSuccess runs.
					Message msg = new Message();
					msg.what = OP_Progress;
					msg.obj = node;
					node.nPre = 1000;
					Ui_Update.sendMessage(msg);

					msg = Ui_Update.obtainMessage();
					msg.what = OP_Success;
					msg.obj = node;
					Ui_Update.sendMessage(msg);
				}

				@Override
				public void Progress(float per) {
					// The callback gives a fraction from 0 to 1, converted to per mille, e.g.
					// 0.423 becomes 423, shown as 42%.
					float fProgress = per * 100;

					// per mille
					int nPercent = (int) (fProgress * 10);

					Log.v("Read", "Read = " + nPercent + "%");

					Message msg = new Message();
					msg.what = OP_Progress;
					msg.obj = node;
					node.nPre = nPercent;

					Ui_Update.sendMessage(msg);
				}

				@Override
				public void Fail() {
					// Failure removes the partial file, clears sPath and sends OP_Failure.
					new File(node.sPath).delete();
					node.sPath = "";
					Log.v("Read", "Read error");
					Ui_Update.sendMessage(Ui_Update.obtainMessage(OP_Failure, node));
				}
			});
		}
	}

	/**
	 * Runs F_Init off the UI thread; it is started once from onCreate.
	 */
	private class _Init_Theard extends Thread {
		public _Init_Theard() {
		}

		@Override
		public void run() {
			F_Init();
		}
	}

	/**
	 * Message codes handled by Ui_Update. OP_Update_Grid is also the code posted through EventBus
	 * by MyThread1.
	 */
	private final static int OP_Start = 1;
	private final static int OP_Success = 2;
	private final static int OP_Failure = 3;
	private final static int OP_Progress = 4;
	private final static int OP_Update_Grid = 8;
	private final static int OP_Hide_Info_Dialog = 85;

	/**
	 * Created during activity construction on the main thread, so every message from the worker
	 * threads is handled on the UI thread. OP_Failure records a state value and sets the node back
	 * to not downloaded, so a tap starts it again.
	 */
	@SuppressLint("HandlerLeak")
	Handler Ui_Update = new Handler() {
		int nState = OP_Start;

		@Override
		public void handleMessage(Message msg) {
			MyNode node = null;
			switch (msg.what) {
				case OP_Start:
					node = (MyNode) msg.obj;
					F_OnStart(node);
					break;
				case OP_Progress:
					node = (MyNode) msg.obj;
					F_OnProgress(node);
					break;

				case OP_Failure:
					nState = 2;
					((MyNode) msg.obj).nStatus = 0;
					myAdapter.notifyDataSetChanged();
					break;

				case OP_Success:
					node = (MyNode) msg.obj;
					F_OnSuccess(node);
					break;
				case OP_Update_Grid:
					myAdapter.notifyDataSetChanged();
					break;
				// Runs once at the end of F_Init. Installing the adapter here is what gives
				// myAdapter a value before any download message can reach it.
				case OP_Hide_Info_Dialog:
					Brow_Title_View.setText(sTitle);
					myAdapter = new MyAdapter(Grid_View_Ex.this, R.layout.my_grid_node, nodes);
					gv.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();

					dialog.dismiss();
					break;
				default:
					break;
			}
		}
	};


}
