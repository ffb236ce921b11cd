/*
 * Assigns OneVideoTagFragment's thumbnail, title and tag-layout fields from its inflated view and
 * clears them on unbind.
 */
package studio.galtalin.ycm.tag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

import studio.galtalin.ycm.R;

public class OneVideoTagFragment_ViewBinding implements Unbinder {
  private OneVideoTagFragment target;

  /**
   * Each lookup throws if the id is absent or the view has a different type, and the message names
   * the field.
   */
  public OneVideoTagFragment_ViewBinding(OneVideoTagFragment target, View source) {
    this.target = target;

    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ivThumb, "field 'ivThumb'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // unbind can succeed only once: target is cleared here, so a second call throws
    // IllegalStateException.
    OneVideoTagFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flowLayout = null;
    target.ivThumb = null;
    target.tvTitle = null;
  }
}
