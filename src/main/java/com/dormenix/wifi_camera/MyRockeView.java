/*
 * Draws a square joystick: a background square around the view centre, a movable knob, a
 * horizontal trim bar with left and right arrows below it and, except in Engine type, a vertical
 * trim bar with up and down arrows beside it. Touches are tested first against the arrow
 * rectangles placed by the last draw. Releasing on an arrow steps adjx or adjy by 2, posts an
 * integer on EventBus under "PlayBtnMusic" and repositions the knob according to the type. Other
 * touches drag the knob inside a square of half-side Radius_V1, except in acceleration type, where
 * F_Calculator_Acceleration places it from input values instead. F_GetX/F_GetY and F_SetX/F_SetY
 * convert between the knob offset and a 0–255 scale, using the centre and travel that
 * onSizeChanged computes.
 */
package com.dormenix.wifi_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.simple.eventbus.EventBus;

public class MyRockeView extends View {	 
	public static final int TYPE_Direction_Acceleration =2;
	/**
	 * In Engine type the vertical bar is not drawn, a release re-centres the knob's y only when
	 * bLimitHeight is set, and arrow step codes get 4096 added.
	 */
	public static final int Type_Engine =0;
	public static final int TYPE_Direction_Manual =1;
	private Bitmap backBmp;
	private Bitmap cirBmp;
	
	/**
	 * These four rectangles are filled in by DrawV_bar and DrawH_bar during drawing and then
	 * hit-tested in onTouchEvent, so they hold empty bounds until the first draw.
	 */
	private RectF upRect; //上下左右方块 按钮区域
	private RectF downRect;
	private RectF leftRect;
	private RectF rightRect;
	
	private Bitmap upBmp;
	private Bitmap downBmp;
	private Bitmap leftBmp;
	private Bitmap rightBmp;
	private Bitmap v_BarBmp;
	private Bitmap h_BarBmp;
	private Bitmap thmb_Bmp;
	private Bitmap thmbH_Bmp;
	public boolean bLeft=true;
	private int nType;
	/**
	 * True while a drag that began inside the stick square is in progress; while it is set, the
	 * arrow rectangles are ignored, so a drag passing over an arrow does not step the trim.
	 */
	private boolean bCanMoved = false;
	private int CirRadius; //摇杆块半径
	/**
	 * View centre in pixels, set in onSizeChanged; the knob rests here and all offsets are
	 * measured from it.
	 */
	int centx;
	int centy;
	/**
	 * Trim values start at 128 and move in steps of 2 between 0 and 256; the bars map them to a
	 * thumb position by dividing by 255.
	 */
	private int adjx;
	private int adjy;
	private boolean bVbarRight = false;
	/**
	 * Pixel length of the horizontal and vertical bars, recorded on each draw.
	 */
	private int adjw;
	private int adjh;
	
	public MyRockeView(Context context) {
		super(context);
		init();
	}

