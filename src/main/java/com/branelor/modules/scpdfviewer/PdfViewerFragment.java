/*
 * Shows a PDF from the app's resources in a viewer control, with a thumbnail gallery for moving
 * between pages and a larger preview while a finger moves over it. View creation runs initViewer,
 * which reads the arguments, opens the resource, starts the PDF library, builds the viewer and
 * document and picks a thumbnail cache folder; failures show an error layout instead. When b(true)
 * is called and precaching is still needed, a PreCacheTask writes page thumbnails to disk, and
 * only when it finishes are the gallery adapter and listeners attached. The adapter, the tasks and
 * the thumbnail loaders all read pages under docLock.
 */
package com.branelor.modules.scpdfviewer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelor.BaseFragment;

import java.io.File;
import java.io.InputStream;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFDraw;
import pdftron.PDF.PDFNet;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;

public class PdfViewerFragment extends BaseFragment {

    /**
     * While true, gallery touch moves update the large preview; ThumbnailTouchListener clears it
     * when the finger lifts.
     */
    boolean galleryTouched = false;
    FrameLayout fragmentView = null;
    PDFViewCtrl pdfViewCtrl = null;
    PDFDoc pdfDoc = null;
    Gallery thumbnailGallery = null;
    /**
     * Looked up only in initViewer after the library starts, so showPage and cancelThumbnailTask
     * need that path to have run.
     */
    private ImageView bigThumbnailView = null;
    ProgressBar bigThumbnailProgress = null;
    PageAdapter pageAdapter = null;
    /**
     * Pixel sizes, set from 70 x 90 dp in initViewer each time the view is built. They also form
     * part of the cache file names.
     */
    int thumbWidth;
    int thumbHeight;
    /**
     * One ImageView per gallery position, filled by PageAdapter.getView and scanned by
     * ThumbnailSelectionListener to drop bitmaps from off-screen views.
     */
    SparseArray<ImageView> thumbnailViews = new SparseArray<ImageView>();
    private PreCacheTask preCacheTask = null;
    private ThumbnailLoadTask thumbnailTask = null;
    /**
     * Page currently requested for the large preview, or -1 for none; showPage ignores a repeat
     * request for this page.
     */
    private int bigThumbnailPage = -1;
    /**
     * Ends with a slash so cache file names are appended directly; stays empty until initViewer
     * reaches the library setup.
     */
    String cacheDir = "";
    String pdfFile = "";
    private String nextPage = null;
    BitmapCache bitmapCache = new BitmapCache();
    /**
     * Cleared only by a precache run that ends without cancellation, and kept in the saved state
     * so a restored fragment can skip precaching.
     */
    boolean needsPreCache = true;
    /**
     * Guards every page fetch from the document, since the precache and preview tasks read pages
     * off the UI thread.
     */
    final Object docLock = new Object();
    private FrameLayout errorLayout;
    /**
     * Set when the resource can't be opened and restored from saved state; while true, the menu,
     * precaching and viewer setup are skipped.
     */
    private boolean fileMissing;
    View loadingView;
    ProgressBar progressBar;
    TextView progressText;
    TextView progressTotalText;

    /**
     * Shared by all instances; false makes initViewer show the missing-library error and turns off
     * the menu and precaching.
     */
    private static boolean libraryLoaded = true;

    static {
        // The link error is caught so the class still loads and can report the problem on screen.
        try {
            System.loadLibrary("PDFNetC");
        } catch (UnsatisfiedLinkError e) {
            Log.w("SCPDFViewer", "Could not load native library: lib");
            libraryLoaded = false;
        }
    }

    /**
     * Called when precaching finishes, or in initViewer when a restored page was already
     * precached. Until then the gallery has no adapter and no listeners.
     */
    final void setupGalleryListeners() {
        // Setting the adapter is what makes the gallery start creating thumbnail views and reading
        // bitmaps.
        thumbnailGallery.setAdapter(pageAdapter);
        thumbnailGallery.setOnItemClickListener(new PageClickListener(this));
        thumbnailGallery.setOnItemLongClickListener(new ThumbnailLongClickListener(this));
        thumbnailGallery.setOnTouchListener(new ThumbnailTouchListener(this));
        thumbnailGallery.setOnItemSelectedListener(new ThumbnailSelectionListener(this));
    }

