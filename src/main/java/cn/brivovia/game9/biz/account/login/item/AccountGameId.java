/*
 * A plain holder for one account-to-game login row, with getters and setters and no checks.
 * gameName stays null until it is set, and the login time is whatever the caller stores.
 */
package cn.brivovia.game9.biz.account.login.item;

/**
 * One row of ucid_game: an account and a game it logged into.
 */
public class AccountGameId {
    private String account;
    private int gameId;
    private String gameName;
    private long lastLoginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
