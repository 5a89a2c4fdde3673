/*
 * Collects a consult submission's title, body text, public or anonymous choice, and attached
 * images, audio clips and videos, then passes them to the department-selection screen. Each kind
 * of media is gathered by a child screen started for a result. onActivityResult adds entries to or
 * removes them from imageList, audioList and videoList, then calls the matching create*ItemView
 * method, which rebuilds that kind's thumbnail rows and reruns isCanNext. Thumbnails get ids
 * offset by kind (video 100+, audio 200+, image 300+), and onClick turns a tapped id back into a
 * list index. uploadPaths and uploadSuccessFiles record files already uploaded; they travel to the
 * department screen and back, so a later "next" queues only files not yet recorded.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeVideoActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.FileEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 问政编辑页面 Activity
 *
 */
public class ConsultEditActivity extends BaseActivity implements
        View.OnFocusChangeListener {

    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_next;
    private TextView tv_titleSize;
    private LinearLayout ll_audio1;
    private LinearLayout ll_audio2;
    private LinearLayout ll_video;
    private LinearLayout ll_image1;
    private LinearLayout ll_image2;
    private LinearLayout ll_image3;
    /**
     * Display options handed to the inherited imageLoader when image thumbnails are drawn in
     * createImageItemView.
     */
    private DisplayImageOptions options;

    /**
     * 视频采集界面请求码
     */
    private static final int REQUEST_VIDEO_CODE = 101;

    /**
     * 音频录制界面请求码
     */
    private static final int REQUEST_AUDIO_CODE = 102;

    /**
     * 相机采集界面请求码
     */
    private static final int REQUEST_CAMERA_CODE = 103;

    /**
     * 图库采集界面请求码
     */
    private static final int REQUEST_GALLERY_CODE = 104;

    /**
     * 音频预览界面请求码
     */
    private static final int REQUEST_AUDIO_DETAIL_CODE = 105;

    /**
     * 视频预览界面请求码
     */
    private static final int REQUEST_VIDEO_DETAIL_CODE = 106;

    /**
     * 选择部门（下一步）页面 请求码
     */
    private static final int REQUEST_SELECT_DEPARTMENT = 107;

    /**
     * 标题输入框
     */
    private EditText et_title;

    /**
     * 内容输入框
     */
    private EditText et_content;

    /**
     * 标题最大字数，剩余字数 = 最大字数 - 已输入字数
     */
    private static final int TITLE_SIZE = 36;

    /**
     * 类型
     */
    private TextView tv_type;

    /**
     * 图片
     */
    private ArrayList<String> imageList;

    /**
     * 音频
     */
    private List<NewsBrokeEditActivity.AudioEntity> audioList;

    /**
     * 视频
     */
    private List<VideoUploadActivity.VideoEntity> videoList;

    /**
     * 需要上传的文件列表
     */
    private ArrayList<NewsBrokeEditActivity.UploadFileEntity> uploadFiles;

    /**
     * 已经上传文件请求的 路径列表
     */
    private ArrayList<String> uploadPaths;

    /**
     * 已经成功上传的文件列表
     */
    private ArrayList<FileEntity> uploadSuccessFiles;

    /**
     * 文件名
     */
    private String strPhotoName = "";

    /**
     * 公开、匿名提交  true=公开  false=匿名
     */
    private boolean isPublic = false;

    /**
     * Asks for confirmation before leaving so a half-written draft is not lost by accident. The
     * positive button dismisses the dialog and calls finishActi with this activity and 1; the
     * negative button only dismisses, keeping the screen and its state. Both the back key and the
     * title-bar back button come here.
     */
    private void finishActivity() {
        DialogUtils.getInstance(this).createAlertDialog(getString(R.string.cancle_consultedit), getString(R.string.sure_exit_edit), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                finishActi(ConsultEditActivity.this, 1);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The back key returns true after opening the confirm dialog, so the system does not finish
     * the activity on its own. Every other key code leaves handled false and goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultedit_type: // 类型
                selectType();
                break;
            case R.id.consultedit_image: // 图像
                showSelectImageDialog();
                break;
            case R.id.consultedit_audio: // 音频
                startRecordAudioActivity();
                break;
            case R.id.consultedit_video: // 视频
                showSelectVideoDialog();
                break;
            // An over-long title only raises a toast here; the next button itself stays enabled by
            // isCanNext, so this click is where the 36-character limit is enforced, and the break
            // skips all navigation.
            case R.id.consultedit_next: // 下一步
                // 标题超过限制字数，给出提示
                if (et_title.getText().toString().length() > TITLE_SIZE) {
                    showToast(R.string.title_not_gt_36);
                    break;
                }

                // 查找出上传文件列表
                uploadFiles = new ArrayList<>();
                // Each image whose path is not in uploadPaths is queued with tag "image" and its
                // index in imageList. Example: imageList [a, b, c] with uploadPaths [b] queues a
                // at 0 and c at 2. The index is the position in its own media list, not in
                // uploadFiles.
                for (int i = 0; i < imageList.size(); i++) {
                    if (!uploadPaths.contains(imageList.get(i))) {
                        uploadFiles.add(new NewsBrokeEditActivity.UploadFileEntity(imageList.get(i), "image", i));
                    }
                }
                // Same rule for audio clips, compared by their path and tagged "sound", so clips
                // uploaded on an earlier visit to the department screen are not sent twice.
                for (int i = 0; i < audioList.size(); i++) {
                    if (!uploadPaths.contains(audioList.get(i).getPath())) {
                        uploadFiles.add(new NewsBrokeEditActivity.UploadFileEntity(audioList.get(i).getPath(), "sound", i));
                    }
                }
                // Same rule for videos, tagged "video"; together with the two loops above,
                // uploadFiles ends up ordered images, then audio, then video.
                for (int i = 0; i < videoList.size(); i++) {
                    if (!uploadPaths.contains(videoList.get(i).getPath())) {
                        uploadFiles.add(new NewsBrokeEditActivity.UploadFileEntity(videoList.get(i).getPath(), "video", i));
                    }
                }

                // 跳转到选择部门页面
                Intent intent = new Intent(activity, ConsultDepartmentActivity.class);
                // The already-uploaded records go along with the queue; when the department screen
                // is cancelled it sends them back, and onActivityResult stores them so the next
                // pass skips those files.
                intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
                intent.putStringArrayListExtra("uploadPaths", uploadPaths);
                intent.putExtra("isPublic", isPublic);
                intent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
                intent.putExtra("title", et_title.getText().toString());
                intent.putExtra("content", et_content.getText().toString());
                // The result comes back under REQUEST_SELECT_DEPARTMENT: RESULT_OK closes this
                // screen, RESULT_CANCELED restores the upload lists.
                startActivityForResult(intent, REQUEST_SELECT_DEPARTMENT);
                AnimationUtil.setAcitiityAnimation(activity, 0);
                break;
            case R.id.back_text:
                finishActivity();
                break;
            default:
                // Ids that match no layout view belong to thumbnails made in the create*ItemView
                // methods. Video thumbnails carry 100 + index, so id 102 opens video index 2 (102
                // % 100). The position is sent so that the preview can return it for deletion.
                if (v.getId() >= 0 && v.getId() < 200) { // 跳转到视频预览界面
                    Intent intentVideo = new Intent(this, NewsBrokeVideoActivity.class);
                    intentVideo.putExtra("position", v.getId() % 100);
                    intentVideo.putExtra("path", videoList.get(v.getId() % 100).getPath());
                    startActivityForResult(intentVideo, REQUEST_VIDEO_DETAIL_CODE);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (v.getId() < 300 && v.getId() >= 200) { // 跳转到音频预览界面
                    Intent intentAudio = new Intent(this, NewsBrokeAudioActivity.class);
                    intentAudio.putExtra("position", v.getId() % 200);
                    intentAudio.putExtra("path", audioList.get(v.getId() % 200).getPath());
                    intentAudio.putExtra("time", audioList.get(v.getId() % 200).getAudioTime());
                    startActivityForResult(intentAudio, REQUEST_AUDIO_DETAIL_CODE);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (v.getId() >= 300 && v.getId() < 400) { // 跳转到图片预览界面
                    Intent intentImage = new Intent(this, PicPreviewActivity.class);
                    intentImage.putStringArrayListExtra("photoList", imageList);
                    intentImage.putExtra("index", v.getId() % 300);
                    intentImage.putExtra("isFromNewsBrokeEdit", true);
                    startActivityForResult(intentImage, REQUEST_GALLERY_CODE);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
        }
    }

    /**
     * 选择类型
     */
    private void selectType() {
        // Option 0 makes the submission public and option 1 anonymous; isPublic is later sent to
        // the department screen. Any other position changes nothing.
        DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.type_public_publish), getString(R.string.type_anonymity_publish), false, new DialogUtils.OnAlertDialogOptionListener() {
            @Override
            public void onClickOption(int position) {
                switch (position) {
                    case 0: // 公开提交
                        isPublic = true;
                        tv_type.setText(R.string.type_public);
                        break;
                    case 1: // 匿名提交
                        isPublic = false;
                        tv_type.setText(R.string.type_anonymity);
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consultedit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every media and upload list starts empty, so the size checks and loops elsewhere never
        // meet null. isPublic false matches the anonymous label set in afterViewInit.
        uploadSuccessFiles = new ArrayList<FileEntity>();
        uploadPaths = new ArrayList<String>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();
        imageList = new ArrayList<>();
        options = ImageOptionsUtils.getListOptions(1);
        isPublic = false;
    }

    @Override
    protected void initView() {
        rl_title = findView(R.id.title_layout);
        // The title bar takes the app's theme colour instead of a fixed one.
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));

        // 设置 title 里面的分享按钮 不可见
        findView(R.id.share_text).setVisibility(View.INVISIBLE);

        // 设置 title 里面的 返回按钮
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);

        tv_title = findView(R.id.title_text);

        tv_title.setText(R.string.consult);
        tv_next = findView(R.id.consultedit_next);
        tv_next.setOnClickListener(this);

        et_title = findView(R.id.consultedit_title);
        et_content = findView(R.id.consultedit_content);
        tv_titleSize = findView(R.id.consultedit_titlesize);

        tv_type = findView(R.id.consultedit_type);
        tv_type.setOnClickListener(this);

        ll_audio1 = findView(R.id.consultedit_audio_layout1);
        ll_audio2 = findView(R.id.consultedit_audio_layout2);
        ll_video = findView(R.id.consultedit_video_layout);
        ll_image1 = findView(R.id.consultedit_image_layout1);
        ll_image2 = findView(R.id.consultedit_image_layout2);
        ll_image3 = findView(R.id.consultedit_image_layout3);

        findView(R.id.consultedit_video).setOnClickListener(this);
        findView(R.id.consultedit_audio).setOnClickListener(this);
        findView(R.id.consultedit_image).setOnClickListener(this);

        // All media rows start hidden; only the create*ItemView methods show them, and only when
        // their list holds something.
        ll_video.setVisibility(View.GONE);
        ll_audio1.setVisibility(View.GONE);
        ll_audio2.setVisibility(View.GONE);
        ll_image1.setVisibility(View.GONE);
        ll_image2.setVisibility(View.GONE);
        ll_image3.setVisibility(View.GONE);
    }

    /**
     * 是否可以执行下一步
     * 标题不为空 并且 (内容不为空 或  图片、音频、视频 至少一种不为空)
     */
    private void isCanNext() {
        // Next is enabled when the title is non-blank and the body or at least one media list is
        // non-empty. Example: title "a", empty body, one audio clip gives enabled; an empty title
        // with three images gives disabled. Title length is not checked here; onClick does that.
        // White or grey text mirrors the enabled state.
        if (!StringUtils.isEmpty(et_title.getText().toString()) && (!StringUtils.isEmpty(et_content.getText().toString()) || !imageList.isEmpty() || !audioList.isEmpty() || !videoList.isEmpty())) {
            tv_next.setEnabled(true);
            tv_next.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            tv_next.setEnabled(false);
            tv_next.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }

    @Override
    protected void afterViewInit() {
        // The counter shows the characters left in green, or how many characters over the limit in
        // red. Example: 30 characters shows 6 in green; 40 shows 4 in red.
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int nowTitleSize = et_title.getText().toString().length();

                if (nowTitleSize > TITLE_SIZE) {
                    tv_titleSize.setTextColor(Color.RED);
                    tv_titleSize.setText(String.valueOf(nowTitleSize - TITLE_SIZE));
                } else {
                    tv_titleSize.setTextColor(getResources().getColor(R.color.color_04be02));
                    tv_titleSize.setText(String.valueOf(TITLE_SIZE - nowTitleSize));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecks the next button after each title edit, so clearing the title disables
                // it again.
                isCanNext();
            }
        });

        // Both fields share onFocusChange, which shows the title counter only while the title
        // field has focus.
        et_title.setOnFocusChangeListener(this);
        et_content.setOnFocusChangeListener(this);

        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Body edits can also decide the next button when no media is attached, so they
                // trigger the same check.
                isCanNext();
            }
        });

        // Hides the soft keyboard when the screen opens, so it does not cover the form.
        closeKeyboard();

        // 初始化下一步按钮
        isCanNext();

        // 初始化 标题剩余字数
        tv_titleSize.setText("36");

        // 初始化 类型
        tv_type.setText(R.string.type_anonymity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code leaves the state
        // as it is.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_CODE: // 添加视频
                    // Videos are compared by path; picking a video that is already attached shows
                    // a toast and returns before anything is added or redrawn.
                    for (int i = 0; i < videoList.size(); i++) {
                        if (videoList.get(i).getPath().equals(data.getStringExtra("path"))) {
                            showToast(R.string.video_ishave);
                            return;
                        }
                    }
                    // The entity takes the thumbnail bitmap, the duration (0 if the extra is
                    // missing) and the path from the video screen. The redraw below shows the new
                    // thumbnail and rechecks the next button.
                    VideoUploadActivity.VideoEntity videoEntity = new VideoUploadActivity.VideoEntity();
                    videoEntity.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
                    videoEntity.setDuration(data.getLongExtra("duration", 0l));
                    videoEntity.setPath(data.getStringExtra("path"));
                    videoList.add(videoEntity);
                    createVideoItemView();
                    break;
                case REQUEST_AUDIO_CODE: // 添加音频
                    // Audio has no duplicate check; each recording is appended with its duration
                    // (0 if absent) and path.
                    NewsBrokeEditActivity.AudioEntity audioEntity = new NewsBrokeEditActivity.AudioEntity();
                    audioEntity.setAudioTime(data.getIntExtra("time", 0));
                    audioEntity.setPath(data.getStringExtra("path"));
                    audioList.add(audioEntity);
                    createAudioItemView();
                    break;
                case REQUEST_CAMERA_CODE: // 相机图片保存回调
                    // The photo path is rebuilt from strPhotoName, which startSelectImageActivity
                    // set just before launching the camera. The path is added to imageList only
                    // after MediaUtils.afterCamera has been called on it.
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + strPhotoName);
                    imageList.add(AppConfig.IMAGE_FLODER_PATH + strPhotoName);
                    createImageItemView();
                    break;
                case REQUEST_GALLERY_CODE: // 添加图片

                    // 拷贝一份已上传文件的相对路径
                    List<String> removeList = new ArrayList<String>(uploadPaths);

                    // 求取从 已上传文件的相对路径，找出 已上传文件的相对路径 不在返回回来的数组中的文件，并删除（点击预览后，在预览界面进行了删除）
                    for (String allowPath : data.getStringArrayListExtra("selectPhotos")) {
                        // removeList starts as a copy of every uploaded path, and each returned
                        // photo that was uploaded is taken out of it. Example: uploadPaths [img1,
                        // img2, snd1] and returned [img1] leave [img2, snd1]. The next loop
                        // removes snd1, so only img2 loses its upload record.
                        if (uploadPaths.contains(allowPath)) {
                            removeList.remove(allowPath);
                        }
                    }

                    // 从 拷贝的副本 移除所有的视频及音频（音频、视频不允许在预览界面删除）
                    for (FileEntity entity : uploadSuccessFiles) {
                        // The image screens return only images, so sound and video paths would
                        // wrongly look deleted; they are struck from removeList to keep their
                        // upload records.
                        if (entity.getFile_identifier().equals("sound")
                                || entity.getFile_identifier().equals("video")) {
                            removeList.remove(entity.getPath());
                        }
                    }

                    // 删除
                    for (String removePath : removeList) {
                        // Drops each image the user removed from the upload records, so a removed
                        // file is no longer treated as uploaded.
                        removeSuccessFile(removePath);
                    }

                    // 更新当前界面图片数组
                    imageList.clear();
                    // The returned selection replaces the whole image list, which covers additions
                    // from the gallery and deletions from the preview in one step.
                    imageList.addAll(data.getStringArrayListExtra("selectPhotos"));
                    createImageItemView();
                    break;
                case REQUEST_AUDIO_DETAIL_CODE: // 音频预览返回删除回调
                    // The preview sends back the position of the clip to delete (0 if missing).
                    // The upload record is dropped first because its path is read from the entry
                    // that the next line removes.
                    removeSuccessFile(audioList.get(data.getIntExtra("position", 0)).getPath());
                    audioList.remove(data.getIntExtra("position", 0));
                    createAudioItemView();
                    break;
                case REQUEST_VIDEO_DETAIL_CODE: // 视频预览返回删除回调
                    // Same order as for audio: the upload record is cleared by path first, then
                    // the video entry at the returned position is removed.
                    removeSuccessFile(videoList.get(data.getIntExtra("position", 0)).getPath());
                    videoList.remove(data.getIntExtra("position", 0));
                    createVideoItemView();
                    break;
                case REQUEST_SELECT_DEPARTMENT: // 点击“提交”按钮后返回回调
                    // The department screen reported a finished submission, so this editor closes
                    // as well.
                    finishActi(activity, 1);
                    break;
            }
        } else if(resultCode == RESULT_CANCELED) { // 选择部门页返回
            // When the department screen is backed out of, it hands back its upload queue and
            // records. Files uploaded there stay marked, so a later "next" does not send them
            // again.
            if(requestCode == REQUEST_SELECT_DEPARTMENT) {
                uploadFiles = data.getParcelableArrayListExtra("uploadFiles");
                uploadPaths = data.getStringArrayListExtra("uploadPaths");
                uploadSuccessFiles = data.getParcelableArrayListExtra("uploadSuccessFiles");
            }
        }
    }

    /**
     * 找出要移除的文件并进行移除 功能：找出指定 path 的文件 并对其进行删除
     *
     * @param path 文件路径
     */
    private void removeSuccessFile(String path) {
        // 从已上传文件的相对路径删除
        uploadPaths.remove(path);

        // 从已成功上传的文件列表删除
        List<FileEntity> list = new ArrayList<FileEntity>(uploadSuccessFiles);
        // The loop runs over a copy in the same order as the original, so index i in the copy is
        // the same item in uploadSuccessFiles. The break means only the first entry with that path
        // is removed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(path)) {
                uploadSuccessFiles.remove(i);
                break;
            }
        }
    }

    /**
     * 显示选择视频的方式 功能：选取摄像机或手机相册中的视频
     */
    private void showSelectVideoDialog() {
        // The video limit is three; at three a toast appears and no picker opens.
        if (videoList.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            // Option 0 records with the camera and option 1 picks a stored video; both lead to
            // startSelectVideoActivity.
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int position) {
                    switch (position) {
                        case 0: // 打开摄像机
                            startSelectVideoActivity(true);
                            break;
                        case 1: // 打开手机相册
                            startSelectVideoActivity(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 跳转到视频选择界面 功能：根据参数，跳转到拍摄或选取本地视频界面
     *
     * @param isRecord true=拍摄 false=打开相册
     */
    private void startSelectVideoActivity(boolean isRecord) {
        // isRecord tells the video screen whether to capture or pick. Its result returns under
        // REQUEST_VIDEO_CODE with bitmap, duration and path extras.
        Intent intent = new Intent(this, VideoUploadActivity.class);
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("isFromNewsBrokeEdit", true);
        startActivityForResult(intent, REQUEST_VIDEO_CODE);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    /**
     * 跳转到音频页面 功能：需要跳转到录音页面时，先判断是否达到上限，若达到上限，给出提示
     */
    private void startRecordAudioActivity() {
        // The audio limit is five; at five a toast appears instead of opening the recorder.
        if (audioList.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intentAudio = new Intent(this,
                    AudioRecordActivity.class);
            intentAudio.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intentAudio, REQUEST_AUDIO_CODE);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    /**
     * 显示选择图片的方式 功能：选取照相机或手机相册中的图片
     */
    private void showSelectImageDialog() {
        // The image limit is nine; at nine a toast appears and neither camera nor gallery opens.
        if (imageList.size() == 9) {
            showToast(R.string.audio_not_gt_nine);
        } else {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int position) {
                    switch (position) {
                        case 0: // 打开照相机
                            startSelectImageActivity(true);
                            break;
                        case 1: // 打开手机相册
                            startSelectImageActivity(false);
                            break;
                    }
                }
            });
        }

    }

    /**
     * 跳转到图片选择界面 功能：根据参数，跳转到照相或选取本地图片界面
     *
     * @param isCamera true=打开照相 false=打开相册
     */
    private void startSelectImageActivity(boolean isCamera) {
        if (isCamera) {
            // The name is built from the current time in milliseconds, e.g. <millis>.jpg. It is
            // kept in a field so that the REQUEST_CAMERA_CODE branch can rebuild the same file
            // path.
            strPhotoName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, REQUEST_CAMERA_CODE, strPhotoName);
        } else {
            Intent intentgallery = new Intent(this,
                    PicGalleryActivity.class);
            // The gallery is capped at 9 and gets the current selection. It returns the full new
            // selection under "selectPhotos", which replaces imageList.
            intentgallery.putExtra("max", 9);
            intentgallery.putStringArrayListExtra("selectPhotos", imageList);
            startActivityForResult(intentgallery, REQUEST_GALLERY_CODE);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    /**
     * 单项的尺寸大小 功能：返回屏幕适应的单项大小
     */
    private int getItemDimen() {
        // getDimension returns pixels for this device, and the int cast drops any fraction. The
        // same size is used for both width and height of every thumbnail.
        return (int) this.getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    /**
     * 单项的间距 功能：返回单项之间 20px 的距离
     */
    private int getItemMarginsDimen() {
        return (int) this.getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * 添加视频 功能：根据视频列表刷新页面显示
     */
    private void createVideoItemView() {
        // Rebuilds the row from scratch each time: hide, clear, then show only if at least one
        // video exists. This keeps views and ids in step with list indices after any removal.
        ll_video.setVisibility(View.GONE);
        ll_video.removeAllViews();
        if (videoList.size() > 0) {
            ll_video.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videoList.size(); i++) {
            RelativeLayout rl_videoItem = new RelativeLayout(this);
            // The id 100 + index is what onClick decodes with % 100 to find the video.
            rl_videoItem.setId(i + 100);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getItemDimen(), getItemDimen());
            params.setMargins(0, 0, getItemMarginsDimen(), 0);
            rl_videoItem.setLayoutParams(params);

            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail is the bitmap returned by the video screen, cropped to fill the
            // square; a play icon is centred on top of it.
            iv_thumb.setImageBitmap(videoList.get(i).getBitmap());
            rl_videoItem.addView(iv_thumb);

            ImageView iv_icon = new ImageView(this);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_icon.setLayoutParams(iconParams);
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            rl_videoItem.addView(iv_icon);

            // A tap opens the video preview through onClick's default branch.
            rl_videoItem.setOnClickListener(this);
            ll_video.addView(rl_videoItem);
        }
        // A change in video count can change whether next is allowed.
        isCanNext();
    }

    /**
     * 添加音频 功能：根据音频列表刷新页面显示，第一行最多 4 个
     */
    private void createAudioItemView() {
        ll_audio1.setVisibility(View.GONE);
        ll_audio2.setVisibility(View.GONE);
        ll_audio1.removeAllViews();
        ll_audio2.removeAllViews();
        // One to four clips show the first row; five show both rows; zero leaves both hidden.
        if (audioList.size() <= 4 && audioList.size() > 0) {
            ll_audio1.setVisibility(View.VISIBLE);
        } else if (audioList.size() > 4) {
            ll_audio1.setVisibility(View.VISIBLE);
            ll_audio2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audioList.size(); i++) {
            LinearLayout ll_audioItem = new LinearLayout(this);
            // The id 200 + index is decoded with % 200 in onClick.
            ll_audioItem.setId(i + 200);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getItemDimen(), getItemDimen());
            // Index 3 is last in the first row, so it gets no right margin and the row stays
            // flush.
            if (i != 3) {
                params.setMargins(0, 0, getItemMarginsDimen(), 0);
            }
            ll_audioItem.setLayoutParams(params);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            ll_audioItem.setGravity(Gravity.CENTER);

            ImageView iv_icon = new ImageView(this);
            iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX)));
            iv_icon.setImageResource(R.drawable.icon_sound_0);
            ll_audioItem.addView(iv_icon);

            TextView tv_time = new TextView(this);
            tv_time.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tv_time.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.DIMEN_14PX));
            // The duration is followed by a double-quote mark; a time of 12 shows as 12".
            tv_time.setText(audioList.get(i).getAudioTime() + "\"");
            ll_audioItem.addView(tv_time);

            ll_audioItem.setOnClickListener(this);

            // Indices 0 to 3 go to the first row and index 4 to the second.
            if (i < 4) {
                ll_audio1.addView(ll_audioItem);
            } else if (i == 4) {
                ll_audio2.addView(ll_audioItem);
            }
        }
        // The audio count can decide the next button when the body is empty.
        isCanNext();
    }

    /**
     * 添加图片 功能：用户在执行了图片添加、删除等操作后，刷新页面显示
     */
    private void createImageItemView() {
        ll_image1.setVisibility(View.GONE);
        ll_image2.setVisibility(View.GONE);
        ll_image3.setVisibility(View.GONE);
        ll_image1.removeAllViews();
        ll_image2.removeAllViews();
        ll_image3.removeAllViews();
        // Rows hold four images each: sizes 1–4 use one row, 5–8 two rows, and larger sizes three
        // rows; no image, no row.
        if (imageList.size() <= 4 && imageList.size() > 0) {
            ll_image1.setVisibility(View.VISIBLE);
        } else if (imageList.size() <= 8 && imageList.size() > 4) {
            ll_image1.setVisibility(View.VISIBLE);
            ll_image2.setVisibility(View.VISIBLE);
        } else if (imageList.size() > 8) {
            ll_image1.setVisibility(View.VISIBLE);
            ll_image2.setVisibility(View.VISIBLE);
            ll_image3.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < imageList.size(); i++) {
            ImageView iv_image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getItemDimen(), getItemDimen());
            // Indices 3, 7 and 11 end their rows and get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                params.setMargins(0, 0, getItemMarginsDimen(), 0);
            }
            iv_image.setLayoutParams(params);
            // The id 300 + index is decoded with % 300 in onClick to open the preview at that
            // image.
            iv_image.setId(i + 300);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage("file://" + imageList.get(i), iv_image, options);
            iv_image.setOnClickListener(this);
            // Index 0 to 3 goes to the first row, 4 to 7 to the second, and anything higher to the
            // third; e.g. index 8 is the first image in the third row.
            if (i < 4 && i >= 0) {
                ll_image1.addView(iv_image);
            } else if (i < 8 && i >= 4) {
                ll_image2.addView(iv_image);
            } else {
                ll_image3.addView(iv_image);
            }
        }
        // The image count can decide the next button when the body is empty.
        isCanNext();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gains act: the counter shows when the title gains focus and hides when the
        // body gains focus. Losing focus leaves it as it was.
        if (hasFocus) {
            if (v.getId() == R.id.consultedit_title) {
                tv_titleSize.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.consultedit_content) {
                tv_titleSize.setVisibility(View.GONE);
            }
        }
    }

}
