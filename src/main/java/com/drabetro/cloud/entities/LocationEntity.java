package com.drabetro.cloud.entities;

/**
 * LocationRequestInterface 的返回数据。现有代码不读取其中的字段，用到时再按接口的 JSON 键补上。
 */
public class LocationEntity {
}
