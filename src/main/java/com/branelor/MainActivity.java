/*
 * Runs on every create, including re-creation. It points AppManager at the application context and
 * registers the viewer's delegate, which replaces an earlier one of the same class. It opens the
 * Intent's page only on a fresh start.
 */
package com.branelor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.branelor.modules.scpdfviewer.ModuleDelegate;

/**
 * The start: registers the module delegates and opens the page named by the Intent's data.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager appManager = AppManager.getInstance();
        appManager.setContext(this);
        appManager.addModuleDelegate(new ModuleDelegate());

        // A re-created activity gets its page back from the saved fragment state.
        Uri page = getIntent().getData();
        if (savedInstanceState == null && page != null) {
            appManager.openPage(page.toString(), this);
        }
    }
}
