/* Stand-in for RxLifecycle's lifecycle binding helper (obfuscated name, not served on Maven Central under this name); a small working replacement for what this app calls, handing on to rxlifecycle-android-lifecycle. */
package com.trello.a.a.a.a;

import android.arch.lifecycle.LifecycleOwner;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import io.reactivex.Observable;

public final class a_2 {

    private a_2() {
    }

    /**
     * Returns the observable bound to the owner's lifecycle: it completes at the event opposite the
     * current one (e.g. ON_DESTROY after ON_CREATE).
     */
    public static <T> Observable<T> a(Observable<T> observable, LifecycleOwner owner) {
        return observable.compose(AndroidLifecycle.createLifecycleProvider(owner).<T>bindToLifecycle());
    }
}
