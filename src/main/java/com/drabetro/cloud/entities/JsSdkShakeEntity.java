/*
 * Holds a single status string, null until set; this class enforces no particular set of values.
 */
package com.drabetro.cloud.entities;

/**
 * shakeEnable 的结果；status 为 start 或 stop
 */
public class JsSdkShakeEntity {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
