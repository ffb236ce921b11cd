/*
 * Wires the four @BindView fields of VideoTagActivity to their views and clears them again. The
 * constructor finds each id under source and casts it to the field's type. findRequiredViewAsType
 * fails with an error naming the field if the view is absent or of another type. unbind nulls its
 * own target reference before the activity's fields, so a second call throws
 * IllegalStateException.
 */
package studio.galtalin.ycm.tag;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.relex.circleindicator.CircleIndicator;

import studio.galtalin.ycm.R;

public class VideoTagActivity_ViewBinding implements Unbinder {
    private VideoTagActivity target;

    public VideoTagActivity_ViewBinding(VideoTagActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.circleIndicator, "field 'circleIndicator'", CircleIndicator.class);
        target.fabCopy = Utils.findRequiredViewAsType(source, R.id.fabCopy, "field 'fabCopy'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        VideoTagActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.viewPager = null;
        target.circleIndicator = null;
        target.fabCopy = null;
    }
}
