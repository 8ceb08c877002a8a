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
        int end = fragment.thumbnailViews.size() - 1 > (position + 10) ? (position + 10) : fragment.thumbnailViews.size();
        int start = (position - 10) >= 0 ? ((position - 10)) : 0;

        for (int i = start; i < end; i++) {
            ImageView tmp = (ImageView) fragment.thumbnailViews.get(i);
            if (tmp != null) {
                Rect r = new Rect();
                fragment.thumbnailGallery.getHitRect(r);
                // The gallery detaches the views it scrolls out, and a detached view counts as
                // visible.
                if (tmp.getParent() == null || !tmp.getLocalVisibleRect(r)) {
                    tmp.setImageBitmap(null);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
