/*
 * Robolectric tests of MainActivity, the screen the launcher opens. Each test presses a button,
 * idles the main looper and reads the next started activity. Together they check which chip type
 * the joined Wi-Fi subnet selects, how a missing storage permission is handled, and which folders
 * MyApp creates under the storage root. setUp sets CUS_HJ, and a test that needs another customer
 * sets it again.
 */
package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.customer(MyApp.CUS_HJ);
    }

    /**
     * Returns the activity started after the click, or null when none starts, as happens for a
     * customer refused on the wrong subnet.
     */
    private Intent press(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        // Idling runs whatever the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launcherLandsOnMainActivityWithBothResolutions() throws Exception {
        // Each entry is a visible button's id name followed by its quoted text.
        MainActivity main = (MainActivity) StartApp.launch().get();
        assertEquals(java.util.Arrays.asList("but_720P \"720P\"", "but_480P \"480P\""),
                StartApp.visibleButtons(main.getWindow().getDecorView()));
    }

    @Test
    public void button720PPicksTheChipFromTheSubnet() throws Exception {
        TestSupport.grantStorage();
        // The subnet picks the chip for 720P: 175.16.10.x gives TYPE_GuoKeA and 192.168.234.x
        // gives TYPE_GuoKe, and the player opens in both cases.
        TestSupport.joinWifi("175.16.10.100");
        Intent next = press(R.id.but_720P);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyApp.TYPE_GuoKeA, MyApp.nIc_Type);

        TestSupport.joinWifi("192.168.234.100");
        press(R.id.but_720P);
        assertEquals(MyApp.TYPE_GuoKe, MyApp.nIc_Type);
    }

    @Test
    public void button480PKeepsQuatetecAndTurnsOthersIntoRtsp() throws Exception {
        TestSupport.grantStorage();
        // For 480P, 192.168.123.x keeps TYPE_Quatetec while 192.168.234.x becomes TYPE_GPRTSP.
        TestSupport.joinWifi("192.168.123.100");
        assertEquals(PlayerActivity.class.getName(), press(R.id.but_480P).getComponent().getClassName());
        assertEquals(MyApp.TYPE_Quatetec, MyApp.nIc_Type);
        TestSupport.joinWifi("192.168.234.100");
        press(R.id.but_480P);
        assertEquals(MyApp.TYPE_GPRTSP, MyApp.nIc_Type);
    }

    @Test
    public void missingStoragePermissionExplainsAsksAndClosesWhenDenied() {
        // There is no grantStorage here, so the first press shows the explanation dialog instead
        // of opening the player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.but_720P).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The app need to allow access the sd card.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result makes the screen finish.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        // Drains every started intent; none may name PlayerActivity, and an intent without a
        // component is not counted as the player.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(PlayerActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void customer1OnAnotherSubnetAsksToConnectAndStays() throws Exception {
        TestSupport.customer(MyApp.CUS_JIE_STAR);
        TestSupport.grantStorage();
        // CUS_JIE_STAR on 192.168.234.x is refused: no activity starts and a toast asks the user
        // to join the camera's Wi-Fi.
        TestSupport.joinWifi("192.168.234.100");
        Intent next = press(R.id.CameraBtn);
        assertNull(next);
        assertEquals("Please connect to the camera's Wi-Fi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customer0CreatesItsMediaFoldersUnderTheStorageRoot() {
        String root = Storage.getNormalSDCardPath();
        assertNotNull(root);
        // The root has no trailing slash, so appending "/" gives single separators in the paths
        // below.
        assertFalse(root.endsWith("/"));
        assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), root);
        MyApp app = MyApp.getInstance();
        app.F_CreateLocalDir();
        // All four folders sit in WIFI-CAMERA_HJ, each with an HJ_ prefix.
        assertEquals(root + "/WIFI-CAMERA_HJ/HJ_hoto", app.sLocalPhoto);
        assertEquals(root + "/WIFI-CAMERA_HJ/HJ_Video", app.sLocalVideo);
        assertEquals(root + "/WIFI-CAMERA_HJ/HJ_Remote-Photo", app.sRemotePhoto);
        assertEquals(root + "/WIFI-CAMERA_HJ/HJ_Remote-Video", app.sRemoteVideo);
        // F_CreateLocalDir creates all four folders on disk, not just their path strings.
        for (String d : new String[]{app.sLocalPhoto, app.sLocalVideo, app.sRemotePhoto, app.sRemoteVideo}) {
            assertTrue(d, new java.io.File(d).isDirectory());
        }
    }
}
