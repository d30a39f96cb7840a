/*
 * Holds the fields of a registration request. Only the password and captcha have setters, so the
 * other fields keep their defaults: null for the strings and false for the flag.
 */
package cn.brivovia.game9.biz.account.login.api.request;

/**
 * What the register pages collect: a password and the captcha; the server assigns the ucid, so
 * the mobile, email and names stay unset.
 */
public class RegisterRequest {
    private String password;
    private String captcha;
    private String email;
    private String mobile;
    private String nickName;
    private String name;
    private boolean account;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /**
     * Returns null for every instance, since nothing here assigns email, mobile, nickName or name.
     */
    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether the new account is taken as an auto login; registering never asks for it.
     */
    public boolean getAccount() {
        return account;
    }
}
