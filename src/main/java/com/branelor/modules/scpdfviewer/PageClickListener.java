/*
 * Handles taps on gallery thumbnails by passing the tapped page's one-based number to the viewer
 * control.
 */
package com.branelor.modules.scpdfviewer;

import android.view.View;
import android.widget.AdapterView;

class PageClickListener implements AdapterView.OnItemClickListener {
    final PdfViewerFragment fragment;

    PageClickListener(PdfViewerFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are zero-based, so the first thumbnail passes 1.
        fragment.pdfViewCtrl.a(position + 1);
    }
}
