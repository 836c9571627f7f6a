package com.dormenix.wifi_camera;

import static com.dormenix.wifi_camera.PlayerStreamTest.files;
import static com.dormenix.wifi_camera.PlayerStreamTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obrerix.wifination.wifination;
import com.quatetec.wifi.QuatetecPlayView;
import com.quatetec.wifi.UDPGetImage;
import com.quatetec.wifi.UDPSendAudio;
import com.quatetec.wifi.WiFiReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import camera.CameraStandIn;

/** The Quatetec player against the stand-in, joining the camera's Wi-Fi, the native UDP calls. */
@RunWith(RobolectricTestRunner.class)
public class QuatetecTest {
    /**
     * Only openPlayer creates a folder here, used as the camera's card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private ActivityController<QuatetecPlayView> controller;
    /**
     * Null until an Integer arrives on the MSG_TYPE_STATUS_CODE tag; the join test polls it with
     * waitFor.
     */
    private Integer status;

    @Before
    public void setUp() throws Exception {
        // This customer and address are the setup under which the first test expects
        // MyApp.nIc_Type to be TYPE_Quatetec.
        TestSupport.customer(MyApp.CUS_SM);
        TestSupport.grantStorage();
        TestSupport.joinWifi("192.168.123.100");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (camera != null) camera.stop();
        wifination.naStop();
    }

