/*
 * Lets the user compose a report with a title, body text, location, a public or anonymous flag,
 * and attached videos, audio clips and photos, then uploads it. initData reads the launch extras
 * and the stored account, initView binds the views, and afterViewInit sets up listeners and
 * defaults and may open a media picker at once. Each picker result lands in onActivityResult,
 * which updates videoList, audioList or imageList and redraws that media row. Sending builds a
 * queue of files not yet uploaded, uploads them one at a time through uploadFile, then posts the
 * text and file references in uploadContent. uploadPaths and uploadSuccessFiles persist across
 * attempts, so a retry after a failure skips files that already went up.
 */
package com.drabetro.cloud.activities.broken;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.VideoUploadActivity.VideoEntity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.BrokeDataInfoEntity;
import com.drabetro.cloud.entities.BrokeImageDataEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface.UploadFileInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.https.FileUploadClient;
import com.drabetro.cloud.https.FileUploadClient.RequestFileUploadCallBack;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.DialogUtils.OnAlertDialogListener;
import com.cmstopcloud.librarys.utils.DialogUtils.OnAlertDialogOptionListener;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 爆料编辑页面
 * 
 */
public class NewsBrokeEditActivity extends BaseActivity implements OnFocusChangeListener {
	
	/** 标题的最大字数 */
	private static final int TITLE_SIZE = 36;
	
	/** 公开-1，不公开-0 */
	private boolean isPublic = false;
	/** 用户信息 */
	private AccountEntity accountEntity;
	/** 位置信息 */
	private TencentLocation tencentLocation;
	/**
	 * Coordinates kept as strings for the send request. They are empty when no location was known
	 * at start, and "0" when the map screen returned blank values.
	 */
	private String longitude;
	private String latitude;
	/** 转码版本 */
	private int indexCommon;
	/** 读取图片配置
	 * ImageLoader */
	private DisplayImageOptions options;
	/** 要上传的文件 */
	private List<UploadFileEntity> uploadFiles;
	/** 已上传的文件路径(避免重复上传) */
	private List<String> uploadPaths;
	/** 已上传成功的文件 */
	private List<FileEntity> uploadSuccessFiles;
	/** 上传文件对话框 */
	private Dialog uploadDialog;
	/** 爆料上传对话框 */
	private Dialog uploadProgress;
	/** 上传文件数 */
	private int uploadCount;
	/** 选中的视频集 */
	private List<VideoEntity> videoList;
	/** 选中的音频集 */
	private List<AudioEntity> audioList;
	/** 选中的照片集 */
	private ArrayList<String> imageList;
	/** 是否拍照 */
	private boolean isCamera;
	/** 是否录制视频 */
	private boolean isRecord;
	/**
	 * File name of the camera shot in progress. It is set just before the camera opens and read
	 * again when the camera returns, to build the image path.
	 */
	private String strPhotoName = "";
	/** 从哪个界面点过来的 */
	private int fromType;
	
	private RelativeLayout rl_title;
	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_next;
	
	/** 内容输入要素 */
	private EditText et_title;
	private EditText et_content;
	private TextView tv_titleSize;
	private TextView tv_locationIcon;
	private TextView tv_location;
	private TextView tv_type;
	
	/** 添加的视频要素布局 */
	private LinearLayout ll_video;
	/** 添加的音频要素布局 */
	private LinearLayout ll_audio1;
	private LinearLayout ll_audio2;
	/** 添加的图片要素布局 */
	private LinearLayout ll_image1;
	private LinearLayout ll_image2;
	private LinearLayout ll_image3;
	
	/** 水平进度对话框 */
	private ProgressBar pb_upload;
	private TextView tv_upload;

