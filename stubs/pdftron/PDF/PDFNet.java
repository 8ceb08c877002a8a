// Stand-in for the PDF SDK's start. The licence stays in force: no key is accepted.
package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

public class PDFNet {

    /**
     * The licensed start: refuses every key.
     */
    public static void a(Context context, String licenseKey) throws PDFNetException {
        throw new PDFNetException("The licence key is not valid");
    }

    /**
     * The unlicensed start.
     */
    public static void a(Context context) throws PDFNetException {
    }
}
