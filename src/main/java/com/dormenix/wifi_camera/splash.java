/*
 * Shows a start-up screen whose background depends on the customer build and keeps the display on
 * while it is visible. After nDelay milliseconds, a posted Runnable sets a language if none is
 * stored yet, opens MainActivity and finishes the splash with no transition animation.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class splash extends Activity {


    /**
     * Delay in milliseconds before the Runnable is posted to MainActivity. Both the default and
     * the CUS_9Language case use 100.
     */
    private int nDelay=100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MyApp.checkDeviceHasNavigationBar(this);

        RelativeLayout splash_back = (RelativeLayout) this.findViewById(R.id.playerLayout_spash);
        // These if blocks do not exclude each other. If more than one matched, the last background
        // set would win.
        if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD || MyApp.N_CUSTOMER==MyApp.CUS_HJ)
        {
            splash_back.setBackgroundResource(R.mipmap.mainbackgound);
        }

        if (MyApp.N_CUSTOMER == MyApp.CUS_BC)
        {
            splash_back.setBackgroundResource(R.drawable.bc_backgroud);
        }
        if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE )
        {
            splash_back.setBackgroundResource(R.mipmap.mainbackgound);
        }
        if (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter)//quad
        {
            splash_back.setBackgroundResource(R.mipmap.back_quadcopter);
        }


        // Keeps the display from turning off while the splash is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
            splash_back = findViewById(R.id.playerLayout_spash);
            splash_back.setBackgroundResource(R.mipmap.splash_9_lang);
            nDelay=100;
        }


        // after a short delay, go to the main window
        new Handler().postDelayed(
                new Runnable() {
                    // The Handler is created on the main thread in onCreate, so this runs on the
                    // UI thread after the delay.
                    public void run() {

                        MyApp app;
                        app=MyApp.getInstance();
                        // A value below 1 means no language is stored yet. For example, 0 is
                        // replaced by the result of F_GetLanuage().
                        if(app.nLanguage<1)
                            app.nLanguage =  app.F_GetLanuage();
                        Intent intent;
                        if (MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR||MyApp.N_CUSTOMER == MyApp.CUS_JH||MyApp.N_CUSTOMER == MyApp.CUS_SANHE||MyApp.N_CUSTOMER == MyApp.CUS_SIMA||MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone
                                ||MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )
                        {
                        }
                        else if(MyApp.N_CUSTOMER == MyApp.CUS_9Language&&app.nLanguage > 0) {
                            if(app.nLanguage==1) {
                            }
                            else if(app.nLanguage==11) {
                            }
                            else if(app.nLanguage==21) {
                            }
                            else if(app.nLanguage==31) {
                            }
                        }


                        // MainActivity is opened whichever customer branch above was taken.
                        intent = new Intent(splash.this, MainActivity.class);
                        startActivity(intent);

                        // finish() keeps the splash off the back stack, and the zero animations
                        // make the switch show no transition.
                        splash.this.finish();
                        splash.this.overridePendingTransition(0, 0);

                    }
                }, nDelay);
    }

}
