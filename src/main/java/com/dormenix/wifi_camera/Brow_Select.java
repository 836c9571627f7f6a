/*
 * Lets the user pick photos or videos to browse, builds the matching file list, then opens
 * Grid_View_Ex with the chosen type. Local browsing copies directory entries into MyApp's shared
 * local lists. Remote browsing either scans a directory, fetches an HTML index on a background
 * HandlerThread, or asks the native wifination layer, whose answers arrive as "GetFiles" EventBus
 * events. Every remote result is posted as a message to the main-thread handler, which builds
 * MyNode entries and, on the end message, dismisses the loading dialog and switches screens.
 * nGetType is shared by the click handlers, the worker task and the handler, and must be set
 * before F_GetFile runs.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerix.wifination.wifination;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Brow_Select extends Activity {

    private ImageButton photo_brow_Btn;
    private ImageButton video_brow_Btn;
    private int nType = 1;
    private MyApp app;
    /**
     * These two values are stored in nGetType and also passed to the grid screen as the "nType"
     * extra.
     */
    static final int GetVideo = 1;
    static final int GetPhoto = 2;

    /**
     * Loading dialog shown only while a remote listing is fetched; the handler and the scan
     * branches dismiss it before leaving the screen.
     */
    private Dialog dialog;

    /**
     * Set on the main thread just before networkTask is posted, then read by the worker thread.
     */
    private String url = "";
    /**
     * Bound to the HandlerThread looper created in onCreate, so networkTask runs off the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * Stays -1 until a browse button is pressed; picks which remote list is filled and which
     * download directory is checked.
     */
    private int nGetType = -1;


    /**
     * These fields hold the same list objects as MyApp's fields, so clearing and filling them here
     * changes the application's lists directly.
     */
    private List<String> local_PhotolistFiles = MyApp.getInstance().local_PhotoList;
    private List<String> local_VideolistFiles = MyApp.getInstance().local_VideoList;

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            if (nGetType == GetPhoto) {
                app.remote_PhotoList.clear();
            }
            if (nGetType == GetVideo) {
                app.remote_VideoList.clear();
            }
            // When MyApp.nIc_Type is 3 the listing comes from the native layer through
            // _onGetFiles, so the HTTP path is skipped entirely.
            if (MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
                if (nGetType == GetPhoto) {
                    wifination.naGetPhotoDir();
                } else {
                    wifination.naGetVideoDir();
                }
                return;
            }
            Document doc = null;
            try {
                // Waits at most 8000 ms; an IOException leaves doc null.
                doc = Jsoup.connect(url).timeout(8000).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Message 170 is handled like completion: the dialog closes and the grid opens with
            // the list that was just cleared.
            if (doc == null) {
                Message msg = new Message();
                msg.what = 170;
                handler.sendMessage(msg);
                return;
            } else {
                Message msg = new Message();
                msg.what = 187;
                handler.sendMessage(msg);
            }

            // Every anchor in the page body is a candidate entry.
            Elements links = doc.body().select("a");

            for (Element link : links) {
                Message msg = new Message();
                msg.what = 85;
                Bundle bundle = new Bundle();
                boolean bOk = false;
                // Links titled "Parent Folder" are skipped; other names are kept only if their
                // last three characters match avi, jpg or mp4 ignoring case, e.g. "IMG0001.JPG"
                // gives "JPG" and is kept, while "notes.txt" gives "txt" and is dropped.
                if (link.text().compareToIgnoreCase("Parent Folder") == 0) {
                    bOk = false;
                } else {
                    String sExt = link.text();
                    int nlen = sExt.length();
                    sExt = sExt.substring(Math.max(0, nlen - 3));
                    if (sExt.compareToIgnoreCase("avi") == 0 || sExt.compareToIgnoreCase("jpg") == 0 || sExt.compareToIgnoreCase("mp4") == 0) {
                        bOk = true;
                    }
                }
                // Each accepted link is sent as its own message so the list is changed on the main
                // thread, not on this worker.
                if (bOk) {
                    bundle.putString("Text", link.text());
                    bundle.putString("Href", link.attr("href"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            // Sent after the loop so the handler knows all entries have already been queued ahead
            // of it.
            Message msg = new Message();
            msg.what = 204;
            handler.sendMessage(msg);
        }
    };


    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Turns one Text/Href pair into a MyNode and appends it to the remote list for the
                // current nGetType.
                case 85: {
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        String sText = (String) bundle.get("Text");
                        String sHref = (String) bundle.get("Href");
                        String lpFileName = sText;
                        // For nIc_Type 3 the text is trimmed first, because the native listing can
                        // carry a path.
                        if (MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
                            lpFileName = sText.trim();
                            int nPos = lpFileName.lastIndexOf("/");
                            lpFileName = lpFileName.substring(nPos + 1);
                        }
                        // Drops any directory part using either separator, e.g. "DCIM\\A.jpg"
                        // becomes "A.jpg"; with no separator lastIndexOf gives -1 and substring(0)
                        // keeps the whole name.
                        int nSep = Math.max(lpFileName.lastIndexOf('/'), lpFileName.lastIndexOf('\\'));
                        lpFileName = lpFileName.substring(nSep + 1);
                        MyNode node = new MyNode();
                        node.nType = MyNode.TYPE_Remote;
                        node.sText = lpFileName;
                        node.sUrl = sHref;
                        String sPath = "";
                        // Expected download location is the remote directory, "/", sWifi, "_" and
                        // the name, e.g. "/x" + "/" + "CAM" + "_" + "a.jpg" gives "/x/CAM_a.jpg".
                        if (nGetType == GetPhoto) {
                            sPath = app.sRemotePhoto + "/" + app.sWifi + "_" + lpFileName;
                        } else {
                            sPath = app.sRemoteVideo + "/" + app.sWifi + "_" + lpFileName;
                        }
                        File file = new File(sPath);
                        // Status 2 with sPath marks a file already present locally; status 0 means
                        // it is not there yet.
                        if (file.exists()) {
                            node.nStatus = 2;
                            node.sPath = sPath;
                        } else {
                            node.nStatus = 0;
                        }
                        if (nGetType == GetPhoto) {
                            app.remote_PhotoList.add(node);
                        } else {
                            app.remote_VideoList.add(node);
                        }
                    }
                }
                break;
                // Both the failed fetch and the end of the listing finish the same way.
                case 170:
                case 204: {
                    dialog.dismiss();
                    F_Go2Grid(nGetType);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    //---------------------------------------------------------
    public static Dialog createLoadingDialog(Context context, String msg) {

        // Inflates the loading layout, starts the spinner animation on its image, sets the tip
        // text and places the dialog_view layout, sized to fill the parent, in a dialog with the
        // loading_dialog style.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }

    //---------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_select);
        // The dialog is built once here but shown only by the remote fetch branches.
        dialog = Brow_Select.createLoadingDialog(Brow_Select.this, "Read SD Photos or Videos");
        // Full-screen and hidden-navigation flags on the dialog window keep the system bars hidden
        // while it is shown.
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        app = MyApp.getInstance();
        // Background and icon resources depend on MyApp.N_CUSTOMER; values not handled keep the
        // layout defaults.
        if ((MyApp.N_CUSTOMER == MyApp.CUS_HJ) || (MyApp.N_CUSTOMER == MyApp.CUS_Quadcopter)) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.mipmap.mainbackgound);
        } else if (MyApp.N_CUSTOMER == MyApp.CUS_XBY) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.mipmap.xby_back);
        } else if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.drawable.bc_backgroud);
        } else if (MyApp.N_CUSTOMER == MyApp.CUS_9Language) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.mipmap.mainbackgound);
            findViewById(R.id.imagePhotoBtnA).setBackgroundResource(R.mipmap.photo_icona_9_lang);
            findViewById(R.id.imageVideoBtnA).setBackgroundResource(R.mipmap.video_icona_9_lang);
            findViewById(R.id.Brow_Back1).setBackgroundResource(R.mipmap.back_9_lang);
        } else if ((MyApp.N_CUSTOMER == MyApp.CUS_JH) || (MyApp.N_CUSTOMER == MyApp.CUS_SANHE) || (MyApp.N_CUSTOMER == MyApp.CUS_YIKE) || (MyApp.N_CUSTOMER == MyApp.CUS_SIMA) || (MyApp.N_CUSTOMER == MyApp.CUS_Aerodrone) || (MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD)) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.mipmap.mainbackgound);
            findViewById(R.id.imagePhotoBtnA).setBackgroundResource(R.mipmap.photo_icona_9_lang);
            findViewById(R.id.imageVideoBtnA).setBackgroundResource(R.mipmap.video_icona_9_lang);

            // back button sized to 40dp
            Button backbutton = (Button) findViewById(R.id.Brow_Back1);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density;
            ViewGroup.LayoutParams mParams = backbutton.getLayoutParams();
            // Converts 40 dp to pixels, e.g. a density of 2.0 gives an 80 x 80 pixel square
            // button.
            mParams.height = (int) (40 * density);
            mParams.width = mParams.height;
            backbutton.setLayoutParams(mParams);
            backbutton.setBackgroundResource(R.mipmap.jh_back);
        } else if (MyApp.N_CUSTOMER == MyApp.CUS_Phoenix) {
            findViewById(R.id.BrowLayoutA).setBackgroundResource(R.mipmap.mainbackgound_phoenix);
        }

        // Started here and never used for anything but networkTask posts through mHandler.
        HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        MyApp.checkDeviceHasNavigationBar(this);
        findViewById(R.id.Brow_Back1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        photo_brow_Btn = (ImageButton) findViewById(R.id.imagePhotoBtnA);
        video_brow_Btn = (ImageButton) findViewById(R.id.imageVideoBtnA);


        photo_brow_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nGetType must be set before F_GetFile, since the remote branches, the worker and
                // the handler all read it.
                nGetType = GetPhoto;
                MyApp.getInstance().F_PlayBtnVoice();
                F_GetFile(GetPhoto);
            }
        });
        video_brow_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nGetType = GetVideo;
                MyApp.getInstance().F_PlayBtnVoice();
                F_GetFile(GetVideo);
            }
        });

        // Customer 4 also replaces the browse button icons set by the layout.
        if (MyApp.N_CUSTOMER == MyApp.CUS_BC) {
            photo_brow_Btn.setBackgroundResource(R.mipmap.bc_photo_brow_icon);
            video_brow_Btn.setBackgroundResource(R.mipmap.bc_video_brow_icon);
        }

        // Registration lets _onGetFiles receive events tagged "GetFiles"; onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives native listing lines. A line starting with "---End" sends the end message, other
     * lines starting with "---" are ignored, and anything else keeps the text before the first
     * "--" as both Text and Href, e.g. "DCIM/A.jpg--123" gives "DCIM/A.jpg".
     */
    @Subscriber(tag = "GetFiles")
    private void _onGetFiles(String szMessage) {
        Log.e("GetFiles", szMessage + "");
        Message msg = new Message();
        msg.what = 85;
        // Checked before the plain "---" test, because "---End" also starts with "---" and would
        // otherwise be ignored.
        if (szMessage.startsWith("---End")) {
            msg.what = 204;
            handler.sendMessage(msg);
            return;
        }
        if (szMessage.startsWith("---")) {
            return;
        }
        String[] szText = null;
        szText = szMessage.split("--");
        Bundle bundle = new Bundle();
        bundle.putString("Text", szText[0]);
        bundle.putString("Href", szText[0]);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        mHandler.getLooper().quit();
        super.onDestroy();
    }


    /**
     * Removes a still-queued networkTask, opens the grid with the type as the "nType" extra,
     * finishes this screen and plays the slide transition.
     */
    private void F_Go2Grid(int nType) {
        // removeCallbacks only drops a queued run; a task already running is not stopped.
        mHandler.removeCallbacks(networkTask);
        Intent intent = new Intent();
        intent.setClass(Brow_Select.this, Grid_View_Ex.class);
        Bundle bundle = new Bundle();
        bundle.putInt("nType", nType);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up,
                R.anim.slide_out_down);
    }

    /**
     * Bit 0x02 of nBrow_Type chooses the source, e.g. 1 & 0x02 is 0 and lists local files, while 3
     * & 0x02 is 2 and lists remote ones.
     */
    private void F_GetFile(int nFileType) {
        // Shadows the nType field; only this local value is read here.
        int nType = MyApp.getInstance().nBrow_Type;
        if ((nType & 0x02) == 0) {
            if (nFileType == GetPhoto) {
                F_GetAllPhotoLocal();
                F_Go2Grid(nFileType);
            } else if (nFileType == GetVideo) {
                F_GetAllVideoLocal();
                F_Go2Grid(nFileType);
            }
        } else {
            if (nFileType == GetPhoto) {
                F_GetAllPhotoRemote();
            } else {
                F_GetAllVideoRempte();
            }
        }
    }

    /**
     * bBrowSetup decides whether leaving returns to Setup_Activity or PlayerActivity; either way
     * this screen finishes.
     */
    private void back() {
        MyApp.getInstance().F_PlayBtnVoice();
        if (MyApp.getInstance().bBrowSetup) {
            Intent intent = new Intent();
            intent.setClass(this, Setup_Activity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_down,
                    R.anim.slide_out_top);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_down,
                    R.anim.slide_out_top);
        }
    }

    /**
     * Clears the list before checking the directory, so a missing directory leaves it empty; every
     * entry is added unfiltered, in listFiles order.
     */
    private void F_GetAllPhotoLocal() {
        String sPath = F_GetPhotoLocalDir();
        local_PhotolistFiles.clear();
        if (null == sPath) {
            return;
        }
        File file = new File(sPath);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File photoFile = files[i];
            local_PhotolistFiles.add(photoFile.getPath());
        }
    }

    private void F_GetAllVideoLocal() {
        String sPath = F_GetVideoLocalDir();
        local_VideolistFiles.clear();

        if (null == sPath) {
            return;
        }
        File file = new File(sPath);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File photoFile = files[i];
            local_VideolistFiles.add(photoFile.getPath());
        }
    }

    /**
     * Returns null when the directory does not exist, which the list builders treat as nothing to
     * list.
     */
    public static String F_GetPhotoLocalDir() {
        String sPath = MyApp.getInstance().sLocalPhoto;
        File file = new File(sPath);
        if (!file.exists()) {
            return null;
        }
        return sPath;
    }

    public static String F_GetVideoLocalDir() {
        String sPath = MyApp.getInstance().sLocalVideo;
        File file = new File(sPath);
        if (!file.exists()) {
            return null;
        }
        return sPath;
    }

    /**
     * Only the first ACTION_DOWN of the back key calls back() and is consumed; repeats and the
     * key-up go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                back();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Without an SD card (bHasSD false) photos are listed from the sRemotePhoto directory; both
     * nIc_Type branches do the same scan and then go straight to the grid.
     */
    private void F_GetAllPhotoRemote() {
        app.remote_PhotoList.clear();
        if (!app.bHasSD) {
            if (MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
                String sPath = MyApp.getInstance().sRemotePhoto;
                File file = new File(sPath);
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File photoFile = files[i];
                    String sPicPath = photoFile.getPath();
                    int nlen = sPicPath.length();
                    // Only the last three characters are compared, so names ending in jpg or png
                    // of any case are kept.
                    String sExt = sPicPath.substring(nlen - 3);
                    if (sExt.compareToIgnoreCase("jpg") == 0 || sExt.compareToIgnoreCase("png") == 0) {
                        MyNode node = new MyNode();
                        node.nType = MyNode.TYPE_Remote;
                        node.sText = getFileName(sPicPath);
                        node.sUrl = "";
                        File pfile = new File(sPicPath);
                        if (pfile.exists()) {
                            node.nStatus = 2;
                            node.sPath = sPicPath;
                        } else {
                            node.nStatus = 0;
                        }
                        app.remote_PhotoList.add(node);
                    }
                }
                dialog.dismiss();
                F_Go2Grid(nGetType);
            } else {
                String sPath = MyApp.getInstance().sRemotePhoto;
                File file = new File(sPath);
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File photoFile = files[i];
                    String sPicPath = photoFile.getPath();
                    int nlen = sPicPath.length();
                    String sExt = sPicPath.substring(nlen - 3);
                    if (sExt.compareToIgnoreCase("jpg") == 0 || sExt.compareToIgnoreCase("png") == 0) {
                        MyNode node = new MyNode();
                        node.nType = MyNode.TYPE_Remote;
                        node.sText = getFileName(sPicPath);
                        node.sUrl = "";
                        File pfile = new File(sPicPath);
                        if (pfile.exists()) {
                            node.nStatus = 2;
                            node.sPath = sPicPath;
                        } else {
                            node.nStatus = 0;
                        }
                        app.remote_PhotoList.add(node);
                    }
                }
                dialog.dismiss();
                F_Go2Grid(nGetType);
            }
            return;
        }
        // Hiding both buttons keeps a second request from starting while the fetch runs.
        photo_brow_Btn.setVisibility(View.INVISIBLE);
        video_brow_Btn.setVisibility(View.INVISIBLE);
        url = "http://" + System.getProperty("camera.host", "192.168.234.1") + "/sd1/PHOTO";

        dialog.show();
        // Dropping any queued run first leaves at most one networkTask waiting.
        mHandler.removeCallbacks(networkTask);
        mHandler.post(networkTask);
    }

    /**
     * Returns the text after the last '/', e.g. "/a/b.jpg" gives "b.jpg", or null when the path
     * has no '/'.
     */
    private String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");

        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }

    }

    /**
     * Mirrors F_GetAllPhotoRemote for videos: without an SD card the sRemoteVideo directory is
     * scanned for mp4, avi or mov names; otherwise the video index is fetched through networkTask.
     */
    private void F_GetAllVideoRempte() {
        app.remote_VideoList.clear();
        System.gc();
        if (!app.bHasSD) {
            String sPath = MyApp.getInstance().sRemoteVideo;
            File file = new File(sPath);
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File photoFile = files[i];
                String sVideoPath = photoFile.getPath();
                int nlen = sVideoPath.length();
                String sExt = sVideoPath.substring(nlen - 3);
                if (sExt.compareToIgnoreCase("mp4") == 0 || sExt.compareToIgnoreCase("avi") == 0 || sExt.compareToIgnoreCase("mov") == 0) {
                    MyNode node = new MyNode();
                    node.nType = MyNode.TYPE_Remote;
                    node.sText = getFileName(sVideoPath);
                    node.sUrl = "";
                    File pfile = new File(sVideoPath);
                    if (pfile.exists()) {
                        node.nStatus = 2;
                        node.sPath = sVideoPath;
                    } else {
                        node.nStatus = 0;
                    }
                    app.remote_VideoList.add(node);
                }
            }
            dialog.dismiss();
            F_Go2Grid(nGetType);
            return;

        }
        photo_brow_Btn.setVisibility(View.INVISIBLE);
        video_brow_Btn.setVisibility(View.INVISIBLE);
        url = "http://" + System.getProperty("camera.host", "192.168.234.1") + "/sd1/VIDEO";

        dialog.show();
        mHandler.removeCallbacks(networkTask);
        mHandler.post(networkTask);
    }

    /**
     * Pairs a full path with its file name.
     */
    private class MyFile {
        String fullPath;
        String filename;
    }

    /**
     * Returns the app cache directory path, turned into a String by concatenation.
     */
    private String F_GetCahce() {
        File file = getCacheDir();
        return file + "";
    }


    private void F_GetAllPhoto_Donload() {
    }
}
