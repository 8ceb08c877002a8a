/* Stand-in for the PDF SDK's native library: empty, built into libPDFNetC.so so that
 * System.loadLibrary("PDFNetC") succeeds. The stand-in SDK's work is done in Java. */
