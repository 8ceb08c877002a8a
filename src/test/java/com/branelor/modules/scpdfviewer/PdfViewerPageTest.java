/*
 * Robolectric tests that start MainActivity from a page spec and check the viewer fragment:
 * delegate matching, the licence fallback, thumbnail precache files, cache clearing by checksum,
 * gallery gestures, the menu and re-creation. Helpers build the activity, wait until background
 * rendering is done, and read the shown fragment, its menu and its cache directory. Fragment
 * fields are read directly, which is why the tests sit in the viewer's package.
 */
package com.branelor.modules.scpdfviewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelor.FragmentInfo;
import com.branelor.MainActivity;
import com.branelor.PageSpecs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerPageTest {
    /**
     * The bundled sample has three pages, and many counts below rest on that.
     */
    private static final String SAMPLE = "pdfviewer?pdffile=sample.pdf";
    private ActivityController<MainActivity> controller;

    private static Intent intent(String page) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(page));
    }

    private PdfViewerFragment open(String page) throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible, so the page opened in onCreate
        // has its view and its precache started before settle.
        controller = Robolectric.buildActivity(MainActivity.class, intent(page)).setup();
        return settle();
    }

    /**
     * Idles the main looper until the shown page has no precache or preview render running.
     */
    private PdfViewerFragment settle() throws InterruptedException {
        // Rendering runs off the main thread, so the loop alternates idling the main looper with
        // 10 ms sleeps. It gives up with an AssertionError after 60 s.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
            PdfViewerFragment fragment = shown();
            // A fragment with no preview progress view counts as idle on that side.
            if (fragment.loadingView.getVisibility() == View.GONE && (fragment.bigThumbnailProgress == null
                    || fragment.bigThumbnailProgress.getVisibility() == View.GONE)) {
                return fragment;
            }
        }
        throw new AssertionError("the page is still busy");
    }

    private PdfViewerFragment shown() {
        // This is null when no delegate answered the spec, which onlyPdfviewerPagesAreAnswered
        // relies on.
        return (PdfViewerFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private List<String> menuTitles() {
        Menu menu = shadowOf(controller.get()).getOptionsMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private List<String> thumbnailFiles() {
        // File.list gives null for a directory that does not exist, so callers use this only after
        // the precache has made the directory.
        String[] names = new File(shown().cacheDir).list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static Bitmap bitmap(ImageView imageView) {
        // A thumbnail whose bitmap was dropped still holds a BitmapDrawable, so this can return
        // null without throwing.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, View over) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the parent, so over must be a child of view. The
        // event then lands in the centre of that child.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                over.getLeft() + over.getWidth() / 2f, over.getTop() + over.getHeight() / 2f, 0));
    }

    @Test
    public void onlyPdfviewerPagesAreAnswered() {
        // nextpage is percent-encoded so its own '?' and '=' do not split the outer spec. The
        // delegate hands it back decoded, as the third assertion checks.
        PageSpecs specs = new PageSpecs("pdfviewer?pdffile=a.pdf&pdftronLicenseKey=K&nextpage=pdfviewer%3Fpdffile%3Db.pdf");
        FragmentInfo info = new ModuleDelegate().getPageFragmentInfo(RuntimeEnvironment.getApplication(), specs);
        Bundle arguments = info.getArguments();
        assertEquals(PdfViewerFragment.class.getName(), info.getClassName());
        assertEquals("a.pdf", arguments.getString("pdffile"));
        assertEquals("K", arguments.getString("pdftronLicenseKey"));
        assertEquals("pdfviewer?pdffile=b.pdf", arguments.getString("nextpage"));
        // Any type other than pdfviewer gets null, so openPage shows no fragment at all.
        assertNull(new ModuleDelegate().getPageFragmentInfo(RuntimeEnvironment.getApplication(), new PageSpecs("other?pdffile=a.pdf")));

        controller = Robolectric.buildActivity(MainActivity.class, intent("other?pdffile=sample.pdf")).setup();
        assertNull(shown());
    }

    @Test
    public void opensTheSampleUnlicensedAndPrecachesEveryPage() throws Exception {
        // The keyed start is refused; the viewer opens through the unlicensed start. At density
        // 1.5 the 70 x 90 dp thumbnails are 105 x 135 px.
        RuntimeEnvironment.setQualifiers("hdpi");
        PdfViewerFragment fragment = open(SAMPLE + "&pdftronLicenseKey=KEY");

        assertEquals(1, fragment.pdfViewCtrl.getCurrentPage());
        assertEquals(View.VISIBLE, fragment.pdfViewCtrl.getVisibility());
        assertFalse(fragment.needsPreCache);
        // The cache directory ends with '/', so file names can be appended directly.
        assertEquals(new File(controller.get().getFilesDir(), "SCPDFViewer/pdfviewer/Thumbnails/sample.pdf").getPath() + "/", fragment.cacheDir);
        // There is one file per page, named index_width_height.png with the index counted from 0,
        // while the viewer's current page counts from 1.
        assertEquals(Arrays.asList("0_105_135.png", "1_105_135.png", "2_105_135.png"), thumbnailFiles());
        assertEquals(3, fragment.progressBar.getMax());
        assertEquals(3, fragment.progressBar.getProgress());
        assertEquals("3", fragment.progressText.getText().toString());
        assertEquals("3", fragment.progressTotalText.getText().toString());
        assertEquals(3, fragment.thumbnailGallery.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            // thumbnailViews is indexed by page from 0, and each view holds the decoded 135 px
            // high file.
            assertEquals(135, bitmap(fragment.thumbnailViews.get(page)).getHeight());
        }

        // A view built again for the same fragment keeps the pixel sizes, so the cached files
        // still match.
        controller.get().getFragmentManager().beginTransaction().detach(fragment).commitNow();
        // commitNow applies each step before the next line, so the rebuilt view exists when
        // getThumbnail runs.
        controller.get().getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(135, fragment.getThumbnail(0).getHeight());
    }

    @Test
    public void leavingThePageCancelsThePrecacheAndComingBackStartsItAgain() throws Exception {
        // This stops short of resume, so the precache begins only when the test resumes while
        // holding docLock.
        controller = Robolectric.buildActivity(MainActivity.class, intent(SAMPLE)).create().start();
        PdfViewerFragment fragment = shown();
        // The precache waits for this lock before its first page, so once it has made the cache
        // directory it is still running when the page is left; it finishes that page and stops.
        synchronized (fragment.docLock) {
            controller.resume();
            // This loop waits without idling the looper, because the precache makes the directory
            // from its own thread.
            while (!new File(fragment.cacheDir).exists()) {
                Thread.sleep(10);
            }
            // pause runs while the lock is still held, so the cancel is in place before the
            // precache can start its first page.
            controller.pause();
        }
        fragment = settle();
        assertTrue(fragment.needsPreCache);
        assertNull(fragment.thumbnailGallery.getAdapter());
        // Only page 0 is written. At the default density of 1.0, the 70 x 90 dp thumbnails are 70
        // x 90 px.
        assertEquals(Arrays.asList("0_70_90.png"), thumbnailFiles());

        // Resuming starts the precache again, and it ends with all three files and a filled
        // gallery.
        controller.resume();
        fragment = settle();
        assertFalse(fragment.needsPreCache);
        assertEquals(3, thumbnailFiles().size());
        assertEquals(3, fragment.thumbnailGallery.getAdapter().getCount());
    }

    @Test
    public void cacheIsKeptForTheSameChecksumAndClearedWhenItChanges() throws Exception {
        // The viewer never writes this file, so its presence shows whether the cache directory was
        // cleared.
        File stale = new File(open(SAMPLE).cacheDir, "stale.png");
        assertTrue(stale.createNewFile());
        // A second open with an unchanged stored checksum leaves the directory as it is.
        open(SAMPLE);
        assertTrue(stale.exists());

        // Checksums are stored per PDF, in preferences named after the fragment class plus '.' and
        // the file name, under the key checksum.
        SharedPreferences prefs = controller.get().getSharedPreferences(
                PdfViewerFragment.class.getName() + ".sample.pdf", Context.MODE_PRIVATE);
        // A value different from the file's checksum forces the clear-and-rebuild path on the next
        // open.
        prefs.edit().putLong("checksum", 1L).commit();
        open(SAMPLE);
        assertFalse(stale.exists());
        assertEquals(3, thumbnailFiles().size());
        // After the rebuild the file's real checksum is written back over the 1.
        assertNotEquals(1L, prefs.getLong("checksum", 1L));
    }

    @Test
    public void thumbnailTapMovesTheViewerAndLongPressPreviewsUntilLift() throws Exception {
        PdfViewerFragment fragment = open(SAMPLE);
        Gallery gallery = fragment.thumbnailGallery;
        // Position 2 is the third page, and the viewer counts pages from 1, so it lands on page 3.
        gallery.performItemClick(gallery.getChildAt(2), 2, 2);
        assertEquals(3, fragment.pdfViewCtrl.getCurrentPage());

        ImageView preview = fragment.fragmentView.findViewById(R.id.scpdfviewer_big_thumbnail_image_view);
        touch(gallery, MotionEvent.ACTION_DOWN, gallery.getChildAt(0));
        // Advancing the clock by a second passes the long-press timeout, so the long-click
        // listener shows the preview.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, preview.getVisibility());
        settle();
        // The preview is rendered at its own view size, so it is compared to a fresh render at
        // that size rather than to the gallery thumbnail.
        assertTrue(bitmap(preview).sameAs(fragment.loadThumbnail(0, preview.getWidth(), preview.getHeight())));

        // Moving over another thumbnail while the finger is held switches the preview to that
        // page.
        touch(gallery, MotionEvent.ACTION_MOVE, gallery.getChildAt(1));
        settle();
        assertTrue(bitmap(preview).sameAs(fragment.loadThumbnail(1, preview.getWidth(), preview.getHeight())));

        // No looper idle runs before the next checks, so the lift hides the preview and clears the
        // flag synchronously.
        touch(gallery, MotionEvent.ACTION_UP, gallery.getChildAt(1));
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(fragment.galleryTouched);
    }

    @Test
    public void selectionDropsTheBitmapsOfThumbnailsOutOfView() throws Exception {
        // A 100 dp wide screen leaves room for little more than one 70 dp thumbnail, so selecting
        // the last page puts page 0 out of view.
        RuntimeEnvironment.setQualifiers("w100dp");
        PdfViewerFragment fragment = open(SAMPLE);
        fragment.thumbnailGallery.setSelection(2);
        // This advances the clock so the gallery settles on the new selection before the bitmaps
        // are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNull(bitmap(fragment.thumbnailViews.get(0)));
        assertNotNull(bitmap(fragment.thumbnailViews.get(2)));
    }

    @Test
    public void menuHasNextOnlyForANextPageWhichOpensInPlace() throws Exception {
        // An empty nextpage counts as no next page, so Next is not added.
        open(SAMPLE + "&nextpage=");
        assertEquals(Arrays.asList("Search", "Contents"), menuTitles());

        // The next spec opens the same PDF, so the two pages can only be told apart by fragment
        // identity.
        PdfViewerFragment first = open(SAMPLE + "&nextpage=pdfviewer%3Fpdffile%3Dsample.pdf");
        assertEquals(Arrays.asList("Search", "Contents", "Next"), menuTitles());
        // Next replaces the shown fragment in place, and settle then returns the new one.
        shadowOf(controller.get()).clickMenuItem(R.id.scpdfviewer_menu_next);
        PdfViewerFragment next = settle();
        assertNotSame(first, next);
        assertEquals("sample.pdf", next.pdfFile);
        assertEquals(1, next.pdfViewCtrl.getCurrentPage());
        // The next page's own spec has no nextpage, so its menu drops Next.
        assertEquals(Arrays.asList("Search", "Contents"), menuTitles());
    }

    @Test
    public void contentsTogglesTheGalleryAndViewerTapsOnlyHideIt() throws Exception {
        View gallery = open(SAMPLE).thumbnailGallery;
        ShadowActivity activity = shadowOf(controller.get());

        // Contents flips the gallery between shown and hidden, while Search only ever hides it.
        activity.clickMenuItem(R.id.scpdfviewer_menu_contents);
        assertEquals(View.GONE, gallery.getVisibility());
        activity.clickMenuItem(R.id.scpdfviewer_menu_search);
        assertEquals(View.GONE, gallery.getVisibility());
        activity.clickMenuItem(R.id.scpdfviewer_menu_contents);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        activity.clickMenuItem(R.id.scpdfviewer_menu_search);
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void reCreationKeepsThePageThePrecacheAndTheGallery() throws Exception {
        PdfViewerFragment fragment = open(SAMPLE);
        // A null item view is enough here: position 1 moves the viewer to page 2.
        fragment.thumbnailGallery.performItemClick(null, 1, 1);
        // MainActivity does not reopen the page when there is saved state, so the restored
        // fragment must bring back the page, the precache state and the gallery by itself.
        controller.recreate();

        fragment = settle();
        assertEquals(2, fragment.pdfViewCtrl.getCurrentPage());
        assertFalse(fragment.needsPreCache);
        assertEquals(3, fragment.thumbnailGallery.getAdapter().getCount());
    }

    @Test
    public void missingFileShowsTheErrorWithoutMenuAndIsNotOpenedAgain() throws Exception {
        // The same state is checked on the first open and again after one re-creation.
        for (int created = 0; created < 2; created++) {
            if (created > 0) {
                controller.recreate();
            }
            PdfViewerFragment fragment = created == 0 ? open("pdfviewer?pdffile=missing.pdf") : settle();
            assertEquals(View.VISIBLE, fragment.fragmentView.findViewById(R.id.scpdfviewer_error_layout).getVisibility());
            assertEquals(controller.get().getString(R.string.scpdfviewer_no_pdf_file),
                    ((TextView) fragment.fragmentView.findViewById(R.id.scpdfviewer_error_text_view)).getText().toString());
            assertEquals(View.GONE, fragment.loadingView.getVisibility());
            // A missing file gives an options menu with no items at all.
            assertEquals(0, shadowOf(controller.get()).getOptionsMenu().size());
            // Only opening the file reads the pdffile argument.
            assertEquals(created == 0 ? "missing.pdf" : "", fragment.pdfFile);
        }
    }
}
