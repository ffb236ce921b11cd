/*
 * ButterKnife.bind in VideoDetailsActivity locates this binding class by its name. The constructor
 * assigns the activity's five annotated view fields from the given root view, and unbind nulls
 * those fields and drops the activity reference.
 */
package studio.galtalin.ycm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoDetailsActivity_ViewBinding implements Unbinder {
    private VideoDetailsActivity target;

    public VideoDetailsActivity_ViewBinding(VideoDetailsActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the stated type. The quoted field text names
        // the field in the error raised otherwise.
        target.pbLoadingComments = Utils.findRequiredViewAsType(source, R.id.pbLoadingComments, "field 'pbLoadingComments'", ProgressBar.class);
        target.rcvComment = Utils.findRequiredViewAsType(source, R.id.rcvComment, "field 'rcvComment'", RecyclerView.class);
        target.lnrCommentContainer = Utils.findRequiredViewAsType(source, R.id.lnrCommentContainer, "field 'lnrCommentContainer'", LinearLayout.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tvCommentCount, "field 'tvCommentCount'", TextView.class);
        target.pbLoadMore = Utils.findRequiredViewAsType(source, R.id.pbLoadMore, "field 'pbLoadMore'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        VideoDetailsActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws instead of touching the
        // activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pbLoadingComments = null;
        target.rcvComment = null;
        target.lnrCommentContainer = null;
        target.tvCommentCount = null;
        target.pbLoadMore = null;
    }
}
