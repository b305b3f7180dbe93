/*
 * Robolectric tests that drive the library screen, iLibrary, over a real ScannerCam folder built
 * before each test: two document folders with pages and three PDFs, each with a modification time
 * set to a chosen day. AsyncTask bodies run at once, and most tests reach the screen the way a
 * user does, from MainActivity's library button. They then click rows, tabs and dialog buttons,
 * and check the shown rows, the files on disk and the intents started. Helpers lay the
 * RecyclerView out by hand so that a holder exists for every position.
 */
package com.velbeto.umbrellatech.scanner_cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ILibraryTest {
    /**
     * The main looper; idle runs posted work such as AsyncTask results and dialog callbacks.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = new File(Environment.getExternalStorageDirectory(), "ScannerCam");

    /** Two documents with pages and three PDFs, each dated at noon of the given day. */
    @Before
    public void fill() throws Exception {
        // Runs each AsyncTask body inside execute, so the work is done before execute returns;
        // results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        entry("doc_a/IMG_0.png", "01/02/2018");
        // Doc_b is capitalised and doc_a is not, so an order that ignores case differs from plain
        // String order, where D sorts before d.
        entry("Doc_b/IMG_0.png", "03/04/2022");
        entry("Doc_b/IMG_1.png", "03/04/2022");
        // Ignoring case gives Alpha, beta, Gamma; plain comparison would put beta last because
        // lower case sorts after upper case.
        entry("beta.pdf", "05/03/2021");
        entry("Alpha.pdf", "10/01/2020");
        entry("Gamma.pdf", "07/07/2019");
    }

    private void entry(String path, String day) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        // Midnight of the parsed day in the default time zone plus twelve hours, so the timestamp
        // sits mid-day rather than on a day boundary.
        long t = new SimpleDateFormat("dd/MM/yyyy").parse(day).getTime() + 12 * 3600_000L;
        f.setLastModified(t);
        // The parent gets the time too, after the file is created inside it, because creating the
        // file updates the folder's own time.
        f.getParentFile().setLastModified(t);
    }

    /** Opens the library from MainActivity's img_lib when no intent is given. */
    private ActivityController<iLibrary> open(Intent intent) {
        if (intent == null) {
            // MainActivity needs a current document name, and it is given the camera permission
            // before it starts.
            app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("fileName", "Doc_b").commit();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("state", "new")).setup().get();
            main.idle();
            // Drops whatever MainActivity started while opening, so the next started activity is
            // the library.
            shadowOf(m).clearNextStartedActivities();
            m.findViewById(R.id.img_lib).performClick();
            intent = shadowOf(m).getNextStartedActivity();
        }
        // setup runs create through resume; idling afterwards lets file loading finish and fill
        // the list.
        ActivityController<iLibrary> c = Robolectric.buildActivity(iLibrary.class, intent).setup();
        main.idle();
        return c;
    }

    private View row(iLibrary a, int i) {
        main.idle();
        RecyclerView r = a.findViewById(R.id.recycler);
        // Tests have no real window, so the list is measured and laid out by hand at 480 by 2000
        // pixels, tall enough for every fixture row to get a holder.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 2000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The names of the shown rows, top to bottom. */
    private String shown(iLibrary a) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < a.libAdapter.getItemCount(); i++) s.add(text(row(a, i), R.id.tv_name));
        return String.join(",", s);
    }

    private void tab(iLibrary a, int index) {
        View t = a.findViewById(R.id.nts);
        // The tab strip is treated as two equal halves: index 0 taps at a quarter of its width and
        // index 1 at three quarters, so a 480-wide strip gets x 120 or 360, each as a lone
        // ACTION_UP.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, t.getWidth() * (2 * index + 1) / 4f, 5, 0));
        main.idle();
    }

    private void click(View v) {
        v.performClick();
        main.idle();
    }

    private void press(MaterialDialog d, DialogAction action) {
        d.getActionButton(action).performClick();
        main.idle();
    }

    private MaterialDialog dialog() {
        main.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts that the next start is a chooser wrapping the given action and returns the wrapped
     * intent.
     */
    private Intent chooser(iLibrary a, String action) {
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, i.getAction());
        return i;
    }

    private boolean anySelected(iLibrary a) {
        for (LibItem i : a.libAdapter.getItemList()) if (i.isSelected()) return true;
        return false;
    }

    /** PDF and raw tabs, newest first with dd/MM/yyyy dates; a tab tap switches and clears the selection. */
    @Test
    public void listsPdfAndRawTabsNewestFirst() {
        // With no intent the screen opens on the PDF tab in date order: beta.pdf has the latest
        // PDF date and Gamma.pdf the earliest.
        iLibrary a = open(null).get();
        assertEquals("beta.pdf,Alpha.pdf,Gamma.pdf", shown(a));
        assertEquals("05/03/2021", text(row(a, 0), R.id.tv_date));
        assertEquals("07/07/2019", text(row(a, 2), R.id.tv_date));
        // The long press enters delete mode; idleFor advances the clock 500 ms so that delayed
        // work posted by it runs before the tab switch.
        row(a, 0).performLongClick();
        main.idleFor(Duration.ofMillis(500));
        tab(a, 1);
        assertEquals("Doc_b,doc_a", shown(a));
        assertEquals("03/04/2022", text(row(a, 0), R.id.tv_date));
        assertFalse(a.isDeleteMode || anySelected(a));
        assertEquals("0 selected", ((TextView) a.findViewById(R.id.tv2)).getText().toString());
        tab(a, 0);
        assertEquals("beta.pdf,Alpha.pdf,Gamma.pdf", shown(a));
        assertFalse(anySelected(a));
        // Moving the folder aside covers the empty case: a screen opened with no such folder shows
        // zero rows.
        assertTrue(root.renameTo(new File(root.getParentFile(), "elsewhere"))); // no ScannerCam folder yet
        assertEquals(0, Robolectric.buildActivity(iLibrary.class).setup().get().libAdapter.getItemCount());
    }

    /** img_search shows et1, the filter is case-sensitive, survives a tab switch, and Back restores the list. */
    @Test
    public void searchFiltersShownTab() {
        iLibrary a = open(null).get();
        click(a.findViewById(R.id.img_search));
        assertEquals(View.VISIBLE, a.findViewById(R.id.et1).getVisibility());
        ((TextView) a.findViewById(R.id.et1)).setText("D");
        // Case-sensitive: no PDF name contains a capital D, so nothing shows, while on the
        // document tab only Doc_b matches.
        assertEquals("", shown(a));
        tab(a, 1);
        assertEquals("Doc_b", shown(a));
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.et1).getVisibility());
        assertEquals("Doc_b,doc_a", shown(a));
        assertFalse(a.isFinishing());
    }

    private int icon(iLibrary a) {
        // Reads the resource the sort icon was last set from, so the test can tell the two modes
        // apart.
        return shadowOf(((ImageView) a.findViewById(R.id.img_sort)).getDrawable()).getCreatedFromResId();
    }

    /** img_sort toggles name order (ignoring case) and newest first in both tabs, with the icon. */
    @Test
    public void sortTogglesNameAndDateOrder() {
        iLibrary a = open(null).get();
        // The first tap switches from date order to name order, marked by ic_sort1.
        click(a.findViewById(R.id.img_sort));
        assertEquals(R.mipmap.ic_sort1, icon(a));
        assertEquals("Alpha.pdf,beta.pdf,Gamma.pdf", shown(a));
        tab(a, 1);
        assertEquals("doc_a,Doc_b", shown(a));
        click(a.findViewById(R.id.img_sort));
        assertEquals(R.mipmap.ic_sort2, icon(a));
        // The second tap returns to newest first, and the mode holds across tabs: the PDF tab
        // follows without another tap.
        assertEquals("Doc_b,doc_a", shown(a));
        tab(a, 0);
        assertEquals("beta.pdf,Alpha.pdf,Gamma.pdf", shown(a));
    }

    /** A pdf row and OPEN in the "created" dialog start an ACTION_VIEW chooser; no viewer is ignored. */
    @Test
    public void opensPdfFromRowAndCreatedDialog() {
        iLibrary a = open(null).get();
        // Row 0 is beta.pdf; a PDF row builds an ACTION_VIEW for its file Uri, wrapped in a
        // chooser.
        click(row(a, 0));
        Intent view = chooser(a, Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(new File(root, "beta.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());

        // open with pdf set to Alpha is the intent MainActivity sends after it makes a PDF; the
        // screen answers with a created dialog whose positive button opens that file.
        iLibrary b = open(new Intent(app, iLibrary.class).putExtra("open", true).putExtra("pdf", "Alpha")).get();
        MaterialDialog created = null;
        // Filters by type because the latest dialog can be a ProgressDialog rather than the
        // created dialog.
        for (Object d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog) created = (MaterialDialog) d;
        press(created, DialogAction.POSITIVE);
        assertEquals(Uri.fromFile(new File(root, "Alpha.pdf")), chooser(b, Intent.ACTION_VIEW).getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, as the platform would, so the tap has to absorb it and start nothing.
        shadowOf(app).checkActivities(true);
        click(row(a, 1));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The action of a pdf row shares it; a gone file shares nothing; back on screen the loaded ad shows once. */
    @Test
    public void sharesPdfAndShowsLoadedAdOnce() {
        ActivityController<iLibrary> c = open(null);
        iLibrary a = c.get();
        // The screen's ad object, read by reflection so its loaded state can be watched.
        RewardedVideoAd ad = ReflectionHelpers.getField(a, "mRewardedVideoAd");
        // Gamma.pdf is removed after listing, so row 2 still shows it while its file is gone.
        new File(root, "Gamma.pdf").delete();
        click(row(a, 2).findViewById(R.id.img_action));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Coming back after a share that started nothing must not use up the ad.
        c.pause().resume();
        assertTrue(ad.isLoaded());

        click(row(a, 0).findViewById(R.id.img_action));
        Intent send = chooser(a, Intent.ACTION_SEND);
        assertEquals(Uri.fromFile(new File(root, "beta.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The subject begins with the file name; the body text only has to be non-empty.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("beta.pdf"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
        // After a real share, the return shows the ad, which leaves it not loaded.
        c.pause().resume();
        assertFalse(ad.isLoaded());
        // Idling lets the next ad load, so it is ready for a later return.
        main.idle();
        c.pause().resume();
        assertTrue(ad.isLoaded());
    }

    /** The action of a raw row asks first; CANCEL keeps the document, DELETE removes it with its pages. */
    @Test
    public void deletesOneDocumentAfterConfirm() {
        iLibrary a = open(null).get();
        tab(a, 1);
        // Row 1 on the document tab is doc_a, the older document.
        click(row(a, 1).findViewById(R.id.img_action));
        // In this confirm dialog the positive button cancels and the negative button deletes.
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(new File(root, "doc_a/IMG_0.png").exists());
        click(row(a, 1).findViewById(R.id.img_action));
        press(dialog(), DialogAction.NEGATIVE);
        // The whole folder goes, pages included, and the list reloads with the one remaining
        // document.
        assertFalse(new File(root, "doc_a").exists());
        assertEquals("Doc_b", shown(a));
    }

    /** Long press enters delete mode, taps toggle, img_del + DELETE removes all selected; img_back2 and Back leave. */
    @Test
    public void deletesSeveralInDeleteMode() {
        iLibrary a = open(null).get();
        TextView count = a.findViewById(R.id.tv2);
        // A long press on beta.pdf selects it and shows card2 with the counter.
        row(a, 0).performLongClick();
        main.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card2).getVisibility());
        assertEquals("1 selected", count.getText().toString());
        click(row(a, 1));
        assertEquals("2 selected", count.getText().toString());
        // Tapping row 1 again deselects it, and row 2 is then added: the count is 2 again, but the
        // selection is now beta.pdf and Gamma.pdf.
        click(row(a, 1));
        click(row(a, 2));
        assertEquals("2 selected", count.getText().toString());
        click(a.findViewById(R.id.img_del));
        // Same buttons as the single delete: NEGATIVE confirms.
        press(dialog(), DialogAction.NEGATIVE);
        main.idleFor(Duration.ofMillis(500));
        assertEquals("Alpha.pdf", shown(a));
        assertFalse(new File(root, "beta.pdf").exists() || new File(root, "Gamma.pdf").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card1).getVisibility());
        assertFalse(a.isDeleteMode);

        // The two passes leave delete mode once through img_back2 and once through Back, each
        // after a fresh long press.
        for (int way = 0; way < 2; way++) {
            row(a, 0).performLongClick();
            main.idleFor(Duration.ofMillis(500));
            if (way == 0) click(a.findViewById(R.id.img_back2));
            else a.onBackPressed();
            main.idleFor(Duration.ofMillis(500));
            // In delete mode Back is used up by leaving that mode, so the screen does not finish.
            assertFalse(a.isDeleteMode || anySelected(a) || a.isFinishing());
            assertEquals("0 selected", count.getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.card1).getVisibility());
        }
    }

    /** A long press on a search result selects the pressed entry (the one DELETE removes), not the row at its index in the full list. */
    @Test
    public void longPressInSearchResultSelectsPressedRow() {
        iLibrary a = open(null).get();
        click(a.findViewById(R.id.img_search));
        ((TextView) a.findViewById(R.id.et1)).setText("G");
        // With the filter G only Gamma.pdf shows, at row 0 of the filtered list, while it is index
        // 2 of the full list libItemsPdf; the selection must land on it, not on beta.pdf at index
        // 0.
        row(a, 0).performLongClick();
        // After the press the full list is shown again, with Gamma.pdf back at row 2.
        assertEquals("Gamma.pdf", text(row(a, 2), R.id.tv_name));
        assertTrue(a.libItemsPdf.get(2).isSelected());
        assertFalse(a.libItemsPdf.get(0).isSelected());
    }

    /** img_back and Back close the screen; a raw row reopens its document in MainActivity. */
    @Test
    public void leavesAndReopensDocument() {
        iLibrary a = open(null).get();
        tab(a, 1);
        // Row 0 on the document tab is Doc_b; the tap sends state old with its name and absolute
        // folder path, the extras MainActivity gets when an existing document is reopened.
        click(row(a, 0));
        Intent doc = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("old", doc.getStringExtra("state"));
        assertEquals("Doc_b", doc.getStringExtra("fileName"));
        assertEquals(new File(root, "Doc_b").getAbsolutePath(), doc.getStringExtra("path"));
        // img_back finishes this screen; a second screen is then opened so Back can be checked on
        // a fresh instance.
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
        iLibrary b = open(null).get();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    /** "bill" = "true" hides the banner and makes no ad object; otherwise the banner shows and the video loads. */
    @Test
    public void adsFollowBillPreference() {
        iLibrary a = open(null).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertTrue(((RewardedVideoAd) ReflectionHelpers.getField(a, "mRewardedVideoAd")).isLoaded());
        // commit writes at once, so the next screen reads bill as true during create.
        app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("bill", "true").commit();
        ActivityController<iLibrary> c = open(new Intent(app, iLibrary.class));
        assertEquals(View.GONE, c.get().findViewById(R.id.adView).getVisibility());
        assertNull(ReflectionHelpers.getField(c.get(), "mRewardedVideoAd"));
        // Runs the rest of the lifecycle to check that pause, stop and destroy go through with no
        // ad object.
        c.pause().resume().pause().stop().destroy();
    }

    private DialogFragment progress(iLibrary a) {
        main.idle();
        // The fragment is looked up by the tag the screen gives it, the class's toString, and is
        // null once dismissed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.class.toString());
    }

    /** Checks the shown progress dialog, then lets the waiting background work run. */
    private void runShowing(iLibrary a, List<Runnable> work, String message) {
        DialogFragment p = progress(a);
        assertTrue(p.getDialog().isShowing());
        assertEquals(message, shadowOf((ProgressDialog) p.getDialog()).getMessage().toString());
        // Runs the oldest queued background job; its result is then posted to the main looper.
        work.remove(0).run();
    }

    /** The progress dialog shows while the list loads and entries are deleted, and is gone after. */
    @Test
    public void progressDialogWhileLoadingAndDeleting() {
        List<Runnable> work = new ArrayList<>();
        // Queues background work instead of running it, so the dialog can be seen while each job
        // waits.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        iLibrary a = Robolectric.buildActivity(iLibrary.class, new Intent(app, iLibrary.class)).setup().get();
        // Loading the list is the first job.
        runShowing(a, work, "Load Files...");
        assertNull(progress(a));
        row(a, 0).performLongClick();
        click(a.findViewById(R.id.img_del));
        press(dialog(), DialogAction.NEGATIVE);
        // The delete is one job, and its end queues a fresh load, which brings the load message
        // back.
        runShowing(a, work, "Deleting Files...");
        runShowing(a, work, "Load Files...");
        assertNull(progress(a));
        // beta.pdf was the selected entry and is gone.
        assertEquals("Alpha.pdf,Gamma.pdf", shown(a));
    }
}
