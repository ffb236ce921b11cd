/*
 * Declares a fragment type that adds nothing to BaseFragment.
 */
package studio.galtalin.ycm.tag;

import studio.galtalin.ycm.BaseFragment;

public class TagBase extends BaseFragment {
}
