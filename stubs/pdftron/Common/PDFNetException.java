// Stand-in for the PDF SDK's exception.
package pdftron.Common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
