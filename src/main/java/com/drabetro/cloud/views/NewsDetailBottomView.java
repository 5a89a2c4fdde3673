/*
 * Controls the bottom bar of an article screen, whose views already sit in the activity's layout
 * and are looked up by id. setShowView shows one of four panels at a time (brightness, text size,
 * a more panel with previous and next, or an operation panel with write, collect, share and like),
 * and the nav type picks which of the last two is the default. The seek bar writes the system
 * screen brightness directly. The radio group runs a size script in the attached web view and
 * saves the choice under "textSize", which also selects the radio button at start. Buttons forward
 * clicks to a listener passed by the caller, and onListenerKeyDown lets the back key close a
 * sub-panel before the screen.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.base.AppConfig;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.XmlUtils;

import org.cjyun.enshifabu.R;

public class NewsDetailBottomView implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    private Activity activity;
    private LinearLayout ll_bottom;
    private XmlUtils xmlUtils;

    private LinearLayout ll_light;
    private SeekBar seekBar;
    private ImageView iv_lightBack;

    private LinearLayout ll_textSize;
    private RadioGroup radioGroup;
    private ImageView iv_textSizeBack;

    private LinearLayout ll_more;
    private TextView tv_moreBack;
    private TextView tv_last;
    private TextView tv_next;
    private TextView tv_more;

    private RelativeLayout rl_operation;
    private LinearLayout ll_write;
    private TextView tv_write;
    private ImageView iv_collect;
    private TextView tv_share;
    private TextView tv_zan;
    /**
     * 1 makes the operation panel the default; any other value makes the more panel the default.
     */
    private int navType = 2;

    /**
     * initView must come first, since setOnClick and setShowView use the views it finds;
     * setShowView(0) then opens the default panel.
     */
    public NewsDetailBottomView(Activity activity, View.OnClickListener clickListener, int _navType) {
        this.activity = activity;
        this.navType = _navType;
        xmlUtils = XmlUtils.getInstance(activity);
        initView();
        setOnClick(clickListener);
        setShowView(0);
    }

    private void initView() {

        ll_bottom = findView(R.id.newsdetail_bottom_layout);

        ll_light = findView(R.id.newsdetail_bottom_light_layout);
        seekBar = findView(R.id.newsdetail_bottom_light_seekBar);
        iv_lightBack = findView(R.id.newsdetail_bottom_light_back);
        try {
            // Starts the seek bar at the current system brightness; if the setting cannot be read,
            // the layout's progress stays.
            int nowLight = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            seekBar.setProgress(nowLight);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        ll_textSize = findView(R.id.newsdetail_bottom_textsize_layout);
        radioGroup = findView(R.id.newsdetail_bottom_textsize_radio);
        iv_textSizeBack = findView(R.id.newsdetail_bottom_textsize_back);
        ((RadioButton) radioGroup.getChildAt(xmlUtils.getKeyIntValue("textSize", 2))).setChecked(true);

        ll_more = findView(R.id.newsdetail_bottom_more_layout);
        tv_moreBack = findView(R.id.newsdetail_bottom_more_back);
        BgTool.setTextBgIcon(activity, tv_moreBack, R.string.txicon_bottom_back, R.color.color_666666);
        tv_last = findView(R.id.newsdetail_bottom_more_last);
        BgTool.setTextBgIcon(activity, tv_last, R.string.txicon_last_item, R.color.color_666666);
        tv_next = findView(R.id.newsdetail_bottom_more_next);
        BgTool.setTextBgIcon(activity, tv_next, R.string.txicon_next_item, R.color.color_666666);
        tv_more = findView(R.id.newsdetail_bottom_more);
        BgTool.setTextBgIcon(activity, tv_more, R.string.txicon_more, R.color.color_666666);

        rl_operation = findView(R.id.newsdetail_bottom_operation_layout);
        ll_write = findView(R.id.newsdetail_bottom_operation_write_layout);
        tv_write = findView(R.id.newsdetail_bottom_operation_write);
        BgTool.setTextBgIcon(activity, tv_write, R.string.txicon_edit, R.color.color_999999);
        iv_collect = findView(R.id.newsdetail_bottom_operation_collect);
        tv_share = findView(R.id.newsdetail_bottom_operation_share);
        tv_zan = findView(R.id.newsdetail_bottom_operation_zan);

        isCanComment();
    }

    /**
     * Write and share trade places with like. INVISIBLE keeps the hidden views' space, so the bar
     * does not shift either way.
     */
    private void isCanComment() {
        if (AppConfig.isCanComment) {
            ll_write.setVisibility(View.VISIBLE);
            tv_share.setVisibility(View.VISIBLE);
            tv_zan.setVisibility(View.INVISIBLE);
        } else {
            ll_write.setVisibility(View.INVISIBLE);
            tv_share.setVisibility(View.INVISIBLE);
            tv_zan.setVisibility(View.VISIBLE);
        }

    }

    private void setOnClick(View.OnClickListener clickListener) {
        // With a null listener the buttons get no click handling, but the radio group and seek bar
        // are wired to this class in every case.
        if (clickListener != null) {
            iv_lightBack.setOnClickListener(clickListener);
            iv_textSizeBack.setOnClickListener(clickListener);
            tv_moreBack.setOnClickListener(clickListener);
            tv_last.setOnClickListener(clickListener);
            tv_next.setOnClickListener(clickListener);
            tv_more.setOnClickListener(clickListener);
            ll_write.setOnClickListener(clickListener);
            iv_collect.setOnClickListener(clickListener);
            tv_share.setOnClickListener(clickListener);
            tv_zan.setOnClickListener(clickListener);
        }
        radioGroup.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    protected <T extends View> T findView(int id) {
        // Searches the whole activity, so the activity's content view must be set before this
        // class is built.
        return activity.findViewById(id);
    }

    public void setVisibility(int visibility) {
        ll_bottom.setVisibility(visibility);
    }

    /**
     * Hides all four panels, then shows one: 1 is brightness, 2 is text size, and any other index
     * is the default panel chosen by navType.
     */
    public void setShowView(int index) {
        ll_light.setVisibility(View.GONE);
        ll_textSize.setVisibility(View.GONE);
        ll_more.setVisibility(View.GONE);
        rl_operation.setVisibility(View.GONE);

        switch (index) {
            case 1:
                ll_light.setVisibility(View.VISIBLE);
                break;
            case 2:
                ll_textSize.setVisibility(View.VISIBLE);
                break;
            default:
                if (navType == 1) {
                    rl_operation.setVisibility(View.VISIBLE);
                } else {
                    ll_more.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 根据收藏判断，显示收藏按钮的状态
     *
     * @param isCollected
     */
    public void setCollected(boolean isCollected) {
        if (isCollected) {
            iv_collect.setImageResource(R.drawable.had_collection);
        } else {
            iv_collect.setImageResource(R.drawable.collection);
        }
    }

    /**
     * Returns true when the caller should go on with its normal back handling. With the text-size
     * panel open, the first back returns false and shows the default panel; the second returns
     * true.
     */
    public boolean onListenerKeyDown() {
        boolean isFinish = false;
        if (ll_light.getVisibility() == View.VISIBLE || ll_textSize.getVisibility() == View.VISIBLE) {
            setShowView(0);
        } else {
            isFinish = true;
        }
        return isFinish;
    }

    private ArticleWebView_new webView;

    /**
     * appId is not used; only the web view is kept.
     */
    public void setArticleWebView(int appId, ArticleWebView_new webView) {
        this.webView = webView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.newsdetail_bottom_textsize_small:
                // Without an attached web view, a choice moves the radio button but is neither
                // applied nor saved.
                if (webView != null) {
                    webView.loadUrl("javascript:smallSize()");
                    xmlUtils.saveKey("textSize", 0);
                }
                break;
            case R.id.newsdetail_bottom_textsize_middle:
                if (webView != null) {
                    webView.loadUrl("javascript:middleSize()");
                    xmlUtils.saveKey("textSize", 1);
                }
                break;
            case R.id.newsdetail_bottom_textsize_big:
                if (webView != null) {
                    webView.loadUrl("javascript:bigSize()");
                    xmlUtils.saveKey("textSize", 2);
                }
                break;
            case R.id.newsdetail_bottom_textsize_biger:
                if (webView != null) {
                    webView.loadUrl("javascript:biggerSize()");
                    xmlUtils.saveKey("textSize", 3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        // Runs on every progress change and writes the value as it is, so the seek bar's maximum
        // sets the brightness range that can be chosen.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
