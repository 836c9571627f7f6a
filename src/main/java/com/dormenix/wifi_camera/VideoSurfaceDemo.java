/*
 * Plays the video file whose path is stored in MyApp.sPlayVideo in a VideoView with a
 * MediaController bar. Playback starts as soon as onCreate runs. The on-screen back button and the
 * hardware Back key both call back(), which plays the button sound, opens Grid_View_Ex and
 * finishes this player.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoSurfaceDemo extends Activity {
	private MyApp app;
	private Display currDisplay;
	private int vHeight;
	private int vWidth;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer player;
	private VideoView videoView;
	MediaController mc;
	private Button back_btn;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_surface_demo);
		app=MyApp.getInstance();

		videoView=(VideoView) findViewById(R.id.videoView2);

		back_btn = (Button)findViewById(R.id.exit_play);
		mc = new MediaController(this);//创建一个控制条
		videoView.setMediaController(mc);//给VideoView配置

		// The path comes from the shared singleton, so the screen that launches this one must set
		// sPlayVideo first.
		String strPlayPath = MyApp.getInstance().sPlayVideo;
		videoView.setVideoPath(strPlayPath);//获取资源
		videoView.start();//开始播放
		videoView.requestFocus();//取得焦点
		// The controller bar is shown right away instead of waiting for a touch.
		mc.show();//让控制条弹出

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				back();
			}
		});


		if(MyApp.N_CUSTOMER==MyApp.CUS_JH || MyApp.N_CUSTOMER==MyApp.CUS_SANHE
				|| MyApp.N_CUSTOMER==MyApp.CUS_YIKE  || MyApp.N_CUSTOMER==MyApp.CUS_SIMA
				|| MyApp.N_CUSTOMER==MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER==MyApp.CUS_JH_FXD )
		{
			// The button size is scaled by hand from the screen density. For example, a density of
			// 1.5 gives (int)(1.5*40) = 60 px for both width and height.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;    // 屏幕密度（0.75 / 1.0 / 1.5）

			ViewGroup.LayoutParams lp = back_btn.getLayoutParams();
			lp.width=(int)(density*40);
			lp.height=(int)(density*40);
			back_btn.setLayoutParams(lp);
			back_btn.setBackgroundResource(R.mipmap.jh_back);
		}

		MyApp.checkDeviceHasNavigationBar(this);
	}

	private void back() {
		MyApp.getInstance().F_PlayBtnVoice();

		Intent intent = new Intent();
		intent.setClass(VideoSurfaceDemo.this, Grid_View_Ex.class);
		VideoSurfaceDemo.this.startActivity(intent);
		// finish() removes the player, so Back from Grid_View_Ex does not come back to it.
		VideoSurfaceDemo.this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first Back press is handled, and it is consumed so the default Back handling
		// does not run.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
		{
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
