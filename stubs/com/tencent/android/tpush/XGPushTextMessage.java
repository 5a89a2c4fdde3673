// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushTextMessage: a delivered message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private String title;
    private String content;
    private String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** the message's custom key-values, as JSON */
    public String getCustomContent() {
        return customContent;
    }
}
