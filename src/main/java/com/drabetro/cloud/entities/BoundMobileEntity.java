/*
 * Plain event object with public fields; receivers read isBound and mobile directly.
 */
package com.drabetro.cloud.entities;

/**
 * 绑定手机号后经 EventBus 发出的事件（问政）。
 */
public class BoundMobileEntity {

    public boolean isBound;
    public String mobile;

}
