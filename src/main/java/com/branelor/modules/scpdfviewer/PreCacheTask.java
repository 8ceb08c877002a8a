/*
 * Background job that writes a disk thumbnail for each page index below the count it gets, after
 * comparing the PDF's Adler-32 checksum with the one kept in preferences and wiping the cache
 * folder if it changed. Progress updates drive the fragment's loading bar and counters. A normal
 * finish clears needsPreCache, shows the viewer and attaches the gallery; cancellation only hides
 * the loading view. doInBackground and the work it calls run off the UI thread, the other
 * callbacks on it.
 */
package com.branelor.modules.scpdfviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.io.FileUtils;

class PreCacheTask extends AsyncTask<Integer, Integer, Integer> {
    final PdfViewerFragment fragment;
    int pageCount = 0;

    PreCacheTask(PdfViewerFragment f) {
        fragment = f;
    }

    /**
     * Reads the whole stream only to feed the checksum, then closes it; a read error returns 0,
     * which validateCache treats as a change.
     */
    private long computeChecksum(InputStream is) {
        CheckedInputStream cis = new CheckedInputStream(is, new Adler32());
        byte[] buf = new byte[4096];

        try {
            while (cis.read(buf) >= 0) {
            }

            return cis.getChecksum().getValue();
        } catch (IOException e) {
            Log.e("SCPDFViewer", "checksum error: " + e, e);
        } finally {
            try {
                cis.close();
            } catch (IOException ignored) {
            }
        }

        return 0L;
    }

    // Clears the thumbnail cache when the PDF file's checksum has changed.
    private void validateCache() {
        Activity activity = fragment.l();
        if (activity == null) {
            return;
        }

        // One preferences file per PDF, named from the fragment's class name plus the path with
        // slashes replaced, e.g. "docs/a.pdf" ends in ".docs_a.pdf".
        final SharedPreferences prefs = activity.getSharedPreferences(PdfViewerFragment.class.getName() + "." + fragment.pdfFile.replace('/', '_'),
                Context.MODE_PRIVATE);
        long newChecksum = computeChecksum(com.branelor.AppManager.getInstance().openResource(fragment.pdfFile));
        long oldChecksum = prefs.getLong("checksum", 0L);
        File dir = new File(fragment.cacheDir);
        // A new checksum of 0 always clears the folder, and a missing stored value reads as 0, so
        // a first run with a readable file also clears it; mkdirs then recreates the folder.
        if ((newChecksum == 0L) || (newChecksum != oldChecksum)) {
            FileUtils.deleteQuietly(dir);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("checksum", newChecksum);
            edit.apply();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * count[0] is the count the fragment passed; progress starts at 0 and reports i + 1 after each
     * page, e.g. 3 pages give 0, 1, 2, 3. Cancellation is checked after each page, so at most the
     * current page finishes.
     */
    protected Integer precachePages(Integer... count) {
        validateCache();

        pageCount = count[0];
        publishProgress(0);
        for (int i = 0; i < count[0]; i++) {
            // The adapter exists here because the fragment creates it whenever pdfDoc is set, and
            // b only starts this task when pdfDoc is set.
            fragment.cacheThumbnailFile(fragment.pageAdapter.getPage(i), i);
            publishProgress(i + 1);
            if (isCancelled()) {
                break;
            }
        }
        return pageCount;
    }

    protected void finishPreCache(Integer count) {

        // A cancelled run leaves needsPreCache true, so the next b(true) starts precaching again.
        if (!isCancelled()) fragment.needsPreCache = false;
        if (fragment.pdfViewCtrl != null) {
            fragment.pdfViewCtrl.setVisibility(View.VISIBLE);
        }
        fragment.loadingView.setVisibility(View.GONE);
        // The gallery gets its adapter and listeners here, or in initViewer for a page restored
        // after its precache.
        fragment.setupGalleryListeners();
    }

    protected void updateProgress(Integer... values) {
        int progress = values[0];
        // Max is set on every update because pageCount is only known once the background work has
        // started.
        fragment.progressBar.setMax(pageCount);
        fragment.progressBar.setProgress(progress);
        fragment.progressText.setText(String.valueOf(progress));
        fragment.progressTotalText.setText(String.valueOf(pageCount));
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        return precachePages(params);
    }

    @Override
    protected void onCancelled() {
        // When cancelled, AsyncTask skips onPostExecute, so finishPreCache doesn't run and the
        // gallery stays without an adapter.
        fragment.loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(Integer count) {
        finishPreCache(count);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The viewer is hidden, not removed, while the loading view shows progress.
        if (fragment.pdfViewCtrl != null)
            fragment.pdfViewCtrl.setVisibility(View.INVISIBLE);
        fragment.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
