/*
 * Connects the three @BindView fields of SimilarTagActivity to their views and releases them
 * again. The constructor looks up each id under source and casts it. findRequiredViewAsType fails
 * with an error naming the field when a view is missing or of another type. unbind clears its own
 * target first, so a second call throws instead of running twice, and then nulls the activity's
 * fields.
 */
package studio.galtalin.ycm.tag;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.apmem.tools.layouts.FlowLayout;

import studio.galtalin.ycm.R;

public class SimilarTagActivity_ViewBinding implements Unbinder {
    private SimilarTagActivity target;

    public SimilarTagActivity_ViewBinding(SimilarTagActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.fabCopy = Utils.findRequiredViewAsType(source, R.id.fabCopy, "field 'fabCopy'", FloatingActionButton.class);
        target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    }

    @Override
    public void unbind() {
        SimilarTagActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.fabCopy = null;
        target.flowLayout = null;
    }
}
