/*
 * Plain text view subclass with only the code and XML constructors, so it behaves as
 * AppCompatTextView and can be inflated from layouts.
 */
package com.brilalin.review.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 图标文字控件；没有提供图标字体，显示布局中的文字
 */
public class IconFont extends AppCompatTextView {

    public IconFont(Context context) {
        super(context);
    }

    public IconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
