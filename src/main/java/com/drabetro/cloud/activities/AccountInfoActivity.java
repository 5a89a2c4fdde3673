/*
 * Shows the signed-in account and lets the user change its avatar, gender, birthday and mobile
 * number. initData reads the account once into accountEntity, and showAccount draws every field
 * from that one object. Every change path ends the same way: editMember for gender and birthday,
 * uploadThumb for the avatar, and the mobile result from BoundMobileActivity each update or
 * replace accountEntity, save it with ActivityUtils.saveAccount, then call showAccount again, so
 * the screen and the saved copy stay in step. Gender and mobile edits run on other screens and
 * come back through onActivityResult, routed by request code. One progress dialog is shown before
 * each network call and dismissed in both of its callbacks.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ThumbEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.https.FileUploadClient;
import com.drabetro.cloud.views.DatePickerDialog;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

/**
 * 个人资料：头像（拍照或相册，FileUploadClient.uploadAccountThumb）、性别（EditSexActivity）、
 * 生日（DatePickerDialog）、手机号（BoundMobileActivity）。每项改动先存到服务器，再存入 account_info。
 */
public class AccountInfoActivity extends BaseActivity {
    /**
     * The four request codes must stay distinct, because onActivityResult tells the sex, mobile,
     * camera and gallery results apart only by this number.
     */
    private static final int REQUEST_SEX = 401;
    private static final int REQUEST_MOBILE = 402;
    private static final int REQUEST_CAMERA = 403;
    private static final int REQUEST_GALLERY = 404;
    /**
     * The only in-memory copy of the account. editMember replaces it with the server's copy, while
     * the avatar and mobile paths change single fields on it.
     */
    private AccountEntity accountEntity;
    private ImageView iv_icon;
    private TextView tv_nickname, tv_sex, tv_birthday, tv_mobile;
    private Dialog dlg_progress;
    private DatePickerDialog datePickerDialog;
    /**
     * File name the camera writes under AppConfig.IMAGE_FLODER_PATH. It is set just before the
     * camera starts and read back in the REQUEST_CAMERA branch to build the same full path.
     */
    private String strPhotoName;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_account_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountEntity = ActivityUtils.getAccount(this);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.acc_info);
        iv_icon = findView(R.id.account_info_icon);
        tv_nickname = findView(R.id.account_info_nickname);
        tv_sex = findView(R.id.account_info_sex);
        tv_birthday = findView(R.id.account_info_birthday);
        tv_mobile = findView(R.id.account_info_mobile);
        findView(R.id.account_info_icon_layout).setOnClickListener(this);
        findView(R.id.account_info_sex_layout).setOnClickListener(this);
        findView(R.id.account_info_birthday_layout).setOnClickListener(this);
        findView(R.id.account_info_mobile_layout).setOnClickListener(this);
        // Created once and reused by every upload and edit request on this page.
        dlg_progress = DialogUtils.getInstance(this).createProgressDialog(null);
        datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOnDatePickerSelectListener(new DatePickerDialog.OnDatePickerSelectListener() {
            @Override
            public void onSelected(Dialog dialog, DatePicker datePicker) {
                dialog.dismiss();
                // DatePicker.getMonth is zero-based, hence the +1. Year 1990, month index 0 and
                // day 5 format to "1990-01-05", the same dash-separated form the birthday click
                // splits again.
                editMember("birthday", String.format("%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            }
        });
    }

    @Override
    protected void afterViewInit() {
        showAccount();
    }

    private void showAccount() {
        // The thumb is loaded through the inherited imageLoader. The other fields go through
        // setValue so that empty ones show a placeholder.
        imageLoader.displayImage(accountEntity.getThumb(), iv_icon, ImageOptionsUtils.getCommentIconOptions());
        tv_nickname.setText(accountEntity.getNickname());
        setValue(tv_sex, accountEntity.getGender());
        setValue(tv_birthday, accountEntity.getBirthday());
        setValue(tv_mobile, accountEntity.getMobile());
    }

    private void setValue(TextView textView, String value) {
        // Any value StringUtils.isEmpty treats as empty shows the "not set" text instead of a
        // blank field.
        if (StringUtils.isEmpty(value)) {
            textView.setText(R.string.acc_not_set);
        } else {
            textView.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.account_info_icon_layout:
                // The option list has camera first. Position 0 opens the camera, and any other
                // position opens the gallery picker.
                DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery),
                        true, new DialogUtils.OnAlertDialogOptionListener() {
                            @Override
                            public void onClickOption(int position) {
                                if (position == 0) {
                                    // A millisecond timestamp gives each shot its own file name,
                                    // so a new photo does not overwrite an older one.
                                    strPhotoName = System.currentTimeMillis() + ".jpg";
                                    MediaUtils.startCamera(AccountInfoActivity.this, REQUEST_CAMERA, strPhotoName);
                                } else {
                                    // ACTION_PICK on external images returns the chosen image's
                                    // Uri in the result Intent, which the REQUEST_GALLERY branch
                                    // reads.
                                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                                }
                            }
                        });
                break;
            case R.id.account_info_sex_layout:
                intent = new Intent(this, EditSexActivity.class);
                // The whole account is passed along. EditSexActivity answers with a "sex" extra on
                // RESULT_OK.
                intent.putExtra("accountEntity", accountEntity);
                startActivityForResult(intent, REQUEST_SEX);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
            case R.id.account_info_birthday_layout:
                // 没有生日时从 1990-01-01 开始选
                String[] date = (StringUtils.isEmpty(accountEntity.getBirthday()) ? "1990-01-01"
                        : accountEntity.getBirthday()).split("-");
                // The stored birthday must be in year-month-day form with dashes. For example,
                // "1990-01-01" splits into 1990, 1 and 1 for the picker.
                datePickerDialog.show(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                break;
            case R.id.account_info_mobile_layout:
                intent = new Intent(this, BoundMobileActivity.class);
                intent.putExtra("accountEntity", accountEntity);
                startActivityForResult(intent, REQUEST_MOBILE);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is dropped for every request code, so the branches below
        // only read data after RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SEX:
                String sex = data.getStringExtra("sex");
                // The edit is only sent when the choice differs from the stored gender, which
                // avoids a request that would change nothing.
                if (!sex.equals(accountEntity.getGender())) {
                    editMember("gender", sex);
                }
                break;
            case REQUEST_MOBILE:
                // 绑定已存到服务器，这里只更新本地
                accountEntity.setMobile(data.getStringExtra("mobile"));
                ActivityUtils.saveAccount(this, accountEntity);
                showAccount();
                break;
            case REQUEST_CAMERA:
                // The camera branch gets no Uri back; the photo is found again by the path built
                // from strPhotoName. MediaUtils.afterCamera is given that file before the same
                // path is uploaded.
                MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + strPhotoName);
                uploadThumb(AppConfig.IMAGE_FLODER_PATH + strPhotoName);
                break;
            case REQUEST_GALLERY:
                // The picker may return no data or no Uri. In that case nothing is uploaded and no
                // message is shown.
                if (data != null && data.getData() != null) {
                    uploadThumb(getPath(data.getData()));
                }
                break;
        }
    }

    /*相册返回的图片地址*/
    private String getPath(Uri uri) {
        // A file Uri already holds the path. Anything else is treated as a content Uri and queried
        // for its DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The cursor is closed whenever the query returns one. If there is no cursor or no row,
        // path stays null, and uploadThumb reports that as an upload failure.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void uploadThumb(String path) {
        // A null path from getPath ends here with the failure toast, and no progress dialog is
        // shown.
        if (path == null) {
            showToast(R.string.acc_upload_fail);
            return;
        }
        dlg_progress.show();
        // The upload is keyed by member id. onLoading is left empty, so progress is shown only as
        // the modal dialog.
        FileUploadClient.uploadAccountThumb(accountEntity.getMemberid(), path, new FileUploadClient.RequestThumbUploadCallBack() {
            @Override
            public void onLoading(long total, long current, boolean isUploading, String path) {
            }

            @Override
            public void onSuccess(ThumbEntity thumbEntity) {
                dlg_progress.dismiss();
                // Only the thumb field changes. The rest of the local account is kept, then saved
                // and redrawn.
                accountEntity.setThumb(thumbEntity.getThumb());
                ActivityUtils.saveAccount(AccountInfoActivity.this, accountEntity);
                showAccount();
                showToast(R.string.acc_edit_success);
            }

            @Override
            public void onFail() {
                dlg_progress.dismiss();
                showToast(R.string.acc_upload_fail);
            }
        });
    }

    /*key 为 gender 或 birthday*/
    private void editMember(String key, String value) {
        dlg_progress.show();
        // On success the server returns the full account, which replaces the local one outright.
        // Any server-side change to other fields is therefore saved and shown too.
        APIRequestService.getInstance().requestEditMember(this, accountEntity.getMemberid(), key, value,
                new APIRequestListenerInterface.AccountRequestInterface() {
                    @Override
                    public void onSuccess(AccountEntity account) {
                        dlg_progress.dismiss();
                        accountEntity = account;
                        ActivityUtils.saveAccount(AccountInfoActivity.this, accountEntity);
                        showAccount();
                        showToast(R.string.acc_edit_success);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dlg_progress.dismiss();
                        showToast(msg);
                    }
                });
    }
}
