/*
 * Fragment counterpart of BaseActivity's progress handling: one dialog built on the first
 * showProgress from the fragment's context, and a tag holding the subclass's simple name.
 */
package studio.galtalin.ycm;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;
    protected String tag = getClass().getSimpleName();

    /**
     * The context comes from getContext() at the first call, and title and cancelable apply only
     * then.
     */
    public void showProgress(String title, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext(), R.style.AppTheme_CustomDialog);
            progressDialog.setMessage(title);
            progressDialog.setCancelable(cancelable);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Skips the dismiss while the host activity is missing, destroyed or finishing, which leaves
     * the dialog as it is in those cases.
     */
    public void dismissProgress() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
