/*
 * Shows the bundled help document, whose asset name depends on the language, the side setting and
 * the customer, and returns to MainActivity on back. onCreate builds the asset name and passes the
 * same asset to a PDFView and to a LargeImageView. The PDFView renders only the first page and
 * fits it to width once. The version label shows the installed package's version name. The
 * on-screen back button and the hardware back key both go through back().
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.IOException;
import java.io.InputStream;

public class Help_Activity extends Activity {
    private PDFView pdfView;
    private LargeImageView mLargeImageView;
    private TextView VerText;
    private boolean bDrawed = false;
    MyApp app;
    float mx, my;
    ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        VerText = (TextView) findViewById(R.id.VerText);
        VerText.setText(getVersionName(Help_Activity.this));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getInstance().F_PlayBtnVoice();
                back();
            }
        });
        // Default suffix; each customer check below replaces it, and a later matching check
        // overrides an earlier one.
        String s = ".jpg";
        // For these customers the back button takes the jh_back image, with its width and height
        // both set to dip2px(this, 40.0f).
        if (MyApp.N_CUSTOMER == MyApp.CUS_YIKE) {
            Button bt = (Button) findViewById(R.id.back_btn);
            bt.setBackgroundResource(R.mipmap.jh_back);
            RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            Rlp.width = DensityUtil.dip2px(this, 40.0f);
            Rlp.height = DensityUtil.dip2px(this, 40.0f);
            bt.setLayoutParams(Rlp);
            s = "_jh.jpg";
        }
        if (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) {
            Button bt = (Button) findViewById(R.id.back_btn);
            bt.setBackgroundResource(R.mipmap.jh_back);
            RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            Rlp.width = DensityUtil.dip2px(this, 40.0f);
            Rlp.height = DensityUtil.dip2px(this, 40.0f);
            bt.setLayoutParams(Rlp);
            s = ".pdf";
        }
        if (MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_SIMA || MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone) {
            Button bt = (Button) findViewById(R.id.back_btn);
            bt.setBackgroundResource(R.mipmap.jh_back);
            RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            Rlp.width = DensityUtil.dip2px(this, 40.0f);
            Rlp.height = DensityUtil.dip2px(this, 40.0f);
            bt.setLayoutParams(Rlp);
            s = "_jh_new.pdf";
        }
        if (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
            Button bt = (Button) findViewById(R.id.back_btn);
            bt.setBackgroundResource(R.mipmap.jh_back);
            RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            Rlp.width = DensityUtil.dip2px(this, 40.0f);
            Rlp.height = DensityUtil.dip2px(this, 40.0f);
            bt.setLayoutParams(Rlp);
            s = "_fxd.pdf";
        }
        app = MyApp.getInstance();
        String str;
        // Language 1 gives the english prefix, and any other value gives chinese. bLeftYouMen
        // picks left or right, e.g. English, left, with CUS_SANHE, gives "english_left.pdf".
        if (MyApp.getInstance().nLanguage == 1) {
            if (app.bLeftYouMen) str = "english_left" + s;
            else str = "english_right" + s;
        } else {
            if (app.bLeftYouMen) str = "chinese_left" + s;
            else str = "chinese_right" + s;

        }

        // fitToWidth runs only on the first render callback; bDrawed blocks later calls.
        OnRenderListener onRenderListener = new OnRenderListener() {
            @Override
            public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                if (!bDrawed) {
                    bDrawed = true;
                    pdfView.fitToWidth(0);
                }
            }
        };
        bDrawed = false;
        // pages(0) limits the viewer to the first page, and swipe and double-tap are turned off.
        pdfView.fromAsset(str)
                .pages(0)
                .onRender(onRenderListener)
                .enableAnnotationRendering(false)
                .enableSwipe(false)
                .enableDoubletap(false)
                .load();
        mLargeImageView = (LargeImageView) findViewById(R.id.id_largetImageview);
        // The same asset is opened again as a stream for LargeImageView; if it cannot be opened,
        // the error is only printed and the activity still opens.
        try {
            InputStream is = getAssets().open(str);
            mLargeImageView.setInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyApp.checkDeviceHasNavigationBar(Help_Activity.this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of Back is handled; repeats and key-ups go to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Starts MainActivity, then finishes this activity with a slide-down animation.
     */
    private void back(){
        Intent intent = new Intent();
        intent.setClass(Help_Activity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }
    /**
     * Returns "Ver " plus the package's versionName; if the package is not found, it returns "Ver
     * " with nothing after it.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        String version = "";

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String ver =  "Ver "+version;
        return ver;
    }
}
