/*
 * Hosts one of two developer config fragments, chosen by the "type" extra. startAdConfig and
 * startDgConfig launch it with "ad_config" or "dg_config", and onCreate then styles the status
 * bar, sets the layout and places the matching fragment in the container. The back arrow only
 * finishes the activity.
 */
package com.torbedor.eva.developer.dg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torbedor.eva.developer.ad.PvAdConfigFragment;
import com.torbedor.read.welriria.business.base.PvFragmentBase;

import res.ViewIds;
import res.LayoutIds;

import app.ui.layout.LayoutDirectionHelper;

public class PvDgConfigActivity extends AppCompatActivity {

    /**
     * Returns the "type" extra from the launching intent, or "" when the activity has no intent.
     */
    private String getConfigType() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("type");
        }
        return "";
    }

    /**
     * A null activity is ignored, and nothing is started.
     */
    public static void startAdConfig(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, PvDgConfigActivity.class);
        intent.putExtra("type", "ad_config");
        activity.startActivity(intent);
    }

    public static void startDgConfig(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, PvDgConfigActivity.class);
        intent.putExtra("type", "dg_config");
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The flag for drawing system bar backgrounds lets setStatusBarColor take effect, and
        // clearing the translucent flag keeps the white colour from being overlaid.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.WHITE);
        // The light status bar flag makes the bar's icons dark so they stay readable on white;
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content lay out behind the status bar.
        window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));

        setContentView(LayoutIds.activityDgConfig);
        // Called after setContentView, once the layout exists.
        LayoutDirectionHelper.applyLtrToActivity(this);

        ImageView backButton = findViewById(ViewIds.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PvFragmentBase fragment = null;
        String configType = getConfigType();
        // The two start helpers set the only values handled here, and each maps to its own
        // fragment.
        switch (configType) {
            case "ad_config":
                fragment = new PvAdConfigFragment();
                break;
            case "dg_config":
                fragment = new PvDgConfigFragment();
                break;
        }
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding the new one.
        mTransaction.replace(ViewIds.fragmentContainer, fragment);
        mTransaction.commit();
    }
}
