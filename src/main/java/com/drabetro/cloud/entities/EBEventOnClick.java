/*
 * Holds four public flags, and each constructor sets only its own subset and leaves the rest
 * false.
 */
package com.drabetro.cloud.entities;

/**
 * 首页头部与底部 Tab 的显示事件。
 * isAvStream 为 true 时按 isVisiAvStream 显示或隐藏头部和 Tab（横竖屏切换）；
 * 否则 clickState 为 false 时按 isVisible 显示或隐藏首页遮罩。
 */
public class EBEventOnClick {

    public boolean clickState;
    public boolean isVisible;
    public boolean isAvStream;
    public boolean isVisiAvStream;

    /**
     * Sets only clickState; isAvStream stays false, so an object built here is never read as a
     * stream event.
     */
    public EBEventOnClick(boolean clickState) {
        this.clickState = clickState;
    }

    /**
     * 音视频流横竖屏切换时使用；最后的 int 只用来区分构造方法，不保存。
     */
    public EBEventOnClick(boolean isVisiAvStream, boolean isAvStream, int type) {
        this.isVisiAvStream = isVisiAvStream;
        this.isAvStream = isAvStream;
    }

}
