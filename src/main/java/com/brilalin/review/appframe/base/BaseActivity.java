/*
 * Builds every screen on one shared layout. onCreate sets up the toolbar, search field, error view
 * and floating button, inflates the subclass content, then creates the presenter, attaches this
 * activity as its view and calls initView. Search edits and clicks on the error view and floating
 * button are routed to overridable hooks. onDestroy closes the loading dialog and detaches the
 * presenter.
 */
package com.brilalin.review.appframe.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brilalin.review.appframe.R;
import com.brilalin.review.appframe.widget.WholeLoadingDialog;

/**
 * Activity基类：标题栏(返回、搜索)、内容区、悬浮按钮、错误页和加载框，
 * 并创建Presenter、绑定和解绑View。
 * hasHide...系列方法需在super.onCreate之前调用，传true表示页面带有该元素。
 */
public abstract class BaseActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    /**
     * Null until the end of onCreate, which is why onDestroy checks it.
     */
    protected P mPresenter;
    protected View float_action;

    private boolean hasNavigationIcon = true;
    private boolean hasSearchIcon = false;
    private boolean hasFloatingAction = false;

    private WholeLoadingDialog loadingDialog;
    private View errorView;

    /**
     * Called once per onCreate and must not return null, because attachView is invoked on the
     * result directly.
     */
    protected abstract P createPresenter();

    protected abstract void initView();

    public abstract int getMainContentResId();

    @StringRes
    protected abstract int getToolbarTitle();

    protected void hasHideNavigationIcon(boolean hasNavigationIcon) {
        this.hasNavigationIcon = hasNavigationIcon;
    }

    protected void hasHideSearchIcon(boolean hasSearchIcon) {
        this.hasSearchIcon = hasSearchIcon;
    }

    protected void hasHideFloatingAction(boolean hasFloatingAction) {
        this.hasFloatingAction = hasFloatingAction;
    }

    /**
     * V is erased, so the cast cannot fail here; a subclass that does not implement V fails only
     * where the presenter uses its view.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasNavigationIcon);
        setTitle(getToolbarTitle());

        EditText search = findViewById(R.id.base_search);
        search.setVisibility(hasSearchIcon ? View.VISIBLE : View.GONE);
        // Registered even when the field is hidden; each edit, including clearing it, calls
        // startSearch with the full current text, so an empty string can reach it.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                startSearch(s.toString());
            }
        });

        // Attached directly to base_content, so the subclass layout root becomes its child.
        getLayoutInflater().inflate(getMainContentResId(), findViewById(R.id.base_content), true);

        errorView = findViewById(R.id.base_error_view);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorViewClick(v);
            }
        });

        float_action = findViewById(R.id.float_action);
        float_action.setVisibility(hasFloatingAction ? View.VISIBLE : View.GONE);
        float_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFloatButton(v);
            }
        });

        // The presenter is attached before initView, so initView can already call into it.
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its activity
        // window; after detaching, getView() returns null.
        closeLoadingDialog();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Creates the dialog on first use and ignores calls while it is showing, so two requests in a
     * row still show one dialog.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new WholeLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示错误页，点击后回调onErrorViewClick
     */
    protected void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 错误页被点击：隐藏错误页，子类在此重试
     */
    public void onErrorViewClick(View view) {
        // Subclasses that retry here should call super so the error view is hidden.
        errorView.setVisibility(View.GONE);
    }

    /**
     * 标题栏搜索框文字变化时调用，由带搜索的页面实现过滤
     */
    public void startSearch(String condition) {
    }

    /**
     * 悬浮按钮被点击，由带悬浮按钮的页面实现
     */
    public void onClickFloatButton(View view) {
    }
}
