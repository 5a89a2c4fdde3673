/*
 * Shows the entries of a news live feed as list rows, each drawing an author header, text, an
 * optional picture, video and audio clip, and like and share counts. All rows share one audio
 * selection held in index, isAudioPlaying and time. A tap on a row's audio button posts a play,
 * pause or resume command on EventBus, updates that state, then redraws every row so only the
 * selected row shows the stop icon. A tap on a picture or video first pauses any playing audio and
 * clears the selection, then opens a full-screen activity. The constructor registers the activity
 * on EventBus, and unRegisterLiveEB undoes that registration.
 */
package com.drabetro.cloud.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioLiveStateEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.LiveNewsEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.views.CircleImageView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.cjyun.enshifabu.R;

/**
 * 新闻直播列表适配器
 *
 */
public class NewsDetailLiveAdapter extends AdapterBase<LiveNewsEntity.LiveItemEntity> {

    /**
     * Options for author avatars, with the comment icon used while loading, for an empty URL and
     * on failure.
     */
    private DisplayImageOptions options;
    /**
     * Position of the row whose audio was last started; -1 means no row is selected.
     */
    private int index = -1;
    /**
     * Whether the selected row's audio is treated as playing; this decides whether that row shows
     * the stop icon or the play icon.
     */
    private boolean isAudioPlaying = false;
    private ILiveOperation liveOperation;
    private Activity activity;
    /**
     * Seconds shown as the clip time on the selected row; set to the clip's full duration when
     * playback starts and reset to 0 when picture or video is opened.
     */
    private int time;
    private Handler handler;

