/*
 * Generic RecyclerView adapter base whose subclasses supply the layout for each view type, the
 * holder built around it, and which positions are placeholders. onCreateViewHolder inflates the
 * chosen layout and passes it to newViewHolder. onBindViewHolder binds a placeholder position with
 * a null item, and any other position with its entry from items plus a click handler. The items
 * list is shared with subclasses, and a null list counts as empty.
 */
package studio.galtalin.ycm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import studio.galtalin.ycm.comment.Countable;

public abstract class BaseRecyclerAdapter<T extends Countable> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder<T>> {

    protected List<T> items;
    protected List<T> cachedItems;
    protected boolean isLoading = false;
    /**
     * May be null, in which case rows get no click handler.
     */
    protected final OnItemClickListener clickListener;

    public BaseRecyclerAdapter(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields a count of zero rather than an exception.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemLayout = getItemLayout(viewType);
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return newViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, final int position) {
        // Placeholder positions never read items, so they can lie beyond the list.
        if (isPlaceholder(position)) {
            holder.bind(null, position);
        } else {
            // Captured as final so the click callback reports the item bound now, not whatever
            // later occupies this position.
            final T item = items.get(position);

            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(view, item);
                    }
                });
            }

            holder.bind(items == null ? null : item, position);
        }
    }

    public void onItemRemoved(int position) {

    }

    protected abstract BaseViewHolder<T> newViewHolder(View view, int viewType);

    protected abstract int getItemLayout(int viewType);

    // Positions for which the holder is bound without an item
    abstract boolean isPlaceholder(int position);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<? extends T> items) {

    }

    public void addItems(List<? extends T> items) {

    }

    public void addItem(T item) {

    }

    public static class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
            // Runs from the base constructor, so an override executes before the subclass's own
            // field initializers.
            initViews();
        }

        protected void initViews() {

        }

        protected void bind(T item, int position) {

        }
    }
}
