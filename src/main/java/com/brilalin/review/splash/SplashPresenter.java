/*
 * Drives the update check on the splash screen: it posts to the latest-version endpoint and
 * compares the returned versioncode with the installed one, then goes to login or offers the
 * update. Accepting the update opens a progress dialog that cannot be cancelled, and showing that
 * dialog starts a storage permission check. The APK is then downloaded to a fixed file on external
 * storage. Before it is handed to the system installer, the file is checked for the same package
 * name and signer set as the running app. Every failure path shows a toast and calls jumpToLogin.
 * release clears the shared dialog and view, so no presenter call should follow it.
 */
package com.brilalin.review.splash;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.brilalin.review.HostApplication;
import com.brilalin.review.R;
import com.brilalin.review.appframe.corehttp.download.CoreDownloadListener;
import com.brilalin.review.appframe.corehttp.download.CoreDownloadManager;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.permission.PermissionCallback;
import com.brilalin.review.appframe.permission.PermissionUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.appframe.utils.UIUtils;
import com.brilalin.review.d.UpdateInfo;
import com.brilalin.review.signing.ApiSigner;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class SplashPresenter {

    /**
     * Holds only the download progress dialog; the update prompt is a local variable and is not
     * tracked here.
     */
    private Dialog dialog;
    /**
     * The bar is taken from the inflated update_progress layout and receives raw progress values
     * from the download listener.
     */
    private ProgressBar progressBar;

    /**
     * Set once in the constructor and cleared by release.
     */
    private SplashView view;

    public SplashPresenter(SplashView view) {
        this.view = view;
    }

    public void release() {
        // Called from onDestroy, while the window is still attached, so the dialog can be dismissed
        // even when the activity is finishing.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        // A download still running reports to no one, since its callbacks read the view.
        CoreDownloadManager.INSTANCE.setListener(null);
        view = null;
    }

    public void checkUpdate() {
        // The toast and the loading dialog come before the request, and every response path hides
        // the loading dialog again.
        ToastUtil.Companion.getInstance().showToast(R.string.check_update);
        view.showLoading();
        CoreHttpManager.INSTANCE.postByModle(view.getLifecycleOwner(), ApiSigner.latestVersionUrl, null)
                .subscribe(new CoreHttpSubscriber() {
                    @Override
                    public void onSuccess(@Nullable Object o, @Nullable CoreHttpBaseModle baseModle) {
                        // The cast assumes the subscriber delivers the payload as a Gson
                        // JsonElement; any other type would throw ClassCastException here.
                        handleSuccess((JsonElement) o, baseModle);
                    }

                    @Override
                    public void onUnExpectCode(@Nullable Object o, @Nullable CoreHttpBaseModle baseModle) {
                        handleUnexpectedCode((JsonElement) o, baseModle);
                    }

                    @Override
                    public void onFailed(@Nullable CoreHttpThrowable coreHttpThrowable) {
                        view.hideLoading();
                        ToastUtil.Companion.getInstance().showToast(R.string.check_update_error);
                        view.jumpToLogin();
                    }
                    @Override
                    public void onFinal() {
                        // onFinal hides the dialog a second time after the other callbacks;
                        // hideLoading checks isShowing, so the repeat does nothing.
                        view.hideLoading();
                    }

                    public void handleSuccess(JsonElement dataEl, @Nullable CoreHttpBaseModle baseModle) {
                        view.hideLoading();
                        UpdateInfo info = new Gson().fromJson(dataEl, UpdateInfo.class);
                        int versionCode = UIUtils.getVersionCode(HostApplication.getInstance().getApplicationContext());
                        // Only a strictly newer server version prompts: with server 13 and
                        // installed 12 the dialog opens, while 12 against 12 goes to login.
                        if(info.versioncode > versionCode) {
                            showUpdateDialog(info);
                        }else {
                            view.jumpToLogin();
                        }
                    }

                    public void handleUnexpectedCode(JsonElement dataEl, @Nullable CoreHttpBaseModle baseModle) {
                        view.hideLoading();
                        ToastUtil.Companion.getInstance().showToast(R.string.check_update_error);
                        view.jumpToLogin();
                    }
                });
    }


    private void showUpdateDialog(@NonNull UpdateInfo info) {
        // The two strings are joined with a single space character, giving "<app name> <found
        // update>".
        String title = view.getCtx().getResources().getString(R.string.app_name) + ' ' + view.getCtx().getResources().getString(R.string.found_update);
        AlertDialog updateDialog =  new AlertDialog.Builder(view.getCtx())
                .setTitle(title)
                .setMessage(info.mark)
                .setPositiveButton(R.string.immediately_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt is dismissed before the download dialog opens, so only one of
                        // them is on screen.
                        dialog.dismiss();
                        showDownloadDialog(info);
                    }
                })
                .setNegativeButton(R.string.next_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        view.jumpToLogin();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back press cancels the dialog and lands here; outside taps are turned
                        // off below, so back is the only cancel route.
                        dialogInterface.dismiss();
                        view.jumpToLogin();
                    }
                })
                .create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    private void showDownloadDialog(@NonNull UpdateInfo info) {
        // A null or empty url ends the flow before any dialog or file is created.
        if(TextUtils.isEmpty(info.url)) {
            ToastUtil.Companion.getInstance().showToast(R.string.not_found_down_link);
            view.jumpToLogin();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getCtx());
        builder.setTitle(R.string.new_updating);
        View v = LayoutInflater.from(view.getCtx()).inflate(R.layout.update_progress, null);
        progressBar = v.findViewById(R.id.update_progress);
        builder.setView(v);
        // The dialog is stored in the field so that release and the failure paths can dismiss it
        // later.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the outside-touch setting, this means neither back nor taps close the
        // dialog; it closes only from code.
        dialog.setCancelable(false);
        // The permission check waits until the dialog is on screen, so the progress UI is already
        // visible when the permission result arrives.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PermissionUtil.permissionHandler(view.getCtx(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 10, new PermissionCallback(){
                    public void permissionGranted() {
                        downloadApk(info.url);
                    }
                    public void permissionDenial() {
                        ToastUtil.Companion.getInstance().showToast(R.string.not_write_storage_forupdate);
                        // Dismissing is skipped while the activity is finishing, since its window
                        // may already be going away.
                        if(dialog!=null && !view.getCtx().isFinishing()) {
                            dialog.dismiss();
                        }
                        view.jumpToLogin();
                    }
                });
            }
        });
        dialog.show();
    }


    private void downloadApk(String url) {
        // The target is always <external storage>/auditapp/New_Version_Application.apk, so each
        // download replaces the previous one.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "auditapp";
        File parentFile= new File(basePath);
        File file = new File(parentFile, "New_Version_Application.apk");
        if (file.exists())
        {
            // The old file is deleted so that createNewFile below can succeed; if the delete
            // fails, createNewFile returns false and the flow aborts.
            file.delete();
        } else{
            //if parent file not exits, create it first, or the error will occur.
            file.getParentFile().mkdirs();
        }

        boolean newFile = false;
        try {
            // createNewFile returns false when the file already exists. An IOException leaves
            // newFile false as well, so both cases take the error branch below.
            newFile = file.createNewFile();
        } catch (IOException e) {
        }

        if(!newFile) {
            ToastUtil.Companion.getInstance().showToast(R.string.apk_create_error);
            if(dialog!=null && !view.getCtx().isFinishing()) {
                dialog.dismiss();
            }
            view.jumpToLogin();
            return;
        }

        // The download writes into the file just created; success, failure and progress all come
        // back through this listener.
        CoreDownloadManager.INSTANCE.initDownload(file, url).subscribe(new CoreDownloadListener() {
            @Override
            public void downloadSuccess(@Nullable File file) {
                onDownloadComplete(file);
            }

            @Override
            public void onDownLoadFailed(@Nullable String errorMsg) {
                ToastUtil.Companion.getInstance().showToast(R.string.apk_down_error);
                if(dialog!=null && !view.getCtx().isFinishing()) {
                    dialog.dismiss();
                }
                view.jumpToLogin();
            }

            @Override
            public void wholeFileSize(float fileSize) {
            }

            @Override
            public void onProgress(int progress) {
                // The value is set as-is, so its scale must match the max of the bar in
                // update_progress.
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownLoadStarted() {
            }

            @Override
            public void onDownloadPause() {
            }
        });
    }


    private void onDownloadComplete(File file) {
        // The progress dialog closes before verification, so the user is never left on it
        // whichever way the check goes.
        if(dialog!=null && !view.getCtx().isFinishing()) {
            dialog.dismiss();
        }
        // A missing file or a signature mismatch deletes the download, shows the download error
        // and goes to login instead of installing.
        if(file == null || !isSignedLikeInstalledApp(file)) {
            if(file != null) {
                file.delete();
            }
            ToastUtil.Companion.getInstance().showToast(R.string.apk_down_error);
            view.jumpToLogin();
            return;
        }
        installApk(file);
    }

    /**
     * Accepts the archive only if it has the same package name as this app and exactly the same
     * set of signatures as the installed package.
     */
    private boolean isSignedLikeInstalledApp(@NonNull File file) {
        Context ctx = view.getCtx();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if(archive == null || archive.signatures == null || archive.signatures.length == 0
                || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if(installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The comparison ignores order and collapses duplicates: installed {A} against archive
            // {A} passes, while {A} against {A, B} fails.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the package manager cannot find this app's own package; that is
            // treated as a mismatch.
            return false;
        }
    }


    private void installApk(@NonNull File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(view.getCtx(), view
                    .getCtx()
                    .getPackageName() + ".fileProvider",
                    file);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        }
        else {
            // Below API 24, a plain file URI is accepted by the installer.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // getCtx is an Activity here, so starting the installer needs no new-task flag.
        view.getCtx().startActivity(intent);
    }


}
