/*
 * Finishes every activity in the caller's task through finishAffinity() and, when asked, also
 * kills the current process by its own pid.
 */
package com.brilalin.review;

import android.app.Activity;

/**
 * 退出应用
 */
public class AssistActvitiy {

    /**
     * 关闭本任务中的全部页面；killProcess 为true时再结束进程
     */
    public static void exitApp(Activity activity, boolean killProcess) {
        activity.finishAffinity();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
