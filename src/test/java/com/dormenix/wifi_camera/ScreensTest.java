/*
 * Opens every activity the manifest declares for customer CUS_HJ and checks that each one gets a
 * window and is not destroyed. It also checks that, under the zh qualifier, MainActivity for
 * CUS_SANHE shows the Chinese start label when no language has been chosen.
 */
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

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpensForCustomer0() throws Exception {
        TestSupport.customer(MyApp.CUS_HJ);
        TestSupport.grantStorage();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] all = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count is fixed at 10, so any change to the manifest's activity list must change this
        // number too.
        assertEquals(10, all.length);
        for (ActivityInfo info : all) {
            // Each activity is built with no intent extras. The 200 ms of looper time runs work
            // posted with shorter delays; anything posted for later stays pending.
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertNotNull(info.name, a.getWindow().getDecorView());
            assertFalse(info.name, a.isDestroyed());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh")
    public void withNoLanguageChosenTheMainScreenSpeaksTheDevicesLanguage() {
        TestSupport.customer(MyApp.CUS_SANHE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("开始", ((android.widget.TextView) main.findViewById(R.id.CameraBtn)).getText().toString());
    }
}
