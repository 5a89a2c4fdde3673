/*
 * Shows a grid of report options and sends the tapped one to the report editor or to the phone
 * dialer. The options are text, picture, voice and video, plus a phone option only when a
 * non-empty BROKE_TEL value is stored. initData builds the entries from two parallel arrays, and
 * initView picks the grid's column count from how many there are. The adapter reports a tap back
 * through onClickType with the entry's index, which works as its type. The cancel button and the
 * back key share the isLock guard so colseSelects is requested once, and every launch path ends in
 * onCloseAty.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.adapters.BrokenSelectAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.BrokenSelectEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class NewsBrokeSelectAty extends BaseActivity implements BrokenSelectAdapter.IBrokenSelect {
    /**
     * ivSourceID and tvTitle are parallel arrays indexed by the index_ constants: entry i pairs
     * icon i with title i, and i is also the type later passed to onClickType.
     */
    private int[] ivSourceID={R.drawable.tabbar_compose_idea, R.drawable.tabbar_compose_photo,
            R.drawable.tabbar_compose_voice, R.drawable.tabbar_compose_camera,R.drawable.tabbar_compose_phone};
    private int[] tvTitle={R.string.select_txt,R.string.select_pic,R.string.select_voice,R.string.select_video,R.string.select_phone};

    private final int index_txt=0;
    private final int index_pic=1;
    private final int index_voice=2;
    private final int index_video=3;
    private final int index_phone=4;


    private GridView gv_borkenselect;
    private BrokenSelectAdapter mAdapter;

    private Button btn_broken;
    private Context mContext;

    private List<BrokenSelectEntity> selects;

    /**
     * Set the first time the cancel button or back key calls colseSelects and never cleared here,
     * so later presses do nothing.
     */
    private boolean isLock=false;

    /**
     * Number to dial, read from the BROKE_TEL preference; an empty value hides the phone option.
     */
    private String backTel="";

    /**
     * Number of grid entries: 4 without a phone number, 5 with one; it must stay within the
     * arrays' length of 5.
     */
    private int defaultLength=4;//默认可以选择的个数

    @Override protected int getLayoutId() {
        return R.layout.aty_borke_select;
    }

    @Override protected void initData(Bundle savedInstanceState) {
        mContext = this;
        selects = new ArrayList<BrokenSelectEntity >();

        backTel=XmlUtils.getInstance(NewsBrokeSelectAty.this).getKeyStringValue("BROKE_TEL","");

        if(StringUtils.isEmpty(backTel)){
            defaultLength=4;
        }else{
            defaultLength=5;
        }

        // Takes the first defaultLength array slots, so with 4 the phone entry at index 4 is left
        // out and onClickType never receives that type.
        for(int i=0;i<defaultLength;i++){
            selects.add(new BrokenSelectEntity(ivSourceID[i],getString(tvTitle[i]),i));
        }
    }

    @Override protected void initView() {
        gv_borkenselect = findView(R.id.gv_borkenselect);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gv_borkenselect.getLayoutParams();
        // An even count (4) gives a 2x2 grid with DIMEN_80PX side margins; an odd count (5) gives
        // 3 columns, filling one row of 3 and one of 2, with the narrower DIMEN_30PX margins. The
        // cast requires the grid's parent to be a RelativeLayout.
        if (defaultLength % 2 == 0) {
            gv_borkenselect.setNumColumns(2);
            params.setMargins((int)getResources().getDimension(R.dimen.DIMEN_80PX),0,
                    (int)getResources().getDimension(R.dimen.DIMEN_80PX),0);
        } else {
            gv_borkenselect.setNumColumns(3);
            params.setMargins((int)getResources().getDimension(R.dimen.DIMEN_30PX),0,
                    (int)getResources().getDimension(R.dimen.DIMEN_30PX),0);
        }

        mAdapter=new BrokenSelectAdapter(mContext,selects);
        mAdapter.setListener(this);
        gv_borkenselect.setAdapter(mAdapter);

        btn_broken= findView(R.id.btn_cancle);
        btn_broken.setOnClickListener(this);
    }

    @Override protected void afterViewInit() {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // Guards against repeated taps calling colseSelects again while the first request
                // is still in effect.
                if(!isLock){
                    isLock=true;
                    mAdapter.colseSelects();
                }
                break;
        }
    }

    @Override public void onClickType(int type) {
        switch (type){
            case index_txt:
            case index_pic:
            case index_voice:
            case index_video:
                sendNewsBroke(type);
                break;
            case index_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ backTel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                onCloseAty();
                break;
        }
    }

    /**
     * Picture and video first ask in a two-option dialog whether to capture new media (position 0,
     * extra true) or pick an existing file (position 1, extra false). Any other position leaves
     * the extra unset. Text and voice open the editor at once. Every path passes fromType, so the
     * editor receives the same index the grid used.
     */
    private void sendNewsBroke(final int type) {
        if (type==index_pic){
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int position) {
                    Intent intent = new Intent(NewsBrokeSelectAty.this, NewsBrokeEditActivity.class);
                    switch (position) {
                        case 0:
                            intent.putExtra("isCamera", true);
                            break;
                        case 1:
                            intent.putExtra("isCamera", false);
                            break;
                    }
                    intent.putExtra("fromType", type);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(NewsBrokeSelectAty.this, 0);
                    onCloseAty();
                }
            });
        }else if (type == index_voice) {
            Intent intent = new Intent(this, NewsBrokeEditActivity.class);
            intent.putExtra("fromType", type);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
            onCloseAty();
        } else if (type == index_video) {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int position) {
                    Intent intent = new Intent(NewsBrokeSelectAty.this, NewsBrokeEditActivity.class);
                    switch (position) {
                        case 0:
                            intent.putExtra("isRecord", true);
                            break;
                        case 1:
                            intent.putExtra("isRecord", false);
                            break;
                    }
                    intent.putExtra("fromType", type);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(NewsBrokeSelectAty.this, 0);
                    onCloseAty();
                }
            });
        } else {

            Intent intent = new Intent(this, NewsBrokeEditActivity.class);
            intent.putExtra("fromType", type);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
            onCloseAty();
        }
    }

    /**
     * Shared exit for all launch paths and the dial path; it finishes through BaseActivity's
     * finishActi with argument 5.
     */
    @Override public void onCloseAty() {
        finishActi(this,5);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=true;
        // The back key is consumed (returns true) and takes the same route as the cancel button;
        // other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!isLock) {
                isLock = true;
                mAdapter.colseSelects();
            }
        }else{
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
