/*
 * Shows the detail of a reported-news item passed in the launching Intent under "entity".
 * afterViewInit checks the report id and the network, then requestDetail fetches the detail. On
 * success the handler's case 1 rebuilds addLinearLayout in this order: title, videos, audios,
 * images, the handling view, related items and comments. Audio players and their views go into
 * AppData's shared maps; stopAudioPlay pauses them on onPause, and resetMap clears them before
 * each rebuild, on finish and on destroy. Commenting needs a Cyan topic id, loaded under the key
 * "reportid:<id>", which the bottom bar fetches on demand before it opens ReplyCommentActivity.
 */
package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewBrokeDetailInfo;
import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.BrokeDetailAudioView;
import com.drabetro.cloud.views.BrokeDetailCommentView;
import com.drabetro.cloud.views.BrokeDetailReferenceView;
import com.drabetro.cloud.views.BrokeDetailTitleView;
import com.drabetro.cloud.views.BrokeDetailVideoView;
import com.drabetro.cloud.views.BrokeDetaildealView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 曝料列表详情页面
 */
public class NewsBrokeDetailActivity extends BaseActivity {

	private TextView tv_back;
	private TextView tv_title;
	private RelativeLayout rl_title;
	private RelativeLayout rl_loadData;
	private ProgressBar proBar_loadData;
	private TextView tv_loadData;
	private ImageView iv_loadData;
	/**
	 * Blocks a second detail request from the retry tap, and stops loadTopicId from showing its
	 * "loading comments" toast while the detail is still loading.
	 */
	private boolean isLoading = false;// 是否正在加载内容

	private Activity activity;
	private AsyncHttpClient cityClient;
	private AppData appData;
	private CyanSdk cyanSdk;
	
	/**
	 * Set while a Cyan loadTopic call is in flight, so loadTopicId returns early and at most one
	 * topic request runs; both callbacks clear it.
	 */
	private boolean isLoadTopicId = false;

	/**
	 * Zero means the topic has not loaded yet; the bottom-bar handlers then load it and open the
	 * reply screen when it arrives.
	 */
	private long topicId;// 话题ID
	/**
	 * Once a like is sent this stays true, so the like button ignores later taps on this screen.
	 */
	private boolean isZan = false;// 是否点过赞

	private NewBrokeItem newItem;// 文章实体对象
	private LinearLayout addLinearLayout;
	/**
	 * mMyCommentClick is of this type and is handed to BrokeDetailCommentView in the handler's
	 * case 1.
	 */
	public interface MyCommentClick extends View.OnClickListener {
		@Override
		public void onClick(View v);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_broke_detail;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		appData = AppData.getInstance();
		try {
			// A missing extra leaves newItem null and a wrong type throws; in both cases the
			// exception is caught here, and afterViewInit then shows the empty state instead of
			// requesting.
			newItem = (NewBrokeItem) getIntent().getSerializableExtra("entity");
			isZan = false;
			System.out.println("newItem" + newItem.getPublished());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initView() {

		rl_title = findView(R.id.title_layout);
		rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));

		tv_back = findView(R.id.back_text);
		tv_back.setOnClickListener(this);

		tv_title = findView(R.id.title_text);
		tv_title.setText(R.string.broke_newsdetail);

		activity = this;
		// loadTopicId uses cyanSdk, so it must be set before any click or handler message can
		// reach that method.
		cyanSdk = CyanSdk.getInstance(activity);

		BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);

		addLinearLayout = (LinearLayout) findViewById(R.id.addLinearLayout);

		rl_loadData = (RelativeLayout) findViewById(R.id.news_content_BigImageView);
		iv_loadData = (ImageView) findViewById(R.id.add_load_image);
		// The image in the loading panel doubles as the retry button, handled under add_load_image
		// in onClick.
		iv_loadData.setOnClickListener(this);
		tv_loadData = (TextView) findViewById(R.id.add_load_text);
		proBar_loadData = (ProgressBar) findViewById(R.id.add_load_progress);

