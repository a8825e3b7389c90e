package com.brilalin.review.appframe.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.brilalin.review.appframe.BaseApplication
import com.brilalin.review.appframe.R
import me.drakeet.support.toast.ToastCompat
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 吐司
 */
class ToastUtil private constructor() {
    private val mHandler: Handler

    /**
     * 显示吐司
     * @param text 优先级 低，字符串，低
     * @param resid 优先级 高，资源id， 高
     * @param gravity 优先级 高，居中显示，低
     * show toast
     */
    fun showToast(text: CharSequence? = "", resid: Int = -1, gravity: Int = 0) {
        // Toasts must be created on the main thread; calls from other threads are posted there
        // through doAsync and uiThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            doAsync {
                uiThread {
                    toastShow(text, resid, gravity)
                }
            }
        } else {
            toastShow(text, resid, gravity)
        }
    }

    /**
     * 显示吐司
     * @param text  优先级 低  ，字符串
     * show toast
     */
    fun showToast(text: CharSequence? = "") {
        showToast(text, -1, 0)
    }

    /**
     * 显示吐司
     * @param resid 优先级 高 ，资源id
     * show toast
     */
    fun showToast(@StringRes resid: Int = -1) {
        showToast("", resid, 0)
    }

    /**
     * 吐司
     * @param text 字符串
     * @param resid 资源id
     * toast
     */
    private fun toastShow(text: CharSequence?, @StringRes resid: Int, gravity: Int) {
        // A resource id other than -1 wins over text, so showToast(text, resid) always shows the
        // resource string.
        val content = if (resid != -1) {
            BaseApplication.getInstance().getString(resid)
        } else {
            text.toString()
        }
         // Text longer than 15 characters gets LENGTH_LONG, so a 16-character message stays up
         // longer than a 15-character one.
         showingToast = ToastCompat.makeText(BaseApplication.getInstance().applicationContext, content, if (content.length > 15) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        // Only Gravity.CENTER is applied; any other gravity value keeps the default toast
        // position.
        if (gravity == Gravity.CENTER) {
            showingToast.setGravity(gravity, 0, 0)
        }
        setToastStyle(showingToast)
        showingToast.show()
    }

    /**
     * 吐司 里面的view 没法直接改,只能去找  数据源,找到后适配  简单处理
     * @param toast
     */
    private fun setToastStyle(toast: ToastCompat?) {
        if (toast == null) {
            return
        }
        // The default toast layout may have no view or no background, in which case styling is
        // skipped and the toast shows unstyled.
        val v = showingToast.view ?: return
        if (v.background == null) {
            return
        }
        val drawable = v.background.mutate()
        // The drawable was mutated just above so tinting it does not change the shared background
        // used by other toasts.
        val csl = ColorStateList.valueOf(BaseApplication.getInstance().resources.getColor(R.color.toast_bg_color))
        tintDrawable(drawable, csl)
        // Without the android.R.id.message TextView only the background tint is applied.
        if (v.findViewById<View>(android.R.id.message) == null) {
            return
        }
        val tv = v.findViewById<View>(android.R.id.message) as TextView
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv.setTextColor(Color.WHITE)
        tv.setTypeface(Typeface.DEFAULT_BOLD)
    }

    /**
     * Tint drawable.
     *
     * @param drawable the drawable
     * @param csl      the csl
     * @return the tinted drawable
     */
    private fun tintDrawable(drawable: Drawable, csl: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, csl)
        return wrappedDrawable
    }

    companion object {
        private  var toastUtil: ToastUtil? = null
        private lateinit var showingToast: ToastCompat
        /**
         * The getter is synchronized so two threads cannot each create an instance on first
         * access.
         */
        @get:Synchronized
        val instance: ToastUtil
            get() {
                if (toastUtil == null)
                    toastUtil = ToastUtil()
                return toastUtil as ToastUtil
            }
    }

    /**
     * 私有化
     */
    init {
        // showingToast is lateinit; a toast can only be made on a thread with a looper, and
        // toastShow fills it again on the main thread before each read.
        if (Looper.myLooper() != null) showingToast =  ToastCompat.makeText(BaseApplication.getInstance().applicationContext, "", Toast.LENGTH_LONG)
        mHandler = Handler(Looper.getMainLooper())
    }
}
