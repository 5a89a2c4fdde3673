/*
 * Fetches the live timeline for the current newsItem and shows it as a ListView with a title
 * header, backed by a NewsDetailLiveAdapter that calls back into zanItem and shareItem.
 * requestDetail captures the requested item, and a response is dropped when isCurrent no longer
 * holds for it. bindLive always runs clearContent first, so the previous adapter is unregistered
 * and a SERVICE_CLEAR_PLAYER event is posted before the new list is attached. updateAudioState
 * forwards audio events to whichever adapter is attached at the time. Likes are counted once per
 * entry for the life of the activity.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.drabetro.cloud.adapters.NewsDetailLiveAdapter;
import com.drabetro.cloud.entities.EBAudioLiveStateEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.LiveNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 图文直播：直播的时间线（文字、图片、视频、音频），每条可赞、可分享。音频由 AudioPlayerService 播放。
 */
public class DetailNewsLiveActivity extends DetailNewsItemActivity implements NewsDetailLiveAdapter.ILiveOperation {

    private NewsDetailLiveAdapter liveAdapter;
    /**
     * Entries already liked in this activity, matched by the entity's equals and hashCode. Nothing
     * here clears the set, so it persists when another live item is bound.
     */
    private Set<LiveNewsEntity.LiveItemEntity> zanItems = new HashSet<LiveNewsEntity.LiveItemEntity>();

    @Override
    protected void afterViewInit() {
        // The audio service is started before the superclass's afterViewInit runs.
        startService(new Intent(this, AudioPlayerService.class));
        super.afterViewInit();
    }

    @Override
    protected void requestDetail() {
        // The requested item is captured so both callbacks can check it against isCurrent. A late
        // reply for an item the user has left is ignored.
        final NewItem item = newItem;
        showLoadState(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestLiveDetail(this, item.getContentid(),
                new APIRequestListenerInterface.LiveNewsRequestInterface() {
                    @Override
                    public void onSuccess(LiveNewsEntity liveNews) {
                        if (isCurrent(item)) {
                            showLoadState(0, 0);
                            bindLive(liveNews);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (isCurrent(item)) {
                            onDetailFailure();
                        }
                    }
                });
    }

    private void bindLive(LiveNewsEntity liveNews) {
        // Clearing first detaches the old adapter and stops its audio before the new list is
        // added.
        clearContent();
        // When the response has no URL, shareUrl keeps its previous value.
        if (liveNews.getUrl() != null) {
            shareUrl = liveNews.getUrl();
        }
        ListView listView = new ListView(this);
        TextView header = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.DIMEN_20PX);
        header.setPadding(padding, padding, padding, padding);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setTextSize(18);
        header.setTextColor(getResources().getColor(R.color.color_262626));
        header.setText(liveNews.getTitle());
        // The header is added before setAdapter and is not selectable.
        listView.addHeaderView(header, null, false);
        // 适配器把本页登记为 updateAudioState 的接收者
        liveAdapter = new NewsDetailLiveAdapter(this, liveNews.getList() != null
                ? new ArrayList<LiveNewsEntity.LiveItemEntity>(liveNews.getList()) : new ArrayList<LiveNewsEntity.LiveItemEntity>());
        // Like and share taps in the adapter come back to zanItem and shareItem on this activity.
        liveAdapter.setLiveOperation(this);
        listView.setAdapter(liveAdapter);
        fl_content.addView(listView);
    }

    /** 换一条直播或关闭时停下音频、撤销适配器的登记 */
    @Override
    protected void clearContent() {
        super.clearContent();
        // The null check lets this run before any bind or twice in a row. The clear event is
        // posted only when an adapter was attached.
        if (liveAdapter != null) {
            liveAdapter.unRegisterLiveEB();
            liveAdapter = null;
            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_CLEAR_PLAYER));
        }
    }

    /** 音频播完（AudioPlayerService 发来） */
    public void updateAudioState(EBAudioLiveStateEntity event) {
        // Events that arrive after clearContent has dropped the adapter are ignored.
        if (liveAdapter != null) {
            liveAdapter.onAudioIsOver(event);
        }
    }

    @Override
    public void zanItem(int index) {
        LiveNewsEntity.LiveItemEntity item = liveAdapter.getItem(index);
        // add returns false for an entry already in the set. For example, a first like raises digg
        // from 5 to 6; a second like shows detail_zan_had and the count stays at 6. The count
        // changes only locally.
        if (zanItems.add(item)) {
            item.setDigg(item.getDigg() + 1);
            liveAdapter.notifyDataSetChanged();
            showToast(R.string.zan_success);
        } else {
            showToast(R.string.detail_zan_had);
        }
    }

    @Override
    public void shareItem(int index) {
        LiveNewsEntity.LiveItemEntity item = liveAdapter.getItem(index);
        // Uses the entry's first image if it has any, otherwise the page's shareThumb.
        String image = item.getImages() != null && !item.getImages().isEmpty() ? item.getImages().get(0).getUrl() : shareThumb;
        ShareSDKUtils.showShare(this, false, null, item.getText(), shareUrl, image, newItem.getTitle());
        // The share count goes up as soon as the share dialog is opened, whether or not a share
        // follows.
        item.setShare(item.getShare() + 1);
        liveAdapter.notifyDataSetChanged();
    }
}
