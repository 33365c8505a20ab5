/*
 * Forms the base for screens that host child activities: it keeps the application object and the
 * analytics tracker, and builds the quit-confirmation dialog. Confirming the dialog resets
 * app-wide start flags and then finishes this activity.
 */
package com.dalvonix.reddit;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * 抽象AWActivityGroup，扩展ActivityGroup功能
 *
 */
public abstract class AbstractAWGroupActivity extends ActivityGroup {
    public DalvonixApp app;

    /**
     * Public shared fields; this class only sets isflinish, when the quit dialog is confirmed.
     */
    public LinearLayout container = null;
    public int norColor = Color.GRAY;
    public boolean isflinish = false;
    public GoogleAnalyticsTracker tracker;

    /**
     * Dialog id to pass to showDialog to get the quit confirmation.
     */
    public static final int FLINISH_APP = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (DalvonixApp) this.getApplication();

        tracker = GoogleAnalyticsTracker.getInstance();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog = null;
        switch (id) {
            case FLINISH_APP:
                alertDialog = new AlertDialog.Builder(this).setMessage(
                        R.string.flinishapp).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting isFirstStart and isStartGetVersionInfoService makes
                                // the next launch in the same process act as a first start and
                                // check for updates again.
                                isflinish = true;
                                app.isFirstStart = true;
                                app.isStartGetVersionInfoService = false;
                                AbstractAWGroupActivity.this.finish();
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;

            default:
                break;
        }
        // Any id other than FLINISH_APP yields null, meaning no dialog is built.
        return alertDialog;
    }
}
