/*
 * Writes a comment or a reply and submits it through the Cyan SDK. The topic id and the replied-to
 * id come from the intent. onClick checks the text, then either opens LoginActivity when no
 * account is stored or calls send(). The page registers with EventBus in initData and unregisters
 * in onDestroy, so a successful REPLYCOMMENT login event that arrives in between triggers send()
 * on its own. send() signs into Cyan, then submits, and closes the page with RESULT_OK only when
 * the submit succeeds.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 写评论：对 "topic_id" 发表评论，有 "reply_id"、"reply_nick" 时是回复那条评论。
 * 以登录的账号经畅言发送，成功后返回 RESULT_OK（列表重新加载）。未登录时先打开 LoginActivity，登录后接着发送。
 */
public class ReplyCommentActivity extends BaseActivity {
    /**
     * A missing extra leaves 0. A replyId of 0 marks a top-level comment rather than a reply.
     */
    private long topicId, replyId;
    private EditText et_content;
    private Dialog dlg_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_reply_comment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        topicId = getIntent().getLongExtra("topic_id", 0);
        replyId = getIntent().getLongExtra("reply_id", 0);
        // Registered before the views exist and unregistered in onDestroy, so the page stays
        // subscribed while LoginActivity is on top of it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        TextView tv_title = findView(R.id.title_text);
        et_content = findView(R.id.reply_comment_content);
        String replyNick = getIntent().getStringExtra("reply_nick");
        // Reply mode needs both the id and the nickname. A nonzero id without a nickname shows the
        // plain write title, but the id is still sent with the comment.
        if (replyId != 0 && replyNick != null) {
            tv_title.setText(getString(R.string.cmt_reply_to, replyNick));
            et_content.setHint(getString(R.string.cmt_reply_to, replyNick));
        } else {
            tv_title.setText(R.string.cmt_write);
        }
        findView(R.id.reply_comment_send).setOnClickListener(this);
        dlg_progress = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.reply_comment_send:
                // The text is trimmed, so whitespace-only input is rejected with a toast and
                // nothing is sent.
                if (et_content.getText().toString().trim().isEmpty()) {
                    showToast(R.string.cmt_empty);
                } else if (ActivityUtils.getAccount(this) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isFromReplyComment", true);
                    // Started without a result; the comment is sent later from onEventMainThread.
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else {
                    send();
                }
                break;
        }
    }

    /*登录后接着发送*/
    public void onEventMainThread(LoginAccountEntity entity) {
        // Failed logins and logins of other types are ignored, and the typed text stays in the
        // field.
        if (entity.isSuccess && entity.loginType == LoginType.REPLYCOMMENT) {
            send();
        }
    }

    /*每次都以当前登录的账号登录畅言，再发送*/
    private void send() {
        // Shown once here and dismissed on every outcome: Cyan login error, submit failure or
        // submit success.
        dlg_progress.show();
        ActivityUtils.loginCyanSDK(this, new CallBack() {
            @Override
            public void success() {
                // The text is read again at submit time and trimmed, which matches the emptiness
                // check in onClick.
                CyanSdk.getInstance(ReplyCommentActivity.this).submitComment(topicId, et_content.getText().toString().trim(),
                        replyId, new CyanRequestListener<SubmitResp>() {
                            @Override
                            public void onRequestSucceeded(SubmitResp data) {
                                dlg_progress.dismiss();
                                showToast(R.string.cmt_success);
                                // Set before finishing so the caller receives RESULT_OK.
                                setResult(RESULT_OK);
                                finishActi(ReplyCommentActivity.this, 1);
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                dlg_progress.dismiss();
                                showToast(e.error_msg);
                            }
                        });
            }

            @Override
            public void error(CyanException e) {
                dlg_progress.dismiss();
                showToast(e.error_msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
