/*
 * Loads one consultation by its id, shows it, and lets the person who asked close it.
 * afterViewInit starts loadData, which shows the loading overlay; on success it stores the entity
 * and calls bindData. bindData rebuilds the text, media, replies and close button from scratch, so
 * it can run again after a close. Audio players are registered in maps held by the AppData
 * singleton alongside their views: resetMap stops and clears them before every rebuild and on
 * destroy, while onPause only pauses them. Ownership is decided by comparing the stored account's
 * memberid with the consultation's.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.NewBrokeDetailInfo;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.BrokeDetailAudioView;
import com.drabetro.cloud.views.BrokeDetailVideoView;
import com.drabetro.cloud.views.ConsultSuggestView;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 问政详情：标题、部门/类型/提问人/时间、内容、附件（视频、语音、图片）和各部门的回复；
 * 提问人可以关闭问政，关闭后发出 ContentEditEnum.CONSULT_CLOSE 刷新列表。
 */
public class ConsultDetailActivity extends BaseActivity {

    /**
     * Overlay used for the loading, empty and failed states; it is hidden once data is shown.
     */
    private RelativeLayout rl_loadData;
    private ImageView iv_loadData;
    private TextView tv_loadData;
    private ProgressBar proBar_loadData;
    private TextView tv_title, tv_info, tv_content, tv_close;
    private ImageView iv_status;
    private LinearLayout ll_media, ll_replies;

    private String contentId;
    private AccountEntity accountEntity;
    private ConsultDetailEntity detail;
    /**
     * True for the whole of a request, so tapping the retry image cannot start a second one.
     */
    private boolean isLoading = false;
    private AppData appData;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        appData = AppData.getInstance();
        contentId = getIntent().getStringExtra("contentId");
        try {
            // The stored account is JSON under "account_info". A parse failure is caught and
            // leaves accountEntity null, which hides the close button.
            String accountInfo = XmlUtils.getInstance(this).getKeyStringValue("account_info", "");
            accountEntity = FastJsonTools.createJsonBean(accountInfo, AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
        ((TextView) findView(R.id.title_text)).setText(R.string.consult_detail_title);

        rl_loadData = findView(R.id.news_content_BigImageView);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);

        tv_title = findView(R.id.consultdetail_title);
        tv_info = findView(R.id.consultdetail_info);
        iv_status = findView(R.id.consultdetail_status);
        tv_content = findView(R.id.consultdetail_content);
        ll_media = findView(R.id.consultdetail_media);
        ll_replies = findView(R.id.consultdetail_replies);
        tv_close = findView(R.id.consultdetail_close);
        tv_close.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // With no id there is nothing to request, so the empty state shows without a network call.
        if (StringUtils.isEmpty(contentId)) {
            setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
        } else {
            loadData();
        }
    }

    private void loadData() {
        isLoading = true;
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestConsultDetail(activity, contentId, new APIRequestListenerInterface.ConsultDetailItemListInterface() {
            @Override
            public void onSuccess(ConsultDetailEntity entity) {
                isLoading = false;
                // A null entity is treated as no data, not as a failure.
                if (entity == null) {
                    setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                } else {
                    detail = entity;
                    rl_loadData.setVisibility(View.GONE);
                    bindData();
                }
            }

            @Override
            public void onFailure(String errorSr) {
                isLoading = false;
                showToast(R.string.dataisfail);
                // The cup image replaces the spinner and can be tapped to retry.
                setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
            }
        });
    }

