/*
 * Application subclass that holds app-wide state as public fields and statics, reached through
 * getInstance once onCreate has run. onCreate sets up sounds and music volume, creates the media
 * lists, builds Wi-Fi-based cache paths and restores settings from the "lock" and "Setting_JH"
 * preference files. SaveSetting and F_SaveJH_Setting write those same files back. F_GetWifiType
 * maps the phone's Wi-Fi subnet to a camera chip type, which F_OpenStream uses before initialising
 * the wifination library. Further helpers build per-customer media folders, map system locales to
 * numbered language codes and set window flags.
 */
package com.dormenix.wifi_camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.LocaleList;
import android.support.v4.app.ActivityCompat;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrerix.wifination.wifination;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both ServiceConnection callbacks below are empty, so using this object as a service connection
 * runs no code here.
 */
public class MyApp extends Application implements ServiceConnection {
    public final static int English = 0;
    public final static int Chinese = 1;

    public final static int Brow_Local_Photos = 0;
    public final static int Brow_Local_Videos = 1;
    public final static int Brow_Remote_Photos = 2;
    public final static int Brow_Remote_Videos = 3;

    /**
     * Chip types returned by F_GetWifiType and kept in nIc_Type; that method can also store 6 and
     * 8, which have no named constant.
     */
    public final static int TYPE_GuoKe = 0;  //国科 IC
    public final static int TYPE_GeneralPlus = 1; //义隆 IC
    public final static int TYPE_Quatetec = 2;       //QUATETEC IC
    public final static int TYPE_GuoKeA = 3;            //国科A IC
    public final static int TYPE_GPRTSP = 4;    //一个RTSP 地址， 录影录音，拍照
    public final static int TYPE_GPH264 = 5;    //HFS 地址  录影不录音，拍照，Wifi 名称还是JPG SDK
    public final static int TYPE_GPH264A = 7;    //HFS 地址  录影录音，拍照，Wifi 名称还是JPG SDK

    /**
     * Customer codes compared against N_CUSTOMER; they choose folder names in F_CreateLocalDir,
     * the default of bLimit and whether onCreate reads the Setting_JH file.
     */
    public final static int CUS_HJ = 0;
    public final static int CUS_JIE_STAR = 1;
    public final static int CUS_SM = 2;
    public final static int CUS_XBY = 3;
    public final static int CUS_BC = 4;
    public final static int CUS_9Language = 5;
    public final static int CUS_JH = 6;
    public final static int CUS_Quadcopter = 7;
    public final static int CUS_SANHE = 8;
    public final static int CUS_YIKE = 9;
    public final static int CUS_SIMA = 10;
    public final static int CUS_Aerodrone = 11;
    public final static int CUS_Phoenix = 12;
    public final static int CUS_JH_FXD = 13;

    public final static int CUN_JH_Drone = 0;

    /**
     * Address inside the 192.168.234 subnet, which F_GetWifiType maps to TYPE_GuoKe.
     */
    public final static String GK_IP = "192.168.234.1";

    /**
     * Static and mutable: N_CUSTOMER steers branches across this class, nIc_Type is rewritten by
     * F_GetWifiType and F_OpenStream, nOrg by F_GetOrg, and strVer only by F_OpenStream in the
     * SANHE GuoKeA case.
     */
    public static int N_CUSTOMER = CUS_HJ;
    public static int nOrg = 0;
    public static int nIc_Type = TYPE_GuoKe;
    public static String strVer = "0";

    /**
     * Persisted under "bLeft" in the "lock" file and under "bLeftYouMen" in Setting_JH.
     */
    public boolean bLeftYouMen = true;
    public boolean bHasSD = false;
    /**
     * Gates F_PlayBtnVoice and F_PlayBtnVoiceA; F_PhotoMusic ignores it.
     */
    public boolean bBtnMusic = true;
    public boolean bLimit = false;
    public int nBrow_Type = Brow_Local_Photos;          //  0 = 本地图片 , 1 = 本地录影 ， 2 = 远程图片， 3 = 远程录影
    public boolean bBrowSetup = false;   //回看的时候，添加选择
    /**
     * Created empty in onCreate, so these lists are non-null for code that runs after the
     * application starts.
     */
    public List<String> local_PhotoList;
    public List<String> local_VideoList;
    public List<MyNode> remote_PhotoList;
    public List<MyNode>remote_VideoList;

