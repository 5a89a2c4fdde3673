// Stand-in for the ZBar scanner's com.zbar.lib.CaptureActivity: the camera (a device) is not here,
// so the code's text is typed into an EditText. Started with extra isFromJsSdk=true it answers the
// page through JsSdk.callbackHandler (what 200, {"method":"qrcodeScan","data":{"state":..,"data":{"content":..}}});
// otherwise (the kit's 扫一扫) it acts on the text: a web address opens in the app's link screen, as
// the JS bridge's linkOpen opens one; other text is shown in a toast.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.jssdk.JsSdk;
import com.drabetro.cloud.jssdk.JsSdkLink;

public class CaptureActivity extends Activity implements View.OnClickListener {

    private EditText et_code;
    private boolean isFromJsSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromJsSdk = getIntent().getBooleanExtra("isFromJsSdk", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        et_code = new EditText(this);
        et_code.setHint("二维码内容");
        layout.addView(et_code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button btn_ok = new Button(this);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(this);
        layout.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String text = et_code.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        if (isFromJsSdk) {
            sendToJsSdk(text);
        } else if (URLUtil.isNetworkUrl(text)) {
            new JsSdkLink(this).linkOpen(text);
        } else {
            ToastUtils.show(this, text);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 取消扫码: the page gets state false
        if (isFromJsSdk) {
            sendToJsSdk(null);
        }
        super.onBackPressed();
    }

    private void sendToJsSdk(String text) {
        if (JsSdk.callbackHandler == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("state", text != null);
        if (text != null) {
            JSONObject code = new JSONObject();
            code.put("content", text);
            data.put("data", code);
        }
        JSONObject result = new JSONObject();
        result.put("method", JsSdk.JSSDK_QRCODESCAN);
        result.put("data", data);
        Message msg = JsSdk.callbackHandler.obtainMessage();
        msg.what = JsSdk.JSSDK_SEND;
        msg.obj = result.toJSONString();
        JsSdk.callbackHandler.sendMessage(msg);
    }
}
