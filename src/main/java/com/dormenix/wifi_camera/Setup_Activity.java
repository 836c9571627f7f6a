/*
 * A settings screen: each switch or radio group is first set from a field on the MyApp singleton,
 * and any later change writes that field back and saves it to the "lock" SharedPreferences file.
 * Changing the language saves the choice and starts a fresh copy of this screen, whose
 * attachBaseContext builds its context in the new language. The back button and the hardware Back
 * key both go through back() to MainActivity, and the browse button opens Brow_Select; in each
 * case this screen finishes. Some customer builds hide the height-limit row or use a different
 * back-button image.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

public class Setup_Activity extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		// Kept so the language listener below can pass this activity to MyContextWrapper.wrap from
		// inside its anonymous class.
		context=this;



		if(MyApp.N_CUSTOMER==MyApp.CUS_JH)
		{
		}
		if(MyApp.N_CUSTOMER==MyApp.CUS_JH_FXD)
		{
		}

		View limit_lay=findViewById(R.id.Setup_Height_Limit_Layout);
		// The layout may not contain this row, so the null check avoids a crash. INVISIBLE still
		// keeps the row's space in the layout, unlike GONE.
		if (limit_lay!=null) {

			if( MyApp.N_CUSTOMER != MyApp.CUS_SANHE )//height limit only for customer 8
			{

				limit_lay.setVisibility(View.INVISIBLE);
			}
		}
		Ver=(TextView) this.findViewById(R.id.Ver);
		String strVersion=Storage.getVersionName(this);

		Ver.setText("Ver "+strVersion);



		app=MyApp.getInstance();
		Switch=(SwitchButton) this.findViewById(R.id.Switch);
		// setChecked runs before the listener is attached, so setting the starting state does not
		// trigger a save or a button sound.
		Switch.setChecked(MyApp.getInstance().bBtnMusic);
		Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton s, boolean isChecked) {

				// Every control repeats this pattern: open the "lock" file, update the singleton,
				// then commit(), which writes to storage before it returns.
				SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting2.edit();

				MyApp.getInstance().bBtnMusic=isChecked;

				editor.putBoolean("bBtnMusic", MyApp.getInstance().bBtnMusic);
				editor.commit();
				// bBtnMusic is updated before F_PlayBtnVoice and the volume call run. Turning the
				// switch on calls F_SetVolMax; turning it off calls F_SetVolDefault.
				MyApp.getInstance().F_PlayBtnVoice();
				if(MyApp.getInstance().bBtnMusic==true)
				{
					MyApp.getInstance().F_SetVolMax();
				}
				else
				{
					MyApp.getInstance().F_SetVolDefault();
				}

			}
		});

		SwitchA=(SwitchButton) this.findViewById(R.id.SwitchA);
		SwitchA.setChecked(MyApp.getInstance().bLimit);
		SwitchA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton s, boolean isChecked) {

				SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting2.edit();

				MyApp.getInstance().bLimit=isChecked;

				editor.putBoolean("bLimit", MyApp.getInstance().bLimit);
				editor.commit();
				MyApp.getInstance().F_PlayBtnVoice();

			}
		});


		SwitchB=(SwitchButton) this.findViewById(R.id.SwitchB);
		SwitchB.setChecked(MyApp.getInstance().bFlip);
		SwitchB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton s, boolean isChecked) {

				SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting2.edit();

				MyApp.getInstance().bFlip=isChecked;

				editor.putBoolean("bFlip", MyApp.getInstance().bFlip);
				editor.commit();
				MyApp.getInstance().F_PlayBtnVoice();

			}
		});

		SwitchC=(SwitchButton) this.findViewById(R.id.SwitchC);
		// SwitchC reads and writes the same bLimit field and "bLimit" key as SwitchA, so both
		// switches control one shared setting.
		SwitchC.setChecked(MyApp.getInstance().bLimit);
		SwitchC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton s, boolean isChecked) {

				SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting2.edit();

				MyApp.getInstance().bLimit=isChecked;

				editor.putBoolean("bLimit", MyApp.getInstance().bLimit);
				editor.commit();
				MyApp.getInstance().F_PlayBtnVoice();

			}
		});
		group =(RadioGroup)this.findViewById(R.id.radioGroup);
		// 判断哪个单选按钮
		if( app.bLeftYouMen )
		{
			// bLeftYouMen true selects radioButton and false selects radioButton2. This runs
			// before the listener is attached, so nothing is saved here.
			group.check(R.id.radioButton);
		}
		else
		{
			group.check(R.id.radioButton2);
		}

		group.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, final int
							checkedId) {
						// The choice is read from the group instead of checkedId. Any selection
						// other than radioButton is stored as false.
						if( group.getCheckedRadioButtonId()==R.id.radioButton )
						{
							MyApp.getInstance().bLeftYouMen = true;

						}
						else
						{
							MyApp.getInstance().bLeftYouMen = false;

						}
						MyApp.getInstance().F_PlayBtnVoice();
						SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
						SharedPreferences.Editor editor = setting2.edit();
						// The field is bLeftYouMen, but its preference key is "bLeft".
						editor.putBoolean("bLeft", MyApp.getInstance().bLeftYouMen);
						editor.commit();
					}
				});

		// Only nLanguage == 1 selects radioEnglish; any other value, including 11 or 0, selects
		// radioChinese.
		group2 =(RadioGroup)this.findViewById(R.id.radioGroup1);
		// 判断哪个单选按钮

		if( app.nLanguage==1)
			group2.check(R.id.radioEnglish);
		else
			group2.check(R.id.radioChinese);
		group2.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group2, final int
							checkedId) {
						if( group2.getCheckedRadioButtonId()==R.id.radioEnglish )
						{
							app.nLanguage = 1;
						}
						else {

							app.nLanguage = 11;
						}

						MyApp.getInstance().F_PlayBtnVoice();


						SharedPreferences setting2 = Setup_Activity.this.getSharedPreferences("lock", MODE_PRIVATE);
						SharedPreferences.Editor editor = setting2.edit();
						// The same value is saved under both "nLanguage_JX" and "nLanguage".
						editor.putInt("nLanguage_JX", app.nLanguage);
						editor.putInt("nLanguage", app.nLanguage);
						editor.commit();
						// SwitchLanguage() reads the nLanguage value that was just saved. The
						// relaunched screen calls it again in attachBaseContext, and that call is
						// what loads its resources.
						MyContextWrapper.wrap(context, app.SwitchLanguage());
						// restart this screen so the new language takes effect
						Intent intent = new Intent(Setup_Activity.this, Setup_Activity.class);

						startActivity(intent);
						// Passing zero animations makes the restart look like a change in place.
						// finish() removes the old copy, so only one settings screen stays on the
						// back stack.
						overridePendingTransition(0, 0);
						Setup_Activity.this.finish();
					}
				});


		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		Button Brow_Btn = this.findViewById(R.id.Brow_btn);
		Brow_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.getInstance().F_PlayBtnVoice();
				// The singleton's browse type is set before Brow_Select starts, and this screen
				// finishes instead of staying under it.
				MyApp.getInstance().nBrow_Type = MyApp.Brow_Local_Photos;
				Intent intent = new Intent();
				intent.setClass(Setup_Activity.this, Brow_Select.class);
				Setup_Activity.this.startActivity(intent);
				Setup_Activity.this.finish();
			}
		});
		// In the listed customer builds, the back button shows jh_back at a fixed 40 dp square,
		// converted to pixels by DensityUtil.
		if(  MyApp.N_CUSTOMER==MyApp.CUS_JH || MyApp.N_CUSTOMER==MyApp.CUS_SANHE
				|| MyApp.N_CUSTOMER==MyApp.CUS_YIKE  || MyApp.N_CUSTOMER==MyApp.CUS_SIMA
				|| MyApp.N_CUSTOMER==MyApp.CUS_Aerodrone || MyApp.N_CUSTOMER==MyApp.CUS_JH_FXD )
		{

			Button cancel= (Button) this.findViewById(R.id.back_btn);
			cancel.setBackgroundResource(R.mipmap.jh_back);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
			lp.width=DensityUtil.dip2px(this, 40);
			lp.height=DensityUtil.dip2px(this, 40);
			cancel.setLayoutParams(lp);
		}
		MyApp.checkDeviceHasNavigationBar(this);
	}
	/**
	 * View and singleton references, filled in onCreate.
	 */
	RadioGroup group;

	RadioGroup group2;
	SwitchButton Switch;
	SwitchButton SwitchA;
	SwitchButton SwitchB;
	SwitchButton SwitchC;
	Button photo_brow_Btn;
	Button video_brow_Btn;
	MyApp app;
	TextView Ver;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first ACTION_DOWN of Back is handled, so holding the key does not call back()
		// repeatedly. Returning true consumes the event, so the default Back handling never
		// finishes the activity without going to MainActivity.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
		{
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void back() {
		MyApp.getInstance().F_PlayBtnVoice();
		Intent intent = new Intent();
		intent.setClass(Setup_Activity.this, MainActivity.class);
		Setup_Activity.this.startActivity(intent);
		Setup_Activity.this.finish();
		// The slide animation is set after startActivity and finish, so it applies to this switch
		// to MainActivity.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
	}

	private Context context;

	@Override
	protected void attachBaseContext(Context newBase) {

		// attachBaseContext runs before onCreate, so every resource this screen loads uses the
		// language from SwitchLanguage().
		Context context = MyContextWrapper.wrap(newBase,MyApp.getInstance().SwitchLanguage());
		super.attachBaseContext(context);
	}
}