	/**
	 * Request codes that onActivityResult uses to route each returned Intent. The photo preview
	 * also uses REQUEST_GALLERY_CODE, so its result goes through the gallery branch.
	 */
	private static final int REQUEST_VIDEO_CODE = 101;
	private static final int REQUEST_AUDIO_CODE = 102;
	private static final int REQUEST_CAMERA_CODE = 103;
	private static final int REQUEST_GALLERY_CODE = 104;
	private static final int REQUEST_AUDIO_DETAIL_CODE = 105;
	private static final int REQUEST_VIDEO_DETAIL_CODE = 106;
	private static final int REQUEST_MAP_CODE = 107;
	private static final int REQUEST_BINDMOBILE = 108;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// uploadPaths and uploadSuccessFiles live as long as the activity. Send attempts and
		// picker results both read them to skip or drop files that were already uploaded.
		uploadSuccessFiles = new ArrayList<FileEntity>();
		uploadPaths = new ArrayList<String>();
		videoList = new ArrayList<VideoEntity>();
		audioList = new ArrayList<AudioEntity>();
		imageList = new ArrayList<String>();
		options = ImageOptionsUtils.getListOptions(1);
		// Last location cached by LocationUtils. It may be null, and afterViewInit then falls back
		// to empty coordinates and a fixed city label.
		tencentLocation = LocationUtils.getInstance().getLocation();
		isPublic = false;
		// fromType 1, 2 or 3 makes afterViewInit open the photo, audio or video picker right away.
		// isCamera and isRecord then choose camera capture over the gallery.
		fromType = getIntent().getIntExtra("fromType", 0);
		isCamera = getIntent().getBooleanExtra("isCamera", false);
		isRecord = getIntent().getBooleanExtra("isRecord", false);
		// On a parse error the exception is only printed and accountEntity keeps its previous
		// value. The send path reads its mobile and member id later.
		try {
			accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(this).getKeyStringValue("account_info", ""), AccountEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created once here and shown only while the final report request in uploadContent is
		// running.
		uploadProgress = DialogUtils.getInstance(this).createProgressDialog(null);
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
		tv_title.setText(R.string.send_newsbroke);
		tv_next = findView(R.id.newsbrokeedit_send);
		tv_next.setOnClickListener(this);
		
		et_title = findView(R.id.newsbrokeedit_title);
		et_content = findView(R.id.newsbrokeedit_content);
		tv_titleSize = findView(R.id.newsbrokeedit_titlesize);
		tv_locationIcon = findView(R.id.newsbrokeedit_location_icon);
		BgTool.setTextBgIcon(this, tv_locationIcon, R.string.txicon_location, R.color.color_999999);
		tv_location = findView(R.id.newsbrokeedit_location);
		findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);
		tv_type = findView(R.id.newsbrokeedit_type);
		tv_type.setOnClickListener(this);
		
		ll_audio1 = findView(R.id.newsbrokeedit_audio_layout1);
		ll_audio2 = findView(R.id.newsbrokeedit_audio_layout2);
		ll_video = findView(R.id.newsbrokeedit_video_layout);
		ll_image1 = findView(R.id.newsbrokeedit_image_layout1);
		ll_image2 = findView(R.id.newsbrokeedit_image_layout2);
		ll_image3 = findView(R.id.newsbrokeedit_image_layout3);
		findView(R.id.newsbrokeedit_video).setOnClickListener(this);
		findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
		findView(R.id.newsbrokeedit_image).setOnClickListener(this);
		
