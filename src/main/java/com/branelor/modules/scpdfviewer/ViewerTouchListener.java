/*
 * Turns each finger lift on the PDF view control into a click on that view. The listener never
 * consumes the touch itself.
 */
package com.branelor.modules.scpdfviewer;

import android.view.MotionEvent;
import android.view.View;

/**
 * The view control takes its own touches and does not click, so a lifted finger clicks it here,
 * which reaches ToggleGalleryClickListener. Returns false so the control still gets the touch.
 */
class ViewerTouchListener implements View.OnTouchListener {
    final PdfViewerFragment fragment;

    ViewerTouchListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP clicks, so a drag or pinch still clicks once when it ends with a lift.
        // ACTION_CANCEL never clicks.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }
}
