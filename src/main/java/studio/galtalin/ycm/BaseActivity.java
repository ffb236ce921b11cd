/*
 * Base activity that subclasses extend for one lazily built progress dialog and a toolbar hook.
 * The tag field holds the runtime subclass's simple name, which subclasses pass to the logger.
 */
package studio.galtalin.ycm;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    protected String tag = getClass().getSimpleName();

    /**
     * The dialog is built on the first call only, so title and cancelable take effect then. Later
     * calls re-show that same dialog if it is hidden.
     */
    public void showProgress(String title, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AppTheme_CustomDialog);
            progressDialog.setMessage(title);
            progressDialog.setCancelable(cancelable);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Does nothing if showProgress was never called or the dialog is already hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
