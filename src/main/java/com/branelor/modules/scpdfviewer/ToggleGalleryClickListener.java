/*
 * Taps on the viewer hide the thumbnail gallery when it isn't GONE; they never reveal it.
 */
package com.branelor.modules.scpdfviewer;

import android.view.View;

class ToggleGalleryClickListener implements View.OnClickListener {
    final PdfViewerFragment fragment;

    ToggleGalleryClickListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        if (fragment.thumbnailGallery.getVisibility() != View.GONE) {
            fragment.toggleGallery();
        }
    }
}
