/*
 * Serializable holder of one user's profile and session data, with plain getters and setters and
 * no checks. AccountTasks.loginByUserInfo reads isVip to store the auto-login state, then hands
 * the object to LoginTask, which returns it to the listener as the result's extra.
 */
package cn.brivovia.game9.biz.account.request;

import java.io.Serializable;

public class UserInfo2 implements Serializable {
    private String userName;
    private String nickname;
    private int avatarType;
    /**
     * Read by AccountTasks.loginByUserInfo and stored as the auto-login state.
     */
    private boolean vip;
    private boolean male;
    private String avatarUrl;
    private String sessionKey;
    private String accessToken;
    private String email;
    private int level;
    /**
     * Starts false.
     */
    private boolean remembered = false;
    /**
     * A new user starts with status 1 until setStatus changes it.
     */
    private int status = 1;

    public int getLevel() {
        return this.level;
    }


    public void setLevel(int i) {
        this.level = i;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This value goes straight into SdkPreference.setAutoLoginState when a login is started with
     * this user.
     */
    public boolean isVip() {
        return this.vip;
    }

    public void setVip(boolean z) {
        this.vip = z;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String str) {
        this.userName = str;
    }

    public String getNickname() {
        return this.nickname;
    }


    public void setNickname(String str) {
        this.nickname = str;
    }

    public int getAvatarType() {
        return this.avatarType;
    }

    public void setAvatarType(int i) {
        this.avatarType = i;
    }

    public boolean isMale() {
        return this.male;
    }

    public void setMale(boolean z) {
        this.male = z;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String str) {
        this.avatarUrl = str;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }


    public void setSessionKey(String str) {
        this.sessionKey = str;
    }


    public String getAccessToken() {
        return this.accessToken;
    }


    public void setAccessToken(String str) {
        this.accessToken = str;
    }

    /**
     * Only a setter is provided here, so the value is set from outside but not read back through
     * this type.
     */
    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public String getEmail() {
        return this.email;
    }
}
