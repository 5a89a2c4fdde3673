/*
 * Pairs a boolean state with a nested account holding avatar, id and nickname strings. The two are
 * set independently, so nothing stops data being null while state is true, or filled while it is
 * false.
 */
package com.drabetro.cloud.entities;

/**
 * userGetInfo / userLogin 的结果
 */
public class JsSdkAccountEntity {

    /**
     * False until set.
     */
    private boolean state;
    private JSAccount data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public JSAccount getData() {
        return data;
    }

    public void setData(JSAccount data) {
        this.data = data;
    }

    public static class JSAccount {
        private String avatar;
        private String id;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

}
