/*
 * Lets the user pick one of four fixed consult categories and then send a consult built from the
 * title, content, department, public flag and attachments handed over in the launching intent.
 * Sending asks for confirmation, then uploads any pending attachments one at a time from the head
 * of uploadFiles (warning first when not on Wi-Fi), and submits the consult once the queue is
 * empty. The uploadFiles, uploadPaths and uploadSuccessFiles lists are shared state: uploads move
 * entries from the first list into the other two. Leaving without sending returns all three lists
 * to the caller so partial upload progress is kept.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity;
import com.drabetro.cloud.adapters.ConsultDeptTypeAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.ConsultDataInfoEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.DeptTypeEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.https.FileUploadClient;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class ConsultTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_send;
    private List<DeptTypeEntity> mList;
    private ListView lv_type;
    private ConsultDeptTypeAdapter adapter;
    /**
     * Index into mList of the chosen category; starts at 0, so the first category is sent if the
     * user never taps a row.
     */
    private int position;
    private AccountEntity accountEntity;
    private String department;
    private boolean isPublic = false;
    /**
     * Version value handed to the file upload client, taken from cached splash config or
     * defaulting to 1.
     */
    private int indexCommon;
    private Dialog uploadProgress;

    private ArrayList<NewsBrokeEditActivity.UploadFileEntity> uploadFiles;
    private Dialog uploadDialog;
    private ProgressBar pb_upload;
    /**
     * Number of attachments queued when the current upload run started; the base for the overall
     * progress percentage.
     */
    private int uploadCount;
    private TextView tv_upload;
    private ArrayList<String> uploadPaths;
    private ArrayList<FileEntity> uploadSuccessFiles;
    private String title;
    private String content;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first returns the upload lists as a cancelled result, then still falls
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finishActivity();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the three upload lists back with RESULT_CANCELED so the editing screen can keep files
     * already uploaded or still pending.
     */
    private void finishActivity(){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("uploadFiles",uploadFiles);
        intent.putStringArrayListExtra("uploadPaths",uploadPaths);
        intent.putParcelableArrayListExtra("uploadSuccessFiles",uploadSuccessFiles);
        setResult(RESULT_CANCELED,intent);
        finishActi(activity, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_department_type_next:
                sendConsultDialog();
                break;
            case R.id.back_text:
                finishActivity();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_department_type;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The four categories are hard-coded with ids "1" to "4"; the id of the selected one is
        // sent as the consult type.
        position = 0;
        mList = new ArrayList<>();
        mList.add(new DeptTypeEntity("1", "咨询"));
        mList.add(new DeptTypeEntity("2", "建议"));
        mList.add(new DeptTypeEntity("3", "投诉"));
        mList.add(new DeptTypeEntity("4", "求助"));

        uploadProgress = DialogUtils.getInstance(ConsultTypeActivity.this).createProgressDialog(null);

        // These lists are mutated in place during uploading, so they must be present in the
        // intent; the caller supplies all three.
        uploadFiles = getIntent().getParcelableArrayListExtra("uploadFiles");
        uploadPaths = getIntent().getStringArrayListExtra("uploadPaths");
        uploadSuccessFiles = getIntent().getParcelableArrayListExtra("uploadSuccessFiles");
        isPublic = getIntent().getBooleanExtra("isPublic", false);
        // Concatenating with an empty string means a missing extra becomes the text "null" rather
        // than a null reference.
        department = getIntent().getStringExtra("department") + "";
        title = getIntent().getStringExtra("title") + "";
        content = getIntent().getStringExtra("content") + "";

        try {
            // Account data comes from a stored JSON string; if parsing throws, accountEntity stays
            // unset and is only read later when the consult is submitted.
            accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(ConsultTypeActivity.this).getKeyStringValue("account_info", ""), AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {

        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));

        findView(R.id.share_text).setVisibility(View.INVISIBLE);

        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);

        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.select_type);

        tv_send = findView(R.id.consult_department_type_next);
        tv_send.setOnClickListener(this);
        tv_send.setText(R.string.send);

        findView(R.id.news_content_BigImageView).setVisibility(View.GONE);
        lv_type = findView(R.id.consult_department_type_list);
        lv_type.setOnItemClickListener(this);
        lv_type.setVisibility(View.VISIBLE);
    }

    @Override
    protected void afterViewInit() {
        // Walks the cached splash config down to its transcode version, using 1 whenever the
        // cache, its config or its transcode section is absent.
        SplashStartEntity entity = (SplashStartEntity) AppUtil.loadDataFromLocate(activity,
                "splashdata");
        if (entity == null) {
            indexCommon = 1;
        } else {
            if (entity.getConfig() != null) {
                if (entity.getConfig().getTranscode() != null) {
                    indexCommon = entity.getConfig().getTranscode().getVersion();
                } else {
                    indexCommon = 1;
                }
            } else {
                indexCommon = 1;
            }
        }

        adapter = new ConsultDeptTypeAdapter();
        adapter.setList(activity,mList);
        lv_type.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter tracks the highlighted row for display, while the field below keeps the
        // index used when sending.
        adapter.setSelected(position);
        this.position = position;
    }

    /**
     * 发送咨询
     */
    private void sendConsultDialog() {
        Dialog consultDialog = DialogUtils.getInstance(ConsultTypeActivity.this).createAlertDialog(getString(R.string.send_consultedit), getString(R.string.consult_send), null, null
                , new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        isHaveWifi();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        consultDialog.setCanceledOnTouchOutside(false);
        consultDialog.show();
    }

    /**
     * 检查网络环境
     */
    private void isHaveWifi(){
        // With no pending attachments the consult is submitted directly; otherwise every queued
        // file is uploaded first.
        if(uploadFiles.isEmpty()){
            uploadContent();
        }else{
            // Fixed before uploading starts so the progress formula can tell how many files are
            // already finished.
            uploadCount = uploadFiles.size();
            // On Wi-Fi the upload starts at once; on other networks the user must confirm first,
            // and cancelling leaves the queue untouched.
            if (AppUtil.isWifi(ConsultTypeActivity.this)) {
                showFileUploadDialog();
                // The dialog is reused between runs, so progress and label are reset to zero each
                // time.
                pb_upload.setProgress(0);
                tv_upload.setText(getString(R.string.aleady_upload) + "0%");
                uploadFile();
            } else {
                Dialog uniDialog=DialogUtils.getInstance(ConsultTypeActivity.this).createAlertDialog(null,ConsultTypeActivity.this.getString(R.string.suggest_send_with_wifi), ConsultTypeActivity.this.getString(R.string.lib_sureTitle),null,new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        showFileUploadDialog();
                        pb_upload.setProgress(0);
                        tv_upload.setText(ConsultTypeActivity.this.getString(R.string.aleady_upload) + "0%");
                        uploadFile();
                    }
                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                uniDialog.setCanceledOnTouchOutside(false);
                uniDialog.show();
            }
        }
    }

    /**
     * Builds the attachment descriptor JSON from every successfully uploaded file and posts the
     * consult together with the selected category id and "1" or "0" for public.
     */
    private void uploadContent() {
        uploadProgress.show();

        List<ConsultDataInfoEntity> dataInfos = new ArrayList<>();
        for(FileEntity entity : uploadSuccessFiles){
            String type = entity.getFile_identifier();
            // Images are referenced by id; "sound" files are sent as type "audio" and anything
            // else as "video", both referenced by vid.
            if(type.equals("image")){
                dataInfos.add(new ConsultDataInfoEntity("image",entity.getId()));
            }else if(type.equals("sound")){
                dataInfos.add(new ConsultDataInfoEntity("audio",entity.getVid()));
            }else{
                dataInfos.add(new ConsultDataInfoEntity("video",entity.getVid()));
            }
        }
        // If serialization throws, an empty string is sent as the attachment data.
        String dataInfo = "";
        try{
            dataInfo = FastJsonTools.createJsonString(dataInfos);
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.d(dataInfo);

        APIRequestService.getInstance().requestSendConsult(activity, title,
                content, accountEntity.getMemberid(), mList.get(position).getCid(), department
                , isPublic ? "1":"0"
                ,dataInfo,new APIRequestListenerInterface.UploadFileInterface() {
                    @Override
                    public void onFailure(String errorSr) {
                        showToast(errorSr);
                        uploadProgress.dismiss();
                    }

                    @Override
                    public void onSuccess(BaseResultEntity result) {
                        showToast(R.string.send_success);
                        uploadProgress.dismiss();
                        // On success the caller receives RESULT_OK with no extras, and an event is
                        // posted so other screens can react to the new consult.
                        setResult(RESULT_OK);
                        EventBus.getDefault().post(ContentEditEnum.CONSULT_ADD);
                        finishActi(ConsultTypeActivity.this, 1);
                    }
                });
    }

    //显示文件上传进度条的dialog
    private void showFileUploadDialog() {
        // Built once and kept; later calls only show it again. The dialog cannot be cancelled, so
        // it closes only through upload success or failure.
        if (uploadDialog == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            View progressView = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            pb_upload = (ProgressBar) progressView.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) pb_upload.getLayoutParams();
            // The bar width is the screen width minus a fixed margin dimension.
            para.width = (int) (d.getWidth() - getResources().getDimension(R.dimen.DIMEN_100PX));
            pb_upload.setLayoutParams(para);
            pb_upload.setMax(100);
            pb_upload.setProgress(0);
            tv_upload = (TextView) progressView.findViewById(R.id.horizontal_progress_message);
            uploadDialog = new Dialog(this, R.style.custom_dialog);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setContentView(progressView);
        }
        uploadDialog.show();
    }

    /**
     * Uploads the head of uploadFiles. Its path is recorded first and removed again on failure, so
     * uploadPaths keeps only paths of files that did not fail.
     */
    private void uploadFile() {
        uploadPaths.add(uploadFiles.get(0).getPath());
        FileUploadClient.uploadJsSdkFile(uploadFiles.get(0).getType(),
                uploadFiles.get(0).getType(), uploadFiles.get(0).getPath(),
                false, new FileUploadClient.RequestFileUploadCallBack() {

                    @Override
                    public void onSuccess(FileEntity fileEntity) {
                        // Path and type are copied from the queue head before it is removed below;
                        // reversing the order would tag the result with the next file's data.
                        fileEntity.setPath(uploadFiles.get(0).getPath());
                        fileEntity.setFile_identifier(uploadFiles.get(0).getType());
                        uploadSuccessFiles.add(fileEntity);
                        uploadFiles.remove(0);
                        // Each success removes one file and recurses until the queue is empty,
                        // then closes the dialog and submits the consult.
                        if (uploadFiles.isEmpty()) {
                            uploadDialog.dismiss();
                            uploadContent();
                        } else {
                            uploadFile();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading, String filePath) {
                        if (isUploading) {
                            // Overall percentage is the current file's share plus the files
                            // already done. Example: 4 queued, 3 remaining, 500 of 1000 bytes sent
                            // gives 100*500/(4*1000) = 12 with long division, plus (4-3)*100/4 =
                            // 25, so 37 percent.
                            float progress = (100 * current / (uploadCount * total))
                                    + (uploadCount - uploadFiles
                                    .size()) * 100 / uploadCount;
                            pb_upload.setProgress((int) progress);
                            tv_upload.setText(getString(R.string.aleady_upload) + (int) progress + "%");
                        }
                    }

                    @Override
                    public void onFail() {
                        uploadDialog.dismiss();
                        // Drops the path added at the start of this attempt, then asks whether to
                        // retry the same head file.
                        uploadPaths.remove(uploadPaths.size() - 1);
                        continueToUploadFile();
                    }
                }, indexCommon);
    }

    //是否继续上传弹出框
    private void continueToUploadFile() {
        String type = uploadFiles.get(0).getType();
        // The stored index is zero-based, so one is added to show a one-based attachment number in
        // the message.
        int index = uploadFiles.get(0).getIndex() + 1;
        String message;
        if (type.equals("image"))
            message = String.format(getString(R.string.image_attach_upload_fail), index);
        else if (type.equals("sound"))
            message = String.format(getString(R.string.audio_attach_upload_fail), index);
        else
            message = String.format(getString(R.string.video_attach_upload_fail), index);
        Dialog continueDialog = DialogUtils.getInstance(this).createAlertDialog(null,
                message, getString(R.string.continue_to_upload), null,
                new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // Progress is not reset here, so the bar resumes from the last value until
                        // the next loading callback updates it.
                        showFileUploadDialog();
                        uploadFile();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.show();
    }
}
