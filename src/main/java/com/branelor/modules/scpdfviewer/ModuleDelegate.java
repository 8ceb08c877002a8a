/*
 * Turns a page spec of type "pdfviewer" into the PdfViewerFragment class name plus an argument
 * bundle holding the next page, the PDF resource path and the library key; any other type returns
 * null.
 */
package com.branelor.modules.scpdfviewer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageSpecs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ModuleDelegate extends BaseModuleDelegate {

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageSpecs pageSpecs) {
        // The match is exact and case-sensitive, and a null type would throw here.
        if (!pageSpecs.getType().equals("pdfviewer")) {
            return null;
        }

        Bundle arguments = new Bundle();

        // nextpage arrives URL-encoded, e.g. "a%2Fb" becomes "a/b"; if the charset lookup fails,
        // the raw value is still stored.
        String nextPage = pageSpecs.getParams().get("nextpage");
        if (nextPage != null) {
            try {
                nextPage = URLDecoder.decode(nextPage, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e("SCPDFViewer", "UTF-8 is not a valid encoding string");
            }
        }
        arguments.putString("nextpage", nextPage);
        // Unlike nextpage, these two values are passed through without URL decoding.
        arguments.putString("pdffile", pageSpecs.getParams().get("pdffile"));
        arguments.putString("pdftronLicenseKey", pageSpecs.getParams().get("pdftronLicenseKey"));

        return new FragmentInfo(PdfViewerFragment.class.getName(), arguments);
    }
}
