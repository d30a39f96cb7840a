/*
 * Holds one ucid login-history row, filled in through setters. It gives records an identity by
 * account alone, so collections of records hold at most one entry per account. Of the three
 * password fields, only password and legacyPassword have getters. The plain text set through
 * setPlainPassword cannot be read back through this class.
 */
package cn.brivovia.game9.biz.account.login.item;

/**
 * One row of the ucid login history: the account, its stored password (p2), the legacy password
 * column and the game it last logged into. Two records are equal when their accounts are.
 */
public class UcidRecord {
    private String account;
    private String password;
    private String legacyPassword;
    private String plainPassword;
    private long lastLoginTime;
    private boolean remembered;
    private String status;
    private int gameId;
    /**
     * Starts as the empty string, so a record that never had setGameName called returns "" rather
     * than null.
     */
    private String gameName = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLegacyPassword() {
        return legacyPassword;
    }

    public void setLegacyPassword(String legacyPassword) {
        this.legacyPassword = legacyPassword;
    }

    /**
     * Write-only in this class: there is no getter for plainPassword.
     */
    public void setPlainPassword(String plainPassword) {
        this.plainPassword = plainPassword;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * True for a password kept for the user (the is_random_password column).
     */
    public boolean isRemembered() {
        return remembered;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public String getStatus() {
        return status;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UcidRecord)) {
            return false;
        }
        // Only the account takes part in equality. Two records for "abc" with different passwords,
        // games or times are equal, and a HashSet keeps just one of them.
        String other = ((UcidRecord) o).account;
        // Two records with null accounts compare equal, which matches the 0 that hashCode gives
        // for them.
        return account == null ? other == null : account.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal records always land in the
        // same hash bucket.
        return account == null ? 0 : account.hashCode();
    }
}
