/*
 * Keeps one flat list of registrations, and an entry's position in that list is its view type, so
 * a view type maps straight back to a delegate. getItemViewType finds the item's entry by class.
 * When that entry has a linker, the linker chooses among the delegates for that class. Create,
 * bind, attach, detach and recycle calls are forwarded to the delegate of the holder's view type.
 * Registering a class again removes its entries and appends new ones, which shifts the positions
 * of the entries after them.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;

/**
 * RecyclerView adapter over a list of mixed items. Each item class is registered with the
 * delegate that makes and binds its rows, or with several delegates and a linker that picks one
 * per item. Each delegate is one view type.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the adapter has no rows before setItems.
     */
    private List<Object> items = Collections.emptyList();
    private final List<Type> types = new ArrayList<>();

    /**
     * One registration: an item class, one delegate, and the linker shared by all entries made in
     * one TypeBuilder call, or null for a single delegate.
     */
    private static final class Type {
        final Class<?> itemClass;
        final BaseAdapterDelegate<?, ?> delegate;
        final Function2<Integer, Object, KClass<?>> linker;

        Type(Class<?> itemClass, BaseAdapterDelegate<?, ?> delegate, Function2<Integer, Object, KClass<?>> linker) {
            this.itemClass = itemClass;
            this.delegate = delegate;
            this.linker = linker;
        }
    }

    /** Several delegates for one item class; the linker picks the delegate class per item. */
    public final class TypeBuilder<T> {
        private final Class<T> itemClass;
        private List<BaseAdapterDelegate<T, ?>> delegates = Collections.emptyList();

        TypeBuilder(Class<T> itemClass) {
            this.itemClass = itemClass;
        }

        @SafeVarargs
        public final TypeBuilder<T> to(BaseAdapterDelegate<T, ?>... delegates) {
            List<BaseAdapterDelegate<T, ?>> list = new ArrayList<>();
            Collections.addAll(list, delegates);
            this.delegates = list;
            return this;
        }

        @SafeVarargs
        public final TypeBuilder<T> withDelegates(BaseAdapterDelegate<T, ?>... delegates) {
            return to(delegates);
        }

        @SafeVarargs
        public final TypeBuilder<T> withDelegate(BaseAdapterDelegate<T, ?>... delegates) {
            return to(delegates);
        }

        @SuppressWarnings("unchecked")
        public void withKotlinClassLinker(Function2<Integer, T, KClass<?>> linker) {
            unregister(itemClass);
            for (BaseAdapterDelegate<T, ?> delegate : delegates) {
                delegate.ownerAdapter = EpisodeAdapter.this;
                types.add(new Type(itemClass, delegate, (Function2<Integer, Object, KClass<?>>) (Function2<?, ?, ?>) linker));
            }
        }

        public void withLinker(Function2<Integer, T, KClass<?>> linker) {
            withKotlinClassLinker(linker);
        }

        public void withTypeResolver(Function2<Integer, T, KClass<?>> linker) {
            withKotlinClassLinker(linker);
        }
    }

    public List<Object> getItems() {
        return items;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<?> items) {
        // The list is kept as given, not copied, and no change is notified here.
        this.items = (List<Object>) items;
    }

    public List<Object> a() {
        return getItems();
    }

    public List<Object> getData() {
        return getItems();
    }

    public void setData(List<Object> items) {
        setItems(items);
    }

    public void setList(List<Object> items) {
        setItems(items);
    }

    public void replaceItems(List<Object> items) {
        setItems(items);
    }

    public <T> void register(Class<T> itemClass, BaseAdapterDelegate<T, ?> delegate) {
        unregister(itemClass);
        delegate.ownerAdapter = this;
        types.add(new Type(itemClass, delegate, null));
    }

    public <T> void registerDelegate(Class<T> itemClass, BaseAdapterDelegate<T, ?> delegate) {
        register(itemClass, delegate);
    }

    public <T> void f(Class<T> itemClass, BaseAdapterDelegate<T, ?> delegate) {
        register(itemClass, delegate);
    }

    public <T> TypeBuilder<T> register(Class<T> itemClass) {
        return new TypeBuilder<>(itemClass);
    }

    public <T> TypeBuilder<T> registerType(Class<T> itemClass) {
        return register(itemClass);
    }

    private void unregister(Class<?> itemClass) {
        // Walks backwards so a removal does not shift entries still to check. Matching is by
        // identity, so registrations of subclasses stay.
        for (int i = types.size() - 1; i >= 0; i--) {
            if (types.get(i).itemClass == itemClass) {
                types.remove(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int first = indexOfClass(item.getClass());
        if (first < 0) {
            throw new IllegalStateException("No delegate registered for " + item.getClass().getName());
        }
        Type type = types.get(first);
        if (type.linker == null) {
            return first;
        }
        // The linker receives the position and the item. Its class is compared with delegate
        // classes exactly, so a subclass of a registered delegate does not match and ends in the
        // throw below.
        Class<?> delegateClass = JvmClassMappingKt.getJavaClass(type.linker.invoke(position, item));
        // Example: entries [A to d1, B to d2 with a linker, B to d3 with the same linker]. A B
        // item whose linker returns d3's class gets first = 1, and the scan returns 2.
        for (int i = first; i < types.size(); i++) {
            Type candidate = types.get(i);
            if (candidate.itemClass == type.itemClass && candidate.delegate.getClass() == delegateClass) {
                return i;
            }
        }
        throw new IllegalStateException(delegateClass.getName() + " is not registered for " + type.itemClass.getName());
    }

    /** The exact class first, then the first registered superclass or interface. */
    private int indexOfClass(Class<?> itemClass) {
        // The exact pass runs first so an exact registration wins over an earlier superclass one.
        // With [CharSequence, String], a String item gets 1 and a StringBuilder gets 0.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).itemClass == itemClass) {
                return i;
            }
        }
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).itemClass.isAssignableFrom(itemClass)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private BaseAdapterDelegate<Object, RecyclerView.ViewHolder> delegateOf(int viewType) {
        return (BaseAdapterDelegate<Object, RecyclerView.ViewHolder>) types.get(viewType).delegate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegateOf(viewType).onCreateViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A full bind goes through the payload form with an empty list, so delegates get
        // onPartialBind for every bind; its default does a full bind.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The delegate comes from the holder's view type and the item from the current position.
        delegateOf(holder.getItemViewType()).onPartialBind(holder, items.get(position), payloads);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegateOf(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegateOf(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        delegateOf(holder.getItemViewType()).onViewRecycled(holder);
    }
}
