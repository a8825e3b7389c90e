/*
 * Shows the dialog_whole_loading layout in a title-less dialog themed with
 * R.style.dialog_whole_loading. Back presses and outside touches are disabled, so code must call
 * dismiss to close it.
 */
package com.brilalin.review.appframe.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.brilalin.review.appframe.R;

public class WholeLoadingDialog extends Dialog {
    Context context;

    public WholeLoadingDialog(@NonNull Context context) {
        this(context, R.style.dialog_whole_loading);
    }

    private WholeLoadingDialog(@NonNull Context context,@StyleRes int themeResId) {
        super(context,themeResId);
        // Assigned before initView runs, because initView inflates the layout with this context.
        this.context = context;
        initView();
    }

    private void initView(){
        // Must come before setContentView below, since window features cannot be requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_whole_loading,null);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
