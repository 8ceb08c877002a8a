/*
 * While galleryTouched is set, maps each touch event on the gallery to the thumbnail under the
 * finger and asks the fragment for that page's large preview. Lifting the finger clears the flag
 * and hides the preview. Returning false lets the gallery still scroll and handle clicks.
 */
package com.branelor.modules.scpdfviewer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class ThumbnailTouchListener implements View.OnTouchListener {
    final PdfViewerFragment fragment;

    ThumbnailTouchListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP is handled first, so the lift event itself shows no preview.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.galleryTouched = false;
            fragment.cancelThumbnailTask();
        }

        if (fragment.galleryTouched) {
            int position = fragment.thumbnailGallery.pointToPosition((int) event.getX(), (int) event.getY());
            if (position != AdapterView.INVALID_POSITION) {
                // getChildAt takes an index among attached children, so the adapter position is
                // offset by the first visible one, e.g. position 12 with 9 first visible is child
                // 3.
                int relativePosition = position - fragment.thumbnailGallery.getFirstVisiblePosition();
                ImageView iv = (ImageView) fragment.thumbnailGallery.getChildAt(relativePosition);
                if (iv != null) {
                    // The tag set in PageAdapter.getView is the zero-based page index.
                    Integer pageNumber = (Integer) iv.getTag();
                    fragment.showPage(pageNumber);
                }
            }
        }

        return false;
    }
}
