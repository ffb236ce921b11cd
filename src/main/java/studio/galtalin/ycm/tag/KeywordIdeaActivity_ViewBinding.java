/*
 * Assigns KeywordIdeaActivity's five view fields from a source view and clears them again on
 * unbind.
 */
package studio.galtalin.ycm.tag;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import studio.galtalin.ycm.R;

public class KeywordIdeaActivity_ViewBinding implements Unbinder {
  private KeywordIdeaActivity target;

  /**
   * Each lookup throws if the id is missing from the source view or the view has a different type,
   * and the message names the field.
   */
  public KeywordIdeaActivity_ViewBinding(KeywordIdeaActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.edInput = Utils.findRequiredViewAsType(source, R.id.edInput, "field 'edInput'", AutoCompleteTextView.class);
    target.swSearch = Utils.findRequiredViewAsType(source, R.id.swSearch, "field 'swSearch'", SwitchCompat.class);
    target.layoutTextInput = Utils.findRequiredViewAsType(source, R.id.layoutTextInput, "field 'layoutTextInput'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws IllegalStateException, because target is cleared on the first.
    // Nulling the fields leaves the activity holding no references to the views.
    KeywordIdeaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnSearch = null;
    target.edInput = null;
    target.swSearch = null;
    target.layoutTextInput = null;
  }
}
