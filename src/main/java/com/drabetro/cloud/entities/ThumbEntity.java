package com.drabetro.cloud.entities;

/**
 * FileUploadClient.uploadAccountThumb 的结果（data.editthumb）。现有代码不读取其中的字段。
 */
public class ThumbEntity {
}
