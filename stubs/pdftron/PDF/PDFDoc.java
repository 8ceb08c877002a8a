// Stand-in for the PDF SDK's document: hands the PDF work on to Apache PDFBox.
package pdftron.PDF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

import pdftron.Common.PDFNetException;

public class PDFDoc {
    /**
     * Not safe for two threads at once: every use locks on it.
     */
    final PDDocument document;

    /**
     * @throws IOException when the stream holds no PDF
     */
    public PDFDoc(InputStream stream) throws IOException {
        document = Loader.loadPDF(new RandomAccessReadBuffer(stream));
    }

    /**
     * @return the page count
     */
    public int d() throws PDFNetException {
        synchronized (document) {
            return document.getNumberOfPages();
        }
    }

    /**
     * @return page number counted from 1, or null when there is no such page
     */
    public Page a(int number) throws PDFNetException {
        return number >= 1 && number <= d() ? new Page(this, number - 1) : null;
    }
}
