/*
 * Feeds a RecyclerView with Countable items and shows each Video2 as a row with its title,
 * thumbnail, counts, duration and a new badge. The adapter keeps two lists from its base class,
 * the shown items and a cache. setItems, addItem, addItems and onItemRemoved update both lists so
 * they hold the same elements, then notify the view. Each row's options button opens a popup whose
 * show-tags entry passes the video's thumbnail URL, title and tags to the ChannelActionListener.
 * The latest popup is kept in a field so dismissPopup can close it.
 */
package studio.galtalin.ycm.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.comment.Countable;
import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.util.AppUtils;

public class VideoAdapter extends BaseRecyclerAdapter<Countable> {
    /**
     * Holds only the most recently opened options popup, because each click replaces it, so
     * dismissPopup reaches that one alone.
     */
    private PopupWindow popupWindow;
    int selectedIndex = 0;
    /**
     * Used to get the layout inflater when a popup is built.
     */
    Context context;

    /**
     * Receives the show-tags action from the popup, with the video's thumbnail URL, title and
     * tags.
     */
    ChannelActionListener tagListener;

    public VideoAdapter(Context context, OnItemClickListener clickListener, ChannelActionListener listener) {
        super(clickListener);
        this.context = context;
        tagListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's count() is used directly as its view type, but getItemLayout and
        // newViewHolder ignore the type, so every row still gets the same layout and a
        // VideoHolder.
        return items.get(position).count();
    }

    @Override
    protected BaseViewHolder<Countable> newViewHolder(View itemView, int viewType) {
        return new VideoHolder(itemView);
    }

    @Override
    public void setItems(List<? extends Countable> items) {
        // An empty or missing list clears an existing cache and the shown list
        if (items == null) items = new ArrayList<>();
        // An empty list takes this branch only once a cache exists, and the removed range is sized
        // from the cache: with 5 cached items, positions 0 to 4 are reported removed. Without a
        // cache the method falls through, and both lists end up empty.
        if ((items == null || items.isEmpty()) && cachedItems != null) {
            int size = cachedItems.size();
            cachedItems.clear();
            this.items.clear();
            notifyItemRangeRemoved(0, size);
            return;
        }

        if (cachedItems == null) {
            cachedItems = new ArrayList<>(items);
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Both lists are emptied and then refilled from the argument, so a call with 3 items after
        // 5 leaves the same 3 items in each list, in order.
        this.items.clear();
        cachedItems.clear();

        notifyDataSetChanged();
        for (int i = 0; i < items.size(); i++) {
            this.items.add(items.get(i));
        }

        cachedItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void addItem(Countable item) {
        if (item == null) return;
        if (cachedItems == null) cachedItems = new ArrayList<>();
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // The inserted range is reported against the shown list, not the cache.
        cachedItems.add(item);
        // With 4 items shown, the new item lands at index 4, and only that one row is announced.
        int insertedIndex = this.items.size();
        this.items.add(item);
        notifyItemRangeInserted(insertedIndex, 1);
    }

    @Override
    public void addItems(List<? extends Countable> items) {
        if (items == null) return;
        if (cachedItems == null) cachedItems = new ArrayList<>();
        if (this.items == null) this.items = new ArrayList<>();

        // The new items are appended to both lists, and the whole view is refreshed rather than a
        // range, even when the argument is empty.
        cachedItems.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            this.items.add(items.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    boolean isPlaceholder(int position) {
        // No row is ever treated as a placeholder by the base adapter.
        return false;
    }

    // Removes the cached item at the position and rebuilds the shown list from the cache
    @Override
    public void onItemRemoved(int position) {
        if (cachedItems == null) return;
        // The int argument selects the index overload of remove, so position counts within the
        // cache. The shown list is then copied back from the cache so both lists match.
        cachedItems.remove(position);
        items.clear();
        for(int i = 0; i < cachedItems.size(); i++)
            items.add(cachedItems.get(i));
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.video_info_layout;
    }

    private class VideoHolder extends BaseViewHolder<Countable>{

        TextView nameView, viewsView, commentView, likeView, dislikeView, lengthView, dateView;
        ImageView thumbnail, newBadge, optionsButton;

        public VideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            lengthView = itemView.findViewById(R.id.video_length);
            nameView = itemView.findViewById(R.id.video_name);
            viewsView = itemView.findViewById(R.id.video_total_views);
            commentView = itemView.findViewById(R.id.video_comment);
            likeView = itemView.findViewById(R.id.video_like);
            dislikeView = itemView.findViewById(R.id.video_dislike);
            dateView = itemView.findViewById(R.id.video_upload_date);
            newBadge = itemView.findViewById(R.id.ivIsNew);
            optionsButton = itemView.findViewById(R.id.ivVideoOptions);
        }

        @Override
        protected void bind(Countable item, final int position) {
            // Items that are not Video2 are skipped before any view is touched, so a recycled row
            // keeps what it showed for an earlier item.
            if (!(item instanceof Video2)) return;
            final Video2 video = (Video2) item;
            super.bind(video, position);
            // String.valueOf turns a null title into the text "null" instead of failing.
            nameView.setText(String.valueOf(video.getTitle()));
            // Picasso loads the thumbnail asynchronously and shows the error image if the load
            // fails.
            Picasso.get().load(video.getThumbnailUrl()).error(R.drawable.error_image).into(thumbnail);
            viewsView.setText(AppUtils.formatCount(video.getViewCount()) + " views");
            likeView.setText(AppUtils.formatCount(video.getLikeCount()) + " likes");
            dislikeView.setText(AppUtils.formatCount(video.getDislikeCount()) + " dislikes");
            lengthView.setText(video.getDurationText());
            commentView.setText(AppUtils.formatCount(video.getCommentCount()) + " comments");
            // The upload-date view is filled with the video's description.
            dateView.setText(video.getDescription());

            // GONE rather than INVISIBLE lets the layout give the badge's space back for videos
            // that are not recent.
            newBadge.setVisibility(video.isRecent() ? View.VISIBLE : View.GONE);

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh popup is inflated on every click, with no parent, because it is
                    // shown in its own window.
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View inflatedView = layoutInflater.inflate(R.layout.option_popup_video, null);

                    popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout parent = inflatedView.findViewById(R.id.show_tags);
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tagListener.onShowTags(video.getThumbnailUrl(), video.getTitle(), video.getTags());
                            // The popup closes after the listener has been called.
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setTouchable(true);
                    // Together with outside-touchable, a background drawable lets a touch outside
                    // the popup close it on older platform versions.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // Elevation needs API 21 and the gravity overload of showAsDropDown needs API
                    // 19, so older devices get a plain drop-down below the button with no
                    // elevation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        popupWindow.setElevation(5.0f);
                        popupWindow.showAsDropDown(v, 0, 0, Gravity.LEFT);
                    } else {
                        popupWindow.showAsDropDown(v, 0, 0);
                    }
                }
            });

        }
    }

    public void dismissPopup() {
        // Does nothing if no popup has been opened yet or the latest one is already closed.
        if(popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