		// All media rows start hidden. Each create*ItemView method shows only the rows its list
		// needs.
		ll_video.setVisibility(View.GONE);
		ll_audio1.setVisibility(View.GONE);
		ll_audio2.setVisibility(View.GONE);
		ll_image1.setVisibility(View.GONE);
		ll_image2.setVisibility(View.GONE);
		ll_image3.setVisibility(View.GONE);
	}
	
	/**
	 * 是否可以发布
	 */
	private void isCanSend(){
		// Sending is enabled only with a non-empty title plus at least one of body text, a photo,
		// an audio clip or a video. Title length is not checked here; the send click checks it.
		if(!StringUtils.isEmpty(et_title.getText().toString()) && (!StringUtils.isEmpty(et_content.getText().toString()) || (!imageList.isEmpty()) || !audioList.isEmpty() || !videoList.isEmpty())){
			tv_next.setEnabled(true);
			tv_next.setTextColor(getResources().getColor(R.color.color_ffffff));
		}else{
			tv_next.setEnabled(false);
			tv_next.setTextColor(getResources().getColor(R.color.color_cccccc));
		}
	}

	@Override
	protected void afterViewInit() {
		// 初始化参数
		SplashStartEntity startEntity = (SplashStartEntity) AppUtil.loadDataFromLocate(activity, "splashdata");
		// The transcode version falls back to 1 when the cached splash data, its config or its
		// transcode block is missing. uploadFile passes it as the last argument of every file
		// upload.
		if (startEntity != null) {
			if (startEntity.getConfig() != null) {
				if (startEntity.getConfig().getTranscode() != null) {
					indexCommon = startEntity.getConfig().getTranscode().getVersion();
				} else {
					indexCommon = 1;
				}
			} else {
				indexCommon = 1;
			}
		} else {
			indexCommon = 1;
		}
		
		// 各种监听
		et_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows how many characters are left, in green, or how many are over
				// the limit, in red. For example, 30 characters shows green 6, and 40 characters
				// shows red 4.
				int nowTitleSize = et_title.getText().toString().length();
				if (nowTitleSize > TITLE_SIZE) {
					tv_titleSize.setTextColor(Color.RED);
					tv_titleSize.setText((nowTitleSize - TITLE_SIZE) + "");
				} else {
					tv_titleSize.setTextColor(getResources().getColor(R.color.color_04be02));
					tv_titleSize.setText((TITLE_SIZE - nowTitleSize) + "");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Both text watchers re-run isCanSend, so the send button follows every edit to
				// the title and the body.
				isCanSend();
			}
		});
		et_title.setOnFocusChangeListener(this);
		et_content.setOnFocusChangeListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				isCanSend();
			}
		});

		// 渲染参数初始值
		closeKeyboard();
		// Runs once before any media is added, so with empty fields the send button starts
		// disabled.
		isCanSend();

		if (tencentLocation != null) {
			longitude = tencentLocation.getLongitude() + "";
			latitude = tencentLocation.getLatitude() + "";
			tv_location.setText(tencentLocation.getCity());
		} else {
			longitude = "";
			latitude = "";
			tv_location.setText("北京市");
		}
		// Starting counter value, equal to TITLE_SIZE for an empty title.
		tv_titleSize.setText("36");
		tv_type.setText(R.string.type_anonymity);

		// 初始化传入的数据
		switch (fromType) {
		// All lists are still empty at this point, so the size limits in the show*Dialog methods
		// are not needed for these launch-time pickers.
		case 1:
			startSelectImageActivity(isCamera);
			break;
		case 2:
			startRecordAudioActivity();
			break;
		case 3:
			startSelectVideoActivity(isRecord);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored, so a cancelled picker leaves every list
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_VIDEO_CODE:
				// If the returned video path is already in videoList, a toast is shown and the
				// method returns before anything is added.
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).getPath().equals(data.getStringExtra("path"))) {
						showToast(R.string.video_ishave);
						return;
					}
				}

				// The thumbnail bitmap and duration come from the returned Intent.
				// createVideoItemView draws the thumbnail.
				VideoEntity videoEntity = new VideoEntity();
				videoEntity.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
				videoEntity.setDuration(data.getLongExtra("duration", 0));
				videoEntity.setPath(data.getStringExtra("path"));
				videoList.add(videoEntity);
				createVideoItemView();
				break;
			case REQUEST_AUDIO_CODE:
				// Audio clips are added with no duplicate check. The five-clip limit is checked
				// only before the recorder opens.
				AudioEntity audioEntity = new AudioEntity();
				audioEntity.setAudioTime(data.getIntExtra("time", 0));
				audioEntity.setPath(data.getStringExtra("path"));
				audioList.add(audioEntity);
				createAudioItemView();
				break;
			case REQUEST_CAMERA_CODE:
				// Builds the image path from strPhotoName, which startSelectImageActivity set
				// before launching the camera. A missing name would produce the folder path alone.
				MediaUtils.afterCamera(NewsBrokeEditActivity.this, AppConfig.IMAGE_FLODER_PATH + strPhotoName);
				imageList.add(AppConfig.IMAGE_FLODER_PATH + strPhotoName);
				createImageItemView();
				break;
			case REQUEST_GALLERY_CODE:
				// Starts from every uploaded path and drops those still selected and those
				// belonging to uploaded audio or video. What remains is uploaded photos the user
				// deselected, and their upload records are removed. Example: uploadPaths [a.jpg,
				// b.jpg, s.amr], selection [b.jpg], s.amr uploaded as sound, leaves [a.jpg].
				List<String> list = new ArrayList<String>(uploadPaths);
				for(String temp : (ArrayList<String>)data.getStringArrayListExtra("selectPhotos")){
					if(uploadPaths.contains(temp)){
						list.remove(temp);
					}
				}
				for(FileEntity entity : uploadSuccessFiles){
					if(entity.getFile_identifier().equals("sound") || entity.getFile_identifier().equals("video")){
						list.remove(entity.getPath());
					}
				}
				for(String path : list){
					removeSuccessFile(path);
				}
				// The returned selection replaces imageList completely, because the gallery
				// receives the current list and returns the full new selection.
				imageList.clear();
				imageList.addAll((ArrayList<String>) data.getStringArrayListExtra("selectPhotos"));
				createImageItemView();
				break;
			case REQUEST_AUDIO_DETAIL_CODE:
				// The path is read from the list before the entry is removed, so the upload record
				// is matched first. The position defaults to 0 when the extra is missing.
				removeSuccessFile(audioList.get(data.getIntExtra("position", 0)).getPath());
				audioList.remove(data.getIntExtra("position", 0));
				createAudioItemView();
				break;
			case REQUEST_VIDEO_DETAIL_CODE:
				removeSuccessFile(videoList.get(data.getIntExtra("position", 0)).getPath());
				videoList.remove(data.getIntExtra("position", 0));
				createVideoItemView();
				break;
			case REQUEST_MAP_CODE:
				// Empty longitude or latitude becomes "0". An empty address keeps the city label
				// that is already shown.
				longitude = StringUtils.isEmpty(data.getStringExtra("lng"))? "0" : data.getStringExtra("lng");
				latitude = StringUtils.isEmpty(data.getStringExtra("lat"))? "0" : data.getStringExtra("lat");
				tv_location.setText(StringUtils.isEmpty(data.getStringExtra("address"))? tv_location.getText().toString() : data.getStringExtra("address"));
				break;
			// Stores the newly bound mobile and saves the account JSON under the same key initData
			// reads. The next send tap then passes the mobile check.
			case REQUEST_BINDMOBILE:
				// 绑定手机成功，保存信息
				accountEntity.setMobile(data.getStringExtra("mobile"));
				try {
					XmlUtils.getInstance(this).saveKey("account_info", FastJsonTools.createJsonString(accountEntity));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * 移除上传成功的文件
	 * 
	 * @param path 文件路径
	 */
	private void removeSuccessFile(String path){
		// Clears the path so the next send queues this file for upload again if it is re-added.
		uploadPaths.remove(path);
		// Loops over a copy but removes by index from the original. This works because only the
		// first match is removed and the loop stops right after, so the indexes still line up.
		List<FileEntity> list = new ArrayList<FileEntity>(uploadSuccessFiles);
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getPath().equals(path)){
				uploadSuccessFiles.remove(i);
				break;
			}
		}
	}
	
	/**
	 * 选择视频状态
	 */
	private void showSelectVideoDialog(){
		// The picker dialog is offered only while fewer than three videos are attached.
		if (videoList.size() == 3) {
			showToast(R.string.video_not_gt_three);
		} else {
			DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery), true, new OnAlertDialogOptionListener() {
				@Override
				public void onClickOption(int position) {
					switch (position) {
					case 0:
						startSelectVideoActivity(true);
						break;
					case 1:
						startSelectVideoActivity(false);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 打开视频
	 * 
	 * @param isRecord 是否是拍摄视频(false:选择相册)
	 */
	private void startSelectVideoActivity(boolean isRecord){
		Intent videoIntent = new Intent(this, VideoUploadActivity.class);
		videoIntent.putExtra("isRecord", isRecord);
		videoIntent.putExtra("isFromNewsBrokeEdit", true);
		startActivityForResult(videoIntent, REQUEST_VIDEO_CODE);
		AnimationUtil.setAcitiityAnimation(this, 0);
	}
	
	/**
	 * 开始录音
	 */
	private void startRecordAudioActivity(){
		// The recorder opens only while fewer than five clips exist. createAudioItemView lays out
		// rows that assume at most five.
		if(audioList.size() == 5){
			showToast(R.string.audio_not_gt_five);
		}else{
			Intent audioIntent = new Intent(this, AudioRecordActivity.class);
			audioIntent.putExtra("isFromNewsBrokeEdit", true);
			startActivityForResult(audioIntent, REQUEST_AUDIO_CODE);
			AnimationUtil.setAcitiityAnimation(this, 0);
		}
	}
	
	/**
	 * 选择照片
	 */
	private void showSelectImageDialog(){
		// Uses the same limit of nine that is passed as "max" to the gallery screen.
		if (imageList.size() == 9) {
			showToast(R.string.audio_not_gt_nine);
		} else {
			DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery), true, new OnAlertDialogOptionListener() {
				@Override
				public void onClickOption(int position) {
					switch (position) {
					case 0:
						startSelectImageActivity(true);
						break;
					case 1:
						startSelectImageActivity(false);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 打开照片
	 * 
	 * @param isCamera 是否是照相(false:相册)
	 */
	private void startSelectImageActivity(boolean isCamera){
		if(isCamera){
			// A timestamp name gives each shot its own file. The same name is read back in the
			// REQUEST_CAMERA_CODE branch.
			strPhotoName = System.currentTimeMillis() + ".jpg";
			MediaUtils.startCamera(this, REQUEST_CAMERA_CODE, strPhotoName);
		}else{
			Intent galleryIntent = new Intent(this, PicGalleryActivity.class);
			galleryIntent.putExtra("max", 9);
			// Passes the current selection so the gallery opens with those photos already marked.
			galleryIntent.putStringArrayListExtra("selectPhotos", imageList);
			startActivityForResult(galleryIntent, REQUEST_GALLERY_CODE);
			AnimationUtil.setAcitiityAnimation(this, 0);
		}
	}
	
	/**
	 * 退出界面
	 */
	private void finishActivity(){
		DialogUtils dialogUtils = DialogUtils.getInstance(this);
		Dialog dialog = dialogUtils.createAlertDialog(getString(R.string.cancle_newsbrokeedit), getString(R.string.sure_exit_edit), null, null, new OnAlertDialogListener() {
			@Override
			public void onPositiveClick(Dialog dialog, View view) {
				dialog.dismiss();
				finishActi(NewsBrokeEditActivity.this, 1);
			}
			@Override
			public void onNegativeClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true, so the system does not close the screen.
		// finishActivity asks for confirmation first.
		boolean isSuperBack = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
			isSuperBack = true;
		}else{
			isSuperBack = super.onKeyDown(keyCode, event);
		}
		return isSuperBack;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_text:
			finishActivity();
			break;
		case R.id.newsbrokeedit_send:
			// A title over 36 characters blocks sending, even though isCanSend may have enabled
			// the button.
			if(et_title.getText().toString().length() > TITLE_SIZE){
				showToast(R.string.title_not_gt_36);
			}else{
				// Without a bound mobile the user is sent to binding first. No upload queue is
				// built in that case.
				if (StringUtils.isEmpty(accountEntity.getMobile())) {
					isBoundMobile();
				} else {
					// The queue is rebuilt on every send tap in the order photos, audio, video.
					// Paths already in uploadPaths are skipped. Each entry keeps its position
					// within its own list, which continueToUploadFile shows as a 1-based number.
					uploadFiles = new ArrayList<UploadFileEntity>();
					
					for (int i = 0; i < imageList.size(); i++) {
						if (!uploadPaths.contains(imageList.get(i))) {
							uploadFiles.add(new UploadFileEntity(imageList.get(i), "image", i));
						}
					}
					
					for (int i = 0; i < audioList.size(); i++) {
						if (!uploadPaths.contains(audioList.get(i).getPath())) {
							uploadFiles.add(new UploadFileEntity(audioList.get(i).getPath(), "sound", i));
						}
					}
					
					for (int i = 0; i < videoList.size(); i++) {
						if (!uploadPaths.contains(videoList.get(i).getPath())) {
							uploadFiles.add(new UploadFileEntity(videoList.get(i).getPath(), "video", i));
						}
					}
					
					// The confirm dialog leads to isHaveWifi, which either uploads the queue or
					// posts the report directly.
					sendNewsBrokeDialog();
				}
			}
			break;
		case R.id.newsbrokeedit_location_layout:
			Intent mapIntent = new Intent(this, NewsBrokeMapActivity.class);
			startActivityForResult(mapIntent, REQUEST_MAP_CODE);
			AnimationUtil.setAcitiityAnimation(this, 0);
			break;
		case R.id.newsbrokeedit_type:
			selectType();
			break;
		case R.id.newsbrokeedit_image:
			showSelectImageDialog();
			break;
		case R.id.newsbrokeedit_audio:
			startRecordAudioActivity();
			break;
		case R.id.newsbrokeedit_video:
			showSelectVideoDialog();
			break;
		default:
			// Item ids encode the list and the position: videos use 100+i, audio 200+i and photos
			// 300+i. Each branch recovers i with a modulo; for example, id 202 opens the third
			// audio clip.
			if(id >= 0 && id < 200){
				Intent intent = new Intent(this, NewsBrokeVideoActivity.class);
				intent.putExtra("position", id % 100);
				intent.putExtra("path", videoList.get(id % 100).getPath());
				startActivityForResult(intent, REQUEST_VIDEO_DETAIL_CODE);
				AnimationUtil.setAcitiityAnimation(this, 0);
			}else if(id < 300 && id >= 200){
				Intent intent = new Intent(this, NewsBrokeAudioActivity.class);
				intent.putExtra("position", id % 200);
				intent.putExtra("path", audioList.get(id % 200).getPath());
				intent.putExtra("time", audioList.get(id % 200).getAudioTime());
				startActivityForResult(intent, REQUEST_AUDIO_DETAIL_CODE);
				AnimationUtil.setAcitiityAnimation(this, 0);
			}else if(id >= 300 && id < 400) {
				Intent intent = new Intent(this, PicPreviewActivity.class);
				intent.putStringArrayListExtra("photoList", imageList);
				intent.putExtra("index", id % 300);
				intent.putExtra("isFromNewsBrokeEdit", true);
				startActivityForResult(intent, REQUEST_GALLERY_CODE);
				AnimationUtil.setAcitiityAnimation(this, 0);
			}
			break;
		}
	}
	
	/**
	 * 选择类型
	 */
	private void selectType(){
		// The false argument differs from the media option dialogs. The choice sets isPublic,
		// which uploadContent sends as "1" or "0".
		DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.type_public_publish), getString(R.string.type_anonymity_publish), false, new OnAlertDialogOptionListener() {
			@Override
			public void onClickOption(int position) {
				switch (position) {
				case 0:
					isPublic = true;
					tv_type.setText(R.string.type_public);
					break;
				case 1:
					isPublic = false;
					tv_type.setText(R.string.type_anonymity);
					break;
				}
			}
		});
	}
	
	/**
	 * 发送前确认对话框
	 */
	private void sendNewsBrokeDialog(){
		DialogUtils dialogUtils = DialogUtils.getInstance(this);
		Dialog dialog = dialogUtils.createAlertDialog(getString(R.string.send_newsbrokeedit), getString(R.string.sure_send_edit), null, null, new OnAlertDialogListener() {
			@Override
			public void onPositiveClick(Dialog dialog, View view) {
				dialog.dismiss();
				isHaveWifi();
			}
			@Override
			public void onNegativeClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		});
		// The confirmation cannot be dismissed by tapping outside it, so the user must choose.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 是否绑定手机
	 */
	private void isBoundMobile(){
		DialogUtils dialogUtils = DialogUtils.getInstance(this);
		Dialog dialog = dialogUtils.createAlertDialog(null, getString(R.string.please_bound_mobile), null, null, new OnAlertDialogListener() {
			@Override
			public void onPositiveClick(Dialog dialog, View view) {
				dialog.dismiss();
				Intent intent = new Intent(NewsBrokeEditActivity.this, BoundMobileActivity.class);
				// The account object is passed to the binding screen. The new mobile comes back in
				// REQUEST_BINDMOBILE.
				intent.putExtra("accountEntity", accountEntity);
				startActivityForResult(intent, REQUEST_BINDMOBILE);
				AnimationUtil.setAcitiityAnimation(NewsBrokeEditActivity.this, 0);
			}
			@Override
			public void onNegativeClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 是否需要上传文件
	 */
	private void isHaveWifi(){
		// With nothing left to upload, the report is posted at once. It still includes files in
		// uploadSuccessFiles from earlier attempts.
		if(uploadFiles.isEmpty()){
			uploadContent();
		}else{
			// Total fixed at the start of this pass. onLoading uses it to scale the progress
			// across all files.
			uploadCount = uploadFiles.size();
			// On Wi-Fi the upload starts right away. Otherwise the user must confirm first, and
			// declining stops without uploading. The progress views exist only after
			// showFileUploadDialog, so it runs before they are reset.
			if(AppUtil.isWifi(this)){
				showFileUploadDialog();
				pb_upload.setProgress(0);
				tv_upload.setText(getString(R.string.aleady_upload) + "0%");
				uploadFile();
			}else{
				DialogUtils dialogUtils = DialogUtils.getInstance(this);
				Dialog dialog = dialogUtils.createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null, new OnAlertDialogListener() {
					@Override
					public void onPositiveClick(Dialog dialog, View view) {
						dialog.dismiss();
						showFileUploadDialog();
						pb_upload.setProgress(0);
						tv_upload.setText(getString(R.string.aleady_upload) + "0%");
						uploadFile();
					}
					@Override
					public void onNegativeClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	
	/**
	 * 上传文件
	 */
	private void uploadFile() {
		// The path is recorded before the request starts and removed again in onFail, so
		// uploadPaths only keeps files that finished. The head of the queue is always the file
		// being uploaded.
		uploadPaths.add(uploadFiles.get(0).getPath());
		// Recursive chain: each success removes the head and uploads the next, and the last
		// success closes the dialog and posts the report. A failure stops the chain and leaves the
		// failed file at the head of the queue.
		FileUploadClient.uploadJsSdkFile(uploadFiles.get(0).getType(), uploadFiles.get(0).getType(), uploadFiles.get(0).getPath(), true, new RequestFileUploadCallBack() {
			@Override
			public void onSuccess(FileEntity entity) {
				// Tags the server result with the local path and the type so that
				// removeSuccessFile and uploadContent can match it later.
				entity.setPath(uploadFiles.get(0).getPath());
				entity.setFile_identifier(uploadFiles.get(0).getType());
				uploadSuccessFiles.add(entity);
				uploadFiles.remove(0);
				if (uploadFiles.isEmpty()) {
					uploadDialog.dismiss();
					uploadContent();
				} else {
					uploadFile();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading, String path) {
				if (isUploading) {
					// Integer math: this file's share of 100 plus 100 for each finished file, all
					// divided by the total. For example, with 4 files, the second one half sent
					// (current 500 of 1000) gives 50000/4000 = 12 plus 1*100/4 = 25, so 37%.
					float progress = current * 100 / (uploadCount * total) + (uploadCount - uploadFiles.size()) * 100 / uploadCount;
					pb_upload.setProgress((int) progress);
					tv_upload.setText(getString(R.string.aleady_upload) + (int)progress + "%");
				}
			}
			@Override
			public void onFail() {
				uploadDialog.dismiss();
				// The last entry is the path this attempt added at the start of uploadFile.
				uploadPaths.remove(uploadPaths.size() - 1);
				// The failed file is still at index 0 of uploadFiles, so the retry dialog
				// describes it and a retry starts with it.
				continueToUploadFile();
			}
		}, indexCommon);
	}

	/**
	 * 进度对话框
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void showFileUploadDialog(){
		// Built once and reused. pb_upload and tv_upload stay null until the first call, which is
		// why callers show this dialog before touching them.
		if(uploadDialog == null){
			WindowManager windowManager = (WindowManager) NewsBrokeEditActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			LayoutInflater mInflater = LayoutInflater.from(this);
			View progressView = mInflater.inflate(R.layout.view_horizontalprogressdialog, null);
			pb_upload = (ProgressBar) progressView.findViewById(R.id.horizontal_progressbar);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pb_upload.getLayoutParams();
			// The bar is as wide as the screen minus a fixed dimension.
			layoutParams.width = (int) (display.getWidth() - getResources().getDimension(R.dimen.DIMEN_100PX));
			pb_upload.setLayoutParams(layoutParams);
			pb_upload.setMax(100);
			pb_upload.setProgress(0);
			tv_upload = (TextView) progressView.findViewById(R.id.horizontal_progress_message);
			uploadDialog = new Dialog(this, R.style.custom_dialog);
			// The dialog cannot be cancelled by back or outside taps, so it closes only on
			// completion or failure.
			uploadDialog.setCancelable(false);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setContentView(progressView);
		}
		uploadDialog.show();
	}
	
	/**
	 * 继续上传文件需要的对话框
	 */
	private void continueToUploadFile(){
		String type = uploadFiles.get(0).getType();
		// Converts the 0-based index within its type to a 1-based number for the message. A type
		// other than image or sound is treated as video.
		int index = uploadFiles.get(0).getIndex() + 1;
		String message = "";
		if(type.equals("image")){
			message = String.format(getString(R.string.image_attach_upload_fail), index);
		}else if(type.equals("sound")){
			message = String.format(getString(R.string.audio_attach_upload_fail), index);
		}else{
			message = String.format(getString(R.string.video_attach_upload_fail), index);
		}
		DialogUtils dialogUtils = DialogUtils.getInstance(this);
		Dialog dialog = dialogUtils.createAlertDialog(null, message, getString(R.string.continue_to_upload), null, new OnAlertDialogListener() {
			@Override
			public void onPositiveClick(Dialog dialog, View view) {
				dialog.dismiss();
				// Retrying reuses the dialog and restarts the chain from the file at the head of
				// the queue.
				showFileUploadDialog();
				uploadFile();
			}
			@Override
			public void onNegativeClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 发送报料信息
	 */
	private void uploadContent(){
		// Stays shown until the request reports success or failure.
		uploadProgress.show();
		List<BrokeDataInfoEntity> dataInfos = new ArrayList<BrokeDataInfoEntity>(); 
		// Each uploaded file becomes one entry: photos send their id and url, while audio and
		// video send their vid. The "sound" identifier is sent as "audio". Any identifier other
		// than image or sound is treated as video.
		for(FileEntity entity : uploadSuccessFiles){
			String type = entity.getFile_identifier();
			if(type.equals("image")){
				dataInfos.add(new BrokeDataInfoEntity("image", new BrokeImageDataEntity(entity.getId(), entity.getUrl())));
			}else if(type.equals("sound")){
				dataInfos.add(new BrokeDataInfoEntity("audio", entity.getVid()));
			}else{
				dataInfos.add(new BrokeDataInfoEntity("video", entity.getVid()));
			}
		}
		// If serialization throws, an empty string is sent as the attachment data.
		String dataInfo = "";
		try {
			dataInfo = FastJsonTools.createJsonString(dataInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d(dataInfo);
		// Title and body are trimmed, and the location is whatever label is shown. On failure the
		// lists and upload records stay, so sending again only uploads what is missing.
		APIRequestService.getInstance().requestSendReport(this, et_title.getText().toString().trim(), et_content.getText().toString().trim(), accountEntity.getMemberid(), tv_location.getText().toString(), longitude, latitude, isPublic ? "1" : "0", dataInfo, new UploadFileInterface() {
			@Override
			public void onFailure(String errorSr) {
				showToast(errorSr);
				uploadProgress.dismiss();
			}
			@Override
			public void onSuccess(BaseResultEntity baseResultEntity) {
				showToast(R.string.send_success);
				uploadProgress.dismiss();
				// Announces the new report on the event bus before closing, so other screens
				// listening for BROKE_ADD can react.
				EventBus.getDefault().post(ContentEditEnum.BROKE_ADD);
				finishActi(NewsBrokeEditActivity.this, 1);
			}
		});
	}

	/**
	 * 获得子item的宽高度
	 * 
	 * @return 高度
	 */
	private int getItemDimen(){
		return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
	}
	
	/**
	 * 获得子item的边距
	 * 
	 * @return 边距
	 */
	private int getItemMarginsDimen(){
		return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
	}
	
	/**
	 * 视频item
	 */
	private void createVideoItemView(){
		// Rebuilds the whole row from videoList on each call. The row is shown only when at least
		// one video exists.
		ll_video.setVisibility(View.GONE);
		ll_video.removeAllViews();
		if(videoList.size() > 0){
			ll_video.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < videoList.size(); i++){
			RelativeLayout rl_videoItem = new RelativeLayout(this);
			// The id 100+i is what the default branch of onClick decodes back into a list
			// position.
			rl_videoItem.setId(i + 100);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getItemDimen(), getItemDimen());
			linearParams.setMargins(0, 0, getItemMarginsDimen(), 0);
			rl_videoItem.setLayoutParams(linearParams);
			ImageView iv_thumb = new ImageView(this);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			iv_thumb.setLayoutParams(relativeParams);
			iv_thumb.setScaleType(ScaleType.CENTER_CROP);
			iv_thumb.setImageBitmap(videoList.get(i).getBitmap());
			rl_videoItem.addView(iv_thumb);
			ImageView iv_icon = new ImageView(this);
			relativeParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX));
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv_icon.setLayoutParams(relativeParams);
			iv_icon.setImageResource(R.drawable.ic_live_video_play);
			rl_videoItem.addView(iv_icon);
			rl_videoItem.setOnClickListener(this);
			ll_video.addView(rl_videoItem);
		}
		
		isCanSend();
	}
	
	/**
	 * 音频item
	 */
	private void createAudioItemView(){
		ll_audio1.setVisibility(View.GONE);
		ll_audio2.setVisibility(View.GONE);
		ll_audio1.removeAllViews();
		ll_audio2.removeAllViews();
		// At most four clips go in the first row. Five clips need the second row too.
		if(audioList.size() <= 4 && audioList.size() > 0){
			ll_audio1.setVisibility(View.VISIBLE);
		}else if(audioList.size() > 4){
			ll_audio1.setVisibility(View.VISIBLE);
			ll_audio2.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < audioList.size(); i++){
			LinearLayout ll_audioItem = new LinearLayout(this);
			ll_audioItem.setId(i + 200);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getItemDimen(), getItemDimen());
			// Index 3 ends the first row, so it gets no right margin.
			if(i != 3){
				params.setMargins(0, 0, getItemMarginsDimen(), 0);
			}
			ll_audioItem.setLayoutParams(params);
			ll_audioItem.setOrientation(LinearLayout.VERTICAL);
			ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			ll_audioItem.setGravity(Gravity.CENTER);
			ImageView iv_icon = new ImageView(this);
			iv_icon.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX)));
			iv_icon.setImageResource(R.drawable.icon_sound_0);
			ll_audioItem.addView(iv_icon);
			TextView tv_time = new TextView(this);
			tv_time.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv_time.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.DIMEN_14PX));
			tv_time.setText(audioList.get(i).getAudioTime() + "\"");
			ll_audioItem.addView(tv_time);
			ll_audioItem.setOnClickListener(this);
			
			// Index 4 goes in the second row. This covers every clip that the five-clip limit
			// allows; a higher index would be placed in neither row.
			if(i < 4){
				ll_audio1.addView(ll_audioItem);
			}else if(i == 4){
				ll_audio2.addView(ll_audioItem);
			}
		}
		
		isCanSend();
	}
	
	/**
	 * 图片item
	 */
	private void createImageItemView(){
		ll_image1.setVisibility(View.GONE);
		ll_image2.setVisibility(View.GONE);
		ll_image3.setVisibility(View.GONE);
		ll_image1.removeAllViews();
		ll_image2.removeAllViews();
		ll_image3.removeAllViews();
		// Photos are laid out four per row, so 1–4 photos use one row, 5–8 use two and 9 use
		// three.
		if(imageList.size() <= 4 && imageList.size() > 0){
			ll_image1.setVisibility(View.VISIBLE);
		}else if(imageList.size() <= 8 && imageList.size() > 4){
			ll_image1.setVisibility(View.VISIBLE);
			ll_image2.setVisibility(View.VISIBLE);
		}else if(imageList.size() > 8){
			ll_image1.setVisibility(View.VISIBLE);
			ll_image2.setVisibility(View.VISIBLE);
			ll_image3.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < imageList.size(); i++){
			ImageView iv_image = new ImageView(NewsBrokeEditActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getItemDimen(), getItemDimen());
			// Indexes 3, 7 and 11 end a row of four, so they get no right margin.
			if(i != 3 && i != 7 && i != 11){
				params.setMargins(0, 0, getItemMarginsDimen(), 0);
			}
			iv_image.setLayoutParams(params);
			// The id 300+i lets onClick open the preview at this photo's index.
			iv_image.setId(i + 300);
			iv_image.setScaleType(ScaleType.CENTER_CROP);
			// Local paths are loaded through the image loader as file URIs, using the list options
			// set in initData.
			imageLoader.displayImage("file://" + imageList.get(i), iv_image, options);
			iv_image.setOnClickListener(this);
			
			// Indexes 0–3 go to the first row, 4–7 to the second, and all later ones to the third.
			if(i < 4 && i >= 0){
				ll_image1.addView(iv_image);
			}else if(i < 8 && i >= 4){
				ll_image2.addView(iv_image);
			}else{
				ll_image3.addView(iv_image);
			}
		}
		
		isCanSend();
	}

	/**
	 * 音频要素
	 */
	public static class AudioEntity {
		
		/** 录制路径 */
		private String path;
		/** 声音时长 */
		private int audioTime;
		
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public int getAudioTime() {
			return audioTime;
		}
		public void setAudioTime(int audioTime) {
			this.audioTime = audioTime;
		}
		
	}

	/**
	 * 文件上传要素
	 */
	public static class UploadFileEntity implements Parcelable {

		/**
		 * createFromParcel must read fields in the same order writeToParcel writes them: path,
		 * then type, then index.
		 */
		public static final Parcelable.Creator<UploadFileEntity> CREATOR = new Parcelable.Creator<UploadFileEntity>() {
			// 实现从source中创建出类的实例的功能
			@Override
			public UploadFileEntity createFromParcel(Parcel source) {
				return new UploadFileEntity(source.readString(), source.readString(), source.readInt());
			}
			// 创建指定长度的原始对象数组
			@Override
			public UploadFileEntity[] newArray(int size) {
				return new UploadFileEntity[size];
			}
		};
		
		/**
		 * The index is the position within the list of its own type, not within the upload queue.
		 */
		public UploadFileEntity(String path, String type, int index) {
			this.path = path;
			this.type = type;
			this.index = index;
		}
		
		/** 路径 */
		private String path;
		/** 类型 */
		private String type;
		/** 索引 */
		private int index;
		
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeString(type);
			dest.writeInt(index);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The counter is shown only while the title has focus. Losing focus with no other field
		// gaining it leaves the counter as it is.
		if (hasFocus) {
			if (v.getId() == R.id.newsbrokeedit_title) {
				tv_titleSize.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.newsbrokeedit_content) {
				tv_titleSize.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_newsbrokeedit;
	}

}
