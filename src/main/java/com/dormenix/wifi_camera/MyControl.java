/*
 * Draws an on-screen two-stick flight controller and turns it into four 0–255 channel values that
 * callers poll through the F_Get methods. F_SetMode decides which of two MyRockeViewA joysticks
 * feeds which channel, which axes follow device tilt, and whether the sensor listener runs.
 * setbTypeZhai swaps the sticks for eight button images whose presses and tilt thresholds set bits
 * in nZhaiFlag, which the getters read back as 0, 128 or 255. PathViewA records a finger-drawn
 * route, animates along it and steps through its points, and while in flight its nX2 and nY2
 * replace the forward/back and left/right channels.
 */
package com.dormenix.wifi_camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own SensorEventListener and as the touch listener of every button image, so tilt
 * readings and button presses both land in the shared nZhaiFlag and rocker state held here.
 */
public class MyControl extends RelativeLayout  implements SensorEventListener , View.OnTouchListener
{
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Low-pass filtered accelerometer reading per axis in m/s², where each new sample contributes
	 * 20 percent (see onSensorChanged). It starts at zero, so the first readings ramp up rather
	 * than jump.
	 */
	private float[] gravity;
	/**
	 * Button-mode bit set: 1 up, 2 down, 4 rotate left, 8 rotate right, 0x10 forward, 0x20 back,
	 * 0x40 left, 0x80 right. Touch handlers and tilt thresholds both write it, and the F_Get
	 * methods read it only while bTypeZhai is set.
	 */
	private int nZhaiFlag=0;
	private boolean bTypeZhai=false;
	/**
	 * Only toggles visibility. It neither repositions the button images nor reapplies the mode, so
	 * the placement from the latest F_SetMode or onSizeChanged stays in effect.
	 */
	public  void setbTypeZhai(boolean bType)
	{
		bTypeZhai=bType;
		if(bType)
		{
			RockeLeft.setVisibility(INVISIBLE);
			RockeRight.setVisibility(INVISIBLE);
			ZhaiUp_ImgV.setVisibility(VISIBLE);
			ZhaiDn_ImgV.setVisibility(VISIBLE);
			ZhaiRoteLeft_ImgV.setVisibility(VISIBLE);
			ZhaiRoteRight_ImgV.setVisibility(VISIBLE);
			ZhaiLeft_ImgV.setVisibility(VISIBLE);
			ZhaiRight_ImgV.setVisibility(VISIBLE);
			ZhaiForward_ImgV.setVisibility(VISIBLE);
			ZhaiBack_ImgV.setVisibility(VISIBLE);
		}
		else
		{
			ZhaiUp_ImgV.setVisibility(INVISIBLE);
			ZhaiDn_ImgV.setVisibility(INVISIBLE);
			ZhaiRoteLeft_ImgV.setVisibility(INVISIBLE);
			ZhaiRoteRight_ImgV.setVisibility(INVISIBLE);
			ZhaiLeft_ImgV.setVisibility(INVISIBLE);
			ZhaiRight_ImgV.setVisibility(INVISIBLE);
			ZhaiForward_ImgV.setVisibility(INVISIBLE);
			ZhaiBack_ImgV.setVisibility(INVISIBLE);

			RockeLeft.setVisibility(VISIBLE);
			RockeRight.setVisibility(VISIBLE);
		}
	}
	public  boolean getbTypeZhai()
	{
		return bTypeZhai;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * The eight button images of the button layout. They start at 1 by 1 pixel and are sized and
	 * placed by F_DispZhai around the two cluster centres.
	 */
	private ImageView ZhaiUp_ImgV;
	private ImageView ZhaiDn_ImgV;
	private ImageView ZhaiRoteLeft_ImgV;
	private ImageView ZhaiRoteRight_ImgV;
	private ImageView ZhaiLeft_ImgV;
	private ImageView ZhaiRight_ImgV;
	private ImageView ZhaiForward_ImgV;
	private ImageView ZhaiBack_ImgV;
	/**
	 * Converts each reading to integers at 60 units per m/s². Only while bGravity is set does it
	 * act on them: in button mode it applies the tilt thresholds, otherwise it passes the values
	 * to both rockers, and each rocker ignores them unless its type has an acceleration flag.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if(sensorEvent.sensor ==null)return;
		int x,y,z;
		if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Exponential smoothing: each axis keeps 80 percent of its previous value and takes 20
			// percent of the new sample. Example: starting from 0 with a steady 9.8 reading, x
			// becomes 1.96, then 3.53, and so on toward 9.8.
			final float alpha = 0.8f;
			gravity[0] =(alpha * gravity[0] + (1-alpha) * sensorEvent.values[0]) * 1;
			gravity[1] =(alpha * gravity[1] + (1-alpha) * sensorEvent.values[1]) * 1;
			gravity[2] =(alpha * gravity[2] + (1-alpha) * sensorEvent.values[2]) * 1;

			Log.v("abc   ", "x="+gravity[0]+"   y="+gravity[1]+"   z="+gravity[2]);
			// Scale to 60 units per m/s². A smoothed 1.96 becomes 117.
			x=(int)(gravity[0]*60);
			y=(int)(gravity[1]*60);
			z=(int)(gravity[2]*60);
			if(bGravity)
			{
				if(bTypeZhai)
				{
					// The factor 0.8 is applied twice, 0.64 in all, so 117 becomes 93 and then 74.
					// The ±130 threshold on x is therefore crossed near 3.4 m/s² of tilt, and the
					// ±120 threshold on y near 3.1.
					x=(int)((double)x*0.8);
					y=(int)((double)y*0.8);
					x= (int) ((double)x*0.8);
					y= (int) ((double)y*0.8);
					// Forward tilt sets bit 0x10 and highlights the forward image. The level
					// branch below clears 0x10 and 0x20 together, so while gravity is on it also
					// releases a forward or back bit that a held button had set.
					if(x<-130)
					{
						nZhaiFlag|=0x10;
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_select);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
					}
					else if(x> 130)
					{
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_select);
						nZhaiFlag|=0x20;
					}
					else
					{
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
						nZhaiFlag&=~(0x10|0x20);
					}

					// Same pattern on the y axis with the narrower threshold of 120, driving the
					// left (0x40) and right (0x80) bits.
					if(y< -120)
					{
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_select);
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
						nZhaiFlag|=0x40;
					}
					else if(y> 120)
					{
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_select);
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
						nZhaiFlag|=0x80;
					}
					else
					{
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
						nZhaiFlag&=~(0x40|0x80);
					}

				}
				else
				{
					// Rocker path: the values go to both views without the 0.8 scaling, and
					// F_Calculator_Acceleration returns at once on a view whose type has no
					// acceleration flag.
					RockeLeft.F_Calculator_Acceleration(x,y,z);
					RockeRight.F_Calculator_Acceleration(x,y,z);
				}
			}
		}
		else if(sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY)
		{
			x=(int)(sensorEvent.values[0]*60);
			y=(int)(sensorEvent.values[1]*60);
			z=(int)(sensorEvent.values[2]*60);
			if(bGravity)
			{
				if(bTypeZhai)
				{
					x=(int)((double)x*0.8);
					y=(int)((double)y*0.8);
					x= (int) ((double)x*0.8);
					y= (int) ((double)y*0.8);
					if(x<-130)
					{
						nZhaiFlag|=0x10;
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_select);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
					}
					else if(x> 130)
					{
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_select);
						nZhaiFlag|=0x20;
					}
					else
					{
						ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
						ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
						nZhaiFlag&=~(0x10|0x20);
					}

					if(y< -120)
					{
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_select);
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
						nZhaiFlag|=0x40;
					}
					else if(y> 120)
					{
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_select);
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
						nZhaiFlag|=0x80;
					}
					else
					{
						ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
						ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
						nZhaiFlag&=~(0x40|0x80);
					}

				}
				else
				{
					RockeLeft.F_Calculator_Acceleration(x,y,z);
					RockeRight.F_Calculator_Acceleration(x,y,z);
				}
			}
		}

	}
	/**
	 * Shared by all instances; holds the next id to hand out.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Returns the current counter value and advances it with compareAndSet, retrying if another
	 * thread changed the counter between get and set, so concurrent callers never receive the same
	 * id. Example: at 0x00FFFFFF it returns that value and stores 1.
	 */
	public static int generateViewId() {
		for (; ; ) {
			final int result = sNextGeneratedId.get();
			// Keep generated ids within 24 bits.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	/**
	 * RockeLeftA and RockeRightA are the views fixed to the left and right screen edges. RockeLeft
	 * and RockeRight are role references that every getter and adjuster goes through: F_SetMode
	 * points them straight at the A views in modes 0 and 1, and crosses them in modes 2 to 5.
	 */
	private MyRockeViewA RockeLeftA,RockeRightA;
	private MyRockeViewA RockeLeft,RockeRight;
	/**
	 * Centres of the left and right button clusters. onSizeChanged sets them to one quarter and
	 * three quarters of the width, at half the height.
	 */
	int ML_XX ;
	int ML_YY;
	int MR_XX;
	int MR_YY;
	/**
	 * WW and HH are the long and short sides of a button image. pithc is the gap between a cluster
	 * centre and the near edge of each image.
	 */
	int WW,HH;
	int  pithc;

	/**
	 * Every constructor runs init, which builds and attaches all child views, so the child fields
	 * are non-null once construction ends.
	 */
	public MyControl(Context context)
	{
		super(context);
		init();
	}

	public MyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}


	/**
	 * nCentWidth is the strip onMeasure keeps free between the sticks. nRockWidth is the width
	 * each stick view gets from what remains.
	 */
	private int nCentWidth;
	private int nRockWidth;
	/**
	 * Control mode 0 to 5. It changes only through F_SetMode, which rejects other values, and the
	 * getters rely on that range.
	 */
	private int nMode = 0;
	/**
	 * With hold off, masking with 0xfd clears TYPE_RestCentY (0x02), so the throttle stays where
	 * it is released; F_ReasetEngine then parks the knob at the bottom, which F_GetY reads as 0.
	 * With hold on, the knob re-centres and reads 128. The right stick always keeps vertical
	 * re-centring.
	 */
	public  void F_SetHoldHeight(boolean bHold)
	{
		bHoldHeight = bHold;
		if(!bHoldHeight)
		{
			RockeLeft.nType = RockeLeft.nType&0xfd;
		}
		else
		{
			RockeLeft.nType = RockeLeft.nType|RockeLeft.TYPE_RestCentY;
		}
		RockeRight.nType = RockeRight.nType|RockeRight.TYPE_RestCentY;
		RockeLeft.F_ReasetEngine();
		RockeRight.F_ReasetEngine();
	}
	/**
	 * Read by F_SetMode when it builds the throttle stick's type, so a later mode change keeps the
	 * chosen hold setting.
	 */
	public  boolean bHoldHeight = true;
	/**
	 * params1 makes the path view fill the control. params2 and params3 anchor the stick views to
	 * the left and right edges, and onMeasure rewrites their widths.
	 */
	LayoutParams params1,params2,params3;
	public PathViewA pathView;
	/**
	 * Prefers the gravity sensor and falls back to the accelerometer; mSensor stays null if
	 * neither exists. F_SetGravity calls it on first use.
	 */
	private  void F_initSensor()
	{
		mSensorManager = (SensorManager) this.getContext()
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager == null) {
			Log.d(TAG, "deveice not support SensorManager");
		} else {
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (mSensor == null) {
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
		}
	}
	/**
	 * True while this object is registered for sensor events. onSensorChanged ignores readings
	 * while it is false.
	 */
	public  boolean bGravity=false;
	/**
	 * Registers at game rate only on a change from off to on, so repeated calls with true do not
	 * register twice. Turning it off unregisters, returns the four tilt-driven images to their
	 * unselected pictures and clears every bit of nZhaiFlag, including bits held by pressed
	 * buttons.
	 */
	public void F_SetGravity(boolean open)
	{
		// Sensors are not set up when the view is rendered in the layout editor.
		if(isInEditMode())return;
		if(mSensorManager==null)
		{
			F_initSensor();
		}
		if(open)
		{
			if(!bGravity)
			{
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_GAME);
				bGravity=true;
			}
		}
		else
		{
			mSensorManager.unregisterListener(this);
			bGravity=false;
			// Needed because init calls this, through F_SetMode, before the button images exist.
			if(ZhaiForward_ImgV!=null)
			{
				ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
				ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
				ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
				ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
				nZhaiFlag=0;
			}
		}
	}
	private  static  final  String TAG="PlayerActivity";
	private int WWW = 390;
	/**
	 * Sizes start from a 390 dp design width, and onSizeChanged later replaces them with values
	 * based on the real pixel width. Children are added in z-order: the path view first, then the
	 * two sticks, then the button images, so the buttons draw on top. F_SetMode(0) runs while
	 * bTypeZhai is still false, so it configures the sticks and switches gravity back off.
	 */
	private void init()
	{
		Context context=getContext();
		RelativeLayout.LayoutParams  params=null;
		// Example: WWW/3 is 130 dp. The short side uses 390*82/200 = 159 in integer division, then
		// /3 = 53 dp, and the gap is half of that, 26 dp.
		WW = dip2px(context, WWW / 3);
		HH = dip2px(context, (WWW * 82 / 200) / 3);
		pithc =  dip2px(this.getContext(),(WWW * 82 / 200) / 3 / 2);
		bHoldHeight = true;
		bGravity = false;
		gravity = new float[3];
		gravity[0] = gravity[1] = gravity[2] = 0;
		// Both start at 60 dp. onMeasure recomputes nRockWidth from the actual width.
		nCentWidth =  dip2px(context, 60);
		nRockWidth =  dip2px(context, 60);
		RockeLeftA = new MyRockeViewA(context);
		RockeRightA = new MyRockeViewA(context);
		RockeLeft = RockeLeftA;
		RockeRight = RockeRightA;
		pathView = new PathViewA(context);
		params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(pathView,params1);
		pathView.setVisibility(INVISIBLE);
		pathView.setBackgroundColor(16777216);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(RockeLeft,params2);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(RockeRight, params3);
		// Tells each stick which way to shift its circle centre in its own onSizeChanged.
		RockeLeft.bLeft = true;
		RockeRight.bLeft = false;

		F_SetGravity(true);
		F_SetMode(0);
		this.setBackgroundColor(16777216);
		if(bTypeZhai)
		{
			RockeLeft.setVisibility(INVISIBLE);
			RockeRight.setVisibility(INVISIBLE);
		}
		{
			ZhaiUp_ImgV =new ImageView(context);
			ZhaiDn_ImgV= new ImageView(context);
			ZhaiRoteLeft_ImgV= new ImageView(context);
			ZhaiRoteRight_ImgV= new ImageView(context);
			ZhaiLeft_ImgV=new ImageView(context);
			ZhaiRight_ImgV=new ImageView(context);
			ZhaiForward_ImgV= new ImageView(context);
			ZhaiBack_ImgV=new ImageView(context);

			ZhaiUp_ImgV.setOnTouchListener(this);
			ZhaiDn_ImgV.setOnTouchListener(this);
			ZhaiRoteLeft_ImgV.setOnTouchListener(this);
			ZhaiRoteRight_ImgV.setOnTouchListener(this);
			ZhaiLeft_ImgV.setOnTouchListener(this);
			ZhaiRight_ImgV.setOnTouchListener(this);
			ZhaiForward_ImgV.setOnTouchListener(this);
			ZhaiBack_ImgV.setOnTouchListener(this);

			ZhaiUp_ImgV.setId(MyControl.generateViewId());
			ZhaiDn_ImgV.setId(MyControl.generateViewId());
			ZhaiLeft_ImgV.setId(MyControl.generateViewId());
			ZhaiRight_ImgV.setId(MyControl.generateViewId());
			ZhaiForward_ImgV.setId(MyControl.generateViewId());
			ZhaiBack_ImgV.setId(MyControl.generateViewId());
			{
				// Initial 1 by 1 size. F_DispZhai later replaces the width, height, rule and
				// margins once the control has a size.
				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiUp_ImgV,params);
				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiDn_ImgV,params);

				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiRoteLeft_ImgV, params);
				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiRoteRight_ImgV, params);

				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiLeft_ImgV, params);
				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiRight_ImgV, params);

				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiForward_ImgV, params);
				params = new RelativeLayout.LayoutParams(1, 1);
				addView(ZhaiBack_ImgV, params);
			}
			// Up and down use the forward and back pictures, and the rotate images use the left
			// and right pictures; onTouch switches between the same pairs when highlighting them.
			ZhaiUp_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
			ZhaiDn_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
			ZhaiRoteLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
			ZhaiRoteRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);

			ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
			ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
			ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
			ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
		}
	}
	/**
	 * On ACTION_DOWN it sets the button's bit, shows the selected picture and posts tag
	 * "PlayBtnMusic" with value 0. On ACTION_UP it clears the bit and restores the picture. Other
	 * actions change nothing. Returning true for every event keeps the image receiving the rest of
	 * the gesture, including its ACTION_UP.
	 */
	public  boolean  onTouch(View view, MotionEvent event)
	{
		int  action = event.getAction();
		if(view == ZhaiUp_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 1;
				ZhaiUp_ImgV.setBackgroundResource(R.mipmap.zhai_forword_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~1;
				ZhaiUp_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
			}
		}
		if(view == ZhaiDn_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 2;
				ZhaiDn_ImgV.setBackgroundResource(R.mipmap.zhai_back_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~2;
				ZhaiDn_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
			}
		}
		if(view == ZhaiRoteLeft_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 4;
				ZhaiRoteLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~4;
				ZhaiRoteLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
			}

		}
		if(view == ZhaiRoteRight_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 8;
				ZhaiRoteRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~8;
				ZhaiRoteRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
			}
		}

		if(view == ZhaiForward_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 0x10;
				ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~0x10;
				ZhaiForward_ImgV.setBackgroundResource(R.mipmap.zhai_forword_noselect);
			}
		}
		if(view == ZhaiBack_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 0x20;
				ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~0x20;
				ZhaiBack_ImgV.setBackgroundResource(R.mipmap.zhai_back_noselect);
			}
		}
		if(view == ZhaiLeft_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 0x40;
				ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~0x40;
				ZhaiLeft_ImgV.setBackgroundResource(R.mipmap.zhai_left_noselect);
			}

		}
		if(view == ZhaiRight_ImgV)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				nZhaiFlag |= 0x80;
				ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_select);
				EventBus.getDefault().post(0,"PlayBtnMusic");
			}
			if(action == MotionEvent.ACTION_UP)
			{
				nZhaiFlag &= ~0x80;
				ZhaiRight_ImgV.setBackgroundResource(R.mipmap.zhai_right_noselect);
			}
		}
		return true;
	};

	/**
	 * Switches both sticks between arrow-button trims and the split-bar trim style drawn by
	 * DrawV_bar and DrawH_bar. The change shows at their next draw.
	 */
	public void F_SetAdjType1(boolean bAjus1)
	{
		RockeLeft.bAdjMode1 = bAjus1;
		RockeRight.bAdjMode1 = bAjus1;
	}

	/**
	 * In button mode, bit 4 gives 0 and takes precedence over bit 8, which gives 255; with neither
	 * set the result is 128. Otherwise the rotate stick's X is read: RockeLeft in modes 0 to 3,
	 * RockeRight in modes 4 and 5. Readings of 0 and 1 both report 0.
	 */
	public int F_GetRotate()
	{
		if(bTypeZhai)
		{
			if((nZhaiFlag & 4)!=0)
			{
				return 0;
			}
			if((nZhaiFlag & 8)!=0)
			{
				return 255;
			}
			return 128;
		}
		int nT = -1;
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			nT = RockeLeft.F_GetX();
		}
		else if(nMode==4||nMode==5)
		{
			nT = RockeRight.F_GetX();
		}
		if(nT<2)
		{
			nT = 0;
		}
		return nT;
	}

	/**
	 * Every mode reads RockeLeft's Y. RockeLeft is the right-edge view in modes 2 to 5, so the
	 * throttle follows whichever side F_SetMode assigned. In button mode, bit 1 gives 255, bit 2
	 * gives 0, and otherwise the result is 128.
	 */
	public int F_GetThrottle()
	{
		if(bTypeZhai)
		{
			if((nZhaiFlag & 1)!=0)
			{
				return 255;
			}
			if((nZhaiFlag & 2)!=0)
			{
				return 0;
			}
			return 128;
		}
		int nT = -1;
		if(nMode==0||nMode==1||nMode==2||nMode==3||nMode==4||nMode==5)
		{
			nT = RockeLeft.F_GetY();
		}
		if(nT<2)
		{
			nT = 0;
		}
		return nT;
	}

	/**
	 * The order of checks matters. Button mode comes first. Next the path view: while it is
	 * visible it returns nY2 during a flight and 128 otherwise, so the stick is ignored. Only
	 * after that is RockeRight's Y read.
	 */
	public int F_GetForwardBack()
	{
		if(bTypeZhai)
		{
			if((nZhaiFlag & 0x10)!=0)
			{
				return 255;
			}
			if((nZhaiFlag & 0x20)!=0)
			{
				return 0;
			}
			return 128;
		}
		int nT = -1;
		if(pathView.getVisibility() == View.VISIBLE)
		{
			if(pathView.bFlight)
			{
				return pathView.nY2;
			}
			return 128;
		}
		if(nMode==0||nMode==1||nMode==2||nMode==3||nMode==4||nMode==5)
		{
			nT = RockeRight.F_GetY();
		}
		// Dead zone around the centre value
		if(nT>112 && nT<144)
		{
			// Example: readings 113 through 143 become 128, while 112 and 144 pass through
			// unchanged.
			nT = 128;
		}
		if(nT<2)
		{
			nT = 0;
		}
		return nT;
	}

	/**
	 * Checks run in the same order as F_GetForwardBack, with nX2 used during a flight. The stick
	 * reading is the X of RockeRight in modes 0 to 3 and of RockeLeft in modes 4 and 5, the
	 * reverse of F_GetRotate, so rotate and left/right trade sticks in those modes. In button
	 * mode, bit 0x40 gives 0 and 0x80 gives 255.
	 */
	public int F_GetLeftRight()
	{
		if(bTypeZhai)
		{
			if((nZhaiFlag & 0x40)!=0)
			{
				return 0;
			}
			if((nZhaiFlag & 0x80)!=0)
			{
				return 255;
			}
			return 128;
		}
		int nT = -1;
		if(pathView.getVisibility() == View.VISIBLE)
		{
			if(pathView.bFlight)
			{
				return pathView.nX2;
			}
			return 128;
		}
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			nT = RockeRight.F_GetX();
		}
		else if(nMode==4||nMode==5)
		{
			nT = RockeLeft.F_GetX();
		}
		// Dead zone around the centre value
		if(nT>112 && nT<144)
		{
			nT = 128;
		}
		if(nT<2)
		{
			nT = 0;
		}
		return nT;
	}

	/**
	 * Stores the trim on the same stick and axis that F_GetRotate reads in the current mode. The
	 * trim is only stored and drawn; none of the getters here add it to a channel value.
	 */
	public void F_SetRotateAdj(int nAdj)
	{
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			RockeLeft.F_SetAdjX(nAdj);
		}
		else if(nMode==4||nMode==5)
		{
			RockeRight.F_SetAdjX(nAdj);
		}
	}

	public int F_GetRotateAdj()
	{
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			return RockeLeft.F_GetAdjX();
		}
		else if(nMode==4||nMode==5)
		{
			return RockeRight.F_GetAdjX();
		}
		// Reached only if nMode were outside 0 to 5, which F_SetMode does not allow.
		return -1;
	}

	/**
	 * Always targets the vertical trim of RockeRight, the stick F_GetForwardBack reads in every
	 * mode.
	 */
	public void F_SetForwardBackAdj(int nAdj)
	{
		RockeRight.F_SetAdjY(nAdj);
	}

	public int F_GetForwardBackAdj()
	{
		if(nMode==0||nMode==1||nMode==2||nMode==3||nMode==4||nMode==5)
		{
			return RockeRight.F_GetAdjY();
		}
		return -1;
	}

	/**
	 * Targets the horizontal trim of the stick that F_GetLeftRight reads in the current mode.
	 */
	public void F_SetLeftRightAdj(int nAdj)
	{
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			RockeRight.F_SetAdjX(nAdj);
		}
		else if(nMode==4||nMode==5)
		{
			RockeLeft.F_SetAdjX(nAdj);
		}
	}

	public int F_GetLeftRightAdj()
	{
		if(nMode==0||nMode==1||nMode==2||nMode==3)
		{
			return RockeRight.F_GetAdjX();
		}
		else if(nMode==4||nMode==5)
		{
			return RockeLeft.F_GetAdjX();
		}
		return -1;
	}

	/**
	 * Values outside 0 to 5 are ignored and leave everything unchanged. In button mode it only
	 * re-places the clusters, swapping them from mode 2 on, and turns tilt on for odd modes.
	 * Otherwise even modes turn tilt off and give both sticks full touch control, odd modes turn
	 * tilt on and hand some stick axes to the sensor, and modes 2 to 5 cross the role references
	 * so the throttle stick is the right-edge view.
	 */
	public void F_SetMode(int nMod)
	{
		if(nMod<0 || nMod>5)
		{
			return;
		}
		nMode = nMod;
		if(bTypeZhai)
		{
			if(nMode<2)
			{
				F_DispZhai(ML_XX, ML_YY, MR_XX, MR_YY);
			}
			else
			{
				F_DispZhai(MR_XX, MR_YY, ML_XX, ML_YY);
			}
			if(nMod==1 || nMod==3 || nMod==5)
			{
				F_SetGravity(true);
			}
			else
			{
				F_SetGravity(false);
			}
			return;
		}
		// The throttle stick never shows a vertical trim bar (TYPE_No_ADJY), and with hold height
		// on it also springs back vertically. Example: with bHoldHeight true this gives 0x10|0x02
		// = 0x12, and adding horizontal re-centring (0x01) below makes 0x13.
		int nHold = bHoldHeight ? (MyRockeViewA.TYPE_No_ADJY|MyRockeViewA.TYPE_RestCentY) : MyRockeViewA.TYPE_No_ADJY;
		if(nMod == 0)
		{
			F_SetGravity(false);
			RockeLeft = RockeLeftA;
			RockeRight = RockeRightA;
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_RestCentX);
			// The touch-only direction stick re-centres on both axes and draws its vertical trim
			// bar to the right of its circle.
			RockeRight.F_SetType(MyRockeViewA.TYPE_RestCentX|MyRockeViewA.TYPE_RestCentY);
			RockeRight.F_SetVLR(true);
		}
		else if(nMod == 1)
		{
			RockeLeft = RockeLeftA;
			RockeRight = RockeRightA;
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_RestCentX);
			// Tilt drives both axes of the direction stick, so touch drags do not move it and
			// release does not re-centre it.
			RockeRight.F_SetType(MyRockeViewA.TYPE_X_Acceleration|MyRockeViewA.TYPE_Y_Acceleration);
			RockeRight.F_SetVLR(true);
			F_SetGravity(true);
		}
		else if(nMod == 2)
		{
			F_SetGravity(false);
			RockeLeft = RockeRightA;
			RockeRight = RockeLeftA;
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_RestCentX);
			RockeRight.F_SetType(MyRockeViewA.TYPE_RestCentX|MyRockeViewA.TYPE_RestCentY);
			// The direction stick is now the left-edge view, so its vertical trim bar is drawn on
			// the left of its circle.
			RockeRight.F_SetVLR(false);
		}
		else if(nMod == 3)
		{
			RockeLeft = RockeRightA;
			RockeRight = RockeLeftA;
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_RestCentX);
			RockeRight.F_SetType(MyRockeViewA.TYPE_X_Acceleration|MyRockeViewA.TYPE_Y_Acceleration);
			RockeRight.F_SetVLR(false);
			F_SetGravity(true);
		}
		else if(nMod == 4)
		{
			F_SetGravity(false);
			RockeLeft = RockeRightA;
			RockeRight = RockeLeftA;
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_RestCentX);
			RockeRight.F_SetType(MyRockeViewA.TYPE_RestCentX|MyRockeViewA.TYPE_RestCentY);
			RockeRight.F_SetVLR(false);
		}
		else if(nMod == 5)
		{
			RockeLeft = RockeRightA;
			RockeRight = RockeLeftA;
			// Mode 5 splits tilt across the two views. X tilt moves RockeLeft's knob X, which
			// F_GetLeftRight reads in this mode, and Y tilt moves RockeRight's Y, which
			// F_GetForwardBack reads. The NoDisp flags draw those tilt-driven axes at the centre.
			RockeLeft.F_SetType(nHold|MyRockeViewA.TYPE_X_Acceleration|MyRockeViewA.TYPE_Acceleration_NoDispX);
			RockeRight.F_SetType(MyRockeViewA.TYPE_RestCentX|MyRockeViewA.TYPE_Y_Acceleration|MyRockeViewA.TYPE_Acceleration_NoDispY);
			RockeRight.F_SetVLR(false);
			F_SetGravity(true);
		}
		RockeRight.invalidate();
		RockeLeft.invalidate();
	}

	// Places the eight button images around the two given centre points
	private void F_DispZhai(final int L_XX, final int L_YY, final int R_XX, final int R_YY)
	{
		// Each placement is posted to its image, so it runs on the UI thread after the current
		// pass, and it is skipped if the image has no layout params yet. Example with centre (480,
		// 540), WW 342, HH 140 and gap 70: the up image is 342 by 140 with margins left 309 and
		// top 330, so it ends 70 px above the centre.
		ZhaiUp_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiUp_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = WW;
					lp.height = HH;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(L_XX - WW / 2, L_YY - HH - pithc, -1, -1);
					ZhaiUp_ImgV.setLayoutParams(lp);
				}
			}
		});
		// The down image mirrors the up image below the centre: its top is the centre plus the
		// gap, 610 in the example.
		ZhaiDn_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiDn_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = WW;
					lp.height = HH;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(L_XX - WW / 2, L_YY + pithc, -1, -1);
					ZhaiDn_ImgV.setLayoutParams(lp);
				}
			}
		});
		// The side images swap their shape to HH wide and WW tall. The rotate-left image's right
		// edge sits one gap left of the centre: left 480 − 140 − 70 = 270, top 540 − 171 = 369.
		ZhaiRoteLeft_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiRoteLeft_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = HH;
					lp.height = WW;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(L_XX - HH - pithc, L_YY - WW / 2, -1, -1);
					ZhaiRoteLeft_ImgV.setLayoutParams(lp);
				}
			}
		});
		ZhaiRoteRight_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiRoteRight_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = HH;
					lp.height = WW;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(L_XX + pithc, L_YY - WW / 2, -1, -1);
					ZhaiRoteRight_ImgV.setLayoutParams(lp);
				}
			}
		});
		// The second cluster repeats the same four placements around the other centre: forward and
		// back above and below it, left and right beside it.
		ZhaiForward_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiForward_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = WW;
					lp.height = HH;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(R_XX - WW / 2, R_YY - HH - pithc, -1, -1);
					ZhaiForward_ImgV.setLayoutParams(lp);
				}
			}
		});
		ZhaiBack_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiBack_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = WW;
					lp.height = HH;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(R_XX - WW / 2, R_YY + pithc, -1, -1);
					ZhaiBack_ImgV.setLayoutParams(lp);
				}
			}
		});
		ZhaiLeft_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiLeft_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = HH;
					lp.height = WW;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(R_XX - HH - pithc, R_YY - WW / 2, -1, -1);
					ZhaiLeft_ImgV.setLayoutParams(lp);
				}
			}
		});
		ZhaiRight_ImgV.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ZhaiRight_ImgV.getLayoutParams();
				if(lp != null)
				{
					lp.width = HH;
					lp.height = WW;
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(R_XX + pithc, R_YY - WW / 2, -1, -1);
					ZhaiRight_ImgV.setLayoutParams(lp);
				}
			}
		});
	}

	/**
	 * Takes the full offered size, reserves nCentWidth in the middle when there is room, and
	 * splits the rest between the sticks. Example: a 1920 px width with a 180 px strip gives 870
	 * px per stick. The shared params objects are applied to the fixed A views, not to the role
	 * references.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		if(w>nCentWidth)
		{
			w -=nCentWidth;
		}
		nRockWidth = w/2;
		params2.width = nRockWidth;
		params3.width = nRockWidth;
		RockeLeftA.setLayoutParams(params2);
		RockeRightA.setLayoutParams(params3);
		pathView.setLayoutParams(params1);
	}

	/**
	 * Recomputes the cluster centres and button sizes from the real width, replacing init's
	 * dp-based values. Example for 1920 by 1080: centres (480, 540) and (1440, 540); WWW is 960,
	 * WW is 342, 960*82/200 gives 393, HH is 140 and the gap is 70.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		ML_XX = w/4;
		ML_YY = h/2;
		MR_XX = ML_XX*3;
		MR_YY = ML_YY;
		WWW = w / 2;
		WW =(int)( (double)WWW / 2.8);
		HH = (int) ((double)(WWW * 82 / 200)/2.8);
		pithc =  (int) ((double)(WWW * 82 / 200)/2.8 / 2);
		// Modes 0 and 1 keep the first cluster on the left, as F_SetMode places it.
		if(nMode<2)
			F_DispZhai(ML_XX, ML_YY, MR_XX, MR_YY);
		else
			F_DispZhai(MR_XX, MR_YY, ML_XX, ML_YY);
	}

	/**
	 * Adds 0.5 before truncating, so positive values round to the nearest pixel. Example: 53 dp at
	 * density 2.75 is 145.75, and adding 0.5 gives 146.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Path mode is defined only by the path view's visibility, which F_DispPahtView sets.
	 */
	public  boolean isInPathMode()
	{
		if(pathView.getVisibility() == View.VISIBLE)
		{
			return  true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * bIn false means entering path mode: the direction stick is hidden, and the throttle stick's
	 * bPath makes it draw the speed selector under its circle instead of the horizontal trim. In
	 * modes 0 and 1 the direction stick is the right-edge view; in modes 2 to 5 it is the
	 * left-edge view. Nothing happens in button mode.
	 */
	private void F_DispControlInPath(boolean bIn)
	{
		if(bTypeZhai)return;
		int nVisible = INVISIBLE;
		if(bIn == false)
		{
			nVisible = INVISIBLE;
		}
		else
		{
			nVisible = VISIBLE;
		}
		if(nMode ==0 || nMode == 1)
		{
			RockeRightA.setVisibility(nVisible);
			RockeLeftA.setVisibility(VISIBLE);
			if(bIn==false)
			{
				RockeRightA.bPath = false;
				RockeLeftA.bPath = true;
			}
			else
			{
				RockeRightA.bPath = false;
				RockeLeftA.bPath = false;
			}
		}
		else if(nMode == 2||nMode == 3||nMode==4||nMode==5)
		{
			RockeLeftA.setVisibility(nVisible);
			RockeRightA.setVisibility(VISIBLE);
			if(bIn==false)
			{
				RockeRightA.bPath = true;
				RockeLeftA.bPath = false;
			}
			else
			{
				RockeRightA.bPath = false;
				RockeLeftA.bPath = false;
			}
		}
		RockeRightA.invalidate();
		RockeLeftA.invalidate();
	}
	/**
	 * Stops any running flight and clears the drawn route before switching, so no old points or
	 * flight state survive a toggle in either direction.
	 */
	public  void F_DispPahtView(boolean bDisp)
	{
		if(bDisp)
		{
			pathView.StoppathAnim();
			pathView.setVisibility(VISIBLE);
			F_DispControlInPath(false);
		}
		else
		{
			pathView.StoppathAnim();
			pathView.setVisibility(INVISIBLE);
			F_DispControlInPath(true);
		}
	}

	/**
	 * Full-screen drawing surface for a route. Touches build pointArray. Lifting the finger starts
	 * both a position animation of the route icon and the AdjXY_Run stepper, which walks the
	 * points at one per nDelay ms and publishes a direction for each point as nX2 and nY2, centred
	 * on 128. bFlight tells MyControl when those values are live.
	 */
	public class  PathViewA extends LinearLayout
	{
		/**
		 * valueAnimator moves the icon that onDraw paints through mPathMeasure on older API
		 * levels; animSet moves imageView on Lollipop and later.
		 */
		ValueAnimator valueAnimator;
		ArrayList<Point> pointArray;
		PathInterpolator pathInterpolator;
		AnimatorSet animSet;
		AnimatorSet animSetActive;
		private ImageView imageView;
		private Paint mPaint;
		private Path mPath;
		private  int mCount;
		private  float IconWidth;
		public boolean bNeedDrawIcon=false;
		/**
		 * Milliseconds per point for the current flight. F_StartA and F_StartB copy it from
		 * nDelaySet when they start, so a speed change applies from the next flight.
		 */
		public int  nDelay;
		public int nDelaySet = 70;
		private   int  nPointInx;	
		public  boolean bFlight= false;
		Handler AdjXY_handler = new Handler();
		private Bitmap pathIcon;
		/**
		 * Direction output for the current step, 128 when neutral.
		 */
		public  int nX2;
		public  int nY2;
		private PathMeasure mPathMeasure;// 轨迹测量对象
		float[] mCurrentPosition;// 当前运动到的坐标
		/**
		 * Largest offset from 128 that a direction step can produce, so nX2 and nY2 stay within 32
		 * to 224.
		 */
		static final int nSTep = 96;

		public PathViewA(Context context)
		{
			super(context);
			init();
		}

		public PathViewA(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			init();
		}

		public PathViewA(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			init();
		}

		/**
		 * Receives the speed level the throttle stick posts with tag "Send2_path" and maps it to
		 * milliseconds per point: 1→40, 2→55, 3→75, 4→95, and any other value 115. Until the first
		 * post the value stays at 70.
		 */
		@Subscriber(tag = "Send2_path")
		private  void Send2_path(Integer value)
		{
			if(value ==1)
			{
				nDelaySet = 40;
			}
			else if(value ==2)
			{
				nDelaySet = 55;
			}
			else if(value ==3)
			{
				nDelaySet = 75;
			}
			else if(value ==4)
			{
				nDelaySet = 95;
			}
			else
			{
				nDelaySet = 115;
			}
		}
		/**
		 * Reschedules itself after nDelay ms for as long as F_AdjXY reports more points. Removing
		 * it from AdjXY_handler stops the stepping.
		 */
		Runnable AdjXY_Run = new Runnable() {
			@Override
			public void run() {
				if(F_AdjXY())
				{
					AdjXY_handler.postDelayed(this,nDelay);
				}
			}
		};
		/**
		 * Set to need_Reset_Ani while a restart is pending, so the end listeners do not clear
		 * pointArray when the running animation is cancelled. F_StartA, F_StartB and StoppathAnim
		 * set it back to need_No.
		 */
		private int need_pro = 0;
		private  static final  int  need_No = 0;
		private  static final  int  need_Reset_Ani = 1;
		/**
		 * Computes the direction at the current point from the segment ending there, advances the
		 * index, and returns false once the last point is passed, also clearing bFlight. Points 0
		 * and 1 always give 128, 128. The y difference is negated because screen y grows downward,
		 * so moving up the screen raises nY2.
		 */
		private  boolean  F_AdjXY()
		{
			if(nPointInx<pointArray.size())
			{
				int nDX=0;
				int nDY=0;
				if(nPointInx>1)
				{
					Point cur = pointArray.get(nPointInx);
					Point pre = pointArray.get(nPointInx-1);
					nDX = cur.x - pre.x;
					nDY = -(cur.y - pre.y);
					// A segment with no x change or no y change leaves nX2 and nY2 at the previous
					// step's values.
					if(nDX ==0 || nDY == 0)
					{

					}
					else
					{
						if(nDX !=0)
						{
							double  Angle;
							float fX,fY;
							// Example: dx 3 and dy 4 give sin 0.8 and cos 0.6, so fX = 76.8 and fY
							// = 57.6. dx > 0 gives nX2 = 185, and dy > 0 gives nY2 = 204. fX
							// carries the sine, which goes to nY2, and fY carries the cosine,
							// which goes to nX2.
							Angle =(float) Math.atan2(nDY,nDX);
							fX = (float) (Math.abs(Math.sin(Angle)) * nSTep);
							fY = (float) (Math.abs(Math.cos(Angle)) * nSTep);
							if(nDX>0)
							{
								nX2 = (int)(128+fY);
								if(nDY >0)
								{
                                    nY2= (int)(128+fX);
								}
								else  if(nDY <0)
								{
									nY2= (int)(128-fX);
								}
								else
								{
									nY2 = 128;
								}
							}
							else  if(nDX<0)
							{
								nX2 = (int)(128-fY);
								if(nDY >0)
								{
									nY2= (int)(128+fX);
								}
								else  if(nDY <0)
								{
									nY2= (int)(128-fX);
								}
								else
								{
									nY2 = 128;
								}
							}
						}
						else
						{
							nX2 = 128;
							if(nDY>0)
							{
								nY2 = 128+nSTep;
							}
							else if(nDY<0)
							{
								nY2 = 128-nSTep;
							}
							else
							{
								nY2 = 128;
							}
						}
					}
				}
				if(nPointInx<2)
				{
					nX2 = 128;
					nY2 = 128;
				}
				{
					Log.e("dir ","X2= "+String.format("%02X",nX2)+" Y2= "+String.format("%02X",nY2));
				}
				nPointInx++;
				if(nPointInx>=pointArray.size())
				{
					bFlight = false;
					return  false;
				}
			}
			else
			{
				bFlight = false;
				return  false;
			}
			return  true;
		}
		/**
		 * Restarts the stepper from the first point. It picks the ImageView animation on Lollipop
		 * and later, where ObjectAnimator can follow a Path, and the repainted-icon animation
		 * otherwise.
		 */
		public void startPathAnim( long nDelay)
		{
			nPointInx =0;
			AdjXY_handler.removeCallbacks(AdjXY_Run);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{

				startPathAnimB(0);
			}
			else
			{

				startPathAnimA(0);
			}
		}

		/**
		 * If a flight is still running, it is cancelled with need_pro marking a restart, and the
		 * new flight starts 20 ms later on a fresh Handler; otherwise it starts at once.
		 */
		public void startPathAnimA( long nDelay)
		{

			bNeedDrawIcon = false;
			if(valueAnimator.isRunning())
			{
				need_pro = need_Reset_Ani;
				valueAnimator.cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						F_StartA();
					}
				},20);
			}
			else
			{
				F_StartA();
			}
		}
		private void F_Remove()
		{
			imageView.setVisibility(INVISIBLE);
		}
		/**
		 * Rebuilds the route as quadratic segments whose control point is the midpoint of each
		 * pair of points, which traces the same straight segment. It then measures the route and
		 * animates a distance along it over points × nDelay ms. Example: 50 points at 70 ms take
		 * 3500 ms. With fewer than two points no flight starts.
		 */
		private void F_StartA()
		{
			bNeedDrawIcon = false;
			need_pro = need_No;

			int nLen,x0,y0;
			Point pos1,pos;
			Path path=new Path();
			path.reset();
			nLen = pointArray.size();

			for(int i=0;i<pointArray.size();i++)
			{
				pos = pointArray.get(i);
				x0 = pos.x;
				y0 = pos.y;
				if(i==0)
				{
					path.moveTo(x0,y0);
				}
				else
				{
					pos1 = pointArray.get(i-1);
					int nx,ny;
					nx = pos.x+pos1.x;
					ny = pos.y+pos1.y;
					nx /=2;
					ny /=2;

					path.quadTo(nx,ny,x0,y0);
				}
			}
			mPathMeasure = new PathMeasure(path, false);
			nLen = pointArray.size();
			if(nLen<=1)
			{
				bFlight =false;
				return;
			}
			nDelay = nDelaySet;
			long nT = nLen;
			nT *=nDelay;
			// The animated value is a distance along the path. The update listener turns it into a
			// position with getPosTan.
			valueAnimator.setFloatValues(0, mPathMeasure.getLength());// 从起始点变换到终点
			valueAnimator.setDuration(nT);
			valueAnimator.setInterpolator(new LinearInterpolator());// 匀速
			valueAnimator.start();

			// The stepper runs on AdjXY_handler independently of the animator, starting at once
			// with point 0.
			nPointInx = 0;
			AdjXY_handler.removeCallbacks(AdjXY_Run);
			AdjXY_handler.post(AdjXY_Run);
		}
		/**
		 * Same restart pattern as startPathAnimA, using animSet.
		 */
		public void startPathAnimB(long nDelay)
		{
			if(animSet.isRunning())
			{
				need_pro = need_Reset_Ani;
				animSet.cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						F_StartB();
					}
				},20);
			}
			else
			{
				F_StartB();
			}
		}

		/**
		 * Builds a path for the icon view's top-left corner: every point is shifted up and left by
		 * IconWidth, half the icon's size, so the icon's centre follows the finger. The path moves
		 * to the first point and then runs straight through the midpoints of successive pairs, so
		 * it ends at the midpoint of the last two points.
		 */
		private void F_StartB()
		{
			ObjectAnimator o2 =null;
			need_pro = need_No;
			int nLen;
			float x0,y0,xN,yN;
			Path path=new Path();
			Point pos1,pos;
			nLen = pointArray.size();
			Log.v("ddd  ","nLen = "+nLen);
			if(nLen<=1)
			{
				return;
			}
			for(int i=0;i<pointArray.size();i++)
			{
				pos = pointArray.get(i);
				x0 = pos.x- IconWidth;
				y0 = pos.y- IconWidth;
				if(i==0)
				{
					path.moveTo(x0,y0);
				}
				else
				{
					pos1 = pointArray.get(i-1);
					int nx,ny;
					nx = pos.x+pos1.x;
					ny = pos.y+pos1.y;
					nx /=2;
					ny /=2;
                    xN = pos1.x-IconWidth;
					yN = pos1.y-IconWidth;
					float fx = nx - IconWidth;
					float fy = ny - IconWidth;
					path.lineTo(fx,fy);
					// The same midpoints are also appended to mPath; onDraw resets mPath before
					// stroking the route whenever there are two or more points.
					mPath.quadTo(fx, fy, xN, yN);
				}
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// ofFloat with two property names and a Path animates the x and y properties
				// together along the path. This overload needs API 21.
				o2 = ObjectAnimator.ofFloat(imageView, "x", "y", path);
			}
			// A new set for each path, so the earlier paths' animators do not play again.
			AnimatorSet set = new AnimatorSet();
			for (Animator.AnimatorListener l : animSet.getListeners())
				set.addListener(l);
			animSet = set;
			animSet.playTogether(o2);
			nLen = pointArray.size();

			// Example: 40 points at the default 70 ms give a 2800 ms animation, close to the time
			// the stepper needs to walk the same points.
			nDelay = nDelaySet;
			nLen =nLen*nDelay;
			animSet.setInterpolator(new LinearInterpolator());
			animSet.setDuration(nLen);
			animSet.start();
			nPointInx = 0;
			AdjXY_handler.removeCallbacks(AdjXY_Run);
			AdjXY_handler.post(AdjXY_Run);
		}
		/**
		 * need_pro is reset first, so the cancel leaves no restart pending. It then cancels
		 * whichever animator this API level uses, stops the stepper and clears the route, ending
		 * any flight.
		 */
		public void StoppathAnim()
		{
            need_pro = need_No;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				animSet.cancel();
			}
			else
			{
				if(valueAnimator!=null)
				{
					valueAnimator.cancel();
				}
			}
			bFlight = false;
			AdjXY_handler.removeCallbacks(AdjXY_Run);
			pointArray.clear();
			invalidate();
		}

		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
			// Pairs with the register in init; the view leaves its window when the player closes.
			EventBus.getDefault().unregister(this);
		}

		/**
		 * Registers for EventBus tags, sizes the icon at 20 dp, sets neutral 128 outputs, and
		 * creates both animators with their listeners. IconWidth is half the icon's side and
		 * serves as the offset from its centre.
		 */
		private void init()
		{
			EventBus.getDefault().register(this);
			IconWidth = Storage.dip2pxF(getContext(),20)/2;
			nY2 = 128;
			nX2 = 128;
			valueAnimator = null;
			pathIcon = BitmapFactory.decodeResource(getContext().getResources(),R.mipmap.path);
			mPath = new Path();
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(Storage.dip2px(getContext(),7));
			mPaint.setColor(Color.RED);
			pointArray = new ArrayList<Point>();
			mPath.reset();
			mCurrentPosition = new float[2];
			bNeedDrawIcon = false;
			imageView = new ImageView(getContext());
			imageView.setImageResource(R.mipmap.path);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int)IconWidth*2,(int)IconWidth*2);
			addView(imageView,flp);
			imageView.setVisibility(INVISIBLE);

			animSet = new AnimatorSet();
			// Shows the icon and marks the flight when the animation starts. When it ends, it
			// hides the icon and, unless a restart is pending, clears the route.
			animSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					imageView.setVisibility(VISIBLE);
					bFlight = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					F_Remove();
					bFlight = false;
					if(need_pro != need_No)return;
					pointArray.clear();
					invalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					F_Remove();
					bFlight = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			valueAnimator = new ValueAnimator();
			// Each frame converts the animated distance into a point on mPathMeasure and redraws.
			// onDraw paints the icon bitmap there while bNeedDrawIcon is set.
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float value = (Float) (valueAnimator.getAnimatedValue());// 当前运动长度
					mPathMeasure.getPosTan(value, mCurrentPosition, null);// 计算当前位置
					postInvalidate();// 重绘
				}
			});
			// bNeedDrawIcon follows the animation, true from start until end or cancel. bFlight is
			// set true in all three callbacks here, so on this path only F_AdjXY and StoppathAnim
			// set it false.
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					Log.d("pathview", "animation start");
					bNeedDrawIcon = true;
					bFlight = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d("pathview", "animation end");
					bNeedDrawIcon = false;
					bFlight = true;
					if(need_pro != need_No)return;
					pointArray.clear();
					invalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					Log.d("pathview", "animation cancel");
					bNeedDrawIcon = false;
					bFlight = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					Log.d("pathview", "animation repeat");
				}
			});
		}
		/**
		 * Clears the route and the painted icon without stopping the animators or the stepper.
		 */
		public void F_Clear()
		{
			bNeedDrawIcon = false;
			mPath.reset();
			pointArray.clear();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		}

		/**
		 * Strokes the route only when it has two or more points. mPath is rebuilt each time from
		 * the same midpoint-controlled quads as F_StartA, in red at 7 dp. The moving icon is
		 * painted on top only for the pre-Lollipop animation.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int i;
			Point pos1,pos;
			if(pointArray.size()>1)
			{
				mPath.reset();
				for(i=0;i<pointArray.size();i++)
				{
					pos = pointArray.get(i);
					if(i==0)
					{
						mPath.moveTo(pos.x,pos.y);
					}
					else
					{
						pos1 = pointArray.get(i-1);
						float nx,ny;
						nx = (float)(pos.x+pos1.x);
						ny = (float)(pos.y+pos1.y);
						nx /=2.0f;
						ny /=2.0f;
						mPath.quadTo(nx,ny,pos.x,pos.y);
					}
				}
				canvas.drawPath(mPath, mPaint);
				if(bNeedDrawIcon) {
					RectF rectF = new RectF(mCurrentPosition[0] - IconWidth, mCurrentPosition[1]
							- IconWidth, mCurrentPosition[0] + IconWidth, mCurrentPosition[1] + IconWidth);
					canvas.drawBitmap(pathIcon, null, rectF, null);
				}
			}
		}
		/**
		 * Down starts a new route, move extends it, and up adds the final point and launches the
		 * flight. Other actions are consumed without effect.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getAction();
			if(MotionEvent.ACTION_UP==action)
			{
				F_TouchEnd(event);

			}
			if(MotionEvent.ACTION_MOVE==action)
			{
				F_Touchmoved(event);
			}
			if(action == MotionEvent.ACTION_DOWN)
			{
				F_TouchBegin(event);
			}
			return  true;
		}
		/**
		 * Clears the previous route, hides the icon view and stores the touch point as the route's
		 * first point.
		 */
		private  void F_TouchBegin(MotionEvent event)
		{
			imageView.setVisibility(INVISIBLE);
			pointArray.clear();
			bNeedDrawIcon=false;
			Point pt=new  Point();
			float xx,yy;
			xx= event.getX();
			yy= event.getY();
			pt.x= (int)xx;
			pt.y= (int)yy;
			pointArray.add(pt);
			invalidate();
		}
		private  void F_TouchEnd(MotionEvent event)
		{
			F_Touchmoved(event);
			startPathAnim(0);
		}
		/**
		 * Adds points so neighbours sit about 5 dp apart: moves shorter than that are dropped, and
		 * longer ones are split into nSteep equal steps. Example: at 15 px per 5 dp, a 45 px move
		 * gives nSteep 3, so points at 15 and 30 px are inserted before the touch point.
		 */
		private  void F_Touchmoved(MotionEvent event)
		{
			int px,py;
			Point pt=new  Point();
			Point last=new Point();
			float xx,yy;
			xx= event.getX();
			yy= event.getY();
			px= (int)xx;
			py= (int)yy;
			pt.x = px;
			pt.y = py;
			if(pointArray.size()>0) {
				last = pointArray.get(pointArray.size() - 1);
				float fX, fY, fD;
				int i, nSteep;
				fX = pt.x - last.x;
				fY = pt.y - last.y;
				fX *= fX;
				fY *= fY;
				fD = (float)Math.sqrt(fX+fY);
				float w = Storage.dip2pxF(getContext(),5);
				if(fD<w)
					return;
				nSteep =(int)( fD/w );
				if(nSteep>1)
				{
					fX = pt.x - last.x;
					// fX becomes the x step. The loop count drops by one because the touch point
					// itself is added after the loop.
					fX =fX / (nSteep);
					nSteep--;
					// Fill the gap with evenly spaced points on the segment
					for(i=0;i<nSteep;i++)
					{
						Point pntTmp=new Point();
						pntTmp.x = (int) (last.x + fX * (i + 1));
						if(fX!=0)
						{
							// y is interpolated from the line slope; a vertical move steps y
							// alone.
							pntTmp.y = (int) (last.y + fX * (i + 1) * ((float)(pt.y - last.y) / (pt.x - last.x)));
						}
						else
						{
							// Example: a 45 px vertical move, with nSteep now 2, adds y offsets
							// 45*1/3 = 15 and 45*2/3 = 30.
							pntTmp.y = (int) (last.y + (float)(pt.y - last.y) * (i + 1) / (nSteep + 1));
						}
						pointArray.add(pntTmp);
					}
					pointArray.add(pt);
				}
				else
				{
					pointArray.add(pt);
				}
			}
			else
			{
				pointArray.add(pt);
			}
			invalidate();
		}
	}
	/**
	 * One joystick: a circle with a draggable knob whose position maps to 0–255 per axis, plus
	 * trim controls drawn beside it. The nType flags decide which axes spring back to centre on
	 * release, which follow tilt instead of touch, whether the vertical trim bar appears, and
	 * which tilt axis is drawn centred.
	 */
	private class MyRockeViewA extends View {

		/**
		 * Bit flags combined into nType. TYPE_RestCentX/Y snap an axis to centre on release.
		 * TYPE_X/Y_Acceleration hand an axis to F_Calculator_Acceleration and block touch on it.
		 * TYPE_No_ADJY hides the vertical trim, and the NoDisp flags draw that axis at the centre.
		 */
		public static final int TYPE_RestCentX = 0x01;
		public static final int TYPE_RestCentY = 0x02;
		public static final int TYPE_X_Acceleration = 0x04;
		public static final int TYPE_Y_Acceleration = 0x08;
		public static final int TYPE_No_ADJY = 0x10;
		public static final int TYPE_Acceleration_NoDispX = 0x20;
		public static final int TYPE_Acceleration_NoDispY = 0x40;
		int  nZhaoType = -1;
		/**
		 * Set by MyControl in path mode; the horizontal trim area then shows and handles the speed
		 * selector.
		 */
		public  boolean  bPath = false;
		/**
		 * Speed level 1 to 5, cycled by taps on the selector and posted to the path view.
		 */
		public  int  nPathSpeed = 3;
		public static final int nNoUser=-1;
		public static final int nNormalDir = 1;
		public static final int nNormalThrottle = 0;



		private Bitmap cirBmp;
		private Bitmap backBmp;

		private Bitmap v_BarBmp;
		private Bitmap h_BarBmp;


		private Bitmap thmbV_Bmp;
		private Bitmap thmbV_Bmp_A;
		private Bitmap thmbH_Bmp;
		private Bitmap thmbH_Bmp_A;


		private Bitmap upBmp;
		private Bitmap downBmp;
		private Bitmap leftBmp;
		private Bitmap rightBmp;

		private Bitmap zhai_select_bmp;
		private Bitmap zhai_left_select_bmp;
		private Bitmap zhai_noselect_bmp;
		private Bitmap zhai_left_noselect_bmp;

		private Bitmap PathSpeed1_Bmp;
		private Bitmap PathSpeed2_Bmp;
		private Bitmap PathSpeed3_Bmp;
		private Bitmap PathSpeed4_Bmp;
		private Bitmap PathSpeed5_Bmp;


		private Bitmap bar_H_btn_Bmp;
		private Bitmap bar_V_btn_Bmp;


		/**
		 * CirRadius is the knob's radius. cirPoint is the knob centre in view pixels, the value
		 * every getter reads.
		 */
		private int CirRadius;
		private Point cirPoint;
		private Point cirPointB;
		/**
		 * Hit areas for the trim buttons. DrawV_bar and DrawH_bar fill them in during drawing, so
		 * onTouchEvent tests the areas from the last draw, and they are empty before the first
		 * one.
		 */
		private RectF upRect;
		private RectF downRect;
		private RectF leftRect;
		private RectF rightRect;


		/**
		 * Radius is the radius of the background circle. Radius_V1 is the knob's travel from the
		 * centre, and Radius_V is its square, compared against squared distances so no square root
		 * is needed.
		 */
		private int Radius;
		private Activity activity;
		private int Radius_V;
		private int Radius_V1;
		public int nType;
		public  boolean bLeft = true;
		private boolean bCanMoved = false;

		public MyRockeViewA(Context context) {
			super(context);
			init();
		}

		public MyRockeViewA(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public MyRockeViewA(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		/**
		 * onSizeChanged sets the radius again at the next size change.
		 */
		public void F_SetCirR(int R)
		{
			CirRadius = R;
			this.invalidate();
		}

		/**
		 * Loads every bitmap once; the adjust-style bars and thumbs share the regular bitmaps.
		 * Both trims start at 128, the centre of their 64–192 range.
		 */
		private void init() {
			backBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.cir_back);
			cirBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.cir);
			upBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.up);
			downBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.down);
			leftBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.left);
			rightBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.right);

			v_BarBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bar_v);
			h_BarBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bar_h);

			thmbV_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.thmb_v);
			thmbH_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.thmb_h);
			// Trim style 1 (F_SetAdjType1) draws its bars and thumbs with the same pictures.
			bar_V_btn_Bmp = v_BarBmp;
			bar_H_btn_Bmp = h_BarBmp;
			thmbV_Bmp_A = thmbV_Bmp;
			thmbH_Bmp_A = thmbH_Bmp;

			CirRadius = 50;
			cirPoint = new Point(0, 0);
			cirPointB = new Point(0, 0);
			Radius_V = 1;
			Radius_V1 = 1;
			upRect = new RectF();
			downRect = new RectF();
			leftRect = new RectF();
			rightRect = new RectF();
			adjy = 128;
			adjx = 128;
			PathSpeed1_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.trace_grade1);
			PathSpeed2_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.trace_grade2);
			PathSpeed3_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.trace_grade3);
			PathSpeed4_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.trace_grade4);
			PathSpeed5_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.trace_grade5);
		}

		/**
		 * Measures as a square of the smaller offered side.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			int nMeasureSize = Math.min(w, h);
			setMeasuredDimension(nMeasureSize, nMeasureSize);
		}

		/**
		 * Draws the knob at cirPoint. A NoDisp flag pins that axis to the centre in the drawing
		 * only, while cirPoint, and so the reported value, still follows tilt.
		 */
		private void DrawCir(Canvas canvas) {

			if ((nType & TYPE_Acceleration_NoDispX) != 0)
			{
				RectF rect = new RectF(centx - CirRadius, cirPoint.y - CirRadius, centx + CirRadius, cirPoint.y + CirRadius);
				canvas.drawBitmap(cirBmp, null, rect, null);
			}
			else  if ((nType & TYPE_Acceleration_NoDispY) != 0)
			{
				RectF rect = new RectF(cirPoint.x - CirRadius, centy - CirRadius, cirPoint.x + CirRadius, centy + CirRadius);
				canvas.drawBitmap(cirBmp, null, rect, null);
			}
			else
			{
				RectF rect = new RectF(cirPoint.x - CirRadius, cirPoint.y - CirRadius, cirPoint.x + CirRadius, cirPoint.y + CirRadius);
				canvas.drawBitmap(cirBmp, null, rect, null);
			}
		}


		int centx;

		int centy;
		/**
		 * bAdjMode1 selects the split-bar trim style; bVbarRight puts the vertical trim to the
		 * right of the circle rather than the left.
		 */
		private boolean bAdjMode1 = false;
		private boolean bVbarRight = true;
		/**
		 * Draws the vertical trim beside the circle and records upRect and downRect as its hit
		 * areas. In style 1 a single bar is split into upper and lower halves that act as the
		 * buttons; otherwise arrow images sit at the bar's ends. The thumb starts centred and
		 * moves fT pixels per unit of adjy away from 128, upward for larger values.
		 */
		private void DrawV_bar(Canvas canvas)
		{
			int bW = Storage.dip2px(this.getContext(), 20);
			int bH = Storage.dip2px(this.getContext(), 25);
			int bH_btn = Storage.dip2px(this.getContext(), 2);
			int bar_Width = Storage.dip2px(this.getContext(), 16);
			int bar_Height = Storage.dip2px(this.getContext(), 10);
			if(bAdjMode1)
			{
				bW = Storage.dip2px(this.getContext(), 30);
				bH = Storage.dip2px(this.getContext(), 20);
				int bar_H_btn_H = bW;
				int bar_V_btn_H =Radius*2- bH*2;
				int thmb_h = Storage.dip2px(this.getContext(), 8);
				int thmb_gap = Storage.dip2px(this.getContext(), 5)*2;
				int thmb_w = thmb_gap + bar_H_btn_H;
				RectF thmb =new RectF();

				if(bVbarRight)
				{
					upRect.left=(centx+Radius)+bH;
					upRect.top=(centy-Radius)+bH;
					upRect.right = upRect.left + bar_H_btn_H;
					upRect.bottom = upRect.top + bar_V_btn_H;

					canvas.drawBitmap(bar_V_btn_Bmp, null, upRect, null);

					thmb.set(upRect);
					downRect.set(upRect);
					upRect.bottom = upRect.top + bar_V_btn_H / 2;
					downRect.top = downRect.top + bar_V_btn_H / 2;

					// Example: a 400 px bar with a 24 px thumb gives fT = 376/128 ≈ 2.94 and a
					// centred offset of 188. adjy 192 moves the thumb 64 × 2.94 = 188 to the top,
					// and 64 moves it to 376, the bottom, so the 64–192 trim range spans exactly
					// the bar.
					adjh = (int) thmb.height();
					float fT;
					fT = adjh - thmb_h;
					fT /= 128;
					int nOff = adjh / 2 - (thmb_h/2);

					if (adjy < 128)
					{
						int nz = 128 - adjy;
						int nT = (int) (fT * nz);
						nOff += nT;
					}
					else if (adjy > 128)
					{
						int nz = adjy-128;
						int nT = (int) (fT * nz );
						nOff -=nT;
					}

					// The thumb is wider than the bar by thmb_gap, half on each side.
					thmb.left -=(thmb_gap/2.0f);
					thmb.top = thmb.top+ nOff;
					thmb.right = thmb.left + thmb_w;
					thmb.bottom = thmb.top + thmb_h;
					canvas.drawBitmap(thmbV_Bmp_A, null, thmb, null);
				}
				else
				{
					// Mirror of the branch above, with the bar placed to the left of the circle.
					upRect.left=(centx-Radius)-bH- bar_H_btn_H;
					upRect.top=(centy-Radius)+bH;
					upRect.right = upRect.left + bar_H_btn_H;
					upRect.bottom = upRect.top + bar_V_btn_H;

					thmb.set(upRect);
					canvas.drawBitmap(bar_V_btn_Bmp, null, thmb, null);

					downRect.set(upRect);
					upRect.bottom = upRect.top + bar_V_btn_H / 2;
					downRect.top = downRect.top + bar_V_btn_H / 2;

					adjh = (int) thmb.height();
					float fT;
					fT = adjh - thmb_h;
					fT /= 128;
					int nOff = adjh / 2 - (thmb_h/2);

					if (adjy < 128)
					{
						int nz = 128 - adjy;
						int nT = (int) (fT * nz);
						nOff += nT;
					}
					else if (adjy > 128)
					{
						int nz = adjy-128;
						int nT = (int) (fT * nz );
						nOff -=nT;
					}

					thmb.left -=(thmb_gap/2.0f);
					thmb.top = thmb.top+ nOff;
					thmb.right = thmb.left + thmb_w;
					thmb.bottom = thmb.top + thmb_h;
					canvas.drawBitmap(thmbH_Bmp_A, null, thmb, null);

				}
			}
			else
			{
				bW = Storage.dip2px(this.getContext(), 10);
				int btnW = Storage.dip2px(this.getContext(), 22);
				bH = Storage.dip2px(this.getContext(), 25);
				int gap = Storage.dip2px(this.getContext(), 3);
				if(bVbarRight)
				{
					// Up arrow at the top of the circle's span and down arrow at the bottom, 10 dp
					// right of the circle. The bar fills the space between them, 4 px clear of
					// each arrow.
					upRect.left=(centx+Radius)+bW;
					upRect.top=(centy-Radius);
					upRect.right = upRect.left + btnW;

					upRect.bottom = upRect.top + bH;

					canvas.drawBitmap(upBmp, null, upRect, null);
					downRect.left = (centx+Radius)+bW;
					downRect.bottom = (centy+Radius);
					downRect.right = downRect.left + btnW;

					downRect.top = downRect.bottom - bH;

					canvas.drawBitmap(downBmp, null, downRect, null);
					RectF rect = new RectF();
					rect.left = (centx+Radius)+bW+gap;
					rect.top = upRect.bottom+4;
					rect.right = rect.left + bar_Width;
					rect.bottom = downRect.top-4;
					canvas.drawBitmap(v_BarBmp, null, rect, null);

					// Same thumb mapping as style 1, with an 8 dp thumb moving over this bar's
					// height.
					bar_Height = Storage.dip2px(this.getContext(), 8);
					adjh = (int) rect.height();
					float fT;
					fT = adjh - bar_Height;
					fT /= 128;
					int nOff = adjh / 2 - (bar_Height/2);
					if (adjy < 128){
						int nz = 128 - adjy;
						int nT = (int) (fT * nz);
						nOff += nT;
					}else if (adjy > 128){
						int nz = adjy-128;
						int nT = (int) (fT * nz );
						nOff -=nT;
					}

					rect.left -=((bH-rect.width())/2);
					rect.top = rect.top+ nOff;
					rect.right = rect.left + bH;
					rect.bottom = rect.top + bar_Height;
					canvas.drawBitmap(thmbH_Bmp, null, rect, null);
				}
				else
				{
					bW = Storage.dip2px(this.getContext(), 10);
					btnW = Storage.dip2px(this.getContext(), 22);
					bH = Storage.dip2px(this.getContext(), 25);
					gap = Storage.dip2px(this.getContext(), 3);

					upRect.left=(centx-Radius)-bW - btnW;
					upRect.top=(centy-Radius);
					upRect.right = upRect.left + btnW;

					upRect.bottom = upRect.top + bH;

					canvas.drawBitmap(upBmp, null, upRect, null);

					downRect.left = (centx-Radius)-bW - btnW;
					downRect.bottom = (centy+Radius);
					downRect.right = downRect.left + btnW;

					downRect.top = downRect.bottom - bH;

					canvas.drawBitmap(downBmp, null, downRect, null);
					RectF rect = new RectF();
					rect.left = (centx-Radius)-bW-gap- bar_Width;
					rect.top = upRect.bottom+4;
					rect.right = rect.left + bar_Width;
					rect.bottom = downRect.top-4;
					canvas.drawBitmap(v_BarBmp, null, rect, null);

					bar_Height = Storage.dip2px(this.getContext(), 8);
					adjh = (int) rect.height();
					float fT;
					fT = adjh - bar_Height;
					fT /= 128;
					int nOff = adjh / 2 - (bar_Height/2);
					if (adjy < 128){
						int nz = 128 - adjy;
						int nT = (int) (fT * nz);
						nOff += nT;
					}else if (adjy > 128){
						int nz = adjy-128;
						int nT = (int) (fT * nz );
						nOff -=nT;
					}
					rect.left -=((bH-rect.width())/2);
					rect.top = rect.top+ nOff;
					rect.right = rect.left + bH;
					rect.bottom = rect.top + bar_Height;
					canvas.drawBitmap(thmbV_Bmp, null, rect, null);

				}
			}
		}
		/**
		 * With bPath set, the area below the circle shows the speed selector image for nPathSpeed
		 * (3 for any value outside 1 to 5), and leftRect becomes its tap area. Otherwise it draws
		 * the horizontal trim, with leftRect and rightRect as the decrease and increase buttons;
		 * adjx above 128 moves the thumb right.
		 */
		private void DrawH_bar(Canvas canvas)
		{
			int bW = Storage.dip2px(this.getContext(), 20);
			int bH = Storage.dip2px(this.getContext(), 25);
			int bH_btn = Storage.dip2px(this.getContext(), 2);
			int bar_Width = Storage.dip2px(this.getContext(), 14);
			int bar_Height = Storage.dip2px(this.getContext(), 5);
			if(bPath)
			{
				bW = Storage.dip2px(this.getContext(), 10);
				bH = Storage.dip2px(this.getContext(), 100);
				bH_btn = Storage.dip2px(this.getContext(), 40);
				RectF rect = new RectF();
				// The selector is 100 dp wide, centred under the circle, and 40 dp tall.
				leftRect.left=(centx-bH/2);
				leftRect.top=(centy+Radius)+bW;
				leftRect.right = (centx+bH/2);
				leftRect.bottom = leftRect.top + bH_btn;
				Bitmap bmp;
				bmp = PathSpeed3_Bmp;
				if(nPathSpeed == 1)
				{
					bmp = PathSpeed1_Bmp;
				}
				else if(nPathSpeed == 2)
				{
					bmp = PathSpeed2_Bmp;
				}
				else if(nPathSpeed == 4)
				{
					bmp = PathSpeed4_Bmp;
				}
				else if(nPathSpeed == 5)
				{
					bmp = PathSpeed5_Bmp;
				}
				canvas.drawBitmap(bmp, null, leftRect, null);
			}
			else
			{
				if(bAdjMode1)
				{
					bW = Storage.dip2px(this.getContext(), 8);
					bH = Storage.dip2px(this.getContext(), 30);
					int bar_H_btn_W = bH;
					int bar_H_btn_H =Radius*2- bW*2;
					int thmb_W = Storage.dip2px(this.getContext(), 5)*2;

					RectF thmb = new RectF();
					// The bar runs under the circle from 8 dp inside its left edge to 8 dp inside
					// its right edge, and its left and right halves become the trim buttons.
					leftRect.left=(centx-Radius)+bW;
					leftRect.top=(centy+Radius)+bW;
					leftRect.right = leftRect.left + bar_H_btn_H;
					leftRect.bottom = leftRect.top + bar_H_btn_W;
					canvas.drawBitmap(bar_H_btn_Bmp, null, leftRect, null);

					thmb.set(leftRect);
					rightRect.set(leftRect);
					leftRect.right = leftRect.left + bar_H_btn_H / 2;
					rightRect.left = rightRect.left + bar_H_btn_H / 2;

					int thmb_H = Storage.dip2px(this.getContext(), 8);
					adjw = (int) thmb.width();
					float fT;
					fT = adjw - thmb_H;
					fT /= 128;
					int nOff = adjw / 2 - (thmb_H/2);

					if (adjx < 128)
					{
						int nz = 128 - adjx;
						int nT = (int) (fT * nz);
						nOff -= nT;
					}
					else if (adjx > 128)
					{
						int nz = adjx-128;
						int nT = (int) (fT * nz );
						nOff += nT;
					}

					thmb.top -=(thmb_W/2.0f);
					thmb.left = thmb.left+ nOff;
					thmb.right = thmb.left + thmb_H;
					thmb.bottom = thmb.top + bar_H_btn_W+thmb_W;
					canvas.drawBitmap(thmbH_Bmp_A, null, thmb, null);
				}
				else {
					bW = Storage.dip2px(this.getContext(), 10);
					int btnH = Storage.dip2px(this.getContext(), 22);
					bH = Storage.dip2px(this.getContext(), 25);
					int gap = Storage.dip2px(this.getContext(), 3);

					// Left and right arrows sit under the circle's edges with the bar between
					// them, 4 px clear of each arrow.
					leftRect.left = (centx - Radius);
					leftRect.top = (centy + Radius) + bW;
					leftRect.right = leftRect.left + bH;

					leftRect.bottom = leftRect.top + btnH;

					canvas.drawBitmap(leftBmp, null, leftRect, null);
					rightRect.left = (centx + Radius) - btnH;
					rightRect.top = (centy + Radius) + bW;
					rightRect.right = rightRect.left + bH;
					rightRect.bottom = rightRect.top + btnH;
					canvas.drawBitmap(rightBmp, null, rightRect, null);


					RectF rect = new RectF();
					rect.left = leftRect.right + 4;
					rect.top = leftRect.top + gap;
					rect.right = rightRect.left - 4;
					rect.bottom = leftRect.bottom - gap;
					canvas.drawBitmap(h_BarBmp, null, rect, null);

					bar_Height = Storage.dip2px(this.getContext(), 8);
					adjw = (int) rect.width();
					float fT;
					fT = adjw - bar_Height;
					fT /= 128;
					int nOff = adjw / 2 - (bar_Height / 2);

					if (adjx < 128) {
						int nz = 128 - adjx;
						int nT = (int) (fT * nz);
						nOff -= nT;
					} else if (adjx > 128) {
						int nz = adjx - 128;
						int nT = (int) (fT * nz);
						nOff += nT;
					}

					rect.left = rect.left + nOff;
					rect.top -= ((bH - rect.height()) / 2);
					rect.right = rect.left + bar_Height;
					rect.bottom = rect.top + bH;
					canvas.drawBitmap(thmbH_Bmp, null, rect, null);
				}
			}
		}
		/**
		 * Draws the background circle, the knob, the horizontal trim or speed selector, and then
		 * the vertical trim unless TYPE_No_ADJY is set. The trim draws also refresh the hit areas.
		 */
		protected void onDraw(Canvas canvas)
		{
			RectF rect=new RectF(centx-Radius,centy-Radius,centx+Radius,centy+ Radius);
			canvas.drawBitmap(backBmp,null, rect,null);
			DrawCir(canvas);
			DrawH_bar(canvas);
			if((nType&TYPE_No_ADJY)==0)
			{
				DrawV_bar(canvas);
			}
		}
		/**
		 * Example for an 870 px square at density 3, where 50 dp is 150 px: CirRadius is 66,
		 * Radius is (870 − 300)/2 = 285, and travel is 285 − 66 = 219. The centre moves 75 px
		 * right for the left-edge view and 75 px left otherwise, and F_ReasetEngine places the
		 * knob for the current type.
		 */
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			int nMin = Math.min(w, h);
			int nT = Storage.dip2px(this.getContext(),50);
			CirRadius=Math.min(w,h)/13;
			Radius = (nMin-nT*2)/2;
			Radius_V = Radius - CirRadius;
			Radius_V1=Radius_V;
			Radius_V *= Radius_V;

			nT /=2;
			if(!bLeft)
			{
				nT=0-nT;
			}
			centx = w / 2+nT;
			centy = h / 2;
			cirPoint.x = centx;
			cirPoint.y = centy;
			F_ReasetEngine();
		}

		/**
		 * Returns the angle of (fX, fY) in radians, from 0 up to but not including 2π, measured
		 * counter-clockwise from +x with +fY taken as up. Axis cases are set directly; otherwise
		 * atan is corrected by quadrant. Example: (−1, 1) gives −π/4 + π = 3π/4, and (1, −1) gives
		 * −π/4 + 2π = 7π/4.
		 */
		double F_GetAngle(float fX, float fY) {
			double dM = Math.atan((double) fY / (double) fX);
			if (fX == 0 && fY > 0)
			{
				dM = Math.PI*0.5;
			}
			else if (fX == 0 && fY < 0)
			{
				dM = Math.PI*1.5;
			}
			else if (fY == 0 && fX > 0)
			{
				dM = 0;
			}
			else if (fY == 0 && fX < 0)
			{
				dM = Math.PI;
			}
			else {
				if (fX > 0 && fY > 0)dM += 0;
				else if (fY > 0 && fX < 0 || fY < 0 && fX < 0)dM += Math.PI;
				else if (fY < 0 && fX > 0)dM += Math.PI * 2;
			}
			return dM;
		}
		private  void UpReleas()
		{
			bCanMoved = false;
		}

		/**
		 * Maps the knob's x across [centx − travel, centx + travel] onto 0–256, rounds up only
		 * when the first decimal digit is 6 or more, and caps the result at 255. Example with
		 * travel 219: a knob 100 px right of centre gives 256 × 319 / 438 = 186.45, reported as
		 * 186. The centre gives 128 and the right edge 255.
		 */
		public int F_GetX() {
			int x0;
			x0 = (centx - Radius_V1);
			float fT = 256 * (float) (cirPoint.x - x0) / (float) (Radius_V1 * 2);
			int nT = (int) fT;
			int nX;
			nX = (int) (fT * 10) % 10;
			if (nX > 5)
				nT++;
			if (nT > 255)
				nT = 255;

			return nT;
		}
		/**
		 * Inverse mapping: clamps to 0–255, centres on 127 and scales by travel/127 in integer
		 * division. Example with travel 219: 0 puts the knob at centx − 219, and 127 puts it at
		 * centx.
		 */
		public void F_SetX(int nx) {
			if (nx < 0)
				nx = 0;
			if (nx > 255)
				nx = 255;
			nx = nx - 127;
			int nT = nx * Radius_V1 / 127;
			cirPoint.x = nT + centx;
			invalidate();
		}
		/**
		 * Same as F_GetX with y inverted, so the top of the travel reads 255. The bottom, where
		 * F_ReasetEngine parks a throttle that does not re-centre, reads 0.
		 */
		public int F_GetY() {
			int y0;
			y0 = (centy + Radius_V1);
			float fT = 256 * (float) (y0 - cirPoint.y) / (float) (Radius_V1 * 2);
			int nT = (int) fT;
			int nX;
			nX = (int) (fT * 10) % 10;
			if (nX > 5)
				nT++;
			if (nT > 255)
				nT = 255;

			return nT;
		}

		/**
		 * Flips the value before applying the F_SetX mapping, so 255 lands at the top.
		 */
		public void F_SetY(int ny) {
			if (ny < 0)
				ny = 0;
			if (ny > 255)
				ny = 255;
			ny = 255 - ny;
			ny -= 127;
			int nT = ny * Radius_V1 / 127;
			cirPoint.y = nT + centy;
			invalidate();
		}

		/**
		 * Trim values, 128 when neutral; the trim buttons keep them within 64 to 192, while
		 * F_SetAdjX and F_SetAdjY store whatever they are given. adjw and adjh hold the length of
		 * the last drawn bar.
		 */
		private int  adjy;
		private int  adjx;
		private int  adjw,adjh;
		/**
		 * Hit tests run in a fixed order: the speed selector, then the four trim areas shrunk by 5
		 * px on each side, then the knob. A trim area consumes every event inside it but acts only
		 * on ACTION_UP and only when no drag is in progress, so a drag that passes over a button
		 * keeps moving the knob.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int nX, nY;
			RectF rect;
			double dM;
			int  xx,yy;
			int action = event.getAction();
			nX = (int) event.getX();
			nY = (int) event.getY();
			rect =  new  RectF();
			rect.set(leftRect);
			xx=(int) event.getX();
			yy=(int) event.getY();
			// Tapping the selector cycles the level from 1 to 5 and wraps back to 1, then posts
			// the level with tag "Send2_path" for PathViewA and posts 0 with tag "PlayBtnMusic".
			if(rect.contains(xx,yy) && bCanMoved ==false && action == MotionEvent.ACTION_UP && bPath)
			{
				nPathSpeed++;
				if(nPathSpeed > 5)
				{
					nPathSpeed = 1;
				}
				UpReleas();
				invalidate();
				EventBus.getDefault().post(nPathSpeed,"Send2_path");
				EventBus.getDefault().post(0,"PlayBtnMusic");
				return  true;
			}
			rect =  new  RectF();
			rect.set(upRect);
			rect.inset(5,5);
			xx=(int) event.getX();
			yy=(int) event.getY();
			if(rect.contains(xx,yy) && bCanMoved ==false)
			{
				if(action == MotionEvent.ACTION_UP)
				{
					// The posted code identifies which trim button was pressed. It is 128 for up,
					// 112 for down, 144 for left and 160 for right. It is one higher when the trim
					// lands back on 128, and 0x1000 is added when this view is the current right
					// stick.
					int nZ = 128;
					// Each tap moves the trim by 2, clamped at 192. Example: 190 becomes 192, and
					// a further tap leaves it at 192.
					adjy = adjy + 2;
					if (adjy > 192)
					{
						adjy = 192;
					}
					if (adjy == 128)
					{
						nZ = 129;
					}
					if (MyControl.this.RockeRight==this)
					{
						nZ+=0x1000;
					}
					EventBus.getDefault().post(nZ,"PlayBtnMusic");
					UpReleas();
					invalidate();
				}
				return  true;
			}
			rect = new  RectF();
			rect.set(downRect);
			rect.inset(5,5);
			xx=(int) event.getX();
			yy=(int) event.getY();
			if(rect.contains(xx,yy) && bCanMoved ==false)
			{
				if(action == MotionEvent.ACTION_UP)
				{
					int nZ = 112;
					adjy = adjy - 2;
					if (adjy < 64)
					{
						adjy = 64;
					}
					if (adjy == 128)
					{
						nZ = 113;
					}
					if (MyControl.this.RockeRight==this)
					{
						nZ+=0x1000;
					}
					EventBus.getDefault().post(nZ,"PlayBtnMusic");
					UpReleas();
					invalidate();
				}
				return  true;
			}
			rect =  new  RectF();
			rect.set(leftRect);
			rect.inset(5,5);
			xx=(int) event.getX();
			yy=(int) event.getY();
			if(rect.contains(xx,yy) && bCanMoved ==false)
			{
				if(action == MotionEvent.ACTION_UP)
				{
					int nZ = 144;
					adjx = adjx - 2;
					if (adjx < 64)
					{
						adjx = 64;
					}
					if (adjx == 128)
					{
						nZ = 145;
					}

					if (MyControl.this.RockeRight==this)
					{
						nZ+=0x1000;
					}
					EventBus.getDefault().post(nZ,"PlayBtnMusic");
					UpReleas();
					invalidate();
				}
				return  true;
			}
			rect =  new  RectF();
			rect.set(rightRect);
			rect.inset(5,5);
			xx=(int) event.getX();
			yy=(int) event.getY();
			if(rect.contains(xx,yy) && bCanMoved ==false)
			{
				if(action == MotionEvent.ACTION_UP)
				{
					int nZ = 160;
					adjx = adjx + 2;
					if (adjx > 192)
					{
						adjx = 192;
					}
					if (adjx == 128)
					{
						nZ = 161;
					}
					if (MyControl.this.RockeRight==this)
					{
						nZ+=0x1000;
					}
					EventBus.getDefault().post(nZ,"PlayBtnMusic");
					UpReleas();
					invalidate();
				}
				return  true;
			}
			// Knob dragging starts here. Offsets from the centre are squared so fT can be compared
			// with Radius_V, the squared travel.
			int x0, y0;
			x0 = nX - centx;
			y0 = nY - centy;
			float fX = x0;
			float fY = y0;
			RectF rectF = new RectF(centx - Radius_V1, centy - Radius_V1, centx + Radius_V1, centy + Radius_V1);
			fX *= fX;
			fY *= fY;
			float fT = fX + fY;
			cirPointB.x = cirPoint.x;
			cirPointB.y = cirPoint.y;
			switch (action) {
				// A press inside the travel square grabs the knob unless both axes are
				// tilt-driven. There is no break, so the ACTION_MOVE code applies the press
				// position at once.
				case MotionEvent.ACTION_DOWN: {
					bCanMoved = false;
					if (rectF.contains(nX, nY))
					{

						if ((nType & TYPE_X_Acceleration) == 0 || (nType & TYPE_Y_Acceleration) == 0)
						{
							bCanMoved = true;
						}
					}
				}
				case MotionEvent.ACTION_MOVE: {
					// Once the knob is grabbed, or whenever the finger enters the square, the knob
					// follows. Inside the circle it takes the finger position; outside, it is
					// placed on the circle edge in the finger's direction. Example with travel
					// 219: a finger 300 px right of centre puts the knob at centx + 219.
					if (bCanMoved || rectF.contains(nX, nY)) {
						bCanMoved = true;
						if (fT <= Radius_V)
						{

							if ((nType & TYPE_X_Acceleration) == 0)
								cirPoint.x = nX;
							if ((nType & TYPE_Y_Acceleration) == 0)
								cirPoint.y = nY;
						}
						else {

							// Screen y is flipped to point up for F_GetAngle and flipped back when
							// setting cirPoint.y.
							y0 = centy - nY;
							x0 = nX - centx;
							dM = F_GetAngle(x0, y0);

							nX = (int) (Radius_V1 * Math.cos(dM));
							nY = (int) (Radius_V1 * Math.sin(dM));

							if ((nType & TYPE_X_Acceleration) == 0)
								cirPoint.x = (centx + nX);
							if ((nType & TYPE_Y_Acceleration) == 0)
								cirPoint.y = (centy - nY);
						}
						invalidate();
					}

				}
				break;
				// Release ends the drag and re-centres each axis whose type asks for it, unless
				// tilt drives that axis.
				case MotionEvent.ACTION_UP: {
					bCanMoved = false;

					if ((nType & TYPE_RestCentX) != 0 && (nType & TYPE_X_Acceleration) == 0)
					{
						cirPoint.x = centx;
					}
					if ((nType & TYPE_RestCentY) != 0 && (nType & TYPE_Y_Acceleration) == 0)
					{
						cirPoint.y = centy;
					}
					invalidate();
				}
				break;
			}
			return true;
		}

		public void F_SetVLR(boolean VLR)
		{
			bVbarRight = VLR;
			invalidate();
		}

		public void F_SetAdjX(int adjx)
		{
			this.adjx = adjx;
			invalidate();
		}

		public void F_SetAdjY(int adjy)
		{
			this.adjy = adjy;
			invalidate();
		}

		public int F_GetAdjX()
		{
			return this.adjx;	
		}
		public int F_GetAdjY()
		{
			return this.adjy;
		}
		/**
		 * Replaces all flags and snaps any re-centring axis to the centre at once; other axes keep
		 * their current position.
		 */
		public void F_SetType(int nTyp) {
			nType =  nTyp;
			if ((nType & TYPE_RestCentX) != 0)
				cirPoint.x =  (centx);
			if ((nType & TYPE_RestCentY) != 0)
				cirPoint.y =  (centy);
		}

		/**
		 * Puts the vertical position at the centre when TYPE_RestCentY is set, and otherwise at
		 * the bottom of the travel, which F_GetY reads as 0.
		 */
		public void F_ReasetEngine() {
			if ((nType & TYPE_RestCentY) != 0)
				cirPoint.y =  (centy);
			else
				cirPoint.y =  (centy+Radius_V1);
			invalidate();
		}
		public void F_ReasetDir() {
			cirPoint.x =  (centx);
			cirPoint.y =  (centy);
			invalidate();
		}

		/**
		 * Restores both trims to neutral 128.
		 */
		public void F_AdjReset() {
			adjx = adjy = 128;
			invalidate();
		}
		public void F_Update() {
			invalidate();
		}
		/**
		 * Moves the knob from tilt on the axes flagged for acceleration. Sensor y feeds the knob's
		 * horizontal position and sensor x its vertical one, each scaled by 0.8. Readings within 8
		 * units of zero snap to centre, readings inside the travel are used as pixel offsets, and
		 * larger readings land on the circle edge in the same direction. The view's context must
		 * be an Activity, because it is cast for MyApp.F_GetOrg.
		 */
		public void F_Calculator_Acceleration(int oX, int oY, int oZ) {
			int  x, y, z, nX, nY, nT;
			if ((nType & (TYPE_X_Acceleration | TYPE_Y_Acceleration)) == 0)
			{
				return;
			}
			x = oY;
			y = oX;
			z = 0;

			x=(int)((double)x*0.8);
			y=(int)((double)y*0.8);
			// An exact zero pair leaves the knob where it is, unlike the small-reading case below,
			// which re-centres it.
			if(x == 0  && y== 0)
			{
				return;
			}
			nT = x * x + y * y + z * z;
			// Example: oX 100 and oY 0 give x 0 and y 80, which square to 6400. With a travel of
			// 219 (squared 47961) that is inside, so nX = 80, nY = 0, and the knob moves 80 px
			// vertically.
			if (nT <= (8 * 8))
			{
				nX = 0;
				nY = 0;
				x = 0;
				y = 0;
			}
			else if (nT <= (Radius_V))
			{
				nX = y;
				nY = x;
			}
			else
			{
				// Beyond the travel, the angle of (x, y) gives nX from its sine and nY from its
				// cosine, matching the inside case where nX comes from y and nY from x.
				double dM = F_GetAngle(x, y);
				nX = (int) (Radius_V1 * Math.sin(dM));
				nY = (int) (Radius_V1 * Math.cos(dM));
			}
			MyApp.F_GetOrg((Activity)this.getContext());
			if ((nType & TYPE_X_Acceleration) != 0)
			{
				// When MyApp.nOrg is 8, both offsets are applied with the opposite sign.
				if(MyApp.nOrg == 8)
				{
					cirPoint.x = (centx-nY);
				}
				else
				{
					cirPoint.x = (centx+nY);
				}
			}
			if ((nType & TYPE_Y_Acceleration) != 0)
			{
				if(MyApp.nOrg == 8)
				{
					cirPoint.y = (centy - nX);
				}
				else
				{
					cirPoint.y = (centy + nX);
				}
			}
			invalidate();
		}
	}
}