    /**
     * Stops any preview load and hides both preview views; resetting bigThumbnailPage to -1 lets
     * showPage load the same page again on the next drag.
     */
    final void cancelThumbnailTask() {
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
        bigThumbnailPage = -1;
        bigThumbnailProgress.setVisibility(View.GONE);
        bigThumbnailView.setVisibility(View.GONE);
    }

    // Dispatches a synthetic tap to the viewer.
    private void simulateTaps() {
        // Used by the search menu item: a down then an up at (10, 10) in the viewer's own
        // coordinates.
        sendTouchEvent(pdfViewCtrl, 10, 10, MotionEvent.ACTION_DOWN);
        sendTouchEvent(pdfViewCtrl, 10, 10, MotionEvent.ACTION_UP);
    }

    /**
     * Converts numbers given in dp units (pixel size on 160 dpi system) into units
     * for the current device.
     *
     * @param context the context
     * @param dp      number of dp
     * @return the corresponding number in px on the current device
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the cast rounds to nearest, e.g. 70 dp at density 0.75 is 52.5, plus
        // 0.5 is 53.0, giving 53.
        return (int) (r.getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Gallery-sized thumbnail for a zero-based page index, so its file name matches the ones the
     * precache writes.
     */
    Bitmap getThumbnail(Integer pageNumber) {
        return loadThumbnail(pageNumber, thumbWidth, thumbHeight);
    }

    /**
     * Reads the cached PNG if one exists for this page and size, otherwise renders the page in
     * memory without writing a file; returns null if the page can't be fetched or drawn. E.g.
     * index 4 at 105x135 looks for cacheDir + "4_105_135.png".
     */
    Bitmap loadThumbnail(Integer pageNumber, int width, int height) {
        String filename = pageNumber + "_" + width + "_" + height + ".png";
        String filePath = cacheDir + filename;
        Bitmap bm = null;
        File file = new File(filePath);
        if (file.exists()) {
            bm = BitmapFactory.decodeFile(filePath);
        } else {
            Page page = null;
            try {
                synchronized (docLock) {
                    // Index 4 is requested as page 5, under the same lock as the adapter and the
                    // precache.
                    page = pdfDoc.a(pageNumber + 1);
                }
            } catch (PDFNetException e) {
                Log.d("SCPDFViewer", "Exception:", e);
            }
            if (page != null) {
                bm = renderPage(page, width, height);
            }
        }

        return bm;
    }

    /**
     * Any exception while drawing is logged and gives null instead of a bitmap.
     */
    private Bitmap renderPage(Page page, int width, int height) {
        Bitmap bm = null;
        if (page != null) {
            try {
                PDFDraw draw = new PDFDraw();
                draw.a(width, height);
                bm = draw.a(page);
            } catch (Exception e) {
                Log.e("SCPDFViewer", "Exception:", e);
            }
        }
        return bm;
    }

    /**
     * Called on every gallery touch move while galleryTouched is set: a new page cancels the
     * running preview load and starts one sized to the preview view. Repeats for the same page do
     * nothing until cancelThumbnailTask resets bigThumbnailPage.
     */
    void showPage(int pageNumber) {
        if (bigThumbnailPage != pageNumber) {
            if (thumbnailTask != null) {
                thumbnailTask.cancel(true);
                thumbnailTask = null;
            }
            thumbnailTask = new ThumbnailLoadTask(this);
            thumbnailTask.setImageView(bigThumbnailView);
            thumbnailTask.execute(pageNumber);
            bigThumbnailPage = pageNumber;
            bigThumbnailProgress.setVisibility(View.VISIBLE);
            bigThumbnailView.setVisibility(View.VISIBLE);
            // The gallery-sized thumbnail is shown at once as a placeholder until the task
            // delivers the preview-sized bitmap; it is loaded on the calling thread.
            bigThumbnailView.setImageBitmap(getThumbnail(pageNumber));
        }
    }

