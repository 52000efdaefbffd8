package titlebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.ResourceIds;

/**
 * Styles a web page's title bar (its header view): the icon at its end, whose tap runs the action
 * listener, the title's colour and the bar's background. Nothing changes until apply().
 */
public class TitleBarPresenter {
    public interface ActionListener {
        void onAction();
    }

    private final View bar;
    private ActionListener actionListener;
    private int iconRes;
    private int titleColorRes;
    private int backgroundRes;

    private TitleBarPresenter(View bar) {
        this.bar = bar;
    }

    /** Null when the page has no title bar view. */
    public static TitleBarPresenter create(View bar) {
        return bar == null ? null : new TitleBarPresenter(bar);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setIconRes(int res) {
        iconRes = res;
    }

    public void setTitleColorRes(int res) {
        titleColorRes = res;
    }

    public void setBackgroundRes(int res) {
        backgroundRes = res;
    }

    /** A value left at 0 keeps what the layout gives. */
    public void apply() {
        if (backgroundRes != 0) bar.setBackgroundResource(backgroundRes);
        TextView title = bar.findViewById(ResourceIds.title);
        if (title != null && titleColorRes != 0) {
            title.setTextColor(ContextCompat.getColor(bar.getContext(), titleColorRes));
        }
        ImageView icon = bar.findViewById(ResourceIds.titleBarIcon);
        if (icon != null) {
            if (iconRes != 0) icon.setImageResource(iconRes);
            icon.setOnClickListener(v -> {
                if (actionListener != null) actionListener.onAction();
            });
        }
    }
}
