package com.dormenix.wifi_camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * The app's start on this machine (Robolectric is its host): opens the activity the manifest
 * marks as launcher, lets the splash pass and prints the screen it lands on with its visible
 * buttons, the app's photo and video files and a picture of the screen (target/screen-N.png).
 * -Dcustomer=N picks MyApp.N_CUSTOMER first; -Dwifi=ADDRESS puts the phone on a camera's Wi-Fi
 * with that address; -Dpress=a,b,... presses in turn, following the screens they open: a view by
 * its id, item:N (item N of the screen's grid or list), back (the back key) or wait:MS (a pause).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MyApp.N_CUSTOMER = Integer.getInteger("customer", MyApp.N_CUSTOMER);
        // the phone's H.264 encoder (Robolectric's codec hands its input on as output)
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        TestSupport.grantStorage();
        // the phone: its media store (as API 28 keeps it), its storage mounted with 8 GB free, its Wi-Fi
        ShadowContentResolver.registerProviderInternal("media", new TestSupport.MediaStore());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 22, 1 << 21, 1 << 21);
        if (System.getProperty("wifi") != null) TestSupport.joinWifi(System.getProperty("wifi"));
        MyApp.getInstance().onCreate();   // the app starts as that customer, on that phone
        java.io.File[] old = new java.io.File("target").listFiles((d, n) -> n.startsWith("screen-"));
        if (old != null) for (java.io.File f : old) f.delete();
        ActivityController<? extends Activity> screen = launch();
        show(screen.get(), 0);
        String[] presses = System.getProperty("press", "").split(",");
        for (int i = 0; i < presses.length; i++) {
            String press = presses[i].trim();
            if (press.isEmpty()) continue;
            if (press.startsWith("wait:")) {
                pass(Long.parseLong(press.substring(5)));
                continue;
            }
            System.out.println("press " + press);
            Activity a = screen.get();
            if (press.equals("back")) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (press.startsWith("item:")) {
                AdapterView<?> list = adapterView(a.getWindow().getDecorView());
                int n = Integer.parseInt(press.substring(5));
                if (list == null || n >= list.getCount()) System.out.println("  no item " + n);
                else list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
            } else {
                a.findViewById(a.getResources().getIdentifier(press, "id", a.getPackageName())).performClick();
            }
            pass(2000);
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen.pause().stop();
                if (a.isFinishing()) screen.destroy();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                pass(2000);
            }
            show(screen.get(), i + 1);
        }
    }

    /** Lets the app run for ms milliseconds of real and main-looper time. */
    private static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The first grid or list in the view tree, or null. */
    private static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = adapterView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Prints the screen, its visible buttons and the app's media files, and saves a picture of it. */
    private static void show(Activity screen, int n) throws Exception {
        System.out.println("Customer " + MyApp.N_CUSTOMER + ": " + screen.getClass().getSimpleName());
        for (String b : visibleButtons(screen.getWindow().getDecorView())) System.out.println("  button: " + b);
        MyApp app = MyApp.getInstance();
        for (String dir : new String[]{app.sLocalPhoto, app.sLocalVideo, app.sRemotePhoto, app.sRemoteVideo}) {
            java.io.File[] files = dir == null ? null : new java.io.File(dir).listFiles();
            if (files != null) for (java.io.File f : files) System.out.println("  file: " + f + " (" + f.length() + " bytes)");
        }
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() > 0) {
            android.graphics.Bitmap pic = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(pic));
            java.io.File png = new java.io.File("target/screen-" + n + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                pic.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png.getAbsolutePath());
        }
    }

    /** Starts the launcher activity and returns the screen it opens after the splash. */
    static ActivityController<? extends Activity> launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(nextCls, next).setup();
    }

    static java.util.List<String> visibleButtons(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && v.isClickable() && v.getId() != View.NO_ID) {
            out.add(v.getResources().getResourceEntryName(v.getId()) + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visibleButtons(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
