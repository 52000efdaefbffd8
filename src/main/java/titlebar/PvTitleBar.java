/*
 * Builds a horizontal title bar in code and inserts it as the first child of the page's content
 * layout; it holds start, center and end slots that each take one inflated layout, and a tap on
 * the end slot runs the refresh listener. The bar stays hidden until show().
 */
package titlebar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.read.welriria.R;

/** Title bar of the H5 pages: a row atop the page content with start, center and end slots. */
public class PvTitleBar {
    private final LinearLayout bar;
    private final LinearLayout start;
    private final LinearLayout center;
    private final LinearLayout end;
    private Runnable onRefresh;

    private PvTitleBar(LinearLayout bar) {
        this.bar = bar;
        // Slots are added in this order, so start comes first, center takes the spare width and
        // end comes last.
        start = slot(0f);
        center = slot(1f);
        end = slot(0f);
        end.setOnClickListener(v -> {
            if (onRefresh != null) onRefresh.run();
        });
    }

    /** Adds the (hidden) bar as the first child of the page's content layout. */
    public static PvTitleBar bind(View root) {
        // When no content_layout view is found the bar goes into root itself, which must then be a
        // ViewGroup or the cast throws.
        ViewGroup content = root.findViewById(R.id.content_layout);
        LinearLayout bar = new LinearLayout(root.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setVisibility(View.GONE);
        (content != null ? content : (ViewGroup) root).addView(bar, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PvTitleBar(bar);
    }

    private LinearLayout slot(float weight) {
        LinearLayout slot = new LinearLayout(bar.getContext());
        // A weight above 0 gets width 0 so LinearLayout hands it the leftover width, and weight 0
        // wraps its content; for example center, at 1f, fills what start and end leave.
        bar.addView(slot, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return slot;
    }

    private void setLayout(LinearLayout slot, int layout) {
        // The slot is cleared first, so calling a setter twice keeps only the last layout.
        slot.removeAllViews();
        LayoutInflater.from(slot.getContext()).inflate(layout, slot, true);
    }

    public void setOnRefreshListener(Runnable listener) {
        onRefresh = listener;
    }

    public void setStartLayout(int layout) {
        setLayout(start, layout);
    }

    public void setCenterLayout(int layout) {
        setLayout(center, layout);
    }

    public void setEndLayout(int layout) {
        setLayout(end, layout);
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
    }
}
