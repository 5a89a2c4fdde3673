/*
 * Generic envelope pairing a method name with a payload of type T, so one wrapper can carry any of
 * the result types in this package.
 */
package com.drabetro.cloud.entities;

/**
 * 返回给网页的结果：{"method":..., "data":{...}}
 */
public class JsSdkEntity<T> {

    private String method;
    private T data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
