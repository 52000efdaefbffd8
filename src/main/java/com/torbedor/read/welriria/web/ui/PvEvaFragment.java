package com.torbedor.read.welriria.web.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.track.ParentTrack;

/**
 * Base of the web fragments: the parent of their tracked events, a status view shown while the
 * page loads or fails and hidden with the content, and a hook to follow sign-in changes.
 */
public abstract class PvEvaFragment extends Fragment {
    public ParentTrack parentTrack;
    private View statusView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLoginListener();
    }

    public void registerLoginListener() {
    }

    protected void setStatusView(View view) {
        statusView = view;
    }

    public void showLoading() {
        if (statusView != null) statusView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        if (statusView != null) statusView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        if (statusView != null) statusView.setVisibility(View.GONE);
    }
}
