package app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Makes and binds the rows of one item type in an EpisodeAdapter. A subclass overrides one of the
 * create methods and one of the bind methods; the others pass on to them.
 */
public abstract class BaseAdapterDelegate<T, VH extends RecyclerView.ViewHolder> {

    EpisodeAdapter ownerAdapter;

    /** All items of the adapter this delegate is registered with. */
    public List<Object> getItems() {
        return ownerAdapter == null ? Collections.emptyList() : ownerAdapter.getItems();
    }

    public VH onCreateViewHolder(Context context, ViewGroup parent) {
        return createViewHolder(context, parent);
    }

    public VH createViewHolder(Context context, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no view holder");
    }

    public void onBindViewHolder(VH holder, T item) {
        bind(holder, item);
    }

    public void bind(VH holder, T item) {
        bindItem(holder, item);
    }

    public void bindItem(VH holder, T item) {
    }

    /** Binds with the change payloads of a partial update; by default a full bind. */
    public void onPartialBind(VH holder, T item, List<Object> payloads) {
        onBindViewHolder(holder, item);
    }

    public void onViewAttachedToWindow(VH holder) {
        onViewAttached(holder);
    }

    public void onViewAttached(VH holder) {
    }

    public void onViewDetachedFromWindow(VH holder) {
        onViewDetached(holder);
    }

    public void onViewDetached(VH holder) {
    }

    public void onViewRecycled(VH holder) {
    }
}
