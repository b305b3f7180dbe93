/*
 * Robolectric tests for the page editor, MainActivity, working on a document named Doc in
 * ScannerCam with real PNG files and native graphics, so pixel colours can be checked. Pages are
 * written as IMG_n.png before the screen opens. ScanActivity runs for real on each request the
 * screen starts: its camera or gallery step is answered with a chosen result, and its answer is
 * fed back to MainActivity. Tests then read the grid's bitmaps, the folder's files and the started
 * intents, with AsyncTask bodies run at once unless a test queues them.
 */
package com.velbeto.umbrellatech.scanner_cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.itextpdf.text.pdf.PdfReader;
import com.scanlibrary.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityTest.PlatformGetBitmap.class)
public class MainActivityTest {

    /** Does what the platform's getBitmap does (Robolectric's own returns a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // Decoding the stream keeps the picked file's real pixels, so colour checks after a
            // gallery pick see the chosen colour.
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
    private Context app;
    private File dir;

    @Before
    public void setUp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // keeps an earlier test's cache dir
        app = RuntimeEnvironment.getApplication();
        // Every test works on this one document folder, and open writes its pages here.
        dir = new File(Environment.getExternalStorageDirectory(), "ScannerCam/Doc");
        dir.mkdirs();
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        // AsyncTask bodies run inside execute; tests that need to see the progress dialog replace
        // this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Camera pages (and RESULT_CANCELED) are appended, saved as IMG_0, IMG_1, their Uris deleted. */
    @Test
    public void captureAddsPagesAndRecaptures() {
        assertTrue(dir.delete()); // a new document whose folder is not made yet
        // The camera path carries mode 4 in selectContent, returned by addsTwoPages.
        assertEquals(4, addsTwoPages(R.id.img_capture, new Intent().putExtra("data", page(4, 4, RED)),
                new Intent().putExtra("data", page(4, 4, BLUE))));
    }

    /** The same through the gallery. */
    @Test
    public void galleryAddsPagesAndRepicks() {
        // Gallery requests carry mode 5; each pick is a PNG file Uri in the cache folder.
        assertEquals(5, addsTwoPages(R.id.img_gallery, picked(RED), picked(BLUE)));
    }

    /** A tapped page goes to mode 6 as JPEG; the edited answer replaces it in the grid and its file. */
    @Test
    public void editReplacesPage() {
        MainActivity main = open("old", RED, GREEN).get();
        // Page 1 is the green one.
        tap(main, 1);
        // Mode 6 needs no picked result; the B/W filter and Done make the answer.
        byte[] jpeg = answer(main, null, "B/W", "Done").getByteArrayExtra("Image");
        // The image sent for editing must start with the JPEG start-of-image bytes FF D8.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        int grey = pixel(1);
        // Black-and-white output has equal red, green and blue in the checked pixel.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(grey, grid(main).get(1).getPixel(0, 0));
        // Page 0's file is left as it was.
        assertEquals(RED, pixel(0));
    }