	public MyRockeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRockeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	//修改摇杆块半径
	public void F_SetCirR(int r)
	{
		// onMeasure resets CirRadius, and onSizeChanged derives the travel limit from CirRadius at
		// that time, so a later call changes only the drawn knob size, not how far it can move.
		CirRadius = r;
		invalidate();
	}
	private void init(){
		backBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.rect_back);
		cirBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.cir);
		upBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.up);
		downBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.down);
		leftBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.left);
		rightBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.right);
		v_BarBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bar_1);
		h_BarBmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bar_v);
		thmb_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.thmb);
		thmbH_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.thmb_v);
		CirRadius = 50;

		cirPoint = new Point(0, 0);
		// Until onSizeChanged runs, Radius_V1 is 1, so F_GetX and F_GetY divide by 1 rather than
		// by 0.
		Radius_V = 1;
		Radius_V1 = 1;
		upRect = new RectF();//上下左右方块 按钮区域
		downRect = new RectF();//上下左右方块 按钮区域
		leftRect = new RectF();//上下左右方块 按钮区域
		rightRect = new RectF();//上下左右方块 按钮区域
		adjx = 128;
		adjy = 128;
	}

	private Point cirPoint;
	/**
	 * Half the background square's side: half of the smaller view side after leaving room for a
	 * 30dp button plus 5 px on each side.
	 */
	private int Radius;
	private int Radius_V;
	private int Radius_V1;

	/**
	 * Forces a square of the smaller given size and sets the knob radius to a sixteenth of it; for
	 * example, 800 by 600 gives a 600 px square and CirRadius 600/8/2 = 37.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int r = Math.min(width, height);
		CirRadius = r/8/2;
		setMeasuredDimension(r, r);
	}
	
	/**
	 * Scales the knob bitmap into a square of side 2*CirRadius centred on cirPoint.
	 */
	private void DrawCir(Canvas canvas)
	{
		RectF cirRect = new RectF(cirPoint.x - CirRadius,
				cirPoint.y - CirRadius, cirPoint.x + CirRadius, cirPoint.y
					+ CirRadius);
		canvas.drawBitmap(cirBmp, null, cirRect, null);		
	}
	
	/**
	 * Besides drawing, this positions upRect and downRect for touch testing: at the right edge of
	 * the background square when bVbarRight is set, otherwise 5 px from the view's left edge.
	 */
	private void DrawV_bar(Canvas canvas)
	{
		if(bVbarRight)
		{		
			RectF barRect1;
			int v_h=DensityUtil.dip2px(getContext(), 30.0f);
			int mgn = DensityUtil.dip2px(getContext(), 8.0f);
			int margin = DensityUtil.dip2px(getContext(), 3.0f);
			int bar_w =DensityUtil.dip2px(getContext(), 14.0f);
			upRect.left = this.centx+Radius+margin;
			upRect.top=centy-Radius;
			upRect.right= upRect.left+v_h;
			upRect.bottom=upRect.top+v_h;	
			canvas.drawBitmap(upBmp, null, upRect, null);	
			downRect.left = centx+Radius+margin;
			downRect.bottom=centy+Radius;
			downRect.right= downRect.left+v_h;
			downRect.top=downRect.bottom-v_h;		
			canvas.drawBitmap(downBmp, null, downRect, null);				
			barRect1=new RectF();
			barRect1.left = centx+Radius+mgn+margin;
			barRect1.top=centy-Radius+v_h+mgn;
			barRect1.right= barRect1.left+bar_w;
			barRect1.bottom=centy+Radius-v_h-mgn;		
			canvas.drawBitmap(h_BarBmp, null, barRect1, null);
			adjh = (int) barRect1.height();
			// Thumb offset from the bar top; for example, a 200 px bar with adjy 128 gives
			// 200*128/255 = 100, and the thumb is drawn mgn tall, centred on that point.
			int h1 = adjh*(adjy)/255;
			
			barRect1.left = centx+Radius+margin;
			barRect1.top =barRect1.top + h1 - mgn /2;
			barRect1.right= barRect1.left+v_h;
			barRect1.bottom=barRect1.top + mgn;		
			canvas.drawBitmap(thmbH_Bmp, null, barRect1, null);			
		}
		else
		{		
			RectF barRect1;
			int v_h=DensityUtil.dip2px(getContext(), 30.0f);
			int mgn = DensityUtil.dip2px(getContext(), 8.0f);
			int margin = DensityUtil.dip2px(getContext(), 3.0f);
			int bar_w =DensityUtil.dip2px(getContext(), 14.0f);
			upRect.left = 5;
			upRect.top=centy-Radius;
			upRect.right= upRect.left+v_h;
			upRect.bottom=upRect.top+v_h;	
			canvas.drawBitmap(upBmp, null, upRect, null);	
			downRect.left = 5;
			downRect.bottom=centy+Radius;
			downRect.right= downRect.left+v_h;
			downRect.top=downRect.bottom-v_h;		
			canvas.drawBitmap(downBmp, null, downRect, null);				
			barRect1=new RectF();
			barRect1.left = mgn+margin;
			barRect1.top=centy-Radius+v_h+mgn;
			barRect1.right= barRect1.left+bar_w;
			barRect1.bottom=centy+Radius-v_h-mgn;		
			canvas.drawBitmap(h_BarBmp, null, barRect1, null);
			adjh = (int) barRect1.height();
			int h1 = adjh*(adjy)/255;
			
			barRect1.left = margin;
			barRect1.top =barRect1.top + h1 - mgn /2;
			barRect1.right= barRect1.left+v_h;
			barRect1.bottom=barRect1.top + mgn;		
			canvas.drawBitmap(thmbH_Bmp, null, barRect1, null);					
		}	
	
	}
	/**
	 * Places the left and right arrows under the two ends of the background square and the bar
	 * between them. The thumb's x offset is adjw*adjx/255; for example, a 300 px bar with adjx 130
	 * gives 152.
	 */
	private void DrawH_bar(Canvas canvas)
	{
		RectF barRect1;
		int v_h=DensityUtil.dip2px(getContext(), 30.0f);
		int mgn = DensityUtil.dip2px(getContext(), 8.0f);
		int bar_w =DensityUtil.dip2px(getContext(), 14.0f);
		int margin = DensityUtil.dip2px(getContext(), 3.0f);
		leftRect.left = centx-Radius;
		leftRect.top=this.centy+Radius+margin;
		leftRect.right= leftRect.left+v_h;
		leftRect.bottom=leftRect.top+v_h;	
		canvas.drawBitmap(leftBmp, null, leftRect, null);	
		rightRect.left = centx+Radius-v_h;
		rightRect.top=this.centy+Radius+margin;
		rightRect.right= rightRect.left+v_h;
		rightRect.bottom=rightRect.top+v_h;		
		canvas.drawBitmap(rightBmp, null, rightRect, null);				
		barRect1=new RectF();
		barRect1.left = centx-Radius+mgn+v_h;
		barRect1.top=centy+Radius+mgn+margin;
		barRect1.right= centx+Radius-v_h-mgn;
		barRect1.bottom=barRect1.top+bar_w;		
		canvas.drawBitmap(v_BarBmp, null, barRect1, null);
		adjw = (int) barRect1.width();
		int w1 = adjw*adjx/255;
		
		barRect1.left = centx-Radius+mgn+v_h +w1 - mgn /2 ;
		barRect1.top=centy+Radius+margin;
		barRect1.right= barRect1.left+mgn;
		barRect1.bottom=barRect1.top+v_h;		
		canvas.drawBitmap(thmb_Bmp, null, barRect1, null);		
	}
	@Override
	protected void onDraw(Canvas canvas) { 		
		// Drawing order puts the background first, then the knob, then the bars, so the bars paint
		// over the knob where they overlap; upRect and downRect are repositioned only through
		// DrawV_bar.
		RectF backRect = new RectF(centx - Radius,
				centy - Radius, centx + Radius, centy + Radius);
		canvas.drawBitmap(backBmp, null, backRect, null);
		DrawCir(canvas);
		DrawH_bar(canvas);
		
		if(nType!=Type_Engine)
			DrawV_bar(canvas);
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Worked example at a density of 3 (30dp = 90 px) with a 600 px square and CirRadius 37: R
		// = 600 - 95*2 = 410, Radius = 205, Radius_V1 = 205 - 37 - 10 = 158 and Radius_V = 24964.
		int R = w < h ? w : h;
		R = R -  (DensityUtil.dip2px(getContext(), 30.0f)+5)*2;
		Radius = R / 2;
		
		Radius_V = Radius-CirRadius;
		// Radius_V1 is the stick's travel limit with a 10 px inset. Radius_V then holds it squared
		// so F_Calculator_Acceleration can compare it with x*x+y*y without a square root.
		Radius_V1 =Radius_V-10;
		Radius_V = Radius_V1*Radius_V1;
		centx = getWidth() / 2;
		centy = getHeight() / 2;
		// Any size change moves the knob back to the centre.
		cirPoint.x = centx;
		cirPoint.y = centy;
	}

	/**
	 * Uses atan(y/x) and then shifts it by quadrant into the range 0 to 2π; for example, x = -1
	 * and y = 1 gives -π/4 + π = 3π/4. With both arguments 0, the result stays NaN, and
	 * F_Calculator_Acceleration returns before calling with that case.
	 */
	double F_GetAngle(float x, float y)  
	{  
		double angle;
		
	     angle = Math.atan((double) y / (double) x); 
	if(x==0&&y>0) angle = Math.PI/2;  
	else if(x==0&&y<0) angle = 3*Math.PI/2;  
	else if(y==0&&x>0) angle = 0.0;  
	else if(y==0&&x<0) angle = Math.PI; 
	else if(x>0&&y>0) angle = angle+0;  
	else if(x>0&&y<0) angle = angle+2*Math.PI;  
	else if(y>0&&x<0) angle = angle+Math.PI;  
	else if(y<0&&x<0) angle = angle+Math.PI; 
	
	return	angle;//x,y坐标方向
	}
	 
	/**
	 * Called after an arrow step: it ends any drag, and for Engine and manual types it returns the
	 * knob as a finger release would; acceleration type keeps the knob where it is.
	 */
	private void UpReleas()
	{
		bCanMoved = false;	
		if(nType==Type_Engine)
		{
			cirPoint.x = centx;		
			if(bLimitHeight)
			cirPoint.y= centy;	
			
		}		
		if(nType==TYPE_Direction_Manual)
		{
			cirPoint.x = centx;
			cirPoint.y = centy;
		}			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		

		// Each arrow rectangle is shrunk by 5 px on every side before testing, and any event
		// inside one is consumed, but a step happens only on ACTION_UP.
		RectF rr = new RectF();
		
		int act = event.getAction();	
		rr.set(upRect);		
		rr.inset(5.0f, 5.0f);	
		int x = (int) event.getX();
		int y =(int) event.getY();
	    if(rr.contains(x, y)&&!bCanMoved)
	    {
	    
	    	// A step happens once per release, not on press.
	    	if(MotionEvent.ACTION_UP==act)
	    	{
	    		// The posted code is 0x80, or 0x81 when the step lands exactly on 128, plus 4096
	    		// in Engine type; the other arrows use 0x70, 0x90/0x91 and 0xa0/0xa1 in the same
	    		// pattern.
	    		Integer  bt=0x80;	
	    		// Up lowers adjy, which moves the thumb toward the top of the bar, and F_GetAdjY
	    		// reports 256 - adjy, so 128 becomes 126 here and is reported as 130.
	    		adjy-=2;
	    		if(adjy<0)
	    			adjy=0;
		    	if(adjy==128)
		    		bt=0x81;
	    		if(nType==Type_Engine)
	    			bt+=4096; 	
	    		EventBus.getDefault().post(bt,	"PlayBtnMusic");	    
	    		UpReleas();	    		
	    		invalidate();
	    	}
	    	return true;
	    }
	    
		rr.set(downRect);		
		rr.inset(5.0f, 5.0f);		
	    if(rr.contains(x, y)&&!bCanMoved)
	    {
	    
	    	if(MotionEvent.ACTION_UP==act)
	    	{
	    		Integer  bt=0x70;	
	    		adjy+=2;
	    		// adjy changes only by 2 from 128, so it stays even and stops exactly at 256,
	    		// which F_GetAdjY reports as 0.
	    		if(adjy>255)
	    			adjy=256;
		    	if(adjy==128)
		    		bt=0x81;
	    		if(nType==Type_Engine)
	    			bt+=4096;	    		   
	    		EventBus.getDefault().post(bt,	"PlayBtnMusic");	    
	    		UpReleas();	    	
	    		invalidate();
	    	}
	    	return true;
	    }

	    
		rr.set(leftRect);		
		rr.inset(5.0f, 5.0f);	
	    if(rr.contains(x, y)&&!bCanMoved)
	    {
	    
	    	if(MotionEvent.ACTION_UP==act)
	    	{
	    		Integer  bt=0x90;	
	    		adjx-=2;
	    		if(adjx<0)
	    			adjx=0;
		    	if(adjx==128)
		    		bt=0x91;
	    		if(nType==Type_Engine)
	    			bt+=4096;	    		   
	    		EventBus.getDefault().post(bt,	"PlayBtnMusic");	    
	    		UpReleas();		    		
	    		invalidate();
	    	}
	    	return true;
	    }	    
	    
	    
		rr.set(rightRect);		
		rr.inset(5.0f, 5.0f);	
	    if(rr.contains(x, y)&&!bCanMoved)
	    {
	    
	    	if(MotionEvent.ACTION_UP==act)
	    	{
	    		Integer  bt=0xa0;	
	    		adjx+=2;
	    		// adjx likewise stays even and ends at 0 or 256; F_GetAdjX returns it without
	    		// inverting.
	    		if(adjx>255)
	    			adjx=256;
		    	if(adjx==128)
		    		bt=0xa1;
	    		if(nType==Type_Engine)
	    			bt+=4096;	    		   
	    		EventBus.getDefault().post(bt,	"PlayBtnMusic");	    
	    		UpReleas();		    		
	    		invalidate();
	    	}
	    	return true;
	    }	
	    //全加速模式, Touch 不处理
	    if(nType==TYPE_Direction_Acceleration)
	    return true;
	    
		int tCenx = centx;
		int tCeny = centy;	
		// The drag area is a square of half-side Radius_V1 around the centre, not a circle, so the
		// knob can reach the corners.
		int r = Radius_V1;
		RectF r1 = new RectF(tCenx - r,
				tCeny - r, tCenx + r, tCeny + r);
		
		int evtAction = event.getAction();
		switch (evtAction) {
		case MotionEvent.ACTION_DOWN:			
			// A press outside the square clears bCanMoved, so the code below does not move the
			// knob for it.
			if (r1.contains(x, y)) {
				bCanMoved = true;
			} else
				bCanMoved = false;
			break;

		case MotionEvent.ACTION_UP:
			// A release puts the knob back by type and returns before the finger position is
			// applied.
			bCanMoved = false;		
			if(nType==Type_Engine)
			{
				cirPoint.x = centx;		
				if(bLimitHeight)
				cirPoint.y= centy;	
			}			
			if(nType==TYPE_Direction_Manual)
			{
				cirPoint.x = centx;
				cirPoint.y = centy;
			}			
				
			invalidate();						
			return true;

		case MotionEvent.ACTION_MOVE:
			// A move that enters the square starts a drag even if the press began outside it.
			if (r1.contains(x, y)) {
				bCanMoved = true;
			}		
			break;

		default:
			// Any other action, including cancel, is consumed without changing anything.
			return true;
		}
		
		
		
		// Inside the square the knob follows the finger; outside, each axis is clamped to the
		// square's edge on its own, so with r1.left at 100 a touch at x = 80 puts the knob at x =
		// 100.
		if (bCanMoved || r1.contains(x, y)) {
			bCanMoved = true;
			
			if (r1.contains(x, y)) {
				//在摇杆范围内
				{	
					int PosX = x;
					int PosY = y;
					cirPoint.x = PosX;
					cirPoint.y = PosY;
				}
			} else {

				if (y < r1.top)
					cirPoint.y = (int) r1.top;
				else if (y > r1.bottom)
					cirPoint.y = (int) r1.bottom;
				else
					cirPoint.y = y;

				if (x < r1.left)
					cirPoint.x = (int) r1.left;
				else if (x > r1.right)
					cirPoint.x = (int) r1.right;
				else
					cirPoint.x = x;
			}
			invalidate();

		}
		
		return true;
	}
	
	/**
	 * Maps 0–255 to an offset of -Radius_V1 to about +Radius_V1 around the centre; with Radius_V1
	 * 158, 0 gives -158, 127 gives 0 and 255 gives 128*158/127 = 159.
	 */
	public void F_SetX(int x)//设置X
	{  	
		if(x<0)
			x = 0;
		if(x>255) x = 255;
		x = x - 127;
		x = x*Radius_V1/127;
		int tCenx = centx;
		cirPoint.x = tCenx + x;
		invalidate();			
	}
	
	
	public void F_SetVLR(boolean bVbarRight)//设置竖条是否在右侧
	{  	
		this.bVbarRight = bVbarRight;
		invalidate();	
	}		
	/**
	 * Inverse of F_SetX with integer division; an offset of 158 with Radius_V1 158 reads back as
	 * 254. Results below 3 snap to 0, and 127 to 129 snap to 128, giving a dead band at the
	 * centre.
	 */
	public int F_GetX()
	{
		int offset = cirPoint.x - centx;
		offset = offset*127/Radius_V1+127;
		if(offset<3) offset = 0;
		if(offset>=127 && offset<=129) offset = 128;
		return offset;			
	}
	
	/**
	 * Same mapping as F_SetX but inverted, so 255 puts the knob at the top (centy - Radius_V1) and
	 * 0 at the bottom.
	 */
	public void F_SetY(int y)//设置Y
	{
		if(y<0)
			y = 0;
		if(y>255) y = 255;
		y = 255 - y;
		y = y - 127;
		y = y*Radius_V1/127;

		int tCeny = centy;
		cirPoint.y = tCeny + y;
		invalidate();
	}
	public int F_GetY()
	{		
		// For example, the knob at the top (offset -158 with Radius_V1 158) gives 0, which becomes
		// 255 after inversion.
		int offset = cirPoint.y - centy;
		offset = offset*127/Radius_V1+127;
		offset = 255- offset;
		if(offset<3) offset = 0;
		if(offset>=127 && offset<=129) offset = 128;
		return offset;		
	}
	
	public int F_GetAdjX()
	{
		int ss = adjx;
		if(ss>=127 && ss<=129) ss = 128;		
		return ss;
	}	
	public int F_GetAdjY()
	{
		// Inverts the trim so that up raises the value: adjy 0 reads as 256 and adjy 256 as 0.
		int ss = 256-adjy;
		if(ss>=127 && ss<=129) ss = 128;
		return ss;
	}
	public void F_SetType(int nTyp)
	{
		// Other values are ignored. Only a change to Engine type redraws right away through
		// F_ReasetEngine; other changes appear on the next redraw.
		if(nTyp==TYPE_Direction_Acceleration || nTyp==Type_Engine || nTyp==TYPE_Direction_Manual)
		{
			nType = nTyp;
			if(nType==Type_Engine)
				F_ReasetEngine();
		}
	
	}
	
	
	public void F_ReasetEngine()
	{
		// Without bLimitHeight the knob goes to the bottom of its travel, which F_GetY reads as 0:
		// the offset 158 maps to 254, then 255 - 254 = 1, which snaps to 0.
		if(bLimitHeight)
		cirPoint.y = centy;
		else cirPoint.y = centy+Radius_V1;
		invalidate();
	}
	public void F_ReasetDir()
	{
		cirPoint.x = centx;
		cirPoint.y = centy;
		invalidate();
	}
	
	public void F_AdjReset()
	{
		adjx=128;
		adjy=128;
		invalidate();
	}
	
	/**
	 * When set, Engine type re-centres the knob vertically on release and on reset instead of
	 * leaving it or sending it to the bottom.
	 */
	public boolean bLimitHeight=false;
	public void F_Calculator_Acceleration(int x,int y,int z)
	{		

		// Only the first two inputs are read. Each is scaled by 0.8 and truncated, with the input
		// y driving the horizontal offset and the input x the vertical one.
		if(nType!=TYPE_Direction_Acceleration) return;
		
		double xx = y;
		xx = xx*0.8;
		
		int yy = (int) (xx);
	    xx = x;
		xx = xx*0.8;
	    
		int xx2 = (int) xx;
		
		// With both scaled values 0, the knob stays where it was instead of being re-centred.
		if(xx2==0 && yy==0) return;
		int distance = xx2*xx2 + yy*yy;
		// A squared distance of 64 or less (within 8 px) counts as a dead zone and centres the
		// knob.
		if(distance<=64) 
		{
			xx2=0;yy=0; 
		}
		else if(distance>Radius_V)
		{//超出范围  调整至最大半径
			// yy is passed as x and xx2 as y, so sin gives back the vertical part and cos the
			// horizontal part on the Radius_V1 circle; for example, yy = 200 and xx2 = 0 with
			// Radius_V1 158 give angle 0, yy = 158 and xx2 = 0.
			double Angle = F_GetAngle(yy, xx2);
			 xx = Radius_V1;
			xx2 = (int) (Radius_V1*Math.sin(Angle));
			yy = (int) (xx*Math.cos(Angle));
		}		
		
		// y 方向偏移对应横向，x 方向偏移对应纵向
		cirPoint.x = centx +yy;
		cirPoint.y = centy +xx2;
	
		invalidate();		
		
	}
	
    /**
     * Only asks for a redraw, so external changes to public fields such as bLeft or bLimitHeight
     * become visible.
     */
    public void F_Update()
    {
    	
    	invalidate();
    	
    }
}
