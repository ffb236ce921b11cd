/*
 * Shows channel search results as rows with a thumbnail, title, id and an add button. An add tap
 * is reported once per bind through the base adapter's click listener. The displayed list, items,
 * is kept as a copy of cachedItems. setItems replaces both lists and addItem appends to both.
 * addItems and onItemRemoved change cachedItems first and then rebuild items from it.
 */
package studio.galtalin.ycm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.comment.Countable;

public class SearchChannelAdapter extends BaseRecyclerAdapter<Countable> {
    int lastPosition = 0;

    public SearchChannelAdapter(OnItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // count() serves as the view type, but the holder and layout are the same for every type.
        return items.get(position).count();
    }

    @Override
    protected BaseViewHolder<Countable> newViewHolder(View itemView, int viewType) {
        return new SearchChannelViewHolder(itemView);
    }

    @Override
    public void setItems(List<? extends Countable> data) {
        // Empty data with an existing cache clears both lists and reports removal of the old
        // size. Null data counts as empty.
        if (data == null) data = new ArrayList<>();
        if ((data == null || data.isEmpty()) && cachedItems != null) {
            final int oldSize = cachedItems.size();
            cachedItems.clear();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
            return;
        }
        if (cachedItems == null)
            cachedItems = new ArrayList<>(data);
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        cachedItems.clear();
        notifyDataSetChanged();

        for (int i = 0; i < data.size(); i++) {
            items.add(data.get(i));
        }
        cachedItems.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Appends one result at the end and announces only that row. Null is ignored.
     */
    @Override
    public void addItem(Countable data) {
        if (data == null) {
            return;
        }
        if (cachedItems == null)
            cachedItems = new ArrayList<>();
        if (items == null)
            items = new ArrayList<>();
        cachedItems.add(data);
        int insertPosition = items.size();
        items.add(data);
        notifyItemRangeInserted(insertPosition, 1);
    }

    @Override
    public void addItems(List<? extends Countable> datas) {
        if (datas == null) return;
        if (cachedItems == null)
            cachedItems = new ArrayList<>();
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        cachedItems.addAll(datas);
        for (int i = 0; i < cachedItems.size(); i++) {
            items.add(cachedItems.get(i));
        }
        notifyDataSetChanged();

    }

    @Override
    public void onItemRemoved(int position) {
        if (cachedItems == null) return;

        cachedItems.remove(position);
        items.clear();
        for (int i = 0; i < cachedItems.size(); i++) {
            items.add(cachedItems.get(i));
        }
        notifyDataSetChanged();
    }


    @Override
    boolean isPlaceholder(int position) {
        return false;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.search_channel_layout;
    }

    private class SearchChannelViewHolder extends BaseViewHolder<Countable> {
        ImageView videoThumbnail, addButton;
        TextView videoName, videoId;

        public SearchChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            videoThumbnail = itemView.findViewById(R.id.video_thumbnail);
            videoName = itemView.findViewById(R.id.video_name);
            videoId = itemView.findViewById(R.id.video_id);
            addButton = itemView.findViewById(R.id.search_channel_add);
        }

        @Override
        protected void bind(Countable data, int position) {
            super.bind(data, position);
            if (!(data instanceof CommentInfo)) return;
            final CommentInfo info = (CommentInfo) data;
            Picasso.get()
                    .load(info.getThumbnailUrl())
                    .error(R.drawable.error_image)
                    .into(videoThumbnail);

            videoName.setText(String.valueOf(info.getTitle()));
            videoId.setText(String.valueOf(info.getId()));
            // Cleared after super.bind, so tapping the row body reports nothing and only the add
            // button reports clicks.
            itemView.setOnClickListener(null);
            // Reset because holders are recycled. Otherwise a button selected for an earlier row
            // would appear selected here.
            addButton.setSelected(false);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the button selected and removing its own listener makes later taps
                    // do nothing until the row is rebound.
                    v.setSelected(true);
                    v.setOnClickListener(null);
                    if (SearchChannelAdapter.this.clickListener != null) {
                        // The click goes out with the add button as the view and the CommentInfo
                        // as the data.
                        SearchChannelAdapter.this.clickListener.onItemClick(v, info);
                    }
                }
            });
        }
    }
}
