/*
 * Tests Setup_Activity, Help_Activity and Activity_9_Language_setup, and checks that the choices
 * made on them are stored in the "lock" shared preferences and read back by MyApp.onCreate. Every
 * test starts from customer CUS_SANHE and the MyApp instance kept in app. Some tests switch
 * customer or set nLanguage before building a screen.
 */
package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Setup, Help and the language screen, and the settings a restarted app reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same instance the activities get from MyApp.getInstance, so fields set here are the ones
     * the screens read.
     */
    private MyApp app;

    @Before
    public void setUp() {
        TestSupport.customer(MyApp.CUS_SANHE);
        app = MyApp.getInstance();
    }

    @Test
    public void setupChoicesChangeTheAppAndSurviveARestart() {
        app.nLanguage = 1;
        Setup_Activity setup = Robolectric.buildActivity(Setup_Activity.class).setup().get();
        boolean music = app.bBtnMusic, limit = app.bLimit, flip = app.bFlip;
        setup.findViewById(R.id.Switch).performClick();
        setup.findViewById(R.id.SwitchA).performClick();
        setup.findViewById(R.id.SwitchB).performClick();
        setup.findViewById(R.id.radioButton2).performClick();
        assertEquals(!music, app.bBtnMusic);
        assertEquals(!limit, app.bLimit);
        assertEquals(!flip, app.bFlip);
        assertFalse(app.bLeftYouMen);

        // a new process starts from the field defaults and reads the saved choices
        app.bBtnMusic = music;
        app.bLimit = limit;
        app.bFlip = flip;
        app.bLeftYouMen = true;
        app.onCreate();
        assertEquals(!music, app.bBtnMusic);
        assertEquals(!limit, app.bLimit);
        assertEquals(!flip, app.bFlip);
        assertFalse(app.bLeftYouMen);
    }

    @Test
    public void chineseChoiceGivesChineseText() {
        app.nLanguage = 1;
        Setup_Activity setup = Robolectric.buildActivity(Setup_Activity.class).setup().get();
        setup.findViewById(R.id.radioChinese).performClick();
        assertEquals(11, app.getSharedPreferences("lock", Context.MODE_PRIVATE).getInt("nLanguage", -1));
        assertEquals(Setup_Activity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("开始", ((TextView) main.findViewById(R.id.CameraBtn)).getText().toString());
    }

    @Test
    public void helpShowsThePdfForTheCustomerLanguageAndThrottleSide() {
        app.nLanguage = 1;
        app.bLeftYouMen = false;
        ShadowLog.clear();
        Robolectric.buildActivity(Help_Activity.class).setup();
        assertEquals("english_right.pdf: 1 page(s), 595.0 x 420.0", ShadowLog.getLogsForTag("PDFView").get(0).msg);
    }

    @Test
    public void jpgHelpShowsInTheLargeImageView() {
        TestSupport.customer(MyApp.CUS_JIE_STAR);
        app.nLanguage = 1;
        Help_Activity help = Robolectric.buildActivity(Help_Activity.class).setup().get();
        View image = help.findViewById(R.id.id_largetImageview);
        image.layout(0, 0, 320, 400);
        Bitmap shown = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        int c = shown.getPixel(160, 90);
        assertTrue(Integer.toHexString(c), Color.blue(c) > 100 && Color.red(c) < 60);
        assertEquals(0, shown.getPixel(160, 300));
    }

    @Test
    public void languageScreenStoresTheChoiceAndTheMainScreenComesBackInIt() {
        TestSupport.customer(MyApp.CUS_9Language);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setup_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity_9_Language_setup languages = Robolectric.buildActivity(Activity_9_Language_setup.class, next).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.getSharedPreferences("lock", Context.MODE_PRIVATE).getInt("nLanguage", -1));
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
