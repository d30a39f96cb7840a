/*
 * Reads and writes the ucid_game table, whose rows hold account, game_id, game_name and
 * last_login_time, in one of two databases that most methods pick by a dbType argument. One path
 * records the current login from AccountState: it updates the matching row and inserts one when no
 * row changed. The other paths copy AccountGameId records in and out for history sync, collapse
 * duplicate account and game id pairs, and delete rows with listed game ids. loadAll and
 * removeDuplicates run under the dbKey lock from GameSdkDatabase.
 */
package cn.brivovia.game9.biz.account.db.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import cn.brivovia.game9.biz.account.database.GameSdkDatabase;
import cn.brivovia.game9.biz.account.login.item.AccountGameId;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;

public class UcidGameDao extends GameSdkDatabase {
    /**
     * Rows are read back by column name, so reordering this projection does not change the result.
     */
    private static String[] columns = new String[]{"account", "game_id", "game_name", "last_login_time"};

    /**
     * Builds a qualified column with an alias; for example, name account and alias a give
     * "ucid_game.account a".
     */
    public static String qualifyWithAlias(String name, String alias) {
        return "ucid_game." + name + " " + alias;
    }

    public static String qualifyWithSelfAlias(String name) {
        return qualifyWithAlias(name, name);
    }

    public static String qualifyColumn(String name) {
        return "ucid_game." + name;
    }

    public boolean insertOrUpdateCurrent() {
        ContentValues values = buildCurrentValues();
        if (values != null) {
            // Matches on the escaped lastToken and the fixed game id 79532, the same values that
            // buildCurrentValues writes, so an existing row for this pair is refreshed in place.
            int id = updateRows(values, "account=" + DatabaseUtils.sqlEscapeString(AccountState.lastToken) + " and game_id=" + String.valueOf(79532), "ucid_game");
            Logger.debug("tpm UcidGameidDao insertOrUpdateUcidGameid values: " + values.toString(), new Object[0]);
            // Zero changed rows means no row exists for this pair yet, so the values are inserted
            // into database 1. The method returns true after a successful update, or otherwise the
            // insert's result.
            if (id == 0) {
                Logger.debug("tpm UcidGameidDao insertOrUpdateUcidGameid 更新失败,需要插入", new Object[0]);
                return insertRow(values, "ucid_game", 1);
            }
            return true;
        }
        return false;
    }

    private boolean isAccountReady() {
        // A row can be built only when lastToken, a current user with a non-empty user name, and a
        // non-empty lastAccount are all present.
        if (StringUtils.isEmpty(AccountState.lastToken) || AccountState.currentUser == null || AccountState.currentUser.getUserName().length() == 0 || AccountState.lastAccount == null || AccountState.lastAccount.length() == 0) {
            return false;
        }
        return true;
    }

    private ContentValues buildCurrentValues() {
        if (!isAccountReady()) {
            return null;
        }
        ContentValues cv = new ContentValues();
        // The account column stores lastToken and game_name stores lastAccount; last_login_time is
        // the current wall-clock time in milliseconds.
        cv.put("account", AccountState.lastToken);
        cv.put("game_id", Integer.valueOf(79532));
        cv.put("game_name", AccountState.lastAccount);
        cv.put("last_login_time", Long.valueOf(System.currentTimeMillis()));
        return cv;
    }

    // dbType 0 is the internal database, any other value the SD card one
    public boolean insertHistory(AccountGameId gameid, int dbType) {
        ContentValues cv = toValues(gameid);
        Logger.debug("tpm UcidGameidDao insertUcidGameidHistory values: " + cv.toString() + " dbType=" + (dbType == 0 ? "USEDB_INTERNAL" : "SDCARD"), new Object[0]);
        return insertRow(cv, "ucid_game", dbType);
    }

    public int updateHistory(AccountGameId acc, int dbType) {
        int id = 0;
        String str = acc.getAccount();
        int gid = acc.getGameId();
        // A null or empty account skips the database and returns 0, the same value as an update
        // that matched no row.
        if (!(str == null || str.length() == 0)) {
            ContentValues cv = toValues(acc);
            // Only the account string is escaped; the game id is an int and is appended as a
            // number.
            String str2 = "account=" + DatabaseUtils.sqlEscapeString(str) + " and game_id=" + gid;
            Logger.debug("tpm UcidGameidDao updateUcidGameidHistory where=" + str2 + " dbType=" + (dbType == 0 ? "USEDB_INTERNAL" : "SDCARD"), new Object[0]);
            id = updateRows(cv, str2, "ucid_game", dbType);
        }
        return id;
    }

