/*
 * Shows the questions of one questionnaire for a shop, collects a drawn signature and question
 * photos, and hands submission to the presenter. newInstance packs a Parcelable Shop and two
 * optional strings into the Intent; initView reads them, wires the list, signature pad and submit
 * button, and then asks the presenter to load the questions, which come back through
 * setDetailsData. takePhoto remembers the question, asks for camera and storage permission and
 * starts the camera once it is granted; onActivityResult compresses the photo, uploads it and
 * appends the returned url to that question's imgs. Submitting checks the answers and the
 * signature before the presenter uploads and sends everything.
 */
package com.brilalin.review.question.detail;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BaseActivity;
import com.brilalin.review.appframe.permission.PermissionCallback;
import com.brilalin.review.appframe.permission.PermissionUtil;
import com.brilalin.review.appframe.utils.ImageUtils;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.d.Questionnaire;
import com.brilalin.review.d.Shop;
import com.brilalin.review.e.UploadCallback;
import com.brilalin.review.e.UploadResult;
import com.brilalin.review.widget.signature.SignatureFileUtils;
import com.brilalin.review.widget.signature.SignatureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: 问卷詳情
 */

public class QuestionDetailActivity extends BaseActivity<QuestionDetailView, QuestionDetailPresenter<QuestionDetailView>> implements PermissionCallback, QuestionDetailView {

    private static final String TAG = "QuestionDetailActivity";

    /**
     * Used both as the permission request code and as the camera request code, so onActivityResult
     * and PermissionUtil can match results to this flow.
     */
    private static final int TAKE_PHOTO = 88;

    private QuestionDetailAdapter mAdapter;
    /**
     * Shop read from the Intent by getIntents; once initView gets past its isFinishing check, this
     * is non-null and has a non-empty id.
     */
    private Shop mItemModel;
    //被拍照的题目
    private Questionnaire itemModel;

    //跳转QuestionDetailActivity所需参数
    private String mStoreName;
    /**
     * May be null when the extra is absent; buildSubmitModel turns an empty value into "".
     */
    private String mStoreManager;

    /**
     * These views are found in initView, initSignature and initSubmit, then shown or hidden
     * together by setDetailsData.
     */
    private RecyclerView questionDetailRecycler;
    private Button clear_signature;
    private TextView signature_hint;
    private SignatureView detail_signature;
    private LinearLayout signature_container;
    private Button submit_question;

    @Override
    protected QuestionDetailPresenter<QuestionDetailView> createPresenter() {
        return new QuestionDetailPresenter<>();
    }

    /**
     * The extra keys here must match the ones getIntents reads; the Shop travels as a Parcelable
     * and comes back through getParcelableExtra.
     */
    public static void newInstance(Activity activity, Shop itemModel, String storeName, String storeManager) {
        Intent launcher = new Intent(activity, QuestionDetailActivity.class);
        launcher.putExtra("EXTRA_QUESTION_ITEM_MODEL", itemModel);
        launcher.putExtra("EXTRA_STORE_NAME", storeName);
        launcher.putExtra("EXTRA_STORE_MANAGER", storeManager);
        activity.startActivity(launcher);
    }

    @Override
    protected void initView() {
        // Must run first, because the title and the detail request below both read mItemModel;
        // without one getIntents has finished the screen.
        getIntents();
        // finish() does not stop this method, so without this check the code below would read a
        // null or id-less mItemModel.
        if (isFinishing()) {
            return;
        }
        // Falls back to the fixed detail title when the shop has no name.
        setTitle(TextUtils.isEmpty(mItemModel.name) ? getResources().getString(R.string.title_question_detail) : mItemModel.name);

        questionDetailRecycler = findViewById(R.id.questionDetailRecycler);
        questionDetailRecycler.setLayoutManager(new LinearLayoutManager(getCtx()));
        // The adapter takes this screen as its QuestionDetailView and reads its Context from
        // getCtx.
        mAdapter = new QuestionDetailAdapter(this);
        questionDetailRecycler.setAdapter(mAdapter);

        initSignature();

        initSubmit();

        // Runs last because the presenter's callback, setDetailsData, toggles every view found
        // above and fills mAdapter.
        mPresenter.loadQuestionDetail(mItemModel);
    }


