package studio.galtalin.ycm;

import android.app.ProgressDialog;

import androidx.fragment.app.e;

public class BaseFragment extends e {
    private ProgressDialog progressDialog;
    protected String tag = getClass().getSimpleName();

    /**
     * The dialog is built once; later calls only show it again with the first title and cancel
     * setting.
     */
    public void showProgress(String title, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(t(), R.style.AppTheme_CustomDialog);
            progressDialog.setMessage(title);
            progressDialog.setCancelable(cancelable);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns without dismissing when the host is missing, destroyed or finishing, so the dialog
     * is left untouched then.
     */
    public void dismissProgress() {
        if (v() == null) {
            return;
        }
        if (v().isDestroyed()) {
            return;
        }
        if (v().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
