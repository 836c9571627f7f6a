package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

/** The player for customer 0 against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStreamTest {
    /**
     * TemporaryFolder gives every test a new directory and deletes it afterwards, so files on the
     * card never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The camera, the activity controller and the player are set only by openPlayer, or by a test
     * itself; they stay null otherwise, and tearDown checks for that.
     */
    private CameraStandIn camera;
    private File card;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        TestSupport.customer(MyApp.CUS_HJ);
        TestSupport.grantStorage();
        TestSupport.joinWifi("192.168.234.100");
        card = tmp.newFolder("card");
        // the phone's H.264 encoder (Robolectric's codec hands its input on as output)
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed before the camera stops; wifination.naStop
        // runs in every case, including tests that never opened a player.
        if (controller != null) controller.pause().stop().destroy();
        if (camera != null) camera.stop();
        wifination.naStop();
    }

    /**
     * Polls for up to 15 s of wall-clock time. Each round first idles the main looper for 20 ms so
     * posted UI work runs, then checks the condition, then sleeps 20 ms of real time so background
     * threads can move on. The first check happens before any sleep. On timeout it throws an
     * AssertionError naming what it waited for, which fails the test.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Gives the resource id the view's background drawable was created from, as Robolectric's
     * shadow records it; tests compare it with R.mipmap ids to read which icon a button shows.
     */
    static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * listFiles returns null for a missing directory, so callers get an empty array instead and
     * can use length and indexes without a null check.
     */
    static File[] files(String dir) {
        File[] f = new File(dir).listFiles();
        return f == null ? new File[0] : f;
    }

    /**
     * The camera starts before the activity is built, so it is already listening when the player
     * opens. The two waits require that MyApp has set bHasSD and that the camera has sent at least
     * one frame; the last 300 ms sleep gives real threads more time without idling the looper.
     */
    private void openPlayer() throws Exception {
        camera = new CameraStandIn("127.0.0.1", card);
        camera.start();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        player = controller.get();
        waitFor("the card to be reported", () -> MyApp.getInstance().bHasSD);
        waitFor("frames", () -> !camera.recentFrames().isEmpty());
        Thread.sleep(300);
    }

    /** Clicks the photo button until a PNG lands in the phone's photo folder and returns it. */
    private Bitmap takePhoneShot(Runnable press) throws Exception {
        // The folder is emptied first, so the later length > 0 check can only be met by the new
        // photo, and index 0 is that photo.
        String dir = MyApp.getInstance().sLocalPhoto;
        for (File f : files(dir)) f.delete();
        press.run();
        waitFor("a photo", () -> files(dir).length > 0);
        // decodeFile gives null for a file that is not a readable image; assertNotNull turns that
        // into a test failure here.
        Bitmap shot = BitmapFactory.decodeFile(files(dir)[0].getPath());
        assertNotNull(shot);
        return shot;
    }

    /**
     * Decodes each recent frame and checks it with sameAs, which needs equal size, config and
     * pixels. When turned is true, each frame is first rotated by 180 degrees. Because the saved
     * photo is a PNG, it matches only if it equals a decoded frame exactly.
     */
    private boolean isOneOfTheCamerasFrames(Bitmap shot, boolean turned) {
        List<byte[]> frames = camera.recentFrames();
        for (byte[] jpeg : frames) {
            Bitmap f = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (turned) {
                Matrix m = new Matrix();
                m.postRotate(180);
                // createBitmap with the rotation matrix makes a turned copy; a 180-degree turn
                // keeps the width and height, so sameAs can still match. Filtering is off.
                f = Bitmap.createBitmap(f, 0, 0, f.getWidth(), f.getHeight(), m, false);
            }
            if (f.sameAs(shot)) return true;
        }
        return false;
    }

    @Test
    public void photoButtonSavesTheCamerasFrameAsPng() throws Exception {
        openPlayer();
        Bitmap shot = takePhoneShot(() -> player.findViewById(R.id.Button_02).performClick());
        assertTrue(isOneOfTheCamerasFrames(shot, false));
    }

    @Test
    public void flipTurnsTheSavedPhoto() throws Exception {
        // bFlip is set before openPlayer so the player starts with it on; the saved photo must
        // then equal a frame rotated by 180 degrees. The field is set back to false at the end.
        MyApp.getInstance().bFlip = true;
        openPlayer();
        Bitmap shot = takePhoneShot(() -> player.findViewById(R.id.Button_02).performClick());
        assertTrue(isOneOfTheCamerasFrames(shot, true));
        MyApp.getInstance().bFlip = false;
    }

    @Test
    public void cameraPhotoKeyTakesAPhoneShot() throws Exception {
        openPlayer();
        // pressKey(1) runs on a new thread, so the test thread goes straight on to waitFor and
        // keeps idling the main looper while the key press is handled.
        Bitmap shot = takePhoneShot(() -> new Thread(() -> camera.pressKey(1)).start());
        assertTrue(isOneOfTheCamerasFrames(shot, false));
    }

    @Test
    public void recordButtonWritesAnMp4AndTheIconAndTimerFollowTheStatus() throws Exception {
        openPlayer();
        View rec = player.findViewById(R.id.Button_03);
        String dir = MyApp.getInstance().sLocalVideo;
        rec.performClick();
        waitFor("the recording icon", () -> bg(rec) == R.mipmap.vedio_hd_r);
        assertTrue(wifination.isPhoneRecording());
        // Waiting for naGetRecordTime to reach 1000 keeps the recording running for a while before
        // the stop click.
        waitFor("recorded time", () -> wifination.naGetRecordTime() >= 1000);
        View timer = player.findViewById(R.id.RecordTime_View);
        waitFor("the timer", () -> timer.getVisibility() == View.VISIBLE);
        rec.performClick();
        waitFor("the idle icon", () -> bg(rec) == R.mipmap.vedio_hd);
        assertFalse(wifination.isPhoneRecording());
        File[] videos = files(dir);
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertTrue(videos[0].length() > 0);
    }

    @Test
    public void cardPhotoAndCardVideoLandOnTheCardAndTheIconsFollow() throws Exception {
        openPlayer();
        View sdIcon = player.findViewById(R.id.sd_icon);
        assertEquals(R.mipmap.sd, bg(sdIcon));
        player.findViewById(R.id.sd_photo).performClick();
        waitFor("the card photo", () -> files(card + "/PHOTO").length == 1);
        assertTrue(files(card + "/PHOTO")[0].getName().endsWith(".JPG"));

        View sdVideo = player.findViewById(R.id.sd_video);
        sdVideo.performClick();
        waitFor("card recording icon", () -> bg(sdVideo) == R.mipmap.vedio_hd_r);
        assertTrue(camera.isRecording());
        // waitFor serves as a timed pause that keeps the main looper running: its condition
        // becomes true only after 3 s of real time, before the stop click is sent.
        long end = System.currentTimeMillis() + 3000;
        waitFor("the record lockout", () -> System.currentTimeMillis() > end);
        sdVideo.performClick();
        waitFor("card recording to stop", () -> bg(sdVideo) == R.mipmap.vedio_hd);
        File[] videos = files(card + "/VIDEO");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".AVI"));
        assertTrue(videos[0].length() > 1000);
    }

    @Test
    public void gkaChipTakesTheCardPhotoFromThePlayersButton() throws Exception {
        TestSupport.joinWifi("175.16.10.100");
        openPlayer();
        assertEquals(MyApp.TYPE_GuoKeA, MyApp.nIc_Type);
        player.findViewById(R.id.sd_photo).performClick();
        waitFor("the card photo", () -> files(card + "/PHOTO").length == 1);
    }

    @Test
    public void cameraGoneTakesPhotoAndRecordOffline() throws Exception {
        openPlayer();
        // The camera stops after frames have flowed. A 1.5 s pause that keeps the looper running
        // follows, then the photo and record clicks. After 300 ms the folder must still be empty
        // and no phone recording may be running.
        camera.stop();
        long end = System.currentTimeMillis() + 1500;
        waitFor("the offline status", () -> System.currentTimeMillis() > end);
        String dir = MyApp.getInstance().sLocalPhoto;
        for (File f : files(dir)) f.delete();
        player.findViewById(R.id.Button_02).performClick();
        player.findViewById(R.id.Button_03).performClick();
        Thread.sleep(300);
        assertEquals(0, files(dir).length);
        assertFalse(wifination.isPhoneRecording());
    }

    @Test
    public void leavingForTheBrowserAndComingBackBringsFramesBack() throws Exception {
        // Button_04 opens Brow_Select. The player is destroyed, and Brow_Back1 starts a new
        // PlayerActivity from Brow_Select's intent, which must then show frames again.
        openPlayer();
        player.findViewById(R.id.Button_04).performClick();
        android.content.Intent browse = shadowOf(player).getNextStartedActivity();
        controller.pause().stop().destroy();
        // This snapshot is taken after the first player is destroyed, so a frame missing from it
        // was sent after that point.
        List<byte[]> before = camera.recentFrames();
        Brow_Select select = Robolectric.buildActivity(Brow_Select.class, browse).setup().get();
        select.findViewById(R.id.Brow_Back1).performClick();
        controller = Robolectric.buildActivity(PlayerActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        player = controller.get();
        assertAFrameSentSince(before);
    }

    @Test
    public void pauseAndResumeBringFramesBack() throws Exception {
        openPlayer();
        // The frame snapshot is taken while the activity is paused, so the photo after resume must
        // come from a frame sent later.
        controller.pause();
        List<byte[]> before = camera.recentFrames();
        controller.resume();
        assertAFrameSentSince(before);
    }

    /** Takes phone photos until one lands and checks it is a frame the camera sent after before. */
    private void assertAFrameSentSince(List<byte[]> before) throws Exception {
        // While the folder is empty, each polling round clicks the photo button again, because a
        // click may save nothing until frames flow again. Then the first photo is decoded and
        // compared with every recent frame that is not in before. List.contains on byte arrays
        // compares references, so a frame counts as new when its array object is not in the
        // snapshot.
        String dir = MyApp.getInstance().sLocalPhoto;
        for (File f : files(dir)) f.delete();
        waitFor("frames again", () -> {
            if (files(dir).length == 0) player.findViewById(R.id.Button_02).performClick();
            return files(dir).length > 0;
        });
        Bitmap shot = BitmapFactory.decodeFile(files(dir)[0].getPath());
        boolean fresh = false;
        for (byte[] jpeg : camera.recentFrames()) {
            // |= collects a match from any frame; the loop checks every frame without stopping
            // early.
            fresh |= !before.contains(jpeg) && BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).sameAs(shot);
        }
        assertTrue("a frame sent since", fresh);
    }

    @Test
    public void cardRecordingStartedThroughTheStatusIsTimedFromItsStart() throws Exception {
        TestSupport.customer(MyApp.CUS_Quadcopter);
        openPlayer();
        player.findViewById(R.id.sd_video).performClick();
        android.widget.TextView timer = player.findViewById(R.id.RecordTime_View_SD);
        waitFor("the card timer", () -> timer.getVisibility() == View.VISIBLE);
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:0"));
    }

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed state has the same name as state. This works for
     * CONNECTED and DISCONNECTED, but a name with no DetailedState match, such as UNKNOWN, makes
     * valueOf throw IllegalArgumentException. It sets the private mTypeName field so getTypeName()
     * reports "WIFI", then broadcasts it the way the platform reports a Wi-Fi state change.
     */
    private void wifi(android.net.NetworkInfo.State state) {
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.valueOf(state.name()), android.net.ConnectivityManager.TYPE_WIFI, 0, true, state);
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        player.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void wifiLostShowsNoWifiAndTheRelinkBringsFramesBack() throws Exception {
        openPlayer();
        View icon = player.findViewById(R.id.Wifi_Rssi_view);
        wifi(android.net.NetworkInfo.State.DISCONNECTED);
        waitFor("the no-Wi-Fi icon", () -> bg(icon) == R.mipmap.no_wifi);
        wifi(android.net.NetworkInfo.State.CONNECTED);
        waitFor("the signal icon", () -> bg(icon) != R.mipmap.no_wifi);
        Bitmap shot = takePhoneShot(() -> player.findViewById(R.id.Button_02).performClick());
        assertTrue(isOneOfTheCamerasFrames(shot, false));
    }

    @Test
    public void unreachableCameraStillOpensThePlayerOnTheBackgroundPicture() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        player = controller.get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View video = player.findViewById(R.id.surfaceView2);
        video.layout(0, 0, 200, 100);
        Bitmap shown = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shown));
        assertEquals(Color.rgb(30, 60, 90), shown.getPixel(100, 50));
    }
}
