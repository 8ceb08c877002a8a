/*
 * Runs the app once for a look rather than to assert anything. It builds MainActivity from a page
 * spec and polls the main looper until the viewer's loading view is gone. It then draws the
 * window's decor view into a bitmap, writes it as PNG, and prints the page, the error text or the
 * page and thumbnail details, and the menu titles. NATIVE graphics mode makes the drawing produce
 * real pixels.
 */
package com.branelor.modules.scpdfviewer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.branelor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The launcher: Robolectric stands in for the Android host. Starts MainActivity with the page
 * given by -Dpage, lets the looper and background work finish, saves target/screen.png and
 * prints what is shown. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String page = System.getProperty("page", "pdfviewer?pdffile=sample.pdf");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        PdfViewerFragment fragment = (PdfViewerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The loop is skipped when no fragment answered the spec, and it ends after 120 s even if
        // loading never finishes.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end
                && fragment != null && fragment.loadingView.getVisibility() != View.GONE; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
        // A final idle runs work posted since the last check, before the screen is drawn.
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out, which setup's visible step provides.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target path is relative to the working directory, and FileOutputStream throws if
        // that directory does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("page: " + page);
        if (fragment == null) {
            System.out.println("no page is shown");
        } else if (fragment.pdfDoc == null) {
            System.out.println("error shown: " + ((android.widget.TextView) fragment.fragmentView.findViewById(R.id.scpdfviewer_error_text_view)).getText());
        } else {
            // list gives null when the directory was never made, which is printed as 0 files.
            String[] thumbnails = new File(fragment.cacheDir).list();
            System.out.println("page count: " + fragment.pdfDoc.d());
            System.out.println("current page: " + fragment.pdfViewCtrl.getCurrentPage());
            System.out.println("thumbnail files in " + fragment.cacheDir + ": " + (thumbnails == null ? 0 : thumbnails.length));
        }
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            items.append(' ').append(menu.getItem(i).getTitle());
        }
        System.out.println(items);
        System.out.println("screen: target/screen.png");
    }
}
