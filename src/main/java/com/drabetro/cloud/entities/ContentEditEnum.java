/*
 * Declares three constants with no fields or methods, so receivers tell events apart only by which
 * constant arrives.
 */
package com.drabetro.cloud.entities;

/**
 * 爆料、问政内容变化时经 EventBus 发出的事件。
 */
public enum ContentEditEnum {

    BROKE_ADD, CONSULT_ADD, CONSULT_CLOSE

}
