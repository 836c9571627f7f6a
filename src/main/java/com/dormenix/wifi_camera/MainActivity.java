/*
 * Runs the launch screen of a Wi-Fi camera app. onCreate picks a layout and a button set from the
 * static MyApp.N_CUSTOMER value, and wires start, resolution, setup, help or language buttons; all
 * but the start and resolution buttons open another activity and finish this one. The start or
 * resolution buttons run Check, which asks for storage permission and, for CUS_SANHE only,
 * microphone permission. onRequestPermissionsResult continues that chain through doNext, or closes
 * the screen when a permission is denied. The chain ends in F_GotoCamera, which sets the shared
 * MyApp.nIc_Type from the customer, the b720P choice and the phone's Wi-Fi subnet before starting
 * the player. attachBaseContext applies MyApp's language before any resource loads.
 */
package com.dormenix.wifi_camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerix.wifination.wifination;

public class MainActivity extends Activity {
    /**
     * Fetched in onCreate before F_GetWifi_id runs. F_GotoCamera reads the current connection's
     * IPv4 address from it to choose the camera type.
     */
    private WifiManager wifi_service;
    private TextView start_Btn;
    private ImageView help_imgView;
    private ImageView setup_imgView;
    /**
     * MyApp singleton, cached at the start of onCreate. Its bBtnMusic flag decides whether
     * onCreate ends by calling F_SetVolMax.
     */
    private MyApp app;
    private TextView setup_btn;
    /**
     * Set true by the 720P button and false by the 480P button, and forced true by the Quadcopter
     * start button. It is read only in F_GotoCamera's HJ/Quadcopter branch.
     */
    private boolean b720P=false;

    /**
     * Looked up only for the HJ, Quadcopter and Phoenix layouts, so these stay null for every
     * other customer; the null checks below depend on that.
     */
    private Button Btn_720P;
    private Button Btn_480P;


