/*
 * Robolectric tests of the media browser, driven from Brow_Select into the Grid_View_Ex grid.
 * Photos and videos are written either to the phone folders that MyApp creates or to a temporary
 * card folder served by CameraStandIn on 127.0.0.1. The tests then tap, fling, long-press and
 * press back on the grid, polling the shared MyApp lists with waitFor. Every test starts from
 * customer CUS_HJ with storage granted and a media provider registered, and tearDown stops
 * CameraStandIn and the wifination layer.
 */
package com.dormenix.wifi_camera;

import static com.dormenix.wifi_camera.PlayerStreamTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrerix.wifination.wifination;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * A fresh folder for each test holds the card contents that CameraStandIn serves, along with
     * files moved aside or downloaded directly.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MyApp app;
    private CameraStandIn camera;
    private File card;

    @Before
    public void setUp() throws Exception {
        // The customer is set before F_CreateLocalDir runs; MainScreenTest shows that CUS_HJ gives
        // folder names with an HJ prefix.
        TestSupport.customer(MyApp.CUS_HJ);
        TestSupport.grantStorage();
        app = MyApp.getInstance();
        app.F_CreateLocalDir();
        card = tmp.newFolder("card");
        // Registering under the "media" authority sends the app's MediaStore inserts to
        // mediaStore, whose rows downloadsTheCardPhoto reads back.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
    }

    private final TestSupport.MediaStore mediaStore = new TestSupport.MediaStore();

    @After
    public void tearDown() {
        if (camera != null) camera.stop();
        wifination.naStop();
    }

    /**
     * Writes a 64 by 48 bitmap of one colour in the given format; the quality of 90 only matters
     * for JPEG, because PNG is lossless.
     */
    private static void picture(File f, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 90, out);
        }
    }

    /** Opens the browser in the given mode, presses its photo or video button and returns the grid. */
    private Grid_View_Ex openGrid(int browType, int button) throws Exception {
        // This is set before Brow_Select is built, so the activity starts in this browse mode.
        app.nBrow_Type = browType;
        Brow_Select select = Robolectric.buildActivity(Brow_Select.class).setup().get();
        select.findViewById(button).performClick();
        // peek leaves the intent in the queue so getNextStartedActivity can take it on the next
        // line, and polling covers a start that happens after the click returns.
        waitFor("the grid to open", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent next = shadowOf(select).getNextStartedActivity();
        Grid_View_Ex grid = Robolectric.buildActivity(Grid_View_Ex.class, next).setup().get();
        GridView gv = grid.findViewById(R.id.gridView1);
        // The adapter is polled for because the grid may set it after setup returns, for example
        // while it lists the card.
        waitFor("the list", () -> gv.getAdapter() != null);
        return grid;
    }

    private static void tap(Grid_View_Ex grid, int pos) {
        GridView gv = grid.findViewById(R.id.gridView1);
        // The row view comes from the adapter itself and the position also serves as the id, so
        // the grid's item click listener sees a normal tap.
        gv.performItemClick(gv.getAdapter().getView(pos, null, gv), pos, pos);
    }

    private static void flingLeft(Grid_View_Ex grid) {
        long t = SystemClock.uptimeMillis();
        // A press at x 400 and a release at x 100 50 ms later, with an x velocity of -2000, make a
        // right-to-left swipe, which the grid takes as a move to the next picture.
        grid.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0), -2000, 0);
    }

    @Test
    public void phonePhotosAreListedOpenedFlungAndDeleted() throws Exception {
        picture(new File(app.sLocalPhoto, "a.png"), Color.RED, Bitmap.CompressFormat.PNG);
        picture(new File(app.sLocalPhoto, "b.png"), Color.GREEN, Bitmap.CompressFormat.PNG);
        Grid_View_Ex grid = openGrid(MyApp.Brow_Local_Photos, R.id.imagePhotoBtnA);
        GridView gv = grid.findViewById(R.id.gridView1);
        // There is one cell for each file in sLocalPhoto, here the two PNGs written above.
        assertEquals(2, gv.getAdapter().getCount());

        tap(grid, 0);
        // Tapping a cell shows the full picture in Brow_imageView1.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.Brow_imageView1).getVisibility());
        flingLeft(grid);
        // The first fling moves from picture 0 to picture 1 with no toast; the second finds
        // nothing after picture 1 and shows "Last one".
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        flingLeft(grid);
        assertEquals("Last one", ShadowToast.getTextOfLatestToast());

        // The listener is called directly with a null view, and position 0 is the picture to
        // delete.
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirm button posted, after which the grid and the
        // folder each hold one file.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gv.getAdapter().getCount());
        assertEquals(1, new File(app.sLocalPhoto).listFiles().length);
    }

    @Test
    public void phoneVideoPlaysInTheVideoScreen() throws Exception {
        File video = new File(app.sLocalVideo, "clip.mp4");
        // Eight bytes that begin as an MP4 ftyp box header are enough, since only where the tap
        // leads is checked.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Grid_View_Ex grid = openGrid(MyApp.Brow_Local_Photos, R.id.imageVideoBtnA);
        tap(grid, 0);
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoSurfaceDemo.class.getName(), next.getComponent().getClassName());
        // The path to play is passed through the shared MyApp.sPlayVideo field.
        assertEquals(video.getPath(), app.sPlayVideo);
        // Building VideoSurfaceDemo from that intent checks only that it sets up without throwing.
        Robolectric.buildActivity(VideoSurfaceDemo.class, next).setup();
    }

    /** The stand-in's card holds the photo; the browser lists the card for the chip. */
    private Grid_View_Ex cardGrid(int chip, File onCard) throws Exception {
        camera = new CameraStandIn("127.0.0.1", card);
        // The server starts before the photo is written; the file only has to exist by the time
        // the browser lists the card.
        camera.start();
        picture(onCard, Color.BLUE, Bitmap.CompressFormat.JPEG);
        MyApp.nIc_Type = chip;
        // With bHasSD true the browser lists the card; withoutACardTheEarlierDownloadsAreListed
        // covers the false case.
        app.bHasSD = true;
        return openGrid(MyApp.Brow_Remote_Photos, R.id.imagePhotoBtnA);
    }

    private void downloadsTheCardPhoto(int chip) throws Exception {
        File onCard = new File(card, "PHOTO/IMG0001.JPG");
        Grid_View_Ex grid = cardGrid(chip, onCard);
        GridView gv = grid.findViewById(R.id.gridView1);
        assertEquals(1, gv.getAdapter().getCount());
        // remote_PhotoList is the list the grid shows, and sText holds the name as listed from the
        // card.
        assertEquals("IMG0001.JPG", app.remote_PhotoList.get(0).sText);

        tap(grid, 0);
        // nStatus 2 marks a finished download, while the later tests show 0 after a failure; the
        // download runs off the main thread, hence the wait.
        waitFor("the download", () -> app.remote_PhotoList.get(0).nStatus == 2);
        // The copy is named by sWifi, an underscore and the card name, so photos from different
        // camera networks do not share a name.
        File copy = new File(app.sRemotePhoto, app.sWifi + "_IMG0001.JPG");
        assertArrayEquals(Files.readAllBytes(onCard.toPath()), Files.readAllBytes(copy.toPath()));
        // The first row inserted into the media provider points at the new copy, so the downloaded
        // photo is registered with MediaStore.
        assertEquals(copy.getPath(), mediaStore.rows.get(0).getAsString("_data"));
        // A second tap on a downloaded photo opens it instead of downloading it again.
        tap(grid, 0);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.Brow_imageView1).getVisibility());
    }

    @Test
    public void cardPhotoIsListedOverHttpDownloadedAndOpened() throws Exception {
        new File(card, "PHOTO").mkdirs();
        Files.write(new File(card, "PHOTO/ab").toPath(), new byte[]{1});   // a link text of two letters
        // downloadsTheCardPhoto expects exactly one entry, so the two-letter name next to
        // IMG0001.JPG in PHOTO must not show up in the listing.
        downloadsTheCardPhoto(MyApp.TYPE_GuoKe);
    }

    @Test
    public void guoKeACardIsListedThroughGetFilesAndDownloadedOverTcp() throws Exception {
        downloadsTheCardPhoto(MyApp.TYPE_GuoKeA);
        // After the grid's own download, the node's sUrl is fetched twice more with one
        // DownLoad_GK instance and one destination.
        DownLoad_GK download = new DownLoad_GK();
        download.sDesPath = new File(tmp.getRoot(), "again.jpg").getPath();
        // This is an array because the anonymous callback cannot assign to a captured local
        // variable.
        int[] done = {0};
        DownLoadCallback count = new DownLoadCallback() {
            public void Sucess() {
                done[0]++;
            }

            public void Fail() {
            }

            public void Progress(float f) {
            }
        };
        download.DownLoadFile(app.remote_PhotoList.get(0).sUrl, count);
        download.DownLoadFile(app.remote_PhotoList.get(0).sUrl, count);
        // Each DownLoadFile call must end in exactly one Sucess call, so the same instance has to
        // work again after its first file.
        assertEquals("one downloader, two files", 2, done[0]);
    }

    /** The file leaves the card after the listing: the failed download can be started again. */
    private void aFileGoneFromTheCardIsFetchedOnceBack(int chip) throws Exception {
        File onCard = new File(card, "PHOTO/IMG0001.JPG");
        Grid_View_Ex grid = cardGrid(chip, onCard);
        File away = new File(tmp.getRoot(), "away.jpg");
        // Moving the photo away after the listing leaves a listed name whose download has to fail.
        assertTrue(onCard.renameTo(away));
        MyNode node = app.remote_PhotoList.get(0);
        tap(grid, 0);
        waitFor("the failure", () -> node.nStatus == 0);
        File copy = new File(app.sRemotePhoto, app.sWifi + "_IMG0001.JPG");
        // A failed download leaves no partial copy under the expected name.
        assertFalse(copy.exists());
        assertTrue(away.renameTo(onCard));
        tap(grid, 0);
        // Status 0 after the failure lets the next tap start the download again, and this time it
        // finishes with status 2.
        waitFor("the download", () -> node.nStatus == 2);
        assertArrayEquals(Files.readAllBytes(onCard.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void httpDownloadOfAFileGoneFromTheCardCanBeRepeated() throws Exception {
        aFileGoneFromTheCardIsFetchedOnceBack(MyApp.TYPE_GuoKe);
    }

    @Test
    public void guoKeADownloadRefusedByTheCameraCanBeRepeated() throws Exception {
        aFileGoneFromTheCardIsFetchedOnceBack(MyApp.TYPE_GuoKeA);
    }

    @Test
    public void backWhileADownloadRunsCancelsIt() throws Exception {
        java.util.concurrent.CountDownLatch more = new java.util.concurrent.CountDownLatch(1);
        // An HttpServer on CameraStandIn.HTTP_PORT takes CameraStandIn's place here, so the
        // download can be held in the middle of the file.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", CameraStandIn.HTTP_PORT), 0);
        slow.createContext("/sd1/", ex -> {
            if (ex.getRequestURI().getPath().equals("/sd1/PHOTO")) {
                // The listing for /sd1/PHOTO is a single link, which the browser turns into one
                // entry.
                byte[] page = "<a href=\"/sd1/PHOTO/IMG0001.JPG\">IMG0001.JPG</a>".getBytes();
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
            } else {
                // Any other path announces 1 << 20 = 1048576 bytes but sends only 8192, then waits
                // on the latch for up to 10 seconds before sending one more piece, so the download
                // stays open and partly written.
                ex.sendResponseHeaders(200, 1 << 20);
                ex.getResponseBody().write(new byte[8192]);
                ex.getResponseBody().flush();
                try {
                    more.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    ex.getResponseBody().write(new byte[8192]);
                } catch (Exception gone) {
                }
            }
            ex.close();
        });
        slow.start();
        try {
            app.bHasSD = true;
            Grid_View_Ex grid = openGrid(MyApp.Brow_Remote_Photos, R.id.imagePhotoBtnA);
            MyNode node = app.remote_PhotoList.get(0);
            tap(grid, 0);
            // bytesWritten above zero shows that the first 8192-byte piece reached the phone.
            waitFor("the download to run", () -> node.bytesWritten > 0);
            // the next piece comes while back waits for the download thread to end
            new Thread(() -> {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                }
                more.countDown();
            }).start();
            // ExtA_Btn is the grid's back button; pressing it while the transfer runs must undo
            // the download and put the node back to status 0.
            grid.findViewById(R.id.ExtA_Btn).performClick();
            waitFor("the cancelled download to be undone", () -> node.nStatus == 0);
        } finally {
            // stop(0) frees the port at once so another server can bind it.
            slow.stop(0);
        }
    }

    @Test
    public void unreachableCameraGivesAnEmptyGridTitledNoFile() throws Exception {
        // No server is started in this test, so the card listing gets no answer.
        app.bHasSD = true;
        Grid_View_Ex grid = openGrid(MyApp.Brow_Remote_Photos, R.id.imagePhotoBtnA);
        assertEquals(0, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());
        // With nothing listed, the title ends with "No file" after whatever prefix it shows.
        assertTrue(((TextView) grid.findViewById(R.id.Brow_Title)).getText().toString().endsWith("No file"));
    }

    @Test
    public void withoutACardTheEarlierDownloadsAreListed() throws Exception {
        // With bHasSD false the browser lists the files already in sRemotePhoto instead of the
        // card.
        app.bHasSD = false;
        // The name carries the same sWifi prefix as a download, so the file counts as an earlier
        // download.
        picture(new File(app.sRemotePhoto, app.sWifi + "_IMG0007.JPG"), Color.YELLOW, Bitmap.CompressFormat.JPEG);
        Grid_View_Ex grid = openGrid(MyApp.Brow_Remote_Photos, R.id.imagePhotoBtnA);
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertFalse(app.remote_PhotoList.isEmpty());
        // An entry taken from the phone is already downloaded, hence status 2.
        assertEquals(2, app.remote_PhotoList.get(0).nStatus);
    }
}