    private void sendTouchEvent(View view, float x, float y, int action) {
        // Down time and event time differ by 100 ms; the event is recycled after dispatch because
        // obtain takes it from a shared pool.
        MotionEvent evt = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, action, x, y, 0);
        view.dispatchTouchEvent(evt);
        evt.recycle();
    }

    /**
     * Called from initViewer, so it relies on errorLayout and loadingView having been looked up
     * during view creation.
     */
    private void showError(String text) {
        errorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        ((TextView) errorLayout.findViewById(R.id.scpdfviewer_error_text_view)).setText(text);
        c();
    }

    // Renders the page thumbnail into the cache directory unless it is already there.
    void cacheThumbnailFile(Page page, int pageNumber) {
        // Same name scheme as loadThumbnail, so files written here are found there, e.g. index 0
        // at 105x135 is "0_105_135.png"; library errors are only logged.
        String filename = pageNumber + "_" + thumbWidth + "_" + thumbHeight + ".png";
        String filePath = cacheDir + filename;
        if (!new File(filePath).exists() && page != null) {
            try {
                PDFDraw draw = new PDFDraw();
                draw.a(thumbWidth, thumbHeight);
                draw.a(page, filePath);
            } catch (PDFNetException e) {
                Log.d("SCPDFViewer", "Exception:", e);
            }
        }
    }

    /**
     * An INVISIBLE gallery also falls to the else branch and becomes GONE.
     */
    final void toggleGallery() {
        if (thumbnailGallery.getVisibility() == View.GONE) {
            thumbnailGallery.setVisibility(View.VISIBLE);
        } else {
            thumbnailGallery.setVisibility(View.GONE);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = (FrameLayout) inflater.inflate(R.layout.scpdfviewer_fragment, container, false);
        errorLayout = fragmentView.findViewById(R.id.scpdfviewer_error_layout);
        loadingView = fragmentView.findViewById(R.id.scpdfviewer_loading_view);
        progressBar = fragmentView.findViewById(R.id.scpdfviewer_progress_bar);
        progressText = fragmentView.findViewById(R.id.scpdfviewer_progress_text);
        progressTotalText = fragmentView.findViewById(R.id.scpdfviewer_progress_total_text);
        thumbnailGallery = fragmentView.findViewById(R.id.scpdfviewer_thumbnail_scroller);

        initViewer(savedInstanceState);

        return fragmentView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (savedInstanceState != null) {
            fileMissing = savedInstanceState.getBoolean("STATE_FILE_IS_MISSING");
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        if (libraryLoaded && !fileMissing) {
            inflater.inflate(R.menu.scpdfviewer_menu, menu);

            if (nextPage == null || nextPage.length() == 0) {
                menu.removeItem(R.id.scpdfviewer_menu_next);
            }
        }
    }

    @Override
    public boolean a(MenuItem menuItem) {
        boolean result = true;
        int id = menuItem.getItemId();
        if (id == R.id.scpdfviewer_menu_search) {
            simulateTaps();
        } else if (id == R.id.scpdfviewer_menu_contents) {
            toggleGallery();
        } else if (id == R.id.scpdfviewer_menu_next) {
            com.branelor.AppManager.getInstance().openPage(nextPage, this);
        } else {
            result = super.a(menuItem);
        }

        return result;
    }

    @Override
    public void b(boolean fragmentVisible) {
        super.b(fragmentVisible);
        if (libraryLoaded && !fileMissing) {
            if (!fragmentVisible) {
                if (preCacheTask != null) {
                    preCacheTask.cancel(true);
                    preCacheTask = null;
                }
            } else if (needsPreCache && pdfDoc != null) {
                preCacheTask = new PreCacheTask(this);
                try {
                    preCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pdfDoc.d());
                } catch (PDFNetException e) {
                    Log.d("SCPDFViewer", "Exception:", e);
                }
            }
        }
    }

    /**
     * Errors are checked in order: native library missing, file already known missing, then a
     * resource that can't be opened. Only after the library starts are the cache folder, sizes,
     * viewer and document set up; if the PDF fails to parse, pdfDoc stays null and no adapter or
     * precache is created.
     */
    protected void initViewer(Bundle savedInstanceState) {
        if (!libraryLoaded) {
            showError(b(R.string.scpdfviewer_no_native_libs));
        } else if (fileMissing) {
            showError(b(R.string.scpdfviewer_no_pdf_file));
        } else {
            // Missing arguments fall back to empty strings; nextPage may stay null, which hides
            // the next menu item.
            String pdftronLicenseKey = "";
            Bundle bundle = j();
            if (bundle != null) {
                pdfFile = bundle.getString("pdffile");
                if (pdfFile == null) {
                    pdfFile = "";
                }
                pdftronLicenseKey = bundle.getString("pdftronLicenseKey");
                if (pdftronLicenseKey == null) {
                    pdftronLicenseKey = "";
                }
                nextPage = bundle.getString("nextpage");
            }

            InputStream stream = com.branelor.AppManager.getInstance().openResource(pdfFile);
            if (stream == null) {
                fileMissing = true;
                showError(b(R.string.scpdfviewer_no_pdf_file));
            } else if (initPdfNet(pdftronLicenseKey)) {
                // One cache folder per PDF path, e.g. pdffile "docs/a.pdf" gives
                // ".../Thumbnails/docs/a.pdf/", so different PDFs don't share thumbnail files.
                cacheDir = com.branelor.AppManager.getInstance().getStoragePath() + "/SCPDFViewer/pdfviewer/Thumbnails/" + pdfFile + "/";

                thumbWidth = dpToPx(l(), 70);
                thumbHeight = dpToPx(l(), 90);

                bigThumbnailView = fragmentView.findViewById(R.id.scpdfviewer_big_thumbnail_image_view);
                bigThumbnailProgress = fragmentView.findViewById(R.id.scpdfviewer_big_thumbnail_progress);

                pdfViewCtrl = new PDFViewCtrl(l(), null);
                TypedArray layoutAttrs = l().obtainStyledAttributes(new int[]{});
                pdfViewCtrl.a(layoutAttrs);
                // Index 0 puts the viewer beneath the loading, error and gallery views already in
                // the layout.
                fragmentView.addView(pdfViewCtrl, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                pdftron.PDF.a.k toolManager = new pdftron.PDF.a.k();
                pdfViewCtrl.setToolManager(toolManager);

                pdfViewCtrl.setPagePresentationMode(1);
                pdfViewCtrl.a(true, false);
                pdfViewCtrl.setHighlightFields(true);
                pdfViewCtrl.a(2, 1.0, 4.0);

                pdfViewCtrl.setOnClickListener(new ToggleGalleryClickListener(this));
                pdfDoc = null;
                try {
                    // A parse failure leaves pdfDoc null, and that null is still handed to the
                    // viewer.
                    pdfDoc = new PDFDoc(stream);
                } catch (Exception ex) {
                    pdfDoc = null;
                }
                pdfViewCtrl.setDoc(pdfDoc);

                if (pdfDoc != null) {
                    pageAdapter = new PageAdapter(this);

                    // On restore, the saved page number (1 if absent) goes to the viewer, and if
                    // precaching had already finished the gallery is wired here because no
                    // PreCacheTask will run to do it.
                    if (savedInstanceState != null) {
                        needsPreCache = savedInstanceState.getBoolean("STATE_NEEDS_PRE_CACHE", true);
                        int page = savedInstanceState.getInt("STATE_CURRENT_PAGE", 1);
                        pdfViewCtrl.a(page);
                        if (!needsPreCache) setupGalleryListeners();
                    }
                }
                pdfViewCtrl.setOnTouchListener(new ViewerTouchListener(this));
            }
        }
    }

    /**
     * Tries the call with the key and falls back to the one without it on NoSuchMethodError or any
     * exception; returns false only when the fallback also throws.
     */
    private boolean initPdfNet(String pdftronLicenseKey) {
        boolean result = true;
        try {
            PDFNet.a(l(), pdftronLicenseKey);
        } catch (NoSuchMethodError e) {
            try {
                PDFNet.a(l());
            } catch (Exception ex) {
                Log.d("SCPDFViewer", "Exception", ex);
                result = false;
            }
        } catch (Exception e) {
            try {
                PDFNet.a(l());
            } catch (Exception ex) {
                Log.d("SCPDFViewer", "Exception", ex);
                result = false;
            }
        }

        return result;
    }

    @Override
    public void e(Bundle outState) {
        // The page and precache state are saved only when the viewer was built.
        if (pdfViewCtrl != null) {
            outState.putInt("STATE_CURRENT_PAGE", pdfViewCtrl.getCurrentPage());
            outState.putBoolean("STATE_NEEDS_PRE_CACHE", needsPreCache);
        }
        // fileMissing is saved in every case, so a restored fragment shows the missing-file error
        // without reopening the resource.
        outState.putBoolean("STATE_FILE_IS_MISSING", fileMissing);

        super.e(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The viewer call is skipped when initViewer never built it; B, C and D below follow the
        // same rule.
        if (pdfViewCtrl != null) {
            pdfViewCtrl.s();
        }
    }

    @Override
    public void B() {
        super.B();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.p();
        }
    }

    @Override
    public void C() {
        super.C();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.q();
        }
    }

    @Override
    public void D() {
        super.D();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.r();
        }
        // The task is cancelled but its reference is left set.
        if (preCacheTask != null) {
            preCacheTask.cancel(true);
        }
    }
}
