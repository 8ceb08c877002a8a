// Stand-in for the PDF SDK's tool manager (annotation and form tools): it has no tools.
package pdftron.PDF.a;

public class k {
}
