/*
 * Feeds a RecyclerView with one card per video: a title, a thumbnail loaded by Picasso, a flow
 * layout of tag chips and a copy button. setVideos replaces the adapter's own list and triggers a
 * full rebind. onCreateViewHolder and onBindViewHolder hand off to createTagViewHolder and
 * bindTagViewHolder. Each bind clears and rebuilds the holder's chips, builds the comma-joined tag
 * string and gives the copy button a new listener over that string, so a recycled card copies the
 * video it currently shows.
 */
package studio.galtalin.ycm.tag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.util.Logger;

/**
 * Lists videos with their tags, each with a button that copies the tags.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    /**
     * Simple class name, "TagAdapter", used as the log tag. The copy listener sees this field
     * because the loop's local tag is out of scope there.
     */
    private final String tag = TagAdapter.class.getSimpleName();
    private Context context;
    /**
     * setVideos copies into this list rather than keeping the caller's list, so later changes to
     * that list only reach the adapter through another setVideos call.
     */
    List<Video2> videos;

    public TagAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        ImageView thumb;
        TextView title;
        FlowLayout tagsLayout;
        FloatingActionButton copyButton;
        ScrollView scrollView;

        public TagViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            tagsLayout = itemView.findViewById(R.id.flowLayout);
            copyButton = itemView.findViewById(R.id.fabCopy);
            scrollView = itemView.findViewById(R.id.scrollView);
        }
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TagAdapter.this.createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        TagAdapter.this.bindTagViewHolder(holder, position);
    }

    /**
     * A null argument leaves the list empty. The null check on this.videos covers the
     * package-visible field having been set to null elsewhere.
     */
    public void setVideos(List<Video2> videos) {
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        this.videos.clear();
        if (videos != null) this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void bindTagViewHolder(TagViewHolder holder, int position) {
        if (videos != null) {
            Log.d("tagdebug", "onBindView");
            // RecyclerView passes a position below getItemCount, so the get stays in range.
            final Video2 video = videos.get(position);
            holder.title.setText(video.getTitle());
            // error() puts error_image in the thumbnail when loading fails. Picasso's into() also
            // cancels an earlier request for the same recycled ImageView.
            Picasso.get().load(video.getThumbnailUrl()).error(R.drawable.error_image).into(holder.thumb);
            final ArrayList<String> tags = video.getTags();
            // Same sizing as the suggestion screen: 10dp for the margin and side padding and 5dp
            // vertically, truncated to pixels; density 2.0 gives 20px and 10px.
            int widthMargin = (int) (context.getResources().getDisplayMetrics().density * 10);
            int heightPadding = (int) (context.getResources().getDisplayMetrics().density * 5);
            int widthPadding = (int) (context.getResources().getDisplayMetrics().density * 10);
            final StringBuilder stringBuilder = new StringBuilder();
            Log.d("tagdebug", "tag  :" + position + "   size:" + tags.size());
            // A recycled holder still has the chips of the video it showed before, and without
            // this step they would pile up.
            holder.tagsLayout.removeAllViews();
            for (int i = 0; i < tags.size(); ++i) {
                String tag = tags.get(i);
                TextView textView = new TextView(context);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, widthMargin, widthMargin, 0);
                textView.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
                textView.setBackgroundColor(Color.BLUE);
                textView.setTextColor(Color.WHITE);
                textView.setText(tag);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.tag_shape);
                holder.tagsLayout.addView(textView);
                // Joins with ", " except after the last tag, so [x, y] is copied as "x, y".
                if (i != tags.size() - 1 && tags.size() != 1) tag += ", ";
                stringBuilder.append(tag);
            }

            // setOnClickListener replaces the previous listener, so a reused holder drops the old
            // video's string.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip;
                    clip = ClipData.newPlainText("VIDEO_TAGS", stringBuilder.toString());
                    Logger.logDebug(tag, "Video tags: " + stringBuilder.toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, context.getString(R.string.tag_copied), Toast.LENGTH_SHORT).show();
                }
            });

            holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the scroll view's ancestors, the RecyclerView among them, from
                    // intercepting this gesture so the inner scroll view can scroll its own
                    // content. Returning false still lets the scroll view handle the event.
                    // TagRankingActivity's list listener turns interception back on.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // still passed so that the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_ranking_item, parent, false);
        TagAdapter.TagViewHolder holder = new TagAdapter.TagViewHolder(v);
        return holder;
    }
}
