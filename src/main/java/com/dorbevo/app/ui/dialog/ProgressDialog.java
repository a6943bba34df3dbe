/*
 * A full-screen dialog with a transparent background that holds an infinite progress loader and
 * cannot be cancelled by the user. The loader is made visible when the dialog shows. The
 * constructor is package-private, so other packages obtain it through DialogFactory, whose
 * dismissProgressDialog is the way to close it.
 */
package com.dorbevo.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.kilshayapp.R;

public class ProgressDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private ProgressLoaderInfinite progressLoader;

    ProgressDialog(Context context) {
        // The style argument supplies the dialog's theme.
        super(context, R.style.dialogProgressAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        // Must follow setContentView, because findViewById searches the layout that was just set.
        initViews();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Fully transparent, so only the loader is visible over the screen behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        this.setOnShowListener(this);
        this.setCanceledOnTouchOutside(Boolean.FALSE);
        // Neither the back key nor outside taps close it; code has to dismiss it.
        this.setCancelable(Boolean.FALSE);
    }

    private void initViews() {
        progressLoader = (ProgressLoaderInfinite) findViewById(R.id.progressLoaderInfinite);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        progressLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        progressLoader.setVisibility(View.GONE);
    }
}
