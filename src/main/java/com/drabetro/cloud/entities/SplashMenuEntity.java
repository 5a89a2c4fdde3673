/*
 * Wraps the list of top-level menus; the getter returns that list itself, so edits made through it
 * change this object.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 首页菜单（接口 menu）。
 */
public class SplashMenuEntity implements Serializable {

    private List<MenuEntity> menu;

    public List<MenuEntity> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuEntity> menu) {
        this.menu = menu;
    }

}
