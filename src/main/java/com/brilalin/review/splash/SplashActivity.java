/*
 * Runs the splash screen: it goes fullscreen, shows the launch image and asks for permissions
 * before anything else happens. When permission is granted it creates a SplashPresenter, which
 * checks for an update and calls back into showLoading, hideLoading and jumpToLogin. When
 * permission is denied it shows a toast and goes straight to login without an update check. A tap
 * on the countdown container also goes to login. onDestroy cancels the countdown timer, releases
 * the presenter and dismisses any loading dialog, in that order, so that nothing keeps drawing
 * into a destroyed window.
 */
package com.brilalin.review.splash;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.appframe.permission.PermissionCallback;
import com.brilalin.review.appframe.permission.PermissionUtil;
import com.brilalin.review.appframe.utils.CountDownTimerUtils;
import com.brilalin.review.appframe.utils.StatusBarUtil;
import com.brilalin.review.appframe.utils.SystemUIUtils;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.appframe.widget.WholeLoadingDialog;
import com.brilalin.review.appframe.widget.imageloader.ImageLoaderView;
import com.brilalin.review.location.PermissionRequester;
import com.brilalin.review.login.LoginActivity;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener , PermissionCallback, SplashView {

    protected WholeLoadingDialog loadingDialog;

    private  ImageLoaderView splash_img;
    private  LinearLayout countdown_container;
    private  TextView tv_countdown;


    private SplashPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title feature and the fullscreen flags must be set before any content is added;
        // requestWindowFeature throws if content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Finish if the activity was brought to front from an existing task
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips initView and the permission request, so a finishing instance
            // never starts an update check, and mPresenter stays null for onDestroy.
            finish();
            return;
        }

        StatusBarUtil.INSTANCE.showLightStatusBarIcon(this);
        SystemUIUtils.setStickFullScreen(getWindow().getDecorView());
        setContentView(R.layout.activity_splash);
        initView();
        PermissionRequester requester = new PermissionRequester(getCtx());
        requester.request(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This activity is passed as the PermissionCallback, so the system result is routed back
        // into permissionGranted or permissionDenial below.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
        // This is the only place the presenter is created, so it exists only after permission was
        // granted.
        mPresenter =new SplashPresenter(this);
        mPresenter.checkUpdate();
    }

    @Override
    public void permissionDenial() {
        ToastUtil.Companion.getInstance().showToast(R.string.permission_error);
        // A denial does not block the user; login still opens, only the update check is skipped.
        jumpToLogin();
    }

    private void initView() {
        splash_img = findViewById(R.id.splash_img);
        countdown_container = findViewById(R.id.countdown_container);
        tv_countdown = findViewById(R.id.tv_countdown);

        countdown_container.setOnClickListener(this);
        splash_img.setImageByResourse(R.drawable.ic_launch);
    }


    private void startCountDown() {
        CountDownTimerUtils.getCountDownTimer()
                .setMillisInFuture(3000)
                .setCountDownInterval(1000)
                .setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_countdown.setText(String.valueOf(millisUntilFinished/1000));
                    }
                })
                .setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        jumpToLogin();
                    }
                })
                .start();
    }

    @Override
    public void jumpToLogin() {
        LoginActivity.newInstance(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CountDownTimerUtils.getCountDownTimer().cancel();
        // The null check covers the denied path and the early finish, where no presenter was made;
        // release also drops the presenter's reference to this view.
        if(mPresenter != null) {
            mPresenter.release();
            mPresenter = null;
        }

        // The dialog is dismissed before its reference is dropped so its window is not left
        // attached to a destroyed activity.
        hideLoading();
        loadingDialog = null;
    }


    @Override
    public void onClick(View view) {
        // countdown_container is the only view given this listener, so any click skips the splash.
        jumpToLogin();
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily once and then reused; the isShowing check keeps a repeated
        // call from showing it twice.
        if(loadingDialog == null) {
            loadingDialog = new WholeLoadingDialog(this);
        }
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public Activity getCtx() {
        // This activity serves both as the Context for dialogs and intents and as the
        // LifecycleOwner passed to the HTTP call.
        return this;
    }

    @Nullable
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }
}
