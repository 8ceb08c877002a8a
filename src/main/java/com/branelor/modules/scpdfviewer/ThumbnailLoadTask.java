/*
 * Loads a page bitmap sized to the large preview ImageView in the background and puts it into that
 * view when done, unless cancelled. The view is held through a weak reference, and setImageView
 * must be called before execute. The fragment owns the task and cancels it when another page is
 * asked for or the finger lifts.
 */
package com.branelor.modules.scpdfviewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    final PdfViewerFragment fragment;

    private WeakReference<ImageView> imageViewRef = null;

    ThumbnailLoadTask(PdfViewerFragment f) {
        fragment = f;
    }

    protected Bitmap loadThumbnail(Integer... pages) {
        Integer pageNumber = pages[0];
        ImageView imageView = getImageView();
        // The view's current size picks the cached file name, e.g. page 2 in a 300x400 view looks
        // for "2_300_400.png", and otherwise sets the render size.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        return fragment.loadThumbnail(pageNumber, width, height);
    }

    public ImageView getImageView() {

        return imageViewRef.get();
    }

    protected void showThumbnail(Bitmap thumbnail) {
        // A cancelled task drops its result so an older page can't overwrite the newer preview.
        if (!isCancelled()) {
            ImageView imageView = getImageView();
            imageView.setImageBitmap(thumbnail);
            fragment.bigThumbnailProgress.setVisibility(View.GONE);
        }
    }

    public void setImageView(ImageView i) {

        imageViewRef = new WeakReference<ImageView>(i);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {

        return loadThumbnail(params);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        showThumbnail(bm);
    }

    @Override
    protected void onPreExecute() {
        fragment.bigThumbnailProgress.setVisibility(View.VISIBLE);
    }
}
