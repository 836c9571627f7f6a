package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpensForCustomer0() throws Exception {
        TestSupport.customer(0);
        TestSupport.grantStorage();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] all = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertEquals(10, all.length);
        for (ActivityInfo info : all) {
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertNotNull(info.name, a.getWindow().getDecorView());
            assertFalse(info.name, a.isDestroyed());
        }
    }

    @Test
    public void contextWrapperSwitchesLanguageAndKeepsTheSystemLocaleForUnknownCodes() {
        Context base = RuntimeEnvironment.getApplication();
        Locale system = base.getResources().getConfiguration().getLocales().get(0);
        Context zh = MyContextWrapper.wrap(base, "zh");
        assertEquals("zh", zh.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Context unknown = MyContextWrapper.wrap(base, "abcdefg");
        assertEquals(system, unknown.getResources().getConfiguration().getLocales().get(0));
    }
}