    private void initSubmit() {
        submit_question = findViewById(R.id.submit_question);
        submit_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing loaded means there is nothing to submit.
                if (mAdapter.getDetailData() == null || mAdapter.getDetailData().size() <= 0) {
                    ToastUtil.Companion.getInstance().showToast(R.string.not_found_question);
                    return;
                }
                //未选择答案的题目
                List<Questionnaire> listNotSelect = new ArrayList<>();
                // Null entries are skipped, so they count neither as answered nor as unanswered.
                for (Questionnaire data : mAdapter.getDetailData()) {
                    if (data == null)
                        continue;
                    if (data.selectAnswer == null) {
                        listNotSelect.add(data);
                    }
                }

                // Any unanswered question stops the submit before the signature is saved; the
                // presenter lists their titles in a dialog.
                if (listNotSelect.size() > 0) {
                    mPresenter.showUnselectedQuestions(listNotSelect);
                    return;
                }

                //拿到签字图片文件
                File signatureFile = getSignatureFile();
                // getSignatureFile has already shown the reason for a null result.
                if (signatureFile == null) {
                    return;
                }

                // getDetailData returns the adapter's own list, so the answers and photo urls
                // stored on its items are what gets submitted.
                mPresenter.uploadSignatureAndSubmit(signatureFile, mItemModel, mStoreName, mStoreManager, mAdapter.getDetailData());
            }
        });
    }

    private void initSignature() {
        signature_hint = findViewById(R.id.signature_hint);
        detail_signature = findViewById(R.id.detail_signature);
        signature_container = findViewById(R.id.signature_container);
        clear_signature = findViewById(R.id.clear_signature);
        clear_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_signature.clear();
            }
        });
    }

    /**
     * Each of the three failure cases shows the same toast and finishes; initView then stops on
     * isFinishing. The store name and manager are optional and may stay null.
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.Companion.getInstance().showToast("问卷ID未找到");
            finish();
            return;
        }

        if (!intent.hasExtra("EXTRA_QUESTION_ITEM_MODEL")) {
            ToastUtil.Companion.getInstance().showToast("问卷ID未找到");
            finish();
            return;
        }

        mItemModel = intent.getParcelableExtra("EXTRA_QUESTION_ITEM_MODEL");
        if (mItemModel == null || TextUtils.isEmpty(mItemModel.id)) {
            ToastUtil.Companion.getInstance().showToast("问卷ID未找到");
            finish();
            return;
        }

        mStoreName = intent.getStringExtra("EXTRA_STORE_NAME");
        mStoreManager = intent.getStringExtra("EXTRA_STORE_MANAGER");
    }

    /**
     * Returns null after a toast when the pad is empty or the bitmap cannot be written; otherwise
     * returns the saved image file, whose size is logged.
     */
    private File getSignatureFile() {
        if (detail_signature.isEmpty()) {
            ToastUtil.Companion.getInstance().showToast(R.string.not_signature);
            return null;
        }

        Bitmap bitmap = detail_signature.getSignatureBitmap();
        File file = SignatureFileUtils.saveBitmapToFile(getCtx(), bitmap);
        if (file == null) {
            ToastUtil.Companion.getInstance().showToast("签名保存失败");
            return null;
        }
        Log.i("getFileSize", "" + SignatureFileUtils.getFileSize(file));
        return file;
    }


    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    @Override
    public void setDetailsData(List<Questionnaire> models) {
        // Null or empty results hide the list and the whole signature and submit area, so nothing
        // can be submitted; in that case the adapter keeps whatever it held before.
        if (models != null && models.size() > 0) {
            questionDetailRecycler.setVisibility(View.VISIBLE);
            signature_hint.setVisibility(View.VISIBLE);
            detail_signature.setVisibility(View.VISIBLE);
            signature_container.setVisibility(View.VISIBLE);
            clear_signature.setVisibility(View.VISIBLE);
            submit_question.setVisibility(View.VISIBLE);
            mAdapter.setDetailsData(models);
        } else {
            questionDetailRecycler.setVisibility(View.GONE);
            signature_hint.setVisibility(View.GONE);
            detail_signature.setVisibility(View.GONE);
            signature_container.setVisibility(View.GONE);
            clear_signature.setVisibility(View.GONE);
            submit_question.setVisibility(View.GONE);
        }
    }

    @Override
    public void takePhoto(Questionnaire itemModel) {
        // The camera result arrives later in onActivityResult with no link to the question, so the
        // question is kept here until then.
        this.itemModel = itemModel;
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // PermissionUtil reports the outcome through permissionGranted or permissionDenial on this
        // callback, with onRequestPermissionsResult forwarding the system result to it.
        PermissionUtil.permissionHandler(this, permissions, TAKE_PHOTO, this);
    }

    //拍照存储路径
    private String mPath;
    /**
     * Set by startTakePhoto and read by onActivityResult; each new photo overwrites them.
     */
    private File mFile;
    private Uri mUri;

    private void startTakePhoto() {
        // The file name comes from the current time, with dots between hours, minutes and seconds
        // and a .jpg suffix.
        String fileName = DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString() + ".jpg";
        mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + fileName;

        mFile = new File(mPath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mUri = Uri.fromFile(mFile);
        }
        // With EXTRA_OUTPUT the camera writes the full image to mUri, and the returned data Intent
        // may carry nothing, which is why the result is checked through mFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            //调用系统相机需要手动检查文件是否存在
            if (mFile != null && mFile.exists()) {
                showLoading();
                // The compressed file is what gets uploaded, not the original at mPath.
                File file = ImageUtils.compress(mPath);
                mPresenter.uploadFile(file, new UploadCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        hideLoading();
                        ToastUtil.Companion.getInstance().showToast(ex.getMessage());
                    }

                    @Override
                    public void onSuccess(UploadResult result) {
                        hideLoading();
                        // imgs is created lazily on the first photo; notifyDataSetChanged redraws
                        // every row so the new image appears.
                        if (itemModel.imgs == null) {
                            itemModel.imgs = new ArrayList<>();
                        }
                        itemModel.imgs.add(result.url);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to PermissionUtil first, which decides between permissionGranted and
        // permissionDenial.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
        startTakePhoto();
    }

    @Override
    public void permissionDenial() {
        ToastUtil.Companion.getInstance().showToast(R.string.toast_camera_hint);
    }

    @Override
    @Nullable
    public Activity getCtx() {
        return this;
    }

    @Nullable
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public int getMainContentResId() {
        return R.layout.activity_question_detail;
    }


    @Override
    protected int getToolbarTitle() {
        return R.string.title_question_detail;
    }

}
