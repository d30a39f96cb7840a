/*
 * Holds one login-history row. toContentValues gives the columns that are stored, and equality and
 * the hash depend only on the account string, so records of the same phone count as one in sets
 * and maps.
 */
package cn.brivovia.game9.biz.account.login.item;

import android.content.ContentValues;

/**
 * One row of the phone login history (account_history): the phone, its login ticket and the game
 * it last logged into. Two records are equal when their accounts are.
 */
public class Account {
    private String account;
    private String ticket;
    private int category;
    private long lastLoginTime;
    private String status;
    private int gameId;
    /**
     * Starts as an empty string rather than null, unlike the other strings.
     */
    private String gameName = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Builds the row for an insert or update; gameId and gameName are not written into it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("ticket", ticket);
        values.put("category", category);
        // A negative time is stored as 0; for example, -5 is written as 0.
        values.put("last_login_time", lastLoginTime > 0 ? lastLoginTime : 0);
        values.put("status", status);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        String other = ((Account) o).account;
        // Null-safe, so two records whose accounts are both null are equal.
        return account == null ? other == null : account.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes on the account alone, as equals does, so equal records always share a hash code.
        return account == null ? 0 : account.hashCode();
    }
}
