// Stand-in for the PDF SDK's page rasteriser: renders with Apache PDFBox.
package pdftron.PDF;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import pdftron.Common.PDFNetException;

public class PDFDraw {
    private int width;
    private int height;

    /**
     * Sets the size in pixels that pages are rendered at; the page is stretched to fill it.
     */
    public void a(int width, int height) throws PDFNetException {
        this.width = width;
        this.height = height;
    }

    public Bitmap a(Page page) throws PDFNetException {
        BufferedImage image = render(page);
        return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the page as a PNG file.
     */
    public void a(Page page, String path) throws PDFNetException {
        try {
            ImageIO.write(render(page), "png", new File(path));
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }

    private BufferedImage render(Page page) throws PDFNetException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        PDDocument document = page.doc.document;
        try {
            synchronized (document) {
                PDRectangle box = document.getPage(page.index).getCropBox();
                new PDFRenderer(document).renderPageToGraphics(page.index, graphics, width / box.getWidth(), height / box.getHeight());
            }
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        } finally {
            graphics.dispose();
        }
        return image;
    }
}