    /**
     * The layout is chosen first so that every findViewById below resolves against the customer's
     * layout. An id that layout lacks yields null, which is why most button setup is guarded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApp.getInstance();
        // XBY clears bBtnMusic before inflating, so the F_SetVolMax call at the end of onCreate is
        // skipped for it.
        if(MyApp.N_CUSTOMER==MyApp.CUS_XBY)
        {
            MyApp.getInstance().bBtnMusic = false;
            setContentView(R.layout.xby_layout);
        }
        else if(MyApp.N_CUSTOMER==MyApp.CUS_BC)
        {
            setContentView(R.layout.bc_main_logon);
        }
        else if(  (MyApp.N_CUSTOMER==MyApp.CUS_JH) || (MyApp.N_CUSTOMER==MyApp.CUS_SANHE) || (MyApp.N_CUSTOMER==MyApp.CUS_YIKE) || (MyApp.N_CUSTOMER==MyApp.CUS_SIMA) || (MyApp.N_CUSTOMER==MyApp.CUS_Aerodrone) )
        {
            setContentView(R.layout.activity_jh_mainview);
        }
        else if(  (MyApp.N_CUSTOMER==MyApp.CUS_JH_FXD) )
        {
             setContentView(R.layout.activity_fxd_mainview);
        }
        else if( (MyApp.N_CUSTOMER==MyApp.CUS_HJ) || (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter) )
        {
            // HJ and Quadcopter share activity_main with an adjusted background and both
            // resolution buttons; the customer blocks further down decide which buttons stay
            // visible.
            setContentView(R.layout.activity_main);

            wifination.F_AdjBackGround(this,R.mipmap.mainbackgound);
            Btn_720P = (Button)findViewById(R.id.but_720P);
            Btn_480P = (Button)findViewById(R.id.but_480P);
        }
        else if(  (MyApp.N_CUSTOMER==MyApp.CUS_9Language) )
        {
            setContentView(R.layout.main_9_layout);
        }
        else if( (MyApp.N_CUSTOMER==MyApp.CUS_Phoenix) )
        {
            setContentView(R.layout.activity_main_phoenix);

            Btn_720P = (Button)findViewById(R.id.but_720P);
            Btn_480P = (Button)findViewById(R.id.but_480P);
        }
        else
        {
            setContentView(R.layout.activity_main);                	
        }
        MyApp.checkDeviceHasNavigationBar(this);
        start_Btn = (TextView) findViewById(R.id.CameraBtn);
        // HJ hides the start button and shows two resolution buttons. Each one stores its choice
        // in b720P before entering the same Check(0) chain as the start button, so the choice is
        // already set when F_GotoCamera reads it.
        if( MyApp.N_CUSTOMER == MyApp.CUS_HJ )
        {
            app.bBtnMusic = false;
            if(start_Btn !=  null)
            {
                start_Btn.setVisibility(View.INVISIBLE);
            }
            if(Btn_720P !=  null )
            {
                Btn_720P.setVisibility(View.VISIBLE);

                Btn_720P.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        b720P=true;
                        Check(0);
                    }
                });
            }
            if(Btn_480P !=  null )
            {
                Btn_480P.setVisibility(View.VISIBLE);

                Btn_480P.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        b720P=false;
                        Check(0);
                    }
                });
            }
        }
        // Phoenix wires both buttons the same way but leaves only the 480P one visible.
        // F_GotoCamera's Phoenix branch does not read b720P.
        if( MyApp.N_CUSTOMER == MyApp.CUS_Phoenix )
        {
            app.bBtnMusic = false;
            if(start_Btn !=  null)
            {
                start_Btn.setVisibility(View.INVISIBLE);
            }
            if(Btn_720P !=  null )
            {
                Btn_720P.setVisibility(View.INVISIBLE);

                Btn_720P.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        b720P=true;
                        Check(0);
                    }
                });
            }
            if(Btn_480P !=  null )
            {
                Btn_480P.setVisibility(View.VISIBLE);

                Btn_480P.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        b720P=false;
                        Check(0);
                    }
                });
            }
        }
        // Quadcopter goes back to a single visible start button; its click handler below sets
        // b720P true, which selects the GuoKe types in F_GotoCamera.
        if( (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter ))
        {
            if(Btn_720P !=  null )
            {
                Btn_720P.setVisibility(View.INVISIBLE);
            }
            if(Btn_480P !=  null )
            {
                Btn_480P.setVisibility(View.INVISIBLE);
            }
            if(start_Btn !=  null)
            {
                start_Btn.setVisibility(View.VISIBLE);
            }
        }


        help_imgView = (ImageView)findViewById(R.id.Info_imageView);
        setup_imgView = (ImageView)findViewById(R.id.setup_imageView);
        setup_btn = (TextView)findViewById(R.id.setup_btn);
        wifi_service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Phoenix swaps the background and hides imageView1 and the setup image that its layout
        // inflates.
        if(MyApp.N_CUSTOMER == MyApp.CUS_Phoenix)
        {
            findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.mainbackgound_phoenix);
            findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
            findViewById(R.id.setup_imageView).setVisibility(View.INVISIBLE);
        }
        // start_Btn is dereferenced here without a null check, so these layouts must contain
        // CameraBtn.
        if( (MyApp.N_CUSTOMER == MyApp.CUS_HJ) || (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter) )
        {
            start_Btn.setBackgroundResource(R.drawable.start_k);
            if(MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter)
            {
                start_Btn.setText(R.string.startC);
                findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.back_quadcopter);
            }
            else
            {
                start_Btn.setText(R.string.start);
                findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.back_hj);
            }
            findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
            findViewById(R.id.setup_imageView).setVisibility(View.INVISIBLE);
        }
        else if( (MyApp.N_CUSTOMER == MyApp.CUS_JH) || (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) || (MyApp.N_CUSTOMER == MyApp.CUS_YIKE) || (MyApp.N_CUSTOMER == MyApp.CUS_SIMA) || (MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone) || (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) )
        {
            start_Btn.setText(R.string.start);
            findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.back_hj);
            findViewById(R.id.setup_imageView).setVisibility(View.VISIBLE);

            if (setup_imgView != null) {
                setup_imgView.setBackgroundResource(R.mipmap.setup_jh);
                setup_imgView.setVisibility(View.VISIBLE);
                setup_imgView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyApp.getInstance().bBrowSetup = true;
                        MyApp.getInstance().F_PlayBtnVoice();

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, Setup_Activity.class);

                        MainActivity.this.startActivity(intent);
                        // Each navigation finishes this activity, so returning here relies on the
                        // opened screen starting MainActivity again; the slide animation is
                        // applied right after finish.
                        MainActivity.this.finish();
                        MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                    }
                });
            }

            // help_imgView is looked up again and used without a null check, so these layouts must
            // contain Info_imageView.
            help_imgView = (ImageView) findViewById(R.id.Info_imageView);
            help_imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MyApp.getInstance().F_PlayBtnVoice();

                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, Help_Activity.class);

                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                }
            });
        }
        else if( (MyApp.N_CUSTOMER == MyApp.CUS_9Language) )
        {
            // 9Language reuses setup_btn as a language button that opens
            // Activity_9_Language_setup. onResume later resizes both text buttons to the same
            // width.
            start_Btn.setText(R.string.startA);



            setup_btn.setText(R.string.language);
            MyApp.getInstance().bBtnMusic = false;
            if(setup_btn != null)
            {
                setup_btn.setVisibility(View.VISIBLE);
                setup_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyApp.getInstance().F_PlayBtnVoice();

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, Activity_9_Language_setup.class);

                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                        MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                    }
                });
            }
        }
        else if(MyApp.N_CUSTOMER == MyApp.CUS_XBY)
        {
            findViewById(R.id.MainLayout).setBackgroundResource(R.mipmap.xby_back);
        }
        else if(MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR)
        {
            start_Btn.setBackgroundResource(R.mipmap.btnplay_hd);
            start_Btn.setText(R.string.start);
            start_Btn.setTextColor(Color.WHITE);
        }
        // JIE_STAR shows both help and setup images with the same navigation as the JH family. It
        // also fixes nIc_Type to TYPE_GeneralPlus here, and F_GotoCamera sets that value again
        // after checking the subnet.
        if(MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR)
        {
            if(help_imgView != null) {
                help_imgView.setVisibility(View.VISIBLE);
                help_imgView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyApp.getInstance().F_PlayBtnVoice();

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, Help_Activity.class);

                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                        MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                    }
                });
            }
            if(setup_imgView != null) {
                setup_imgView.setVisibility(View.VISIBLE);
                setup_imgView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyApp.getInstance().bBrowSetup=true;
                        MyApp.getInstance().F_PlayBtnVoice();

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, Setup_Activity.class);

                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                        MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                    }
                });
            }
            MyApp.nIc_Type = MyApp.TYPE_GeneralPlus;
            app.F_CreateLocalDir();

        }

        // Every customer routes its start button through Check(0); request code 0 marks the
        // storage step in doNext.
        start_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApp.getInstance().F_PlayBtnVoice();
                // Quadcopter has no visible resolution buttons, so the start button implies the
                // 720P path.
                if(MyApp.N_CUSTOMER==MyApp.CUS_Quadcopter)
                {
                    b720P = true;
                }
                Check(0);
            }
        });

        // Runs on each creation, so MyApp.wifiId reflects the network that was connected when this
        // screen opened.
        F_GetWifi_id();
        app.F_CreateLocalDir();

        // bBtnMusic is still true at this point only for customers whose blocks above left it
        // unchanged (HJ, Phoenix, XBY and 9Language clear it).
        if (app.bBtnMusic) {

            app.F_SetVolMax();
        }


    }
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);

    }

    /**
     * Has only an OK button, so the permission request in okListener is sent only when the user
     * presses OK; dismissing the dialog any other way sends nothing and leaves the screen open.
     */
    private void showMessageOKCancel(String message,DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK",okListener).create().show();
    }
    /**
     * First step of the permission chain. ncode is passed through as the request code so that
     * doNext can tell which step answered; the callers always pass 0.
     */
    private  void Check(final int ncode)
    {
        // Below API 23, permissions are granted at install, so the value stays GRANTED and the
        // chain goes straight to Check_A.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // The explaining dialog is shown when the system says no rationale is needed, which is
            // the case before the first request and after the user has chosen not to be asked
            // again. The direct request below is used when a rationale is expected.
            if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                showMessageOKCancel("The app need to allow access the sd card.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ncode );
                            }
                        });
                return ;
            }
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ncode);
        }
        else
        {
            // Already granted: moves on to the microphone step with request code 1, the code
            // doNext expects for it.
            Check_A(1);
        }
    }
    /**
     * Second step. Only CUS_SANHE needs the microphone; every other customer goes straight to the
     * camera.
     */
    private  void Check_A(final int ncode)
    {
        if(MyApp.N_CUSTOMER != MyApp.CUS_SANHE )
        {
            F_GotoCamera();
            return ;
        }
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            permissionCheck = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
        if(permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if(!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) ) {
                showMessageOKCancel("The app need to allow access the micphone.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.RECORD_AUDIO}, ncode );
                            }
                        });
                return ;
            }
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO}, ncode);
        }
        else
        {
            F_GotoCamera();
        }
    }
    /**
     * Both permission steps return here. The Android framework delivers one result per request, so
     * each call advances exactly one step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,permission,grantResults);
        doNext(requestCode,grantResults);
    }
    /**
     * Code 0 is the storage answer, which leads to Check_A(1), and code 1 is the microphone
     * answer, which leads to F_GotoCamera. A denial, or an empty result array from a cancelled
     * request, finishes the activity.
     */
    private  void doNext(int requestCode,int[] grantResults)
    {
        if(requestCode == 0)
        {
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
            {
                Check_A(1);
            }
            else
            {
                finish();
            }
        }
        if(requestCode == 1)
        {
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
            {
                F_GotoCamera();
            }
            else
            {
                finish();
            }
        }
    }
    /**
     * Runs after onCreate and again whenever the screen returns. The 9Language resizing therefore
     * uses the texts set in onCreate.
     */
    @Override
    protected void onResume() {

        super.onResume();

        MyApp.checkDeviceHasNavigationBar(this);
        if(MyApp.N_CUSTOMER == MyApp.CUS_9Language)
        {
            // Both strings are measured with the start button's paint, on the assumption that both
            // buttons share the same text size.
            String sA = (String)setup_btn.getText();
            String sB = (String)start_Btn.getText();
            int nWidthA = 0;
            int nWidthB = 0;
            TextPaint tpA = start_Btn.getPaint();
            nWidthA = (int)tpA.measureText(sA);
            nWidthB = (int)tpA.measureText(sB);


            if(nWidthA < nWidthB)
            {
                nWidthA = nWidthB;
            }
            ViewGroup.LayoutParams lpA = start_Btn.getLayoutParams();
            ViewGroup.LayoutParams lpB = setup_btn.getLayoutParams();
            // The wider text plus 150 px is applied to both buttons so that they match. For
            // example, widths of 200 and 260 px set both buttons to 410 px.
            nWidthA += 150;
            lpA.width = nWidthA;
            lpB.width = nWidthA;
            start_Btn.setLayoutParams(lpA);
            setup_btn.setLayoutParams(lpB);
        }


    }

    /**
     * Sums the rounded-up width of each character, so the result can exceed measureText. For
     * example, widths of 10.2 and 7.5 give 11 + 8 = 19. A null or empty string gives 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
    /**
     * Chooses nIc_Type from the customer, the 720P/480P choice and the phone's subnet, then opens
     * PlayerActivity (QuatetecPlayView on 192.168.123 for the customers without flight control)
     * and finishes this screen. Every path sets nIc_Type before starting the player.
     */
    private void F_GotoCamera()
    {
        // Cleared so that later screens can tell the player was reached from the start path, not
        // from the setup image.
        MyApp.getInstance().bBrowSetup=false;
        WifiInfo mWifiInfo = wifi_service.getConnectionInfo();
        String Localip = intToIp(mWifiInfo.getIpAddress());

        String strIp = Localip.substring(0, Localip.lastIndexOf("."));
        Intent intent = new Intent();

        // XBY and 9Language fix the type without looking at the network and return early, so the
        // shared start at the end of the method is not reached.
        if(MyApp.N_CUSTOMER==MyApp.CUS_XBY)
        {
            MyApp.nIc_Type = MyApp.TYPE_Quatetec;
            intent.setClass(MainActivity.this,PlayerActivity.class);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
            MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
            return;
        }
        else if(MyApp.N_CUSTOMER == MyApp.CUS_9Language)
        {
            MyApp.nIc_Type = MyApp.TYPE_GuoKe;
            intent.setClass(MainActivity.this,PlayerActivity.class);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
            MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
            return;
        }
        else
        if( (MyApp.N_CUSTOMER != MyApp.CUS_HJ) && (MyApp.N_CUSTOMER != MyApp.CUS_Quadcopter) )
        {
            // Phoenix keeps the type found by F_GetWifiType only if it is TYPE_Quatetec or
            // TYPE_GPRTSP; any other value is forced to TYPE_GPRTSP.
            if(MyApp.N_CUSTOMER == MyApp.CUS_Phoenix)
            {
                MyApp.F_GetWifiType();
                if((MyApp.nIc_Type != MyApp.TYPE_Quatetec)
                        &&(MyApp.nIc_Type != MyApp.TYPE_GPRTSP))
                {
                    MyApp.nIc_Type = MyApp.TYPE_GPRTSP;
                }
                intent.setClass(MainActivity.this,PlayerActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
                MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                return;
            }
            if(MyApp.N_CUSTOMER == MyApp.CUS_JIE_STAR)
            {
                // JIE_STAR supports only the 192.168.25 subnet. On any other subnet it shows a
                // toast and returns, leaving this screen open without starting anything.
                if(!strIp.equalsIgnoreCase("192.168.25")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Please_Connect_FPV), Toast.LENGTH_SHORT).show();
                    return;
                }

                MyApp.nIc_Type = MyApp.TYPE_GeneralPlus;
                intent.setClass(MainActivity.this,PlayerActivity.class);
            }
            else
            {
                // Every subnet branch below overwrites nIc_Type, so for these customers the subnet
                // alone decides the type.
                MyApp.F_GetWifiType();
                // the chip type follows from the subnet the phone got from the camera
                if(strIp.equalsIgnoreCase("192.168.25")) {
                    MyApp.nIc_Type = MyApp.TYPE_GeneralPlus;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                } else if(strIp.equalsIgnoreCase("192.168.234")) {
                    MyApp.nIc_Type = MyApp.TYPE_GuoKe;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                } else if(strIp.equalsIgnoreCase("192.168.123")) {
                    MyApp.nIc_Type = MyApp.TYPE_Quatetec;
                    // The JH family, SANHE, YIKE, SIMA and Aerodrone use PlayerActivity even for
                    // the Quatetec type; any other customer on this subnet gets QuatetecPlayView.
                    if(    ( (MyApp.N_CUSTOMER == MyApp.CUS_JH) )
                            || ( (   MyApp.N_CUSTOMER == MyApp.CUS_SANHE )
                            || (   MyApp.N_CUSTOMER == MyApp.CUS_YIKE )
                            || (   MyApp.N_CUSTOMER == MyApp.CUS_SIMA )
                            || (   MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone )
                            || (   MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD )
                    )
                            )
                    {
                        intent.setClass(MainActivity.this,PlayerActivity.class);
                    }
                    else
                    {
                        intent.setClass(MainActivity.this,com.quatetec.wifi.QuatetecPlayView.class);
                    }
                }
                else if(strIp.equalsIgnoreCase("175.16.10")) {
                    MyApp.nIc_Type = MyApp.TYPE_GuoKeA;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else if(strIp.equalsIgnoreCase("192.168.26")) {
                    MyApp.nIc_Type = MyApp.TYPE_GPRTSP;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else if(strIp.equalsIgnoreCase("192.168.27")) {
                    MyApp.nIc_Type = MyApp.TYPE_GPH264;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else if(strIp.equalsIgnoreCase("192.168.28")) {
                    MyApp.nIc_Type = MyApp.TYPE_GPH264;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else if(strIp.equalsIgnoreCase("192.168.29")) {
                    MyApp.nIc_Type = MyApp.TYPE_GPH264;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else if(strIp.equalsIgnoreCase("192.168.30")) {
                    MyApp.nIc_Type = MyApp.TYPE_GPH264A;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
                else {
                    MyApp.nIc_Type = MyApp.TYPE_GuoKeA;
                    intent.setClass(MainActivity.this,PlayerActivity.class);
                }
            }
        }
        else
        {
            // HJ and Quadcopter: the resolution choice decides the type family, and the subnet
            // matters only on the 720P path.
            MyApp.F_GetWifiType();
            // The 480P path uses the same rule as Phoenix: TYPE_Quatetec or TYPE_GPRTSP from
            // F_GetWifiType is kept, and anything else becomes TYPE_GPRTSP.
            if(!b720P)
            {
                if((MyApp.nIc_Type != MyApp.TYPE_Quatetec)
                        &&(MyApp.nIc_Type != MyApp.TYPE_GPRTSP))
                {
                    MyApp.nIc_Type = MyApp.TYPE_GPRTSP;
                }
                intent.setClass(MainActivity.this,PlayerActivity.class);
            }
            else
            {

                // The 720P path uses TYPE_GuoKeA on the 175.16.10 subnet and TYPE_GuoKe on any
                // other subnet.
                if(strIp.equalsIgnoreCase("175.16.10") )
                {
                    MyApp.nIc_Type = MyApp.TYPE_GuoKeA;
                }
                else
                {
                    MyApp.nIc_Type = MyApp.TYPE_GuoKe;
                }
                intent.setClass(MainActivity.this,PlayerActivity.class);
            }
        }


        // Reached by every path that did not return early; the intent class is always set by then.
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
        MainActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }
    /**
     * Builds a per-network path prefix under the cache directory and stores it in MyApp.wifiId.
     */
    private void F_GetWifi_id()
    {
        if(wifi_service == null)
        {
            wifi_service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo mWifiInfo = wifi_service.getConnectionInfo();
        String wifi_ssid = null;
        if(mWifiInfo != null) {
            wifi_ssid = mWifiInfo.getSSID();
        }
        String szWifiId = "nowifi";
        // getSSID normally wraps the name in double quotes. SSIDs shorter than 8 characters, or a
        // missing connection info, keep the "nowifi" id.
        if (wifi_ssid != null && wifi_ssid.length() >= 8)
        {
            // Takes the four characters before the last one, which for a quoted SSID are the last
            // four characters of the name. For example, "\"CAMERA-ABCD\"" has length 13, so
            // substring(8, 12) gives ABCD.
            szWifiId =  wifi_ssid.substring(  wifi_ssid.length()-5 ,  wifi_ssid.length()-1);
        }
        // The trailing dash makes this a prefix for names appended later, for example the cache
        // directory followed by "/ABCD-".
        String  wifi = getCacheDir() + "/" + szWifiId + "-";
        MyApp.getInstance().wifiId = wifi;
    }
    /**
     * Runs before onCreate, so every layout and string this activity loads comes from the context
     * wrapped with the SwitchLanguage() value.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase,MyApp.getInstance().SwitchLanguage()));
    }
}