		// The bottom bar goes through the activity's onClick, which checks AppConfig.isCanComment
		// before it loads the topic or opens the reply screen.
		findViewById(R.id.newsdetail_bottom_layout).setOnClickListener(this);
		TextView tv_comment = findView(R.id.newsdetail_bottom_operation_write);
		BgTool.setTextBgIcon(this, tv_comment,
				R.string.txicon_edit, R.color.color_999999);

	}

	@Override
	protected void afterViewInit() {
		// The panel starts with the spinner; if the item, its report id or the network is missing,
		// it switches to the no-data image, and a tap on that image retries.
		rl_loadData.setVisibility(View.VISIBLE);
		setrl_loadData(R.drawable.loading, R.string.loading);
		isLoading = true;
		// 检查网络
		if (newItem != null && !StringUtil.isBlank(newItem.getReportid())
				&& AppUtil.isNetworkAvailable(activity)) {
			requestDetail();
		} else {
			isLoading = false;
			setrl_loadData(R.drawable.comment_nodata, R.string.load_fail_null);
		}
	}

	/**
	 * 请求曝料详情
	 *
	 */
	private void requestDetail() {
		try {
			// Both callbacks clear isLoading so a retry tap is accepted afterwards; a null entity
			// shows the no-data image, and a failure shows a toast and the loading_cup image.
			APIRequestService.getInstance().requestBrokeDetailData(activity,
					newItem.getReportid(),
					new APIRequestListenerInterface.NewBrokeDetailItemListInterface() {

						@Override
						public void onSuccess(final NewBrokeDetailItem entity) {
							isLoading = false;
							if (entity == null) {
								setrl_loadData(R.drawable.comment_nodata, R.string.load_fail_null);
							} else {
								mNewBrokeDetailItem = entity;
								rl_loadData.setVisibility(View.GONE);
								// View building is left to the handler's case 1, which reads the
								// stored mNewBrokeDetailItem.
								AppUtil.SendMessage(handler, 1);
							}
						}

						@Override
						public void onFailure(String errorStr) {
							showToast(R.string.dataisfail);
							isLoading = false;
							setrl_loadData(R.drawable.loading_cup, R.string.load_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds every image URL, so each image view gets the full list plus its own index.
	 */
	private ArrayList<String> imageList = new ArrayList<>();
	private List<NewBrokeDetailInfo.ImageBroke> mImageBrokes = new ArrayList<NewBrokeDetailInfo.ImageBroke>();
	/**
	 * Starts as an empty item rather than null, so the null checks in shareNews, commentNews and
	 * the like button only guard against a later null assignment.
	 */
	private NewBrokeDetailItem mNewBrokeDetailItem = new NewBrokeDetailItem();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// false prefetches the topic id without opening the reply screen.
				loadTopicId(false);
				try {
					// Clearing first keeps a second successful load from adding a duplicate set of
					// views.
					addLinearLayout.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
				addLinearLayout.addView(new BrokeDetailTitleView(activity, mNewBrokeDetailItem));
				List<NewBrokeDetailInfo.VideoBroke> mVideoBrokes = mNewBrokeDetailItem.getDatainfo().getVideo();
				if (mVideoBrokes != null && mVideoBrokes.size() > 0) {
					for (int i = 0, length = mVideoBrokes.size(); i < length; i++) {
						NewBrokeDetailInfo.VideoBroke mVideoBroke = mVideoBrokes.get(i);
						BrokeDetailVideoView mPicBrokeDetailVideoView = null;
						// Only a transcode value of "1" counts as playable.
						if ("1".equals(mVideoBroke.getTranscode())) {
							mPicBrokeDetailVideoView = new BrokeDetailVideoView(
									activity, false, 0, 0, true,
									mVideoBroke.getVideo());
						} else {
							mPicBrokeDetailVideoView = new BrokeDetailVideoView(
									activity, false, 0, 0, false,
									mVideoBroke.getVideo());
						}
						// Each video view gets its thumbnail and its index in the video list.
						mPicBrokeDetailVideoView.setImageAndPo(mVideoBroke.getThumb(), i);
						addLinearLayout.addView(mPicBrokeDetailVideoView);
					}
				}
				// Drops the players and views left by an earlier build, so the maps hold only the
				// audio entries created below.
				resetMap();// 清空
				List<NewBrokeDetailInfo.AuditBroke> mAuditBrokes = mNewBrokeDetailItem.getDatainfo().getAudit();
				if (mAuditBrokes != null && mAuditBrokes.size() > 0) {
					for (int i = 0, length = mAuditBrokes.size(); i < length; i++) {
						// Every audio item gets its own player, playable or not, keyed by URL plus
						// index. For example, "a.mp3" at index 0 gives "a.mp30", so two items with
						// the same or an empty URL get different keys; a null URL gives "null0".
						MediaPlayer mMediaPlayer = new MediaPlayer();
						NewBrokeDetailInfo.AuditBroke mAuditBroke = mAuditBrokes.get(i);
						String audioUrl = mAuditBroke.getAudio();
						BrokeDetailAudioView mBrokeDetailAudioView = null;
						// An item counts as playable only if transcode is "1" and the URL is
						// non-blank; otherwise the view gets false and a duration of 0.
						if ("1".equals(mAuditBroke.getTranscode()) && !StringUtil.isBlank(audioUrl)) {
							mBrokeDetailAudioView = new BrokeDetailAudioView(
									activity, true, i, mAuditBroke.getPlaytime());
						} else {
							mBrokeDetailAudioView = new BrokeDetailAudioView(
									activity, false, i, 0);
						}
						appData.addPlayerMap(audioUrl+i, mMediaPlayer);
						mBrokeDetailAudioView.setMediaPlayer(mMediaPlayer, audioUrl);
						appData.addBrokeDetailAudioViewMap(audioUrl+i, mBrokeDetailAudioView);
						addLinearLayout.addView(mBrokeDetailAudioView);
					}
				}
				mImageBrokes = mNewBrokeDetailItem.getDatainfo().getImage();
				if (mImageBrokes != null && mImageBrokes.size() > 0) {
					// Cleared before refilling so a rebuild does not append to the previous URLs.
					imageList.clear();
					for (NewBrokeDetailInfo.ImageBroke mImageBroke : mImageBrokes) {
						imageList.add(mImageBroke.getUrl());
					}
					// imageList is filled from mImageBrokes in the same order, so index i picks
					// the matching width and height.
					if (imageList != null && imageList.size() > 0) {
						for (int i = 0, length = imageList.size(); i < length; i++) {
							NewBrokeDetailInfo.ImageBroke mImageBroke = mImageBrokes.get(i);
							BrokeDetailVideoView mPicBrokeDetailVideoView = new BrokeDetailVideoView(
									activity, true, mImageBroke.getWidth(), mImageBroke.getHeight(), true, "");
							mPicBrokeDetailVideoView.setImageAndPo(imageList, i);
							addLinearLayout.addView(mPicBrokeDetailVideoView);
						}
					}
				}
				addLinearLayout.addView(new BrokeDetaildealView(activity, mNewBrokeDetailItem));
				List<NewItem> mNewList = mNewBrokeDetailItem.getJoininfo();
				if (mNewList != null && mNewList.size() > 0) {
					for (int i = 0, length = mNewList.size(); i < length; i++) {
						// Each related-item view gets the whole list and its own index.
						BrokeDetailReferenceView mBrokeDetailReferenceView = new BrokeDetailReferenceView(
								activity, mNewList, i);
						addLinearLayout.addView(mBrokeDetailReferenceView);
					}
				}
				// The comment view comes last and is wired to mMyCommentClick.
				addLinearLayout.addView(new BrokeDetailCommentView(activity, mNewBrokeDetailItem, mMyCommentClick));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void finishActi(Activity acti, int animation) {
		// Releases the shared audio entries before the screen closes.
		resetMap();
		super.finishActi(acti, animation);
	}

	/**
	 * 点击事件
	 */
	MyCommentClick mMyCommentClick = new MyCommentClick() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.newsdetail_bottom_layout:
					if (topicId == 0) {
						loadTopicId(true);
					} else {
						startReplyCommentActi();
					}
					break;
				case R.id.broke_zan_bottom:
					if (mNewBrokeDetailItem != null && !isZan) {
						// The like request has no listener, so its result is not checked; the
						// toast and icon change happen right away.
						APIRequestService.getInstance().requestBaoliaoDigg(activity, mNewBrokeDetailItem.getReportid(), null);
						// The guard above requires isZan to be false, so this always sets it to
						// true and the following block always runs.
						isZan = !isZan;
						if (isZan) {
							ToastUtils.show(activity, getResources().getString(R.string.zan_success));
							BgTool.setTextBgIcon(activity, (TextView) v, R.string.txicon_zan_had,
									R.color.color_32448a);
						}
					}
					break;
				case R.id.broke_share_bottom:
					shareNews();
					break;
				case R.id.broke_comment_bottom:
					commentNews();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_text:
				finishActi(activity, 1);
				break;
			case R.id.newsdetail_bottom_layout:
				// When commenting is off, the bottom bar only shows a toast.
				if (AppConfig.isCanComment) {
					if (topicId == 0) {
						loadTopicId(true);
					} else {
						startReplyCommentActi();
					}
				} else {
					showToast(getString(R.string.notcomment));
				}
				break;
			case R.id.broke_share_bottom:
				shareNews();
				break;
			case R.id.broke_comment_bottom:
				commentNews();
				break;
			case R.id.add_load_image:
				// The retry starts only when no detail request is in flight; isLoading is set
				// before the call so a quick second tap is ignored.
				if (!isLoading) {
					setrl_loadData(R.drawable.loading, R.string.loading);
					isLoading = true;
					requestDetail();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only R.drawable.loading shows the spinner; any other drawable is shown as the panel image,
	 * for example loading_cup after a failed request.
	 */
	private void setrl_loadData(int resource, int str) {
		tv_loadData.setText(str);
		if (resource == R.drawable.loading) {
			proBar_loadData.setVisibility(View.VISIBLE);
			iv_loadData.setVisibility(View.GONE);
		}else {
			iv_loadData.setVisibility(View.VISIBLE);
			proBar_loadData.setVisibility(View.GONE);
			iv_loadData.setImageResource(resource);
		}
	}

	@Override
	protected void onPause() {
		stopAudioPlay();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		resetMap();
		super.onDestroy();
	}

	/**
	 * 停止播放音频
	 */
	public void stopAudioPlay(){
		// Pauses every player and resets every audio view found in AppData's shared maps,
		// whichever screen added them.
		for (String url : appData.getPlayerMap().keySet()) {
			MediaPlayer mediaPlayer = appData.getPlayerMap().get(url);
			mediaPlayer.pause();
		}
		for (String url : appData.getBrokeDetailAudioViewMap().keySet()) {
			BrokeDetailAudioView brokeDetailAudioView = appData.getBrokeDetailAudioViewMap().get(url);
			brokeDetailAudioView.setPause();
		}
	}

	/**
	 * 重置map 释放资源
	 */
	public void resetMap(){
		// Pausing runs before clearing, so the players are stopped while they can still be reached
		// through the maps.
		try {
			stopAudioPlay();
			appData.clearBrokeDetailAudioViewMap();
			appData.clearPlayerMap();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void shareNews() {
		if (mNewBrokeDetailItem != null) {
			// A null title becomes an empty string, and that value is used as both the share title
			// and the share text.
			String content = " ";
			try {
				if (mNewBrokeDetailItem.getTitle() == null) {
					content = "";
				} else {
					content = mNewBrokeDetailItem.getTitle();
				}
			} catch (Exception ex) {

			}
			ShareSDKUtils.showShare(activity, false, null, content,
					mNewBrokeDetailItem.getUrl(), mNewBrokeDetailItem.getThumb(), content);
		}
	}

	/**
	 * 加载文章话题
	 */
	public void loadTopicId(final boolean isComment) {
		if (isLoadTopicId) {
			if (!isLoading) {
				showToast(R.string.loading_news_comment);
			}
			return;
		}

		// With no list item there is no report id to build the topic key from.
		if (newItem == null) {
			return;
		}

		isLoadTopicId = true;
		// The topic is looked up by the "reportid:" key; the other arguments are empty strings,
		// nulls or zeros.
		cyanSdk.loadTopic(getReportTopicid(), "", "", null, 0, 0, null, "", 0,
				0, new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestFailed(CyanException e) {
						// 加载失败
						isLoadTopicId = false;
					}

					@Override
					public void onRequestSucceeded(final TopicLoadResp data) {
						isLoadTopicId = false;
						// Stores the id so later bottom-bar taps open the reply screen directly;
						// with isComment true, it opens at once.
						topicId = data.topic_id;
						if (isComment) {
							startReplyCommentActi();
						}
					}
				});
	}

	private void startReplyCommentActi() {
		Intent intent = new Intent(activity, ReplyCommentActivity.class);
		// The reply screen gets the Cyan topic id under "topic_id", with request code 500.
		intent.putExtra("topic_id", topicId);
		startActivityForResult(intent, 500);
	}

	private String getReportTopicid() {
		// For example, report id 123 gives "reportid:123". loadTopicId and the comment list both
		// use this key, so they refer to the same topic. The id is the list item's, which is there
		// before the detail has come.
		return "reportid:" + newItem.getReportid();
	}

	private void commentNews() {
		if (AppConfig.isCanComment) {
			if(mNewBrokeDetailItem == null){
				ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
				return;
			}
			// Appending "" turns a null id into "null", which passes the blank check; only an
			// empty or whitespace id is rejected here.
			String content_id = mNewBrokeDetailItem.getReportid() + "";
			String content_title = mNewBrokeDetailItem.getTitle();
			if (content_id.trim().equals("")) {
				showToast(R.string.baoliao_parameter_wrong);
				return;
			}
			if (content_title == null || content_title.trim().equals("")) {
				ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
				return;
			}
			Intent intent = new Intent(activity,
					CommentFloorListActivity.class);
			// The comment list gets the source key rather than topicId, so it can open before the
			// topic id has loaded.
			intent.putExtra("topicSourceId", getReportTopicid());
			activity.startActivity(intent);
			AnimationUtil.setAcitiityAnimation(this, 0);
		} else {
			showToast(getString(R.string.notcomment));
		}
	}

}
