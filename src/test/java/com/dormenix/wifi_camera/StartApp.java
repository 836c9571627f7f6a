package com.dormenix.wifi_camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start on this machine (Robolectric is its host): opens the activity the manifest
 * marks as launcher, lets the splash pass and prints the screen it lands on with its visible
 * buttons. -Dcustomer=N picks MyApp.N_CUSTOMER first. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MyApp.N_CUSTOMER = Integer.getInteger("customer", MyApp.N_CUSTOMER);
        Activity screen = launch();
        System.out.println("Customer " + MyApp.N_CUSTOMER + ": " + screen.getClass().getSimpleName());
        for (String b : visibleButtons(screen.getWindow().getDecorView())) System.out.println("  button: " + b);
    }

    /** Starts the launcher activity and returns the screen it opens after the splash. */
    static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(nextCls, next).setup().get();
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
