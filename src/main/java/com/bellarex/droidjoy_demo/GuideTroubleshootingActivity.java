/*
 * Shows the troubleshooting screen from a single static layout, with no pager or fragments.
 */
package com.bellarex.droidjoy_demo;

import android.app.Activity;
import android.os.Bundle;

public class GuideTroubleshootingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_troubleshooting);
    }
}