    public NewsDetailLiveAdapter(Activity activity, ArrayList<LiveNewsEntity.LiveItemEntity> lives) {
        this.activity = activity;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_comment)
                .showImageForEmptyUri(R.drawable.icon_comment)
                .showImageOnFail(R.drawable.icon_comment)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .displayer(new SimpleBitmapDisplayer()).build();
        handler = new Handler();
        setList(activity, lives);
        // Registers the activity, not this adapter, for EBAudioLiveStateEntity events delivered to
        // "updateAudioState"; pair with unRegisterLiveEB when the screen goes away.
        registerLiveEB();
    }

    public void setLiveOperation(ILiveOperation liveOperation) {
        this.liveOperation = liveOperation;
    }

    private void registerLiveEB() {
        EventBus.getDefault().register(activity, "updateAudioState", EBAudioLiveStateEntity.class);
    }

    public void unRegisterLiveEB() {
        EventBus.getDefault().unregister(activity);
    }

    /**
     * Once an event marks the audio finished, clearing index makes every row show its play icon
     * and its own duration again.
     */
    public void onAudioIsOver(EBAudioLiveStateEntity event) {
        if (event.isAudioOver) {
            index = -1;
            notifyDataSetChanged();
        }
    }


    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        HolderView v ;
        // A recycled view is reused only when it is a HolderView; any other view is replaced,
        // since bind works on HolderView fields.
        if (convertView instanceof HolderView) {
            v  = (HolderView)convertView;
        } else {
            v = new HolderView(mContext);
        }
        v.bind(position);
        return v;
    }

    /**
     * A row view that inflates its layout into itself and keeps its child views, so lookups happen
     * once per view rather than once per bind.
     */
    public class HolderView extends LinearLayout {
        private CircleImageView iv_adpLiveHeader;
        private TextView tv_adpLiveName;
        private TextView tv_adpLiveJob;
        private TextView tv_adpLiveTime;
        private TextView tv_adpLiveContent;
        private ImageView iv_adpLiveContentImage;
        private ImageView iv_adpLiveContentAudioState;
        private ImageView iv_adpLiveContentVideoImage;
        private ImageView iv_adpLiveContentVideoState;
        private RelativeLayout rv_adpLiveContentVideo;
        private LinearLayout lv_adpLiveContentAudio;
        private LinearLayout lv_adpLiveZan;
        private LinearLayout lv_adpLiveShare;
        private TextView tv_adpLiveContentAudioTime;
        private TextView tv_adpLiveContentVideoTime;
        private TextView tv_adpLiveZan;
        private TextView tv_adpLiveShare;
        private View view_line;

        public HolderView(Context context) {
            super(context);
            View v = LayoutInflater.from(context).inflate(R.layout.adp_liveitem, this);
            tv_adpLiveName = (TextView) v.findViewById(R.id.tv_adpLiveName);
            tv_adpLiveJob = (TextView) v.findViewById(R.id.tv_adpLiveJob);
            tv_adpLiveTime = (TextView) v.findViewById(R.id.tv_adpLiveTime);
            tv_adpLiveContent = (TextView) v.findViewById(R.id.tv_adpLiveContent);
            lv_adpLiveZan = (LinearLayout) v.findViewById(R.id.lv_adpLivezan);
            lv_adpLiveShare = (LinearLayout) v.findViewById(R.id.lv_adpLiveshare);
            iv_adpLiveHeader = (CircleImageView) v.findViewById(R.id.iv_adpLiveHeader);
            iv_adpLiveContentImage = (ImageView) v.findViewById(R.id.iv_adpLiveContent_image);
            iv_adpLiveContentAudioState = (ImageView) v.findViewById(R.id.iv_adpLiveContent_audiostate);
            iv_adpLiveContentVideoImage = (ImageView) v.findViewById(R.id.iv_adpLiveContent_videoimage);
            iv_adpLiveContentVideoState = (ImageView) v.findViewById(R.id.iv_adpLiveContent_videostate);
            rv_adpLiveContentVideo = (RelativeLayout) v.findViewById(R.id.rv_adpLiveContent_video);
            lv_adpLiveContentAudio = (LinearLayout) v.findViewById(R.id.lv_adpLiveContent_audio);
            tv_adpLiveContentAudioTime = (TextView) v.findViewById(R.id.tv_adpLiveContent_audiotime);
            tv_adpLiveContentVideoTime = (TextView) v.findViewById(R.id.tv_adpLiveContent_videotime);
            tv_adpLiveZan = (TextView) v.findViewById(R.id.tv_adpLivezan);
            tv_adpLiveShare = (TextView) v.findViewById(R.id.tv_adpLiveshare);
            view_line = v.findViewById(R.id.view_adpLive_line);
        }

        public void bind(final int position) {
            // The divider under a row is hidden only for the last row in the list.
            if (position == mList.size() - 1) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
            final LiveNewsEntity.LiveItemEntity liveEntity = mList.get(position);
            if (liveEntity.getMember() != null) {
                // Concatenating with "" turns a null value into the text "null" instead of
                // throwing; the same holds for the time, text and URL fields below.
                imageLoader.displayImage(liveEntity.getMember().getAvatar() + "", iv_adpLiveHeader, options);
                tv_adpLiveName.setText(liveEntity.getMember().getName() + "");
                tv_adpLiveJob.setText(liveEntity.getMember().getType_name() + "");
            } else {
                // Without a member the header falls back to the comment icon and blank texts, so a
                // recycled view does not keep the previous author.
                iv_adpLiveHeader.setImageResource(R.drawable.icon_comment);
                tv_adpLiveName.setText("");
                tv_adpLiveJob.setText("");
            }
            tv_adpLiveTime.setText(liveEntity.getDatetime() + "");
            tv_adpLiveContent.setText(liveEntity.getText() + "");
            // All three media areas are hidden first because views are recycled; each is shown
            // again only when this entry carries that media.
            iv_adpLiveContentImage.setVisibility(View.GONE);
            rv_adpLiveContentVideo.setVisibility(View.GONE);
            lv_adpLiveContentAudio.setVisibility(View.GONE);
            if (liveEntity.getImages() != null && !liveEntity.getImages().isEmpty()) {
                iv_adpLiveContentImage.setVisibility(View.VISIBLE);
                // Only the first image of the list is shown in the row; the full list is passed on
                // when the picture is tapped.
                AppImageUtils.setNewsItemImage(getContext(), liveEntity.getImages().get(0).getUrl() + "", iv_adpLiveContentImage,
                        ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_more_default_bg);
            }
            if (liveEntity.getVideo() != null && !StringUtils.isEmpty(liveEntity.getVideo().getUrl())) {
                rv_adpLiveContentVideo.setVisibility(View.VISIBLE);
                tv_adpLiveContentVideoTime.setText(toTime(liveEntity.getVideo().getDuration()));
                AppImageUtils.setNewsItemImage(getContext(), liveEntity.getVideo().getThumb() + "", iv_adpLiveContentVideoImage,
                        ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_more_default_bg);
            }
            if (liveEntity.getAudio() != null && !StringUtils.isEmpty(liveEntity.getAudio().getUrl())) {
                lv_adpLiveContentAudio.setVisibility(View.VISIBLE);
                // Stop icon only when this row is selected and playing; a selected but paused row
                // shows the play icon.
                if (index == position && isAudioPlaying) {
                    iv_adpLiveContentAudioState.setImageResource(R.drawable.ic_live_audio_stop);
                } else {
                    iv_adpLiveContentAudioState.setImageResource(R.drawable.ic_live_audio_play);
                }
                // The selected row shows the stored time, others their own duration; for example
                // 95 seconds becomes "01:35".
                if (index == position) {
                    tv_adpLiveContentAudioTime.setText(toTime(time));
                } else {
                    tv_adpLiveContentAudioTime.setText(toTime(liveEntity.getAudio().getDuration()));
                }
            }
            // A zero like or share count shows the label text instead of the number 0.
            tv_adpLiveZan.setText(liveEntity.getDigg() == 0 ? mContext.getString(R.string.zan) : liveEntity.getDigg() + "");
            tv_adpLiveShare.setText(liveEntity.getShare() == 0 ? mContext.getString(R.string.share) : liveEntity.getShare() + "");

            // Listeners are set again on every bind because they capture this position and entry,
            // which change when the view is recycled.
            iv_adpLiveContentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the picture viewer drops the audio selection; pause is posted only
                    // if audio was marked playing.
                    index = -1;
                    if (isAudioPlaying) {
                        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
                    }
                    isAudioPlaying = false;
                    time = 0;
                    notifyDataSetChanged();
                    Intent intent = new Intent(mContext, PicPreviewActivity.class);
                    ArrayList<String> photoList = new ArrayList<String>();
                    // Reached only when the picture view is visible, that is when the entry has at
                    // least one image.
                    for (LiveNewsEntity.LiveItemEntity.ImageEntity imageEntity : liveEntity.getImages()) {
                        photoList.add(imageEntity.getUrl());
                    }
                    intent.putStringArrayListExtra("photoList", photoList);
                    mContext.startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(activity, 0);
                }
            });

            lv_adpLiveZan.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (liveOperation != null) {
                        liveOperation.zanItem(position);
                    }
                }
            });

            lv_adpLiveShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (liveOperation != null) {
                        liveOperation.shareItem(position);
                    }
                }
            });

            iv_adpLiveContentAudioState.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row toggles between pause and resume; tapping another
                    // row starts that row's clip from its URL and duration.
                    if (index == position) {
                        if (isAudioPlaying) {
                            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));

                        } else {
                            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RESUME_PLAYING));
                        }
                        isAudioPlaying = isAudioPlaying ? false : true;
                    } else {
                        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_ENTRY, new EBAudioItemEntity(liveEntity.getAudio().getUrl(), liveEntity.getAudio().getDuration() + "")));
                        index = position;
                        time = liveEntity.getAudio().getDuration();
                        if (!isAudioPlaying) {
                            // Starting a new clip always leaves the state as playing, whatever it
                            // was before.
                            isAudioPlaying = true;
                        }
                    }
                    // Redrawing all rows resets the previously selected row's icon and time along
                    // with this one's.
                    notifyDataSetChanged();
                }
            });

            rv_adpLiveContentVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same reset as for the picture; the video URL and the entry text go to the
                    // player as the "url" and "title" extras.
                    index = -1;
                    if (isAudioPlaying) {
                        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
                    }
                    isAudioPlaying = false;
                    time = 0;
                    notifyDataSetChanged();
                    Intent intent = new Intent(mContext, LiveVideoPalyActivity.class);
                    intent.putExtra("url", liveEntity.getVideo().getUrl());
                    intent.putExtra("title", liveEntity.getText());
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     * Callbacks for the like and share areas, given the row position; taps do nothing while no
     * listener is set.
     */
    public interface ILiveOperation {
        public void zanItem(int position);

        public void shareItem(int position);
    }

    /**
     * Formats seconds as minutes and seconds, keeping minutes within 0 to 59 and dropping hours;
     * for example 3725 gives minute 62, second 5, then minute 2, so "02:05".
     */
    public static String toTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
}
