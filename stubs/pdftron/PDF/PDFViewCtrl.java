// Stand-in for the PDF SDK's view control: keeps the document and the current page and draws that
// page; its settings are taken and not acted on.
package pdftron.PDF;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import pdftron.Common.PDFNetException;
import pdftron.PDF.a.k;

public class PDFViewCtrl extends View {
    private PDFDoc doc;
    private int currentPage;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = doc == null ? 0 : 1;
        invalidate();
    }

    /**
     * Goes to page number counted from 1.
     *
     * @return false when the document has no such page
     */
    public boolean a(int pageNumber) {
        try {
            if (doc != null && doc.a(pageNumber) != null) {
                currentPage = pageNumber;
                invalidate();
                return true;
            }
        } catch (PDFNetException e) {
            Log.d("PDFViewCtrl", "Exception:", e);
        }
        return false;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Takes the touch (pan and zoom in the real control) without clicking.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doc == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        try {
            PDFDraw draw = new PDFDraw();
            draw.a(getWidth(), getHeight());
            canvas.drawBitmap(draw.a(doc.a(currentPage)), 0, 0, null);
        } catch (PDFNetException e) {
            Log.d("PDFViewCtrl", "Exception:", e);
        }
    }

    public void a(TypedArray attributes) {
    }

    public void setToolManager(k toolManager) {
    }

    public void setPagePresentationMode(int mode) {
    }

    public void a(boolean horizontalAlign, boolean verticalAlign) {
    }

    public void setHighlightFields(boolean highlight) {
    }

    public void a(int zoomLimitMode, double minZoom, double maxZoom) {
    }

    /**
     * Resume.
     */
    public void p() {
    }

    /**
     * Pause.
     */
    public void q() {
    }

    /**
     * Destroy.
     */
    public void r() {
    }

    /**
     * Low memory.
     */
    public void s() {
    }
}
