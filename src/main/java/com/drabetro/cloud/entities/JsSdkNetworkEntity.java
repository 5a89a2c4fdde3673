/*
 * Holds a state flag and a type string; type stays null and state false until they are set.
 */
package com.drabetro.cloud.entities;

/**
 * networkGetInfo 的结果
 */
public class JsSdkNetworkEntity {

    private boolean state;
    private String type;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
