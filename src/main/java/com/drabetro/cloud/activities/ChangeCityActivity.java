/*
 * Loads the province-grouped city list when the view is ready and hands it to the adapter, which
 * starts empty. It then expands every group so all cities are visible at once. A shared status
 * area shows the loading, empty or failed state, and tapping it retries unless a request is
 * already running. isLoading is the guard for that. Tapping a city returns it to the caller and
 * closes the page.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.ChangeCityAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.IphoneTreeView;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

/**
 * 选择城市：城市按省分组显示（接口 weathercity），选中的城市以 "City" 返回 WeatherPop（请求码 502）。
 */
public class ChangeCityActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private IphoneTreeView view_tree;
    /**
     * Created with no data. changeDataSource fills it on a successful load, and the tree also uses
     * it to build its header view.
     */
    private ChangeCityAdapter adp_city;
    private RelativeLayout rl_loadData;
    private ImageView iv_loadData;
    private TextView tv_loadData;
    private ProgressBar proBar_loadData;
    /**
     * True from the start of loadCity until either callback runs. It stops a retry tap from
     * starting a second request.
     */
    private boolean isLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_change_city;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        RelativeLayout rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.change_city);
        view_tree = findView(R.id.changecity_treeview);
        adp_city = new ChangeCityAdapter(this, null, view_tree);
        view_tree.setHeaderView(adp_city.createTitleView(this));
        view_tree.setAdapter(adp_city);
        view_tree.setOnChildClickListener(this);
        // This status area doubles as the retry button once a load has failed or come back empty.
        rl_loadData = findView(R.id.news_content_BigImageView);
        rl_loadData.setOnClickListener(this);
        iv_loadData = findView(R.id.add_load_image);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
    }

    @Override
    protected void afterViewInit() {
        loadCity();
    }

    private void loadCity() {
        // The flag is set before the request goes out, so taps while it is in flight are ignored.
        // Both callbacks clear it.
        isLoading = true;
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestCity(this, new APIRequestListenerInterface.CityRequestInterface() {
            @Override
            public void onSuccess(CityEntity result) {
                isLoading = false;
                // A null result, a null list and an empty list all show the "no data" state. That
                // state has its own image, separate from the network-failure state.
                if (result == null || result.getList() == null || result.getList().isEmpty()) {
                    setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                    return;
                }
                rl_loadData.setVisibility(View.GONE);
                // Group count is only read after changeDataSource, so the loop below expands the
                // groups of the new data.
                adp_city.changeDataSource(result.getList());
                for (int i = 0; i < adp_city.getGroupCount(); i++) {
                    view_tree.expandGroup(i);
                }
            }

            @Override
            public void onFailure(String errorSr) {
                isLoading = false;
                showToast(R.string.dataisfail);
                // A failure shows a toast and the failed state. The user can then tap the area to
                // call loadCity again.
                setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
            }
        });
    }

    /** R.drawable.loading 表示显示进度条，其它图片直接显示 */
    private void setLoadDataLayout(int drawableId, int stringId) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(stringId);
        // Only R.drawable.loading is treated specially. Any other drawable id is shown as a plain
        // image and the progress bar is hidden.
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
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A null child leaves the page open with no result. Any picked city is returned under
        // "City".
        CityEntity.CityGroup.City city = (CityEntity.CityGroup.City) adp_city.getChild(groupPosition, childPosition);
        if (city != null) {
            Intent intent = new Intent();
            intent.putExtra("City", city);
            setResult(RESULT_OK, intent);
            finishActi(this, 1);
        }
        // The method always returns true, so the list treats every child click as consumed.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.news_content_BigImageView:
                if (!isLoading) {
                    loadCity();
                }
                break;
            default:
                break;
        }
    }
}