    public ArrayList loadAll(int dbType) {
        ArrayList rst = new ArrayList();
        synchronized (dbKey) {
            Cursor c = null;
            try {
                // Any dbType other than 0 reads the secondary database.
                SQLiteDatabase db = dbType == 0 ? getPrimaryDb() : getSecondaryDb();
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("ucid_game");
                c = queryBuilder.query(db, columns, null, null, null, null, null);
                while (c.moveToNext()) {
                    AccountGameId gid = new AccountGameId();
                    gid.setAccount(c.getString(c.getColumnIndex("account")));
                    gid.setGameId(c.getInt(c.getColumnIndex("game_id")));
                    gid.setGameName(c.getString(c.getColumnIndex("game_name")));
                    gid.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
                    rst.add(gid);
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (c != null) {
                    c.close();
                }
            } catch (Throwable th) {
                if (c != null) {
                    c.close();
                }
                throw th;
            }
        }
        return rst;
    }

    private ContentValues toValues(AccountGameId ucid) {
        // Returns null for a null record; otherwise each getter fills the column of the same
        // meaning.
        if (ucid == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("account", ucid.getAccount());
        cv.put("game_id", Integer.valueOf(ucid.getGameId()));
        cv.put("game_name", ucid.getGameName());
        cv.put("last_login_time", Long.valueOf(ucid.getLastLoginTime()));
        Logger.debug("tpm UcidGameidDao parseUcidGameid " + cv.toString(), new Object[0]);
        return cv;
    }

    // Rows grouped by account and game id that occur more than once are deleted and written again
    public void removeDuplicates(int dbType) {
        SQLiteDatabase db = null;
        ArrayList rst = new ArrayList();
        synchronized (dbKey) {
            Cursor c = null;
            try {
                if (dbType == 0) {
                    db = getPrimaryDb();
                } else {
                    db = getSecondaryDb();
                }
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("ucid_game");
                // Grouping by account and game_id with count(*) > 1 yields one row per duplicated
                // pair. Its game_name and last_login_time come from whichever row of the group
                // SQLite returns, so the values in the other rows are dropped.
                c = queryBuilder.query(db, columns, null, null, "account, game_id", "count(*) > 1 ", null);
                while (c.moveToNext()) {
                    AccountGameId gid = new AccountGameId();
                    gid.setAccount(c.getString(c.getColumnIndex("account")));
                    gid.setGameId(c.getInt(c.getColumnIndex("game_id")));
                    gid.setGameName(c.getString(c.getColumnIndex("game_name")));
                    gid.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
                    rst.add(gid);
                }
                // A transaction is begun even when there is nothing to fix. Without
                // setTransactionSuccessful, endTransaction rolls back, so an empty result or a
                // failure midway leaves the table as it was.
                db.beginTransaction();
                if (rst.size() > 0) {
                    // Every row of each duplicated account and game id pair is deleted; one row
                    // per pair is written back below.
                    for (AccountGameId acc3 : (ArrayList<AccountGameId>) rst) {
                        db.delete("ucid_game", "account = ? and game_id = ?", new String[]{acc3.getAccount(), String.valueOf(acc3.getGameId())});
                    }
                    String sql = "insert into ucid_game(account, game_id, game_name, last_login_time) values(?, ?, ?, ?)";
                    SQLiteStatement statement = db.compileStatement(sql);
                    for (AccountGameId acc2 : (ArrayList<AccountGameId>) rst) {
                        // bindString throws on a null account or game name, which sends control to
                        // the catch below and rolls back the deletes.
                        statement.bindString(1, acc2.getAccount());
                        statement.bindLong(2, acc2.getGameId());
                        statement.bindString(3, acc2.getGameName());
                        statement.bindLong(4, acc2.getLastLoginTime());
                        statement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                }
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e2) {
                Logger.error(e2);
                // endTransaction is attempted here as well. If the failure happened before
                // beginTransaction, this call fails too, and that failure is only logged.
                try {
                    db.endTransaction();
                } catch (Exception e3) {
                    Logger.error(e3);
                }
                if (c != null) {
                    c.close();
                }
            } catch (Throwable th) {
                try {
                    db.endTransaction();
                } catch (Exception e4) {
                    Logger.error(e4);
                }
                if (c != null) {
                    c.close();
                }
                throw th;
            }
        }
    }

    public int deleteInvalidGameIds(int dbType) {
        // game_id is compared with four quoted literals, and deleteRows' result is returned
        // unchanged.
        return deleteRows("game_id='－9' or game_id='-9' or game_id='9' or game_id='9game'", "ucid_game", dbType);
    }

    public void clearTable() {
        // Clears ucid_game in database 0 only.
        clearTable("ucid_game", 0);
    }
}
