/*
 * Holds one game-account history row: the account name, its password, the bound ucid and the last
 * login time. Only the account can be read back through this class; the other three fields are set
 * and never read here.
 */
package cn.brivovia.game9.biz.account.login.item;

/**
 * One row of gameuser_history: a game account, its password and the ucid it is bound to.
 */
public class AccountRecord {
    private String account;
    private String password;
    private String bindedUcid;
    private long lastLoginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBindedUcid(String bindedUcid) {
        this.bindedUcid = bindedUcid;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