    /** "del" removes the page and IMG_1; img_back saves the folder in grid order and closes. */
    @Test
    public void deletePageThenSaveRenumbers() {
        MainActivity main = open("old", RED, GREEN, BLUE).get();
        tap(main, 1);
        // Delete on the edit screen drops page 1 from the grid and its file at once, leaving a gap
        // in the numbering until the save.
        answer(main, null, "Delete");
        assertEquals(2, grid(main).size());
        assertEquals(BLUE, grid(main).get(1).getPixel(0, 0));
        assertEquals(Arrays.asList("IMG_0.png", "IMG_2.png"), files());
        main.findViewById(R.id.img_back).performClick();
        idle();
        // The save renumbers from zero in grid order, so IMG_2 becomes IMG_1.
        assertEquals(Arrays.asList("IMG_0.png", "IMG_1.png"), files());
        assertEquals(BLUE, pixel(1));
        assertTrue(main.isFinishing());
        // A delete and a capture leave the count as loaded; the save still closes the gap.
        main = open("old").get();
        tap(main, 0);
        answer(main, null, "Delete");
        // Red is deleted and a green page is captured, so the numbering has a gap until Back
        // saves.
        main.findViewById(R.id.img_capture).performClick();
        answer(main, new Intent().putExtra("data", page(4, 4, GREEN)), "Done");
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("IMG_0.png", "IMG_1.png"), files());
        assertEquals(Arrays.asList(BLUE, GREEN), Arrays.asList(pixel(0), pixel(1)));
    }

    /** A long press and a move reorder the grid; Back rewrites the files in that order. */
    @Test
    public void dragReordersAndBackSaves() {
        MainActivity main = open("old", RED, GREEN, BLUE).get();
        // Moves red past green; blue stays third.
        dragFirstRight(main);
        assertEquals(GREEN, grid(main).get(0).getPixel(0, 0));
        assertEquals(RED, grid(main).get(1).getPixel(0, 0));
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList(GREEN, RED, BLUE), Arrays.asList(pixel(0), pixel(1), pixel(2)));
        assertTrue(main.isFinishing());
    }

    /** One A4 page per grid page in grid order, fitted and centred; files rewritten; library opened. */
    @Test
    public void createPdfInGridOrder() throws Exception {
        // Pages of different shapes, a 300 by 100 blue and a 100 by 200 red; the drag puts red
        // first.
        MainActivity main = open("old", page(300, 100, BLUE), page(100, 200, RED)).get();
        dragFirstRight(main);
        File blocked = new File(dir.getParentFile(), "Doc.pdf");
        assertTrue(blocked.mkdir()); // the PDF cannot be written: the dialog closes, nothing opens
        main.findViewById(R.id.ll_create_pdf).performClick();
        idle();
        assertFalse(progressShown());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(blocked.delete());
        main.findViewById(R.id.ll_create_pdf).performClick();
        idle();
        PdfReader pdf = new PdfReader(new File(dir.getParentFile(), "Doc.pdf").getPath());
        assertEquals(2, pdf.getNumberOfPages());
        // Expected placement of each image as width, height, x and y in points on an A4 page of
        // 595 by 842. Page 1 is the red 100 by 200: its height fills 842, its width is 421, and x
        // is (595 - 421) / 2 = 87. Page 2 is the blue 300 by 100: its width fills 595, its height
        // is 595 / 3 ≈ 198.3, and y is (842 - 198.3) / 2 ≈ 321.8.
        float[][] placed = {{421, 842, 87, 0}, {595, 198.3f, 0, 321.8f}};
        for (int p = 1; p <= 2; p++) {
            assertEquals(595, pdf.getPageSize(p).getWidth(), 0.5);
            assertEquals(842, pdf.getPageSize(p).getHeight(), 0.5);
            // Reads the scale and offset from the first cm operator in the page's content stream,
            // which sets where the image is drawn.
            Matcher m = Pattern.compile("([\\d.]+) 0 0 ([\\d.]+) ([\\d.]+) ([\\d.]+) cm")
                    .matcher(new String(pdf.getPageContent(p), "ISO-8859-1"));
            assertTrue(m.find());
            for (int k = 0; k < 4; k++) assertEquals(placed[p - 1][k], Float.parseFloat(m.group(k + 1)), 0.5);
        }
        // The files are rewritten in grid order too, red first.
        assertEquals(RED, pixel(0));
        assertEquals(BLUE, pixel(1));
        assertFalse(progressShown());
        Intent lib = shadowOf(main).getNextStartedActivity();
        assertEquals(iLibrary.class.getName(), lib.getComponent().getClassName());
        // open with pdf set to Doc is the intent the library turns into its created dialog.
        assertTrue(lib.getBooleanExtra("open", false));
        assertEquals("Doc", lib.getStringExtra("pdf"));
        assertTrue(main.isFinishing());
    }

    /** A reopened document shows its name and pages by number (IMG_2 before IMG_10); new pages follow. */
    @Test
    public void reopenLoadsPagesInNumberOrder() {
        Bitmap[] pages = new Bitmap[12];
        // Page n is n+1 pixels wide, so the widths reveal load order; a name sort would put IMG_10
        // and IMG_11 before IMG_2.
        for (int n = 0; n < pages.length; n++) pages[n] = page(n + 1, 1, RED);
        MainActivity main = open("old", (Object[]) pages).get();
        assertEquals("Doc", ((TextView) main.findViewById(R.id.tv_head)).getText().toString());
        for (int n = 0; n < pages.length; n++) assertEquals(n + 1, grid(main).get(n).getWidth());
        main.findViewById(R.id.img_capture).performClick();
        answer(main, new Intent().putExtra("data", page(4, 4, BLUE)), "Done");
        // A new page after twelve gets the next number, IMG_12.
        assertEquals(BLUE, pixel(12));
    }

    /** img_lib opens the library, ll_more opens More. */
    @Test
    public void opensLibraryAndMore() {
        MainActivity main = open("new").get();
        main.findViewById(R.id.img_lib).performClick();
        assertEquals(iLibrary.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_more).performClick();
        assertEquals(More.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An old document shows the loaded rewarded video once; with "bill" no ad object is made. */
    @Test
    public void rewardedVideoOnceAndNoAdsWithBill() {
        // Only created, so that the ad's listener can be replaced before the ad loads and shows.
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class, intent("old")).create();
        RewardedVideoAd ad = ad(old.get());
        int[] shown = {0};
        // A proxy listener counts onRewardedVideoAdOpened calls and passes every call on to the
        // activity, the ad's own listener.
        ad.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedVideoAdListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRewardedVideoAdOpened")) shown[0]++;
                    return method.invoke(old.get(), args);
                }));
        // Running the rest of the lifecycle loads the ad for an old document and shows it.
        old.start().postCreate(null).resume().visible();
        idle();
        assertEquals(1, shown[0]);
        // After showing once, the ad reports loaded again.
        assertTrue(ad.isLoaded());
        app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("bill", "true").apply();
        ActivityController<MainActivity> billed = open("new");
        assertNull(ad(billed.get()));
        billed.pause().stop().destroy();
    }

    /** The progress dialog shows while pages load and save and is gone after. */
    @Test
    public void progressWhileLoadingAndSaving() {
        List<Runnable> tasks = new ArrayList<>();
        // Queued tasks let the dialog be seen while the load and the save wait.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity main = open("old", RED).get();
        assertTrue(progressShown());
        // Running the load and idling posts its result, which fills the grid and dismisses the
        // dialog.
        tasks.remove(0).run();
        idle();
        assertFalse(progressShown());
        assertEquals(1, grid(main).size());
        main.findViewById(R.id.img_back).performClick();
        idle();
        assertTrue(progressShown());
        tasks.remove(0).run();
        idle();
        assertFalse(progressShown());
        assertTrue(main.isFinishing());
    }

    /** Button starts ScanActivity; "Next page" restarts it at once, "Done" not; a cancel adds nothing. */
    private int addsTwoPages(int button, Intent first, Intent second) {
        MainActivity main = open("new").get();
        main.findViewById(button).performClick();
        // After Next page, MainActivity starts a second request of the same mode at once; after
        // Done it starts none.
        int mode = answer(main, first, "Next page").getIntExtra("selectContent", 0);
        assertEquals(mode, answer(main, second, "Done").getIntExtra("selectContent", 0));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(2, grid(main).size());
        assertEquals(BLUE, grid(main).get(1).getPixel(0, 0));
        assertEquals(Arrays.asList(RED, BLUE), Arrays.asList(pixel(0), pixel(1)));
        // The temporary page files in the cache scans folder must all be gone once the pages are
        // saved.
        assertEquals(0, new File(app.getCacheDir(), "scans").list().length);
        main.findViewById(button).performClick();
        // A cancelled pick adds no page and no file.
        answer(main, null);
        assertEquals(2, grid(main).size());
        assertEquals(2, files().size());
        return mode;
    }

    /** Runs the ScanActivity stand-in on MainActivity's next request (camera/gallery answering picked, or
     * cancelling when null), clicks its buttons and hands its answer back. Returns the request. */
    private Intent answer(MainActivity main, Intent picked, String... buttons) {
        // The intent MainActivity last started for a result; its selectContent gives camera,
        // gallery or edit mode.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        // Mode 6 edits the image carried in the request and starts no picker, so only the other
        // modes get a camera or gallery result.
        if (request.getIntExtra("selectContent", 0) != 6) {
            shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent,
                    picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        }
        for (String b : buttons) {
            ArrayList<View> found = new ArrayList<>();
            // Buttons are found by their visible text, so the labels passed in must match
            // ScanActivity's.
            scan.getWindow().getDecorView().findViewsWithText(found, b, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        // ScanActivity's result code and data go back to MainActivity as if the platform had
        // delivered them.
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        return request;
    }

    /** MainActivity as SplashActivity ("new") or the library ("old") starts it on the document "Doc". */
    private ActivityController<MainActivity> open(String state, Object... pages) {
        for (int n = 0; n < pages.length; n++) {
            Object p = pages[n];
            // An Integer becomes a 4 by 4 page of that colour and a Bitmap is saved as given; the
            // n-th becomes IMG_n.png.
            save(p instanceof Bitmap ? (Bitmap) p : page(4, 4, (Integer) p), new File(dir, "IMG_" + n + ".png"));
        }
        // MainActivity reads the document name from preferences, where SplashActivity stores it.
        app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("fileName", "Doc").apply();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent(state)).setup();
        idle();
        // Clears starts made during opening, so tests see only their own.
        shadowOf(c.get()).clearNextStartedActivities();
        return c;
    }

    private Intent intent(String state) {
        Intent i = new Intent(app, MainActivity.class).putExtra("state", state);
        // Only old carries the name and folder path, as the library sends them.
        return state.equals("old") ? i.putExtra("fileName", "Doc").putExtra("path", dir.getPath()) : i;
    }

    private void tap(MainActivity main, int pos) {
        ((RecyclerView) main.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Long-presses the first page and drags it past the second. */
    private void dragFirstRight(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recycler);
        View v = rv.findViewHolderForAdapterPosition(0).itemView;
        // The touches start at the centre of the first page.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // The long press hands the holder to the drag listener; the small move then starts the
        // drag, and the larger one carries the page past its neighbour.
        v.performLongClick();
        touch(rv, MotionEvent.ACTION_MOVE, x + 5, y);
        touch(rv, MotionEvent.ACTION_MOVE, x + v.getWidth() + 10, y);
        touch(rv, MotionEvent.ACTION_UP, x + v.getWidth() + 10, y);
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static List<Bitmap> grid(MainActivity main) {
        return ((MyRecyclerViewAdapter) ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter()).getItemList();
    }

    private static boolean progressShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static RewardedVideoAd ad(MainActivity main) {
        return ReflectionHelpers.getField(main, "mRewardedVideoAd");
    }

    private Intent picked(int color) {
        // Named by colour value in the cache folder: Color.RED is -65536, giving -65536.png.
        File f = new File(app.getCacheDir(), color + ".png");
        save(page(4, 4, color), f);
        return new Intent().setData(Uri.fromFile(f));
    }

    private static Bitmap page(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void save(Bitmap b, File f) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private int pixel(int n) {
        // Top-left pixel of IMG_n; each page is one colour, so one pixel tells which page it is.
        return BitmapFactory.decodeFile(new File(dir, "IMG_" + n + ".png").getPath()).getPixel(0, 0);
    }

    private List<String> files() {
        String[] names = dir.list();
        // Sorted because File.list returns names in no set order; it is a string sort, which puts
        // single-digit names in number order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