    public String sRemotePhoto;
    public String sRemoteVideo;
    public String sLocalPhoto;
    public String sLocalVideo;
    public String sPlayVideo;

    public boolean bFlip = false;         //镜头是否反转
    public String wifiId;
    public String sWifi;
    public WifiManager manager;

    public String sChache;
    public Bitmap staticbmp;

    //播放各种声音
    private SoundPool soundPool;
    /**
     * Sound IDs from SoundPool.load; -1 means nothing was loaded, and the play methods then skip
     * the sound.
     */
    private int music_id = -1;
    private int music_butn = -1;
    private int music_butnA = -1;
    private AudioManager mAudioManager;
    private int currentVolume;

    /**
     * Set at the start of onCreate; before that getInstance returns null and F_GetWifiType would
     * throw on it.
     */
    private static MyApp singleton;

    public int nYouMenSpeed;    //0 左边移动慢，2最快
    public boolean bWtMode = false;
    public boolean bLedSwitch = false;
    /**
     * Stays -1 when the "lock" file holds no "nLanguage" value; SwitchLanguage maps the values 1
     * to 11 to language codes.
     */
    public int nLanguage = -1;

    public static MyApp getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so getInstance and the static helpers see this instance for the rest of
        // the process.
        singleton = this;
        // SANHE starts limited, but F_ReadJH_Setting and the "lock" values read at the end of
        // onCreate may still change this.
        if(MyApp.N_CUSTOMER == MyApp.CUS_SANHE) bLimit = true;
        mAudioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // The music volume is saved so F_SetVolDefault can later restore STREAM_MUSIC to it, while
        // music is forced to 100 here. The volume is clamped by the system to the stream maximum.
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);

        //处理声音播放。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Builder path for API 21 and later; older versions use the constructor with the same
            // two streams on the music stream.
            SoundPool.Builder builder= new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // The returned IDs replace the -1 sentinels; the play methods hand them to SoundPool.play.
        music_butnA = soundPool.load(this, R.raw.mid, 1);       //主界面
        music_butn = soundPool.load(this, R.raw.button46, 1);
        music_id = soundPool.load(this, R.raw.photo_m, 1);      //拍照声音


        nLanguage = getSharedPreferences("lock", MODE_PRIVATE).getInt("nLanguage", -1);


        local_PhotoList = new ArrayList<String>();
        local_VideoList = new ArrayList<String>();
        remote_PhotoList = new ArrayList<MyNode>();
        remote_VideoList = new ArrayList<MyNode>();

        manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        // Quotes around the SSID are removed and only its last four characters are kept; for
        // example SSID "\"FPV_1A2B\"" gives sWifi "1A2B" and wifiId "<cacheDir>/1A2B". If there is
        // no SSID, both use "nowifi", which is not shortened.
        if (null != info)  wifiId = info.getSSID();
        if (null != wifiId) {
            wifiId = wifiId.replace("\"","");
            if(wifiId.length() > 4) wifiId = wifiId.substring(wifiId.length()-4);
        }
        else wifiId = "nowifi";
        sWifi = wifiId;
        // From here wifiId holds a cache file path rather than a name, while sWifi keeps the short
        // name.
        wifiId = getCacheDir() + "/" + wifiId;
        sChache = "" + getCacheDir();


        // Setting_JH is read before the "lock" values below, so a key stored in "lock" overrides
        // bLeftYouMen and bLimit from Setting_JH, and an absent key keeps the Setting_JH value.
        if (MyApp.N_CUSTOMER == MyApp.CUS_JH || MyApp.N_CUSTOMER == MyApp.CUS_JH_FXD) {
            F_ReadJH_Setting();          //读取参数
        }
        // Setup and the player save these choices into "lock"; a saved one wins over the defaults.
        SharedPreferences lock = getSharedPreferences("lock", MODE_PRIVATE);
        bBtnMusic = lock.getBoolean("bBtnMusic", bBtnMusic);
        bLimit = lock.getBoolean("bLimit", bLimit);
        bFlip = lock.getBoolean("bFlip", bFlip);
        // The key is "bLeft", not the field name, so SaveSetting must be called with "bLeft" to
        // change this value.
        bLeftYouMen = lock.getBoolean("bLeft", bLeftYouMen);
    }

    /**
     * Overwrites five fields from Setting_JH, using the given defaults for missing keys; onCreate
     * calls it only for CUS_JH and CUS_JH_FXD.
     */
    public void F_ReadJH_Setting() {
        SharedPreferences sf = getSharedPreferences("Setting_JH",
                MODE_PRIVATE);
        bLeftYouMen = sf.getBoolean("bLeftYouMen", true);
        nYouMenSpeed = sf.getInt("nYouMenSpeed", 1);
        bWtMode = sf.getBoolean("bWtMode", false);
        bLedSwitch = sf.getBoolean("bLedSwitch", false);
        // A missing bLimit defaults to true for SANHE and false otherwise, the same start values
        // onCreate uses.
        if(MyApp.N_CUSTOMER == MyApp.CUS_SANHE){
            bLimit = sf.getBoolean("bLimit", true);
        }
        else
            bLimit = sf.getBoolean("bLimit", false);
    }

    /**
     * Writes the same five keys that F_ReadJH_Setting reads; commit writes them synchronously.
     */
    public void F_SaveJH_Setting()
    {
        // saveing the file
        SharedPreferences sf = getSharedPreferences("Setting_JH",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putBoolean("bLeftYouMen", bLeftYouMen);
        editor.putBoolean("bWtMode", bWtMode);
        editor.putBoolean("bLedSwitch", bLedSwitch);
        editor.putInt  ("nYouMenSpeed", nYouMenSpeed);
        editor.putBoolean("bLimit", bLimit);
        editor.commit();
    }

    /**
     * Stores one boolean in the "lock" file; onCreate reads back only bBtnMusic, bLimit, bFlip and
     * bLeft from it.
     */
    public void SaveSetting(String key, boolean value)
    {
        // saveing the file
        SharedPreferences sf = getSharedPreferences("lock",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns the text after the last dot, e.g. "clip.mp4" gives "mp4". A name without a dot, or
     * ending in a dot such as "clip.", is returned whole; null and "" come back unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }


    /**
     * Chooses a folder and a file prefix for the current customer, then makes four media folders
     * under the storage root and stores their paths in the shared fields. The ifs after the first
     * if/else override it, so each listed customer gets its own pair. Any other customer, such as
     * CUS_SM or CUS_YIKE, keeps "WIFI-FPV" with an empty prefix.
     */
    public void F_CreateLocalDir()
    {
        String sDir="";
        String sPrecifx = "";
        if(N_CUSTOMER==CUS_SIMA)
        {
            sDir = "SIMA_WIFI";
            sPrecifx = "SIMA";
        }
        else
        {
            sDir = "WIFI-FPV";
            sPrecifx = "";
        }
        if(N_CUSTOMER == CUS_Aerodrone)
        {
            sDir = "Aerodrone_WiFi";
            sPrecifx = "Aerodrone";
        }
        if(N_CUSTOMER == CUS_JH)
        {
            sDir = "WIFI-CAMERA_JH";
            sPrecifx = "WIFI-CAMERA_JH";
        }
        if (N_CUSTOMER == CUS_JH_FXD) {
            sDir = "WIFI-CAMERA_FXD";
            sPrecifx = "FXD";
        }
        if(N_CUSTOMER == CUS_HJ)
        {
            sDir = "WIFI-CAMERA_HJ";
            sPrecifx = "HJ";
        }
        if(N_CUSTOMER == CUS_Phoenix)
        {
            sDir = "WIFI-CAMERA_Phoenix";
            sPrecifx = "Phoenix";
        }
        if(N_CUSTOMER == CUS_JIE_STAR)
        {
            sDir = "WIFI-CAMERA_JIE_STAR";
            sPrecifx = "JIE_STAR";
        }
        if(N_CUSTOMER == CUS_XBY)
        {
            sDir = "WIFI-CAMERA_QimmiQ";
            sPrecifx = "QimmiQ";
        }
        if(N_CUSTOMER == CUS_BC)
        {
            sDir = "WIFI-CAMERA_BC";
            sPrecifx = "";
        }
        if(N_CUSTOMER == CUS_9Language)
        {
            sDir = "WIFI-CAMERA_9";
            sPrecifx = "HJ_9";
        }
        if(N_CUSTOMER == CUS_Quadcopter)
        {
            sDir = "WIFI-CAMERA_Quadcopter9";
            sPrecifx = "Quadcopter";
        }
        if(N_CUSTOMER == CUS_SANHE)
        {
            sDir = "SANHE";
            sPrecifx = "SH";
        }
        if (sDir.length() == 0) return;
        //第一步，创建文件夹
        String sPath="";
        try
        {
            sPath = Storage.getNormalSDCardPath();
        }
        catch (Exception e)
        {
        }
        if(sPath.length() == 0)
        {
            sPath = Storage.getNormalSDCardPath();
        }
        // With a root of "/sdcard" and CUS_HJ this gives "/sdcard/WIFI-CAMERA_HJ/HJ_Remote-Photo";
        // an empty prefix gives a folder name that starts with "_".
        String sRemotePhoto = String.format("%s/%s/%s_Remote-Photo",sPath,sDir,sPrecifx);
        getInstance().sRemotePhoto = sRemotePhoto;
        File subDir = new File(sRemotePhoto);
        // mkdirs also creates the customer folder above it; a folder that already exists is left
        // as is.
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        String sRemoteVideo = String.format("%s/%s/%s_Remote-Video",sPath,sDir,sPrecifx);
        getInstance().sRemoteVideo = sRemoteVideo;
        subDir = new File(sRemoteVideo);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        String sLocalVideo = String.format("%s/%s/%s_Video",sPath,sDir,sPrecifx);
        getInstance().sLocalVideo = sLocalVideo;
        subDir = new File(sLocalVideo);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        String sLocalPhoto = String.format("%s/%s/%s_hoto",sPath,sDir,sPrecifx);
        getInstance().sLocalPhoto = sLocalPhoto;
        subDir = new File(sLocalPhoto);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
    }


    /**
     * Use it together with F_SetVolDefault, which returns music to the level saved in onCreate.
     */
    public void F_SetVolMax() {
        if (mAudioManager != null)
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
    }

    /**
     * Restores the volume read once in onCreate, not any level a user set afterwards.
     */
    public void F_SetVolDefault() {
        if (mAudioManager != null)
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume, 0);
    }


    /**
     * Uses setLocale on API 17 and later and the public locale field before that.
     */
    private void updateConfiguration(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }


    /**
     * Maps nLanguage 1 to 11 to two-letter language codes, the inverse of F_GetLanuage. Any other
     * value, including the -1 default, returns sF's initial string unchanged.
     */
    public String SwitchLanguage()
    {
        String sF="abcdefg";
        switch (nLanguage)
        {
            case 1:
                sF = "en";
                break;
            case 2:
                sF = "fr";//法文
                break;
            case 3:
                sF = "es";//西班牙文
                break;
            case 4:
                sF = "pt";//葡萄牙文
                break;
            case 5:
                sF = "it";
                break;
            case 6:
                sF = "ru";
                break;
            case 7:
                sF = "pl";
                break;
            case 8:
                sF = "uk";//乌克兰语
                break;
            case 9:
                sF = "hu";
                break;
            case 10:
                sF = "ro";//Rominen
                break;
            case 11:
                sF = "zh";//中文
                break;
        }
        return sF;
    }

    public void SwitchLanguageJX(int n)
    {

    }

    /**
     * Reads the app's current resource locale and returns the number SwitchLanguage understands:
     * for example "fr" returns 2, and SwitchLanguage maps 2 back to "fr". Checks run in order and
     * the first match wins; any language not listed returns 1, the same as English.
     */
    public int F_GetLanuage()
    {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String sF = locale.getLanguage().toLowerCase();
        if(sF.contains("en")) return 1;

        if(sF.contains("fr")) return 2;
        if(sF.contains("es")) return 3;
        if(sF.contains("pt")) return 4;
        if(sF.contains("it")) return 5;
        if(sF.contains("ru")) return 6;
        if(sF.contains("pl")) return 7;
        if(sF.contains("uk")) return 8;
        if(sF.contains("hu")) return 9;
        if(sF.contains("ro")) return 10;
        if(sF.contains("zh")) return 11;
        return 1;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Plays at full left and right volume, priority 0, no loop and normal rate, and only when
     * button sounds are on and an ID was loaded.
     */
    public void F_PlayBtnVoice() {
        if (bBtnMusic) {
            if (music_butn != -1)
                soundPool.play(music_butn, 1, 1, 0, 0, 1);
        }
    }

    public void F_PlayBtnVoiceA() {
        if (bBtnMusic) {
            if (music_butnA != -1)
                soundPool.play(music_butnA, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Plays the photo sound whatever bBtnMusic is set to.
     */
    public void F_PhotoMusic() {
        if (music_id != -1)
            soundPool.play(music_id, 1, 1, 0, 0, 1);
    }


    /**
     * Shows the message with a single OK button that runs okListener; no cancel button is added.
     */
    private void showMessageOKCancel(final Activity dlg, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(dlg)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * On API 23 and later, asks for storage write access with request code 0 when it is not yet
     * granted. If the Activity reports that no rationale should be shown, the request waits behind
     * an OK dialog; otherwise it is made at once. Earlier versions do nothing.
     */
    private void Check(final Activity dlg)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!dlg.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel(dlg, "The app need to allow access the sd card.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(dlg,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    });
                    return;
                }
                ActivityCompat.requestPermissions(dlg,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
                return;
            }
        }
    }


    /**
     * Only rotations 90° and 270° change nOrg; portrait rotations leave the previous
     * value.
     */
    public static void F_GetOrg(Activity dlg) {
        int rotation;
        rotation = dlg.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation==Surface.ROTATION_90 )  nOrg = 0;
        if(rotation ==Surface.ROTATION_270 ) nOrg = 8;
    }

    /**
     * On API 24 and later the first preferred locale decides, unless it is bare English ("en" with
     * no country) and a second locale exists; then the second decides. For example, the list [en,
     * pl-PL] returns true, but [en-US, pl-PL] compares "ENUS" and returns false.
     */
    public static boolean isPl()
    {
        Locale pLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            pLocale = localeList.get(0);
            String sLanguage = pLocale.getLanguage() + pLocale.getCountry();
            sLanguage = sLanguage.toUpperCase();
            boolean f0 = localeList.size() > 1;
            boolean f1 = sLanguage.compareToIgnoreCase("EN") == 0;
            // The single & evaluates both flags; with plain booleans the result equals that of &&.
            if(f0 & f1)
            {
                pLocale = localeList.get(1);
            }
        }
        else {
            pLocale = Locale.getDefault();
        }
        String s = pLocale.getLanguage().toUpperCase();
        if (s.contains("PL")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same locale choice as isPl and tests the language code for "ES".
     */
    public static boolean isESP()
    {
        Locale pLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            pLocale = localeList.get(0);
            String sLanguage = pLocale.getLanguage() + pLocale.getCountry();
            sLanguage = sLanguage.toUpperCase();
            boolean f0 = localeList.size() > 1;
            boolean f1 = sLanguage.compareToIgnoreCase("EN") == 0;
            if(f0 & f1)
            {
                pLocale = localeList.get(1);
            }
        }
        else {
            pLocale = Locale.getDefault();
        }
        String s = pLocale.getLanguage().toUpperCase();
        if (s.contains("ES")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same locale choice as isPl, with an else that selects the first locale again, and
     * tests for "CS".
     */
    public static boolean isCZ()
    {
        Locale pLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            pLocale = localeList.get(0);
            String sLanguage = pLocale.getLanguage() + pLocale.getCountry();
            sLanguage = sLanguage.toUpperCase();
            boolean f0 = localeList.size() > 1;
            boolean f1 = sLanguage.compareToIgnoreCase("EN") == 0;
            if(f0 & f1)
            {
                pLocale = localeList.get(1);
            } else
            {
                pLocale = localeList.get(0);
            }
        }
        else {
            pLocale = Locale.getDefault();
        }
        String s = pLocale.getLanguage().toUpperCase();
        if (s.contains("CS")) {
            return true;
        } else {
            return false;
        }
    }

    //判断系统是否是中文
    public static boolean isChinese() {
        // Uses the same locale choice as isPl and tests for "ZH", so [zh-CN] or [en, zh-CN]
        // returns true.
        Locale pLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            pLocale = localeList.get(0);
            String sLanguage = pLocale.getLanguage() + pLocale.getCountry();
            sLanguage = sLanguage.toUpperCase();
            boolean f0 = localeList.size() > 1;
            boolean f1 = sLanguage.compareToIgnoreCase("EN") == 0;
            if(f0 & f1)
            {
                pLocale = localeList.get(1);
            }
        }
        else {
            pLocale = Locale.getDefault();
        }
        String s = pLocale.getLanguage().toUpperCase();
        if (s.contains("ZH")) {
            return true;
        } else {
            return false;
        }
    }

    private static String intToIp(int i) {                                   //将获取的int转为真正的ip地址

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }



    /**
     * Picks the camera chip type from the phone's Wi-Fi subnet and stores it in nIc_Type as well
     * as returning it. Any subnet not listed falls back to TYPE_Quatetec.
     */
    public static int F_GetWifiType()
    {

        // Relies on singleton being set, so this works only after onCreate.
        WifiManager wifiManager = (WifiManager) singleton.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ss = MyApp.intToIp(info.getIpAddress());
        ss = ss.substring(0, ss.lastIndexOf("."));

        // The fallback is set before the comparisons, so every path writes nIc_Type.
        nIc_Type = TYPE_Quatetec;
        // ss is the whole three-octet subnet, compared in full, so "192.168.250" is not taken for
        // "192.168.25".
        if (ss.equals("175.16.10")) {
            nIc_Type = TYPE_GuoKeA;
        } else if (ss.equals("192.168.234")) {
            nIc_Type = TYPE_GuoKe;      //国科
        }
        else if (ss.equals("192.168.25")) {
            nIc_Type = TYPE_GeneralPlus;
        }
        else if (ss.equals("192.168.26")) {
            nIc_Type = TYPE_GPRTSP;    //GPRTSP
        }
        else if (ss.equals("192.168.27"))
        {
            nIc_Type = TYPE_GPH264;    //GP H264
        }
        else if (ss.equals("192.168.28"))
        {
            // 6 and 8 have no named TYPE_ constant.
            nIc_Type = 6;
        }
        else if (ss.equals("192.168.29")) {
            nIc_Type = 8;
        }
        else if (ss.equals("192.168.30")) {
            nIc_Type = TYPE_GPH264A;
        }
        else if (ss.equals("192.168.123")) {
            nIc_Type = TYPE_Quatetec;
        }

        return nIc_Type;
    }

    public static void F_OpenStream(Surface surface) {

        // The chip type is detected first, and then frame-rate adjustment, the customer string and
        // init are sent to wifination in this order.
        int type = F_GetWifiType();
        wifination.naSetAdjFps(true);
        nIc_Type = type;

        wifination.naSetCustomer(" ");

        wifination.naInit("");

        // Only SANHE with a GuoKeA chip reads the control type into strVer. Commands go by UDP
        // when it equals "SH043", ignoring case, and not otherwise.
        if (N_CUSTOMER == MyApp.CUS_SANHE && type == MyApp.TYPE_GuoKeA) {
            strVer = wifination.naGetControlType();
            if (strVer.toUpperCase().equals("SH043") ) {
                wifination.naSetGKA_SentCmdByUDP(true);
            } else {
                wifination.naSetGKA_SentCmdByUDP(false);
            }
        }

    }

    /**
     * The Context must be an Activity, because any other Context throws ClassCastException on the
     * cast. The method always sets translucent status and navigation bars and keeps the screen on,
     * then hides both bars only when a navigation bar is detected.
     */
    public static void checkDeviceHasNavigationBar(Context activity){
        if(activity==null){
            return ;
        }
        Window window=((Activity)activity).getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int result=0;
        Resources resources = activity.getResources();
        // result is 1 when the framework resource config_showNavigationBar is true. Without that
        // resource, the qemu.hw.mainkeys system property is read by reflection: "0" gives 1, while
        // "1", any other value or a failure leaves 0.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            result= (resources.getBoolean(id))?1:0;
        }else{
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    result |= 0;
                } else if ("0".equals(navBarOverride)) {
                    result |= 1;
                }
            } catch (Exception e) {
            }
        }
        if(result==1){
            int flag=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Immersive sticky on API 19 and later lets a swipe show the bars for a short time;
            // older versions use low-profile instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag|=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flag|=View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }


}
