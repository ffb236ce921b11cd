/*
 * Butter Knife binding for CommentAdapter.ViewHolder. The constructor finds the four row views by
 * id and stores them in the holder's fields, and unbind clears them again, which can be done only
 * once.
 */
package studio.galtalin.ycm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import studio.galtalin.ycm.R;

public class CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter.ViewHolder holder;

  public CommentAdapter$ViewHolder_ViewBinding(CommentAdapter.ViewHolder holder, View view) {
    this.holder = holder;
    // Throws if the id is absent or its view is not of the given class; the quoted name appears in
    // the error message.
    holder.ivCommentAvatar = Utils.findRequiredViewAsType(view, R.id.ivCommentAvatar, "field 'ivCommentAvatar'", ImageView.class);
    holder.tvComment = Utils.findRequiredViewAsType(view, R.id.tvComment, "field 'tvComment'", TextView.class);
    holder.tvInfo = Utils.findRequiredViewAsType(view, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    holder.lnrReply = Utils.findRequiredViewAsType(view, R.id.lnrReply, "field 'lnrReply'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CommentAdapter.ViewHolder holder = this.holder;
    // A second unbind fails here because the holder reference was cleared by the first.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivCommentAvatar = null;
    holder.tvComment = null;
    holder.tvInfo = null;
    holder.lnrReply = null;
  }
}
