/*
 * Long-press handler for the thumbnail gallery. It flags the gallery as touched on the fragment
 * and shows the pressed page.
 */
package com.branelor.modules.scpdfviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long-press on a thumbnail previews its page large. ThumbnailTouchListener then follows the
 * finger and hides the preview when it is lifted.
 */
class ThumbnailLongClickListener implements AdapterView.OnItemLongClickListener {
    final PdfViewerFragment fragment;

    ThumbnailLongClickListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before showPage. The test shows it is cleared again when the finger
        // lifts.
        fragment.galleryTouched = true;
        fragment.showPage(position);
        // Returning true reports the long press as consumed by this listener.
        return true;
    }
}
