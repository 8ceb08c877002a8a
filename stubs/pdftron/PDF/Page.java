// Stand-in for the PDF SDK's page: a page of a PDFDoc.
package pdftron.PDF;

/**
 * Unlike the SDK's Page, this stub has no methods.
 */
public class Page {
    final PDFDoc doc;
    final int index;

    Page(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }
}
