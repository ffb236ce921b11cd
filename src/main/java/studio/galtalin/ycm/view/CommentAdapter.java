/*
 * Shows a list of comments, each row with an avatar loaded by Picasso, the comment text rendered
 * from HTML, and an "author · date" line. Below each comment, one inflated reply row is added for
 * every reply into the lnrReply container. The inner ViewHolder reads the adapter's comments and
 * context directly. setComments swaps the whole list and redraws every row.
 */
package studio.galtalin.ycm.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.comment.CommentItem;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    List<CommentItem> comments;
    Context context;

    public CommentAdapter(List<CommentItem> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        ButterKnife.bind(this, view);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bind(position);
    }
    public void setComments(List<CommentItem> comments){
        this.comments = comments;
        // Redraws every row, since no per-item change is known.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return comments.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.ivCommentAvatar)
        ImageView ivCommentAvatar;
        @BindView(R.id.tvComment)
        TextView tvComment;
        @BindView(R.id.tvInfo)
        TextView tvInfo;
        @BindView(R.id.lnrReply)
        LinearLayout lnrReply;
        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated
            // CommentAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
        private void showMoreReplies(int position){
        }

        /**
         * Adds one row per entry of getReplies(), not per getTotalReplyCount(); each row is
         * inflated against lnrReply for layout params, then added to it explicitly.
         */
        private void addReplies(int position) {
            for(CommentItem item : comments.get(position).getReplies()){
                View view = LayoutInflater.from(context).inflate(R.layout.item_reply_comment, lnrReply, false);
                ImageView ivReplyAvatar = view.findViewById(R.id.ivReplyAvatar);
                TextView tvReply = view.findViewById(R.id.tvReplyComment);
                TextView tvReplyInfo = view.findViewById(R.id.tvReplyInfo);

                Picasso.get()
                        .load(item.getAuthorProfileUrl())
                        .into(ivReplyAvatar);
                // fromHtml turns markup in the text into styled spans instead of showing the tags.
                tvReply.setText(Html.fromHtml(item.getTextOriginal()));
                tvReplyInfo.setText(item.getAuthorName() + " · " + item.getPublishedAt());

                lnrReply.addView(view);
            }
        }

        public void bind(int position) {
            Picasso.get()
                    .load(comments.get(position).getAuthorProfileUrl())
                    .placeholder(R.mipmap.ic_people_black_24dp)
                    .into(ivCommentAvatar);
            tvComment.setText(Html.fromHtml(comments.get(position).getTextOriginal()));
            tvInfo.setText(comments.get(position).getAuthorName() + " · " + comments.get(position).getPublishedAt());
            // Holders are recycled, so without clearing, reply rows from the previous comment
            // bound to this holder would remain and new ones would stack under them.
            lnrReply.removeAllViews();

            // Replies are only inflated when the count is positive, so a comment with zero replies
            // leaves the container empty.
            if(comments.get(position).getTotalReplyCount() > 0){
                addReplies(position);
                if(comments.get(position).getTotalReplyCount() > 2){
                    showMoreReplies(position);
                }
            }
        }
    }
}
