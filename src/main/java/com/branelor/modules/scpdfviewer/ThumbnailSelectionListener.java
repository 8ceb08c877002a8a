/*
 * Frees thumbnail bitmaps in the gallery whenever the selection changes, by clearing the image of
 * any view near the selected position that is detached or outside the visible area. At most 10
 * positions on either side are checked.
 */
package com.branelor.modules.scpdfviewer;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class ThumbnailSelectionListener implements AdapterView.OnItemSelectedListener {
    final PdfViewerFragment fragment;

    ThumbnailSelectionListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The window is position - 10 to position + 10, cut at 0 and at thumbnailViews.size().
        // E.g. with 50 views, position 3 checks 0 to 12 and position 45 checks 35 to 49.
        int end = fragment.thumbnailViews.size() - 1 > (position + 10) ? (position + 10) : fragment.thumbnailViews.size();
        int start = (position - 10) >= 0 ? (position - 10) : 0;

        for (int i = start; i < end; i++) {
            ImageView thumbnailView = fragment.thumbnailViews.get(i);
            if (thumbnailView != null) {
                Rect r = new Rect();
                fragment.thumbnailGallery.getHitRect(r);
                // The gallery detaches the views it scrolls out, and a detached view counts as
                // visible.
                if (thumbnailView.getParent() == null || !thumbnailView.getLocalVisibleRect(r)) {
                    // A cleared view gets its bitmap back from bitmapCache the next time
                    // PageAdapter.getView runs for it.
                    thumbnailView.setImageBitmap(null);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
