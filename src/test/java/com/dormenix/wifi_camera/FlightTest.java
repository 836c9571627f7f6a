package com.dormenix.wifi_camera;

import static com.dormenix.wifi_camera.PlayerStreamTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerix.wifination.wifination;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

import camera.CameraStandIn;

/** Flight and voice control on the player, end to end to the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    /**
     * This value reaches CameraStandIn only when open first creates it, so a test has to change it
     * before its first open, as the SH043 test does.
     */
    private String controlType = "JH";
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        // MainScreenTest maps 192.168.234.x to TYPE_GuoKe for the 720P button, and a test can join
        // another subnet before opening.
        TestSupport.joinWifi("192.168.234.100");
    }

    @After
    public void tearDown() {
        // pause, stop and destroy follow lifecycle order so the player is shut down fully before
        // the camera stops.
        if (controller != null) controller.pause().stop().destroy();
        if (camera != null) camera.stop();
        wifination.naStop();
        // The property is cleared so a later player does not read this test's speech file.
        System.clearProperty("speech.input");
    }

    private void open(int customer) throws Exception {
        // Reopening destroys the previous player first, so one test can try several customers in
        // turn.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.customer(customer);
        // The camera is created once per test and kept across reopenings, so its frame log keeps
        // growing.
        if (camera == null) {
            camera = new CameraStandIn("127.0.0.1", tmp.newFolder("card"), controlType);
            camera.start();
        }
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        player = controller.get();
        // Frames are checked only after MyApp.bHasSD has turned true.
        waitFor("the camera", () -> MyApp.getInstance().bHasSD);
    }

    private int[] lastFrame() {
        return TestSupport.lastFrame(camera);
    }

    private int[] powerOn() throws Exception {
        // The count starts from the current size, so more than five new frames show a running
        // stream rather than one stray frame.
        int before = camera.controlFrames().size();
        // Button_10 is power: the first press starts the frames, and powerOffStopsTheFrames shows
        // that a second press stops them.
        player.findViewById(R.id.Button_10).performClick();
        waitFor("frames", () -> camera.controlFrames().size() > before + 5);
        return lastFrame();
    }

    private void waitForFrame(String what, java.util.function.Predicate<int[]> p) throws Exception {
        waitFor(what, () -> p.test(lastFrame()));
    }

    @Test
    public void powerOnSendsCentredFramesOfEachCustomersKind() throws Exception {
        // Each pair holds a customer and its frame length: CUS_JH sends 11 bytes, CUS_JH_FXD and
        // CUS_YIKE send 8, and CUS_SANHE sends 9.
        int[][] kinds = {{MyApp.CUS_JH, 11}, {MyApp.CUS_JH_FXD, 8}, {MyApp.CUS_YIKE, 8}, {MyApp.CUS_SANHE, 9}};
        for (int[] kind : kinds) {
            open(kind[0]);
            int[] f = powerOn();
            assertEquals("customer " + kind[0], kind[1], f.length);
            assertEquals(0x66, f[0]);
            assertEquals("roll", 128, f[1]);
            assertEquals("pitch", 128, f[2]);
            assertEquals("yaw", 128, f[4]);
            // Every customer except CUS_JH ends the frame with an XOR checksum and 0x99; for an
            // 8-byte frame, bytes 1 to 5 are XORed into byte 6 and byte 7 is 0x99.
            if (kind[0] != MyApp.CUS_JH) {
                int xor = 0;
                for (int i = 1; i < f.length - 2; i++) xor ^= f[i];
                assertEquals("checksum", xor, f[f.length - 2]);
                assertEquals(0x99, f[f.length - 1]);
            }
        }
    }

    @Test
    public void sanHeOnGkaWithControlTypeSH043SendsItsFramesOverUdp() throws Exception {
        controlType = "SH043";
        // MainScreenTest maps 175.16.10.x to TYPE_GuoKeA, and with SH043 and CUS_SANHE the frames
        // must arrive over UDP, as counted by udpFrames.
        TestSupport.joinWifi("175.16.10.100");
        open(MyApp.CUS_SANHE);
        powerOn();
        assertTrue(camera.udpFrames() > 5);
    }

    @Test
    public void oneKeyUpSetsItsFlagForHalfASecond() throws Exception {
        open(MyApp.CUS_JH);
        powerOn();
        player.findViewById(R.id.Button_15).performClick();
        // Bit 0x01 of byte 5 is the one-key-up flag.
        waitForFrame("the up flag", f -> (f[5] & 0x01) != 0);
        long set = System.currentTimeMillis();
        waitForFrame("the up flag to clear", f -> (f[5] & 0x01) == 0);
        long held = System.currentTimeMillis() - set;
        // The lower bound of 350 ms checks that the flag is held and the upper bound of 2000 ms
        // that it clears, with room for polling delay around half a second.
        assertTrue("held " + held + " ms", held >= 350 && held < 2000);
    }

    @Test
    public void rightStickTrimTapSetsTheRollTrimBit() throws Exception {
        open(MyApp.CUS_JH);
        powerOn();
        // tap the right stick's right-hand trim button where MyControl draws it
        android.view.View control = player.findViewById(R.id.myCtrol);
        // Drawing into a bitmap the size of the control lets its parts work out rightRect before
        // the touch.
        control.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                control.getWidth(), control.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field stick = MyControl.class.getDeclaredField("RockeRight");
        stick.setAccessible(true);
        android.view.View right = (android.view.View) stick.get(control);
        java.lang.reflect.Field rect = right.getClass().getDeclaredField("rightRect");
        rect.setAccessible(true);
        android.graphics.RectF r = (android.graphics.RectF) rect.get(right);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the centre of rightRect, 50 ms apart, make a tap on that trim
        // button.
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // Bit 0x40 of byte 6 is the roll trim bit.
        waitForFrame("the roll trim bit", f -> (f[6] & 0x40) != 0);
    }

    /** One of MyControl's own views, drawn once so its touch areas are known. */
    private android.view.View controlPart(String field) throws Exception {
        android.view.View control = player.findViewById(R.id.myCtrol);
        control.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                control.getWidth(), control.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field f = MyControl.class.getDeclaredField(field);
        f.setAccessible(true);
        return (android.view.View) f.get(control);
    }

    /**
     * getDeclaredField finds only fields declared by the object's own class, not inherited ones.
     */
    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void rightStickDragMovesRollAndPitch() throws Exception {
        open(MyApp.CUS_JH);
        powerOn();
        android.view.View right = controlPart("RockeRight");
        // centx and centy are the stick's centre and Radius_V1 its reach.
        int cx = field(right, "centx"), cy = field(right, "centy"), r = field(right, "Radius_V1");
        long t = android.os.SystemClock.uptimeMillis();
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        // Moving by +r in x and -r in y goes right and up on screen, because screen y grows
        // downwards, so roll and pitch both rise above 200.
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, cx + r, cy - r, 0));
        waitForFrame("roll right and pitch forward", f -> f[1] > 200 && f[2] > 200);
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, cx + r, cy - r, 0));
        // Lifting the finger returns both axes to 128.
        waitForFrame("the stick back at the centre", f -> f[1] == 128 && f[2] == 128);
    }

    @Test
    public void tiltModeMovesTheRightStick() throws Exception {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        // The gravity sensor is added before the player opens, so tilt mode has a sensor to
        // register with.
        android.hardware.Sensor gravity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_GRAVITY);
        org.robolectric.Shadows.shadowOf(sm).addSensor(gravity);
        open(MyApp.CUS_JH);
        powerOn();
        // For CUS_JH, Button_11 switches tilt mode on.
        player.findViewById(R.id.Button_11).performClick();
        // The listener registered with the sensor manager is the MyControl view itself.
        waitFor("the tilt listener", () -> org.robolectric.Shadows.shadowOf(sm).hasListener(player.findViewById(R.id.myCtrol)));
        // Readings of 0, 6 and 7 m/s² on x, y and z describe a phone tipped about its x axis;
        // twenty of them are sent with rising timestamps.
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(gravity).setValues(new float[]{0f, 6f, 7f}).setTimestamp(i).build());
        }
        // Any change of roll or pitch away from 128 shows that the tilt reached the right stick.
        waitForFrame("the tilted right stick", f -> f[1] != 128 || f[2] != 128);
    }

    @Test
    public void trimStyleOneDrawsItsBars() throws Exception {
        open(MyApp.CUS_JH);
        ((MyControl) player.findViewById(R.id.myCtrol)).F_SetAdjType1(true);
        // Drawing the control once with trim style 1 set passes as long as it does not throw.
        controlPart("RockeRight");
    }

    @Test
    public void buttonModeKeepsItsModesSideOnAResizeAndBringsBackAllItsButtons() throws Exception {
        open(MyApp.CUS_JH_FXD);
        MyControl control = player.findViewById(R.id.myCtrol);
        // F_SetMode(2) selects the mode whose Zhai button views are checked below.
        control.F_SetMode(2);
        // A layout 10 px narrower acts as a resize, and idling the main looper runs what the
        // resize posted.
        control.layout(0, 0, control.getWidth() - 10, control.getHeight());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.ViewGroup.MarginLayoutParams up = (android.view.ViewGroup.MarginLayoutParams) controlPart("ZhaiUp_ImgV").getLayoutParams();
        // A left margin past half the width shows that the up button stayed on the right side
        // after the resize.
        assertTrue("the up button on the right", up.leftMargin > control.getWidth() / 2);
        // Switching the button style off and on again must bring back all eight buttons, not just
        // some of them.
        control.setbTypeZhai(false);
        control.setbTypeZhai(true);
        for (String button : new String[]{"ZhaiUp_ImgV", "ZhaiDn_ImgV", "ZhaiRoteLeft_ImgV", "ZhaiRoteRight_ImgV",
                "ZhaiLeft_ImgV", "ZhaiRight_ImgV", "ZhaiForward_ImgV", "ZhaiBack_ImgV"}) {
            assertEquals(button, android.view.View.VISIBLE, controlPart(button).getVisibility());
        }
    }

    @Test
    public void buttonModeHoldGivesFullThrottle() throws Exception {
        open(MyApp.CUS_JH_FXD);
        powerOn();
        android.view.View up = controlPart("ZhaiUp_ImgV");
        long t = android.os.SystemClock.uptimeMillis();
        // Touch coordinates are in the button's own space, so (5, 5) lands inside it.
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding up sends throttle byte 3 at its top value of 255, and releasing the button drops
        // it again.
        waitForFrame("full throttle", f -> f[3] == 255);
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitForFrame("throttle released", f -> f[3] != 255);
    }

    @Test
    public void pathFlightSteersAlongTheDrawnPath() throws Exception {
        open(MyApp.CUS_SANHE);
        powerOn();
        player.findViewById(R.id.Button_11).performClick();
        android.view.View path = ((MyControl) player.findViewById(R.id.myCtrol)).pathView;
        long t = android.os.SystemClock.uptimeMillis();
        // up and to the right, at 45 degrees: roll and pitch both 128 + 96 * cos 45
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 300, 0));
        // Ten moves of 20 px carry the finger from (40, 300) to (240, 100), which is 200 px right
        // and 200 px up, a 45 degree path.
        for (int d = 20; d <= 200; d += 20) {
            path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + d, android.view.MotionEvent.ACTION_MOVE, 40 + d, 300 - d, 0));
        }
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 240, 100, 0));
        // 96 × cos 45° is about 67.88, and the expected 128 + 67 = 195 shows that the fraction is
        // dropped rather than rounded.
        waitForFrame("the path's direction", f -> f[1] == 128 + 67 && f[2] == 128 + 67);
        // a second path: only its own animator moves the icon
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_DOWN, 40, 100, 0));
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_MOVE, 240, 100, 0));
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 440, android.view.MotionEvent.ACTION_UP, 240, 100, 0));
        // animSet holding one child shows that the second path replaced the first path's animation
        // instead of adding to it.
        assertEquals(1, ((MyControl.PathViewA) path).animSet.getChildAnimations().size());
    }

    @Test
    public void powerOffStopsTheFrames() throws Exception {
        open(MyApp.CUS_JH);
        powerOn();
        player.findViewById(R.id.Button_10).performClick();
        // The first sleep lets frames already on their way arrive before counting, and none may
        // follow in the next 300 ms.
        Thread.sleep(200);
        int after = camera.controlFrames().size();
        Thread.sleep(300);
        assertEquals(after, camera.controlFrames().size());
    }

    @Test
    public void spokenForwardSteersTheSanHeFrame() throws Exception {
        File mic = tmp.newFile("speech.txt");
        // The player's speech input is pointed at this file through a system property, and lines
        // are appended to it below.
        System.setProperty("speech.input", mic.getPath());
        MyApp.getInstance().nLanguage = 1;
        open(MyApp.CUS_SANHE);
        powerOn();
        // the models load in the background: voice on, speak, and again until the frame follows
        for (int attempt = 0; attempt < 10 && lastFrame()[2] != 224; attempt++) {
            // Button_13 turns voice control on; if the frame does not follow within a second, it
            // is pressed again to turn voice off before the next attempt.
            player.findViewById(R.id.Button_13).performClick();
            Thread.sleep(200);
            try (FileWriter w = new FileWriter(mic, true)) {
                w.write("please go FORWARD now\n");
            }
            long end = System.currentTimeMillis() + 1000;
            // The wait ends either when pitch reaches 224, which is 128 + 96, or after one second.
            waitFor("a frame", () -> lastFrame()[2] == 224 || System.currentTimeMillis() > end);
            if (lastFrame()[2] != 224) player.findViewById(R.id.Button_13).performClick();
        }
        assertEquals(224, lastFrame()[2]);
        // Roll stays at 128, so "forward" moved only pitch.
        assertEquals(128, lastFrame()[1]);
        controller.pause().stop().destroy();
        // controller is cleared so tearDown does not destroy the player a second time.
        controller = null;
        Thread.sleep(300);
        // 300 ms after the player is destroyed, no thread named speech may still be alive.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertTrue("the recognizer still listens", !t.getName().equals("speech") || !t.isAlive());
        }
    }
}
