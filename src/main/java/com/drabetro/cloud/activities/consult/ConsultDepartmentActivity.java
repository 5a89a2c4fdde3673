/*
 * Lets the user choose a department for a consultation draft and passes the draft on to the type
 * selection screen. The title, content, isPublic flag and three upload lists come in through the
 * launching intent. They go forward to ConsultTypeActivity along with the chosen department's cid,
 * or back to the caller with RESULT_CANCELED when the user leaves. loadData runs once after the
 * views are built and again when the retry image is tapped; its callbacks switch between the
 * loading/error layout and the list. A RESULT_OK from the type screen closes this screen with
 * RESULT_OK as well.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity.UploadFileEntity;
import com.drabetro.cloud.adapters.ConsultDeptTypeAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.DeptTypeEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 投訴服務 －部門選擇
 */
public class ConsultDepartmentActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Request code for ConsultTypeActivity; onActivityResult reacts only to results carrying it.
     */
    private static final int REQUEST_SELECT_TYPE = 200;
    /**
     * The three upload lists are carried unchanged between the caller and the type screen in both
     * directions, so attachment state survives moving back and forth.
     */
    private ArrayList<UploadFileEntity> uploadFiles;
    private ArrayList<String> uploadPaths;
    private ArrayList<FileEntity> uploadSuccessFiles;
    private boolean isPublic = false;
    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_next;
    private ImageView iv_loadData;
    private TextView tv_loadData;
    private ProgressBar proBar_loadData;
    private RelativeLayout rl_loadData;

    private ListView lv_department;

    private String title;
    private String content;

    /**
     * Set at the start of loadData and cleared in both callbacks; the retry tap checks it so a
     * second request is not started while one is pending.
     */
    private boolean isLoading = false;
    private List<DeptTypeEntity> mList;

    /**
     * Index into mList of the chosen department; each successful load resets it to 0, so the first
     * entry is chosen unless the user taps another.
     */
    private int position;

    private ConsultDeptTypeAdapter adapter;

    /**
     * Handle of the latest request, kept so onDestroy can pass it to cancleApiRequest.
     */
    private AsyncHttpClient client;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the cancel result with the upload lists, then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
        intent.putStringArrayListExtra("uploadPaths", uploadPaths);
        intent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
        // RESULT_CANCELED tells the caller the draft was not submitted, while the extras return
        // the upload lists as they stand now.
        setResult(RESULT_CANCELED, intent);
        finishActi(activity, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_department_type_next:
                Intent intent = new Intent(activity, ConsultTypeActivity.class);
                intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
                intent.putStringArrayListExtra("uploadPaths", uploadPaths);
                intent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
                intent.putExtra("isPublic", isPublic);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                // The button is enabled only after a non-empty load, so position points into mList
                // here; the cid is sent as a String.
                intent.putExtra("department", String.valueOf(mList.get(position).getCid()));
                startActivityForResult(intent, REQUEST_SELECT_TYPE);
                AnimationUtil.setAcitiityAnimation(activity, 0);
                break;
            case R.id.back_text:
                finishActivity();
                break;
            case R.id.add_load_image:
                // Retry is ignored while a request is still pending.
                if (!isLoading) loadData();
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_department_type;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        uploadFiles = getIntent().getParcelableArrayListExtra("uploadFiles");
        uploadPaths = getIntent().getStringArrayListExtra("uploadPaths");
        uploadSuccessFiles = getIntent().getParcelableArrayListExtra("uploadSuccessFiles");
        isPublic = getIntent().getBooleanExtra("isPublic", false);
        // String.valueOf turns a missing extra into the text "null" rather than a null reference;
        // content behaves the same way.
        title = String.valueOf(getIntent().getStringExtra("title"));
        content = String.valueOf(getIntent().getStringExtra("content"));
        // This same list instance is handed to the adapter and later filled by onSuccess.
        mList = new ArrayList<>();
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
        tv_title.setText(R.string.select_department);
        tv_next = findView(R.id.consult_department_type_next);
        tv_next.setOnClickListener(this);
        tv_next.setText(R.string.nextstep);
        // Next stays disabled until departments have loaded.
        isCanNext(false);
        rl_loadData = findView(R.id.news_content_BigImageView);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
        lv_department = findView(R.id.consult_department_type_list);
        lv_department.setOnItemClickListener(this);
    }

    /**
     * 设置加载布局
     */
    private void setLoadDataLayout(int drawableId, int strId) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(strId);
        // For the loading drawable a progress bar is shown instead of the image; any other
        // drawable is shown in the image view, which is also the retry button.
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
    protected void afterViewInit() {
        adapter = new ConsultDeptTypeAdapter();
        // The adapter starts with the empty mList and is refreshed once data arrives.
        adapter.setList(activity, mList);
        lv_department.setAdapter(adapter);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        isLoading = true;
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        // The list is hidden and next disabled during loading, so a stale selection cannot be sent
        // on.
        lv_department.setVisibility(View.GONE);
        isCanNext(false);
        client = APIRequestService.getInstance().requestConsultDepatrment(activity, new APIRequestListenerInterface.DepartmentRequestInterface() {
            @Override
            public void onFailure(String errorSr) {
                showToast(errorSr);
                // The loading_cup image replaces the progress bar; tapping it calls loadData
                // again.
                setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
                lv_department.setVisibility(View.GONE);
                isLoading = false;
                isCanNext(false);
            }

            @Override
            public void onSuccess(List<DeptTypeEntity> entityList) {
                isLoading = false;
                if (entityList != null && !entityList.isEmpty()) {
                    rl_loadData.setVisibility(View.GONE);
                    lv_department.setVisibility(View.VISIBLE);
                    // New entries are appended to mList; on this branch the load layout holding
                    // the retry image is hidden.
                    mList.addAll(entityList);
                    position = 0;
                    adapter.setList(activity, mList);
                    isCanNext(true);
                } else {
                    // A null or empty response is treated as "no data", and next stays disabled.
                    setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                    lv_department.setVisibility(View.GONE);
                    isCanNext(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type screen finished the submission, so this screen reports OK and closes too,
        // unwinding the whole flow.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_TYPE) {
            setResult(RESULT_OK);
            finishActi(activity, 1);
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_SELECT_TYPE) {
            // After a cancel, the type screen's upload lists replace the local ones, so a later
            // next step or back sends the latest state.
            uploadFiles = data.getParcelableArrayListExtra("uploadFiles");
            uploadPaths = data.getStringArrayListExtra("uploadPaths");
            uploadSuccessFiles = data.getParcelableArrayListExtra("uploadSuccessFiles");
        }
    }

    /**
     * Keeps the enabled state and text colour of the next button in step: white when enabled, grey
     * when disabled.
     */
    private void isCanNext(boolean isCan) {
        if (isCan) {
            tv_next.setEnabled(true);
            tv_next.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            tv_next.setEnabled(false);
            tv_next.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter marks the row, and the stored index is what the next button later reads.
        adapter.setSelected(position);
        this.position = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the request from the last loadData call to cancleApiRequest when the screen is
        // destroyed.
        cancleApiRequest(this, client);
    }
}