    private void bindData() {
        tv_title.setText(detail.getTitle());
        tv_info.setText(detail.getDepartment() + "  " + detail.getTypename() + "  " + detail.getAuthor() + "  "
                + TimerUtils.friendly_time_broke(detail.getPublished()));
        iv_status.setImageResource(ActivityUtils.getBaoLiaoTagIcon(detail.getStatus(), true));

        // Cleared first because bindData runs again after a close triggers a reload; otherwise
        // media and replies would be added twice.
        ll_media.removeAllViews();
        // Stops and drops the players from an earlier bind before new ones are registered under
        // the same keys.
        resetMap();
        NewBrokeDetailInfo info = detail.getDatainfo();
        if (info != null) {
            tv_content.setText(info.getText());
            addMedia(info);
        }

        ll_replies.removeAllViews();
        List<ConsultDetailEntity.Reply> replies = detail.getReply();
        if (replies == null || replies.isEmpty()) {
            TextView tv_none = new TextView(activity);
            tv_none.setText(R.string.consult_detail_noreply);
            tv_none.setTextColor(getResources().getColor(R.color.color_999999));
            ll_replies.addView(tv_none);
        } else {
            for (int i = 0; i < replies.size(); i++) {
                ConsultDetailEntity.Reply reply = replies.get(i);
                ConsultSuggestView suggestView = new ConsultSuggestView(activity);
                // The last argument is true for every reply except the last; with three replies it
                // is true, true, false.
                suggestView.setData(reply.getMessage(), reply.getDepartment(), reply.getReplied(), i < replies.size() - 1);
                ll_replies.addView(suggestView);
            }
        }

        // 只有提问人看得到关闭按钮，已关闭的不能再关
        boolean isOwner = accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid())
                && accountEntity.getMemberid().equals(detail.getMemberid());
        // The server marks a closed consultation with "1"; any other value, null included, counts
        // as open.
        boolean isClosed = "1".equals(detail.getIsclose());
        tv_close.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        // Disabled while closed, so the confirmation dialog cannot be opened again.
        tv_close.setEnabled(!isClosed);
        tv_close.setText(isClosed ? R.string.consult_detail_closed : R.string.consult_detail_close);
        tv_close.setTextColor(getResources().getColor(isClosed ? R.color.color_999999 : R.color.color_61bdfa));
    }

    /**
     * 附件：视频、语音（播放器登记在 AppData，一个播放时暂停其他）、图片
     */
    private void addMedia(NewBrokeDetailInfo info) {
        if (info.getVideo() != null) {
            for (int i = 0; i < info.getVideo().size(); i++) {
                NewBrokeDetailInfo.VideoBroke video = info.getVideo().get(i);
                BrokeDetailVideoView videoView = new BrokeDetailVideoView(activity, false, 0, 0,
                        "1".equals(video.getTranscode()), video.getVideo());
                videoView.setImageAndPo(video.getThumb(), i);
                ll_media.addView(videoView);
            }
        }
        if (info.getAudit() != null) {
            for (int i = 0; i < info.getAudit().size(); i++) {
                NewBrokeDetailInfo.AuditBroke audio = info.getAudit().get(i);
                // Playable only when transcoded and a URL exists; otherwise the view gets 0 as its
                // play time.
                boolean canPlay = "1".equals(audio.getTranscode()) && !StringUtils.isEmpty(audio.getAudio());
                BrokeDetailAudioView audioView = new BrokeDetailAudioView(activity, canPlay, i, canPlay ? audio.getPlaytime() : 0);
                MediaPlayer mediaPlayer = new MediaPlayer();
                // The key is the audio URL followed by the index; for example, "a.mp3" at index 1
                // gives "a.mp31", so two entries with the same URL get separate players. The same
                // key links the player and its view across the two maps.
                appData.addPlayerMap(audio.getAudio() + i, mediaPlayer);
                audioView.setMediaPlayer(mediaPlayer, audio.getAudio());
                appData.addBrokeDetailAudioViewMap(audio.getAudio() + i, audioView);
                ll_media.addView(audioView);
            }
        }
        if (info.getImage() != null) {
            // All URLs are collected first, so each image view gets the whole list together with
            // its own index.
            ArrayList<String> imageList = new ArrayList<String>();
            for (NewBrokeDetailInfo.ImageBroke image : info.getImage()) {
                imageList.add(image.getUrl());
            }
            for (int i = 0; i < imageList.size(); i++) {
                NewBrokeDetailInfo.ImageBroke image = info.getImage().get(i);
                // Images reuse the video view with its image flag set, their width and height, and
                // an empty URL.
                BrokeDetailVideoView picView = new BrokeDetailVideoView(activity, true, image.getWidth(), image.getHeight(), true, "");
                picView.setImageAndPo(imageList, i);
                ll_media.addView(picView);
            }
        }
    }

    private void closeConsult() {
        DialogUtils.getInstance(activity).createAlertDialog(null, getString(R.string.consult_detail_sure_close),
                null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // Disabled before the request so repeated taps send only one close.
                        tv_close.setEnabled(false);
                        // accountEntity is not null here, because the button is visible only after
                        // the owner check on it passed.
                        APIRequestService.getInstance().requestCloseConsult(activity, detail.getCid(), accountEntity.getMemberid(),
                                new APIRequestListenerInterface.BaseResultRequestInterface() {
                                    @Override
                                    public void onSuccess(BaseResultEntity baseResult) {
                                        showToast(R.string.consult_detail_close_success);
                                        // Posted so list pages can refresh; the reload that
                                        // follows shows the button as closed.
                                        EventBus.getDefault().post(ContentEditEnum.CONSULT_CLOSE);
                                        loadData();
                                    }

                                    @Override
                                    public void onFailure(String errorSr) {
                                        // Enabled again on failure so the user can retry.
                                        tv_close.setEnabled(true);
                                        showToast(errorSr);
                                    }
                                });
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setLoadDataLayout(int drawableId, int strId) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(strId);
        // The loading drawable is never shown as an image; it switches to the progress bar
        // instead. Any other drawable replaces the bar with the tappable image.
        if (drawableId == R.drawable.loading) {
            proBar_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setVisibility(View.GONE);
        } else {
            iv_loadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_loadData.setImageResource(drawableId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(activity, 1);
                break;
            case R.id.add_load_image:
                if (!isLoading) loadData();
                break;
            case R.id.consultdetail_close:
                closeConsult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pauses every registered player and sets each audio view to paused when the page leaves
        // the foreground.
        stopAudioPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared AppData maps so this page's players and views are not kept after it is
        // gone.
        resetMap();
        super.onDestroy();
    }

    private void stopAudioPlay() {
        for (MediaPlayer mediaPlayer : appData.getPlayerMap().values()) {
            mediaPlayer.pause();
        }
        for (BrokeDetailAudioView audioView : appData.getBrokeDetailAudioViewMap().values()) {
            audioView.setPause();
        }
    }

    private void resetMap() {
        try {
            stopAudioPlay();
            appData.clearBrokeDetailAudioViewMap();
            appData.clearPlayerMap();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