    @Test
    public void customer2OnTheQuatetecSubnetOpensTheQuatetecPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.CameraBtn).performClick();
        assertEquals(QuatetecPlayView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MyApp.TYPE_Quatetec, MyApp.nIc_Type);
    }

    /**
     * Keeps the ImageView's first bitmap and waits until the drawable holds a different bitmap
     * object. The check compares references, so any replaced bitmap counts as the first frame
     * shown.
     */
    private QuatetecPlayView openPlayer() throws Exception {
        camera = new CameraStandIn("127.0.0.1", tmp.newFolder("card"));
        camera.start();
        controller = Robolectric.buildActivity(QuatetecPlayView.class).setup();
        QuatetecPlayView player = controller.get();
        ImageView video = player.findViewById(R.id.singleImgVeiw);
        android.graphics.Bitmap background = ((BitmapDrawable) video.getDrawable()).getBitmap();
        waitFor("a frame on screen", () -> ((BitmapDrawable) video.getDrawable()).getBitmap() != background);
        return player;
    }

    @Test
    public void streamedFramesShowAndThePhotoIsTheCamerasJpeg() throws Exception {
        QuatetecPlayView player = openPlayer();
        String dir = MyApp.getInstance().sLocalPhoto;
        for (File f : files(dir)) f.delete();
        player.findViewById(R.id.Button_02).performClick();
        waitFor("the photo", () -> files(dir).length > 0);
        byte[] photo = Files.readAllBytes(files(dir)[0].toPath());
        boolean found = false;
        // The saved photo must equal a recent frame once its last two bytes are dropped; for
        // example, a 10,002-byte file matches a 10,000-byte frame. A file shorter than two bytes
        // would make copyOf throw NegativeArraySizeException.
        for (byte[] jpeg : camera.recentFrames()) found |= Arrays.equals(jpeg, Arrays.copyOf(photo, photo.length - 2));
        assertTrue(found);
    }

    private int[] lastFrame() {
        return TestSupport.lastFrame(camera);
    }

    @Test
    public void powerOnSendsCheckedFramesThatFollowTheRightStick() throws Exception {
        QuatetecPlayView player = openPlayer();
        player.findViewById(R.id.Button_10).performClick();
        waitFor("control frames", () -> camera.controlFrames().size() > 3);
        int[] f = lastFrame();
        assertEquals(11, f.length);
        assertEquals(0x66, f[0]);
        assertEquals(0x99, f[10]);
        int xor = 0;
        for (int i = 1; i <= 8; i++) xor ^= f[i];
        assertEquals(xor, f[9]);
        assertEquals(128, f[1]);

        View stick = player.findViewById(R.id.RockedRight);
        long t = SystemClock.uptimeMillis();
        // The touch goes down at the stick's centre and moves a quarter of its width to the right;
        // for a 200-pixel-wide stick, from x 100 to x 150.
        float cx = stick.getWidth() / 2f, cy = stick.getHeight() / 2f;
        // Both events share the down time t, so they form one gesture; the move is stamped 50 ms
        // later.
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + stick.getWidth() / 4f, cy, 0));
        // Pushing the stick right must raise index 1 of the latest frame from 128 to above 150.
        waitFor("the stick to move the roll byte", () -> lastFrame()[1] > 150);
    }

    @Test
    public void recordingStopsWhenTheStorageRunsLow() throws Exception {
        File storage = android.os.Environment.getExternalStorageDirectory();
        // Assuming the default 4096-byte blocks that the 2 MB note below implies, 1 << 21 free
        // blocks means 8 GB available when recording starts; 512 blocks later means 2 MB.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1 << 22, 1 << 21, 1 << 21);
        QuatetecPlayView player = openPlayer();
        View record = player.findViewById(R.id.Button_03);
        record.performClick();
        // The recording icon is checked right after the click with no wait, so the click must
        // switch it at once.
        assertEquals(R.mipmap.vedio_hd_r, PlayerStreamTest.bg(record));
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1 << 22, 512, 512);   // 2 MB
        waitFor("the idle record icon", () -> PlayerStreamTest.bg(record) == R.mipmap.vedio_hd);
        // Reads the player's private video field by reflection; it must be false once the
        // low-storage stop has run.
        assertEquals(false, ReflectionHelpers.getField(player, "video"));
    }

    @Test
    public void browsingLeavesNoSignalTimerRunning() throws Exception {
        QuatetecPlayView player = openPlayer();
        player.findViewById(R.id.Button_04).performClick();
        controller.pause().stop().destroy();
        // Set to null so tearDown does not pause, stop and destroy the activity a second time.
        controller = null;
        android.os.Handler timer = ReflectionHelpers.getField(player, "Handler_2Hz");
        // After destroy, Handler_2Hz must hold no pending runnable_2Hz.
        assertFalse(timer.hasCallbacks(ReflectionHelpers.getField(player, "runnable_2Hz")));
    }

    @Test
    public void sticksStayWithinTheirTravel() {
        MyRockeView stick = new MyRockeView(RuntimeEnvironment.getApplication());
        stick.layout(0, 0, 400, 400);
        stick.F_SetType(MyRockeView.Type_Engine);
        assertEquals("the engine rests at no throttle", 0, stick.F_GetY());
        stick.F_SetType(MyRockeView.TYPE_Direction_Acceleration);
        for (int tilt = 0; tilt < 400; tilt++) {
            stick.F_Calculator_Acceleration(0, tilt, 0);
            assertTrue("tilt " + tilt + " gives " + stick.F_GetX(), stick.F_GetX() <= 255);
        }
    }

    /**
     * While this test object is registered with EventBus, it keeps the latest Integer posted on
     * this tag in status.
     */
    @Subscriber(tag = "MSG_TYPE_STATUS_CODE")
    private void onStatus(Integer n) {
        status = n;
    }

    @Test
    public void joiningTheCamerasWifiReportsSuccessOnceConnected() throws Exception {
        EventBus.getDefault().register(this);
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.joinWifi("10.0.0.5");
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo other = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("HOME");
        shadowOf(wm).setConnectionInfo(other);
        WiFiReceiver receiver = new WiFiReceiver(app);
        receiver.connect("FPV_AB12", "12345678", 3);
        // WifiConfiguration stores the SSID in double quotes, so the expected value includes them.
        assertEquals("\"FPV_AB12\"", wm.getConfiguredNetworks().get(0).SSID);
        assertEquals(null, status);

        TestSupport.joinWifi("192.168.123.100");      // the phone joins FPV_AB12
        // The test sends this connectivity broadcast itself right after the address change, and
        // then waits for the report.
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the success report", () -> status != null);
        assertEquals(Integer.valueOf(1001), status);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void nativeSendReachesNativeRead() {
        // The receiving socket is opened before anything is sent; a UDP datagram that arrives
        // before any socket is bound to the port is lost.
        UDPGetImage.NewSocket(30871);
        UDPSendAudio.NewSocket("127.0.0.1", 30871);
        byte[] sent = {1, 2, 3, 4, 5};
        // SendData must report all 5 bytes sent, and ReadData gives the count it placed in the
        // 1460-byte buffer, which trims got for the comparison.
        assertEquals(5, UDPSendAudio.SendData(sent, 5));
        byte[] got = new byte[1460];
        int n = UDPGetImage.ReadData(got);
        // Both sockets close before the final assert, so a failed comparison does not leave port
        // 30871 open for later tests.
        UDPSendAudio.CloseSocket();
        UDPGetImage.CloseSocket();
        assertArrayEquals(sent, Arrays.copyOf(got, n));
    }
}
