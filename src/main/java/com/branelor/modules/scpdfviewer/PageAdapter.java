/*
 * Feeds the fragment's thumbnail gallery: each position is a zero-based page index shown as an
 * ImageView that is created once and kept in the fragment's thumbnailViews. Its bitmap comes from
 * the fragment's bitmapCache or, on a miss, from getThumbnail. Document reads go through the
 * fragment's docLock, which the precache thread also holds, and positions map to the document's
 * one-based page numbers.
 */
package com.branelor.modules.scpdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Page;

class PageAdapter extends BaseAdapter {
    final PdfViewerFragment fragment;

    PageAdapter(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public int getCount() {
        // return number of pages
        int count = 0;
        // A library error is logged and the count falls back to 0, leaving the gallery empty.
        try {
            count = fragment.pdfDoc.d();
        } catch (PDFNetException e) {
            Log.d("SCPDFViewer", "Exception:", e);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getPage(position);
    }

    /**
     * @param position Position of the row (item)
     * @return the position itself, used as the item id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return returns the actual view (ImageView) that we are going to show for this
     * item (row) as positioned by variable position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are kept per position instead of reusing convertView, so each page keeps one
        // ImageView; its tag holds the position that ThumbnailTouchListener reads back as the page
        // index.
        ImageView imageView = fragment.thumbnailViews.get(position);
        if (imageView == null) {
            imageView = new ImageView(fragment.l());
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    fragment.thumbWidth, fragment.thumbHeight));
            imageView.setPadding(5, 5, 5, 5);
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setTag(position);
            fragment.thumbnailViews.put(position, imageView);
        }

        // The cache key is the position as a string, e.g. position 3 uses "3"; a miss loads the
        // thumbnail from disk or renders it, then stores it.
        Bitmap bm = fragment.bitmapCache.get("" + position);
        if (bm == null) {
            bm = fragment.getThumbnail(position);
            fragment.bitmapCache.put("" + position, bm);
        }

        imageView.setImageBitmap(bm);
        return imageView;
    }

    public Page getPage(int pageIndex) {
        Page page = null;
        // Position 0 is requested as page 1; holding docLock keeps this from overlapping the
        // precache thread's page reads. Returns null when the library throws.
        try {
            synchronized (fragment.docLock) {
                page = fragment.pdfDoc.a(pageIndex + 1);
            }
        } catch (PDFNetException e) {
            Log.d("SCPDFViewer", "Exception:", e);
        }

        return page;
    }
}
