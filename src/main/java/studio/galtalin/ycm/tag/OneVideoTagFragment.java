/*
 * Shows one video's thumbnail, title and tags, each tag as its own styled label in a wrapping
 * layout, and lets the host copy all tags to the clipboard as one comma-separated string. onCreate
 * reads the video from the arguments set by newInstance. onCreateView inflates the layout and
 * binds the views, and onActivityCreated then fills them. copyTags depends on the text that
 * populateTags builds.
 */
package studio.galtalin.ycm.tag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import studio.galtalin.ycm.BaseFragment;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.util.Logger;

public class OneVideoTagFragment extends BaseFragment {
    @BindView(R.id.ivThumb)
    ImageView ivThumb;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    Context context;
    View rootView;
    VideoItem videoInfo;
    /**
     * Holds the tags joined by commas; it stays null until populateTags runs over at least one
     * tag.
     */
    String tagsText;

    /**
     * The video is stored as a Serializable argument, so it comes back when the fragment is
     * recreated; creating the fragment any other way leaves videoInfo null.
     */
    public static OneVideoTagFragment newInstance(VideoItem video) {
        Bundle args = new Bundle();
        OneVideoTagFragment fragment = new OneVideoTagFragment();
        args.putSerializable("extra_video_info", video);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindHeader() {
        Picasso.get().load(videoInfo.getThumbnailUrl()).into(ivThumb);
        tvTitle.setText(videoInfo.getTitle());
    }

    private void populateTags() {
        ArrayList<String> tagsList = videoInfo.getTags();
        // With no tags, nothing is drawn and tagsText stays null, so copyTags does nothing.
        if (tagsList == null || tagsList.size() == 0) {
            return;
        }
        // Converts dp to pixels by screen density. At density 2.0 the margin and horizontal
        // padding are 20 px and the vertical padding is 10 px; the cast truncates, so density 1.5
        // gives 15 px and 7 px.
        int marginDp = (int) (10 * getResources().getDisplayMetrics().density);
        int verticalPaddingDp = (int) (5 * getResources().getDisplayMetrics().density);
        int horizontalPaddingDp = (int) (10 * getResources().getDisplayMetrics().density);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tagsList.size(); i++) {
            String tagStr = tagsList.get(i);
            TextView tvTags = new TextView(context);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            // Only the top and right margins are set, which spaces each label from the row above
            // and from the next label.
            layoutParams.setMargins(0, marginDp, marginDp, 0);
            tvTags.setPadding(horizontalPaddingDp, verticalPaddingDp, horizontalPaddingDp, verticalPaddingDp);
            tvTags.setBackgroundColor(Color.BLUE);
            tvTags.setTextColor(Color.WHITE);
            tvTags.setText(tagStr);
            tvTags.setLayoutParams(layoutParams);
            // The tag_shape drawable replaces the blue background colour set above; the white text
            // colour stays.
            tvTags.setBackgroundResource(R.drawable.tag_shape);
            flowLayout.addView(tvTags);
            // Add text
            if (i != tagsList.size() - 1 && tagsList.size() != 1) {
                tagStr += ", ";
            }
            stringBuilder.append(tagStr);
            // The string is rebuilt on each pass, so after the loop it holds all the tags joined.
            tagsText = stringBuilder.toString();
        }
    }

    public void copyTags() {
        // With no tags text, this returns silently and shows no toast.
        if (tagsText == null || tagsText.length() == 0) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("VIDEO_TAGS", tagsText);
        Logger.logDebug(tag, "Video tags: " + tagsText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context,
                getString(R.string.tag_copied),
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so this relies on the container not being null.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_one_video_tag, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videoInfo = (VideoItem) args.getSerializable("extra_video_info");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreate has read videoInfo and onCreateView has bound the views, and
        // both methods below need them.
        bindHeader();
        populateTags();
    }
}
