/*
 * Shows one state layout at a time inside a ViewGroup: callers set the layout ids and the retry
 * listener, setup() hides the container, each show call clears it and inflates one layout into it,
 * and showContent() clears and hides it again.
 */
package stateview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a page's loading, error or empty state inside a container view; a tap on the error state
 * runs the retry listener. Showing the content clears the container.
 */
public final class BaseWebViewClient {
    private final ViewGroup container;
    private Runnable retryListener;
    private int emptyRes;
    private int errorRes;
    private int loadingRes;

    private BaseWebViewClient(ViewGroup container) {
        this.container = container;
    }

    /**
     * The view must be a ViewGroup; any other view makes this cast throw ClassCastException.
     */
    public static BaseWebViewClient wrap(View view) {
        return new BaseWebViewClient((ViewGroup) view);
    }

    public void setOnRetryListener(Runnable listener) {
        retryListener = listener;
    }

    public void setEmptyRes(int res) {
        emptyRes = res;
    }

    public void setErrorRes(int res) {
        errorRes = res;
    }

    public void setLoadingRes(int res) {
        loadingRes = res;
    }

    public void setup() {
        container.setVisibility(View.GONE);
    }

    public void showLoading() {
        show(loadingRes);
    }

    public void showError() {
        View error = show(errorRes);
        // With attachToRoot true, inflate returns the container itself, so the retry click lands
        // on the whole container; the next show() removes it again with setOnClickListener(null).
        if (error != null) error.setOnClickListener(v -> {
            if (retryListener != null) retryListener.run();
        });
    }

    public void showEmpty() {
        show(emptyRes);
    }

    public void showContent() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    private View show(int res) {
        container.removeAllViews();
        container.setOnClickListener(null);
        container.setVisibility(View.VISIBLE);
        // An id of 0 leaves the container shown but empty and returns null, so showError then sets
        // no retry click.
        if (res == 0) return null;
        return LayoutInflater.from(container.getContext()).inflate(res, container, true);
    }
}
