/*
 * Login screen that takes a username and password, fills both in from saved preferences, and hands
 * the login tap to LoginPresenter. The presenter calls back through the LoginView methods here to
 * show loading, switch the login button and read the fields. initView looks up the views first and
 * only then wires listeners, fills the device and version labels and restores saved text, because
 * each later step writes to those views. Two text watchers show each clear icon only while its
 * field has text. Back presses use a two-step exit that needs a second press within two seconds.
 */
package com.brilalin.review.login;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalin.review.AssistActvitiy;
import com.brilalin.review.HostApplication;
import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BaseActivity;
import com.brilalin.review.appframe.httpmiddware.DeviceUtil;
import com.brilalin.review.appframe.httpmiddware.PackageUtil;
import com.brilalin.review.appframe.utils.PreferenceUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.widget.IconFont;
import com.facebook.drawee.backends.pipeline.Fresco;

public class LoginActivity extends BaseActivity<LoginView, LoginPresenter<LoginView>> implements View.OnClickListener, LoginView {

    /**
     * Finishes the calling activity after starting this one, so pressing back from login does not
     * return to the caller.
     */
    public static void newInstance(Activity context) {
        context.startActivity(new Intent(context, LoginActivity.class));
        context.finish();
    }

    private EditText et_username;
    private IconFont login_delete_icon_1;// 用户名清空按钮
    private EditText et_password;
    private IconFont login_delete_icon_2;// 密码清空按钮
    private Button btn_login;
    private TextView tv_device; // 设置设备号
    private TextView tv_version; // 设置版本号

    /**
     * Shows the username clear icon while the field holds text and hides it once the field is
     * empty, including after the clear icon empties it.
     */
    private TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_username.getText().toString())) {
                login_delete_icon_1.setVisibility(View.VISIBLE);
            } else {
                login_delete_icon_1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same rule as usernameWatcher, for the password field and its clear icon.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_password.getText().toString())) {
                login_delete_icon_2.setVisibility(View.VISIBLE);
            } else {
                login_delete_icon_2.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected LoginPresenter<LoginView> createPresenter() {
        return new LoginPresenter<>();
    }

    @Override
    protected void initView() {
        // 设定其属性
        et_username = findViewById(R.id.et_username);
        login_delete_icon_1 = findViewById(R.id.login_delete_icon_1);
        et_password = findViewById(R.id.et_password);
        login_delete_icon_2 = findViewById(R.id.login_delete_icon_2);
        btn_login = findViewById(R.id.btn_login);
        tv_device = findViewById(R.id.tv_device);
        tv_version = findViewById(R.id.tv_version);

        // Passing false enables the button with white text, so login can be tapped when the screen
        // first shows.
        setBtnLoginState(false);
        initListener();
        setDeviceAndVersion();
        // Runs after initListener, so filling in saved text fires the watchers and the clear icons
        // appear for prefilled fields.
        setDefaultPwd();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place before any of the base class's
        // onCreate work runs.
        hasHideNavigationIcon(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent, then rebuilds the view state so a reused
        // instance shows freshly restored fields.
        setIntent(intent);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the watcher references after the base teardown has run.
        usernameWatcher = null;
        passwordWatcher = null;
    }

    private void initListener() {
        // 设定文本框变化监听
        et_username.addTextChangedListener(usernameWatcher);
        et_password.addTextChangedListener(passwordWatcher);

        // 设定点击事件监听
        login_delete_icon_1.setOnClickListener(this);
        login_delete_icon_2.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    // 设置设备号和版本号
    private void setDeviceAndVersion() {
        // Both labels use formatted string resources, with the device id and the version name
        // filled into their placeholders.
        tv_device.setText(getResources().getString(R.string.device_tips, DeviceUtil.getDeviceId(HostApplication.getInstance())));
        tv_version.setText(getResources().getString(R.string.version_tips,
                PackageUtil.getVersionName(HostApplication.getInstance().getApplicationContext())));
    }

    /**
     * Restores the name and password that LoginPresenter writes to preferences after a successful
     * login. An empty or missing value leaves its field untouched, and setSelection puts the
     * cursor at the end of the restored text.
     */
    private void setDefaultPwd() {
        String nickname = PreferenceUtil.getInstance().getString("user_nickname");
        String pwd = PreferenceUtil.getInstance().getString("PRE_PWD");

        if (!TextUtils.isEmpty(nickname)) {
            et_username.setText(nickname);
            et_username.setSelection(nickname.length());
        }

        if (!TextUtils.isEmpty(pwd)) {
            et_password.setText(pwd);
            et_password.setSelection(pwd.length());
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    /**
     * true disables the button and greys its text; false enables it with white text. The presenter
     * passes true after success, so the button can't be tapped again while the next screen opens,
     * and false after a failed or unexpected response.
     */
    @Override
    public void setBtnLoginState(boolean loginSucceeded) {
        if (loginSucceeded) {
            btn_login.setEnabled(false);
            btn_login.setTextColor(getResources().getColor(R.color.color_666666));
        } else {
            btn_login.setEnabled(true);
            btn_login.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public String getUsername() {
        // Returns the raw text with no trimming; the presenter rejects it only when it is empty.
        return et_username.getText().toString();
    }

    @Override
    public String getPassword() {
        return et_password.getText().toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_delete_icon_1:// 清空用户名
                // Setting empty text also fires the watcher, which hides the icon, and hiding it
                // here as well keeps the icon right either way.
                et_username.setText("");
                login_delete_icon_1.setVisibility(View.GONE);
                break;
            case R.id.login_delete_icon_2:// 清空密码
                et_password.setText("");
                login_delete_icon_2.setVisibility(View.GONE);
                break;
            case R.id.btn_login:// 登录
                // Validation and the request happen in the presenter, which reads the fields back
                // through getUsername and getPassword.
                mPresenter.login();
                break;
            default:
                break;
        }
    }

    /**
     * Starts at -1, so the first back press is always more than 2000 ms later and only shows the
     * hint.
     */
    private long mLastBackPressed = -1;
    @Override
    public void onBackPressed() {
        this.quitApp();
    }

    /**
     * A press more than 2000 ms after the last recorded one shows the hint and records its time; a
     * press within that window exits. For example, presses at 10000 and 11500 ms are 1500 apart,
     * so the second exits. Presses at 10000 and 12500 are 2500 apart, so the hint shows again and
     * 12500 becomes the new mark.
     */
    private void quitApp() {
        long now = System.currentTimeMillis();
        if (now - mLastBackPressed > 2000) {
            mLastBackPressed = now;
            ToastUtil.Companion.getInstance().showToast(R.string.double_back_exit_hint);
        } else {
            Fresco.c().a();
            AssistActvitiy.exitApp(this, true);
        }
    }

    @Override
    public Activity getCtx() {
        return this;
    }

    @Override
    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        // The presenter passes this owner to CoreHttpManager.postByMap for the login request.
        return this;
    }

    @Override
    public int getMainContentResId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.title_login;
    }
}
