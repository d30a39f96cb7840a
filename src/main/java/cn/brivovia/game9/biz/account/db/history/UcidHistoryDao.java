/*
 * Stores and reads saved login history in the ucid_history table, with an index argument choosing
 * the database: 0 selects the primary one and any other value the secondary one. Writes build
 * values in toContentValues and hand them to the inherited insertRow and updateRows; the record is
 * either converted from a user-entered password or copied exactly as it came from the table. List
 * reads expand listSql, which left-joins ucid_game, and reads through queryOne or queryWhere turn
 * stored p2 values back into a plain password plus a CryptoUtils-encrypted copy. queryWhere also
 * consumes the shared static AccountState.brivoViaId, moving or inserting that account at the
 * front of the list. Each read and the migration hold the GameSdkDatabase.dbKey lock, and
 * migratePasswords reconciles the p2 and password columns in both databases.
 */
package cn.brivovia.game9.biz.account.db.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.brivovia.game9.biz.account.database.DatabaseHelper;
import cn.brivovia.game9.biz.account.database.GameSdkDatabase;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.validation.TableUtils;
import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;
import cn.brivovia.game9.biz.account.login.util.codec.CipherException;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.module.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 历史登录数据访问工具
 */
public class UcidHistoryDao extends GameSdkDatabase {
    /**
     * Column set passed by findAccountInfo and listRecent; unlike fullColumns it has no legacy
     * password or status entry.
     */
    private static String[] listColumns = {"account", "p2", "last_login_time", "is_random_password", "game_id", "game_name"};
    /**
     * Columns read by findByAccount and queryAll; queryAll copies password into setLegacyPassword
     * and status into setStatus.
     */
    private static String[] fullColumns = {"account", "p2", "password", "last_login_time", "is_random_password", "status"};

    /**
     * Builds "ucid_history.col alias", e.g. aliasColumn("p2", "p2") gives "ucid_history.p2 p2", so
     * the joined result exposes the column under its bare name for getColumnIndex.
     */
    private static String aliasColumn(String col, String alias) {
        return ("ucid_history." + col + " " + alias);
    }

    private static String selectColumn(String col) {
        return aliasColumn(col, col);
    }

    /**
     * Qualifies a column without an alias; the join, where and order by clauses need it because
     * ucid_game also has account and last_login_time columns.
     */
    private static String tableColumn(String col) {
        return ("ucid_history." + col);
    }

    // {where} 占位符会被替换为附加的查询条件
    private String listSql = "select "
            + selectColumn("account") + ","
            + selectColumn("p2") + ","
            + selectColumn("last_login_time") + ","
            + selectColumn("is_random_password") + ","
            + selectColumn("status") + ","
            + UcidGameDao.qualifyWithSelfAlias("game_id") + ","
            + UcidGameDao.qualifyWithSelfAlias("game_name") + ","
            + UcidGameDao.qualifyWithAlias("last_login_time", "ucgameidlastlogin")
            + " from ucid_history left join ucid_game"
            + " on " + UcidGameDao.qualifyColumn("account") + " = " + tableColumn("account")
            + " where " + tableColumn("status") + " <> 'D' {where} order by "
            + tableColumn("last_login_time") + " desc, "
            + UcidGameDao.qualifyColumn("last_login_time") + " desc";

    /**
     * 添加记录
     */
    public boolean save(UcidRecord record, int index) {
        // plainValues treats p2 as a password the user entered, so it may be encrypted before the
        // insert.
        ContentValues values = plainValues(record);
        return insertRow(values, "ucid_history", index);
    }

    public boolean saveDefault(UcidRecord record) {
        // Index 1 writes to the secondary database.
        return save(record, 1);
    }

    /**
     * 添加记录，该接口存储前不做数据加密，P2字段原样存储
     */
    public boolean saveEncrypted(UcidRecord record, int index) {
        // encryptedValues copies p2 and the legacy password unchanged, which suits records read
        // raw by queryAll.
        ContentValues values = encryptedValues(record);
        return insertRow(values, "ucid_history", index);
    }

    public boolean saveOrInsert(UcidRecord record) {
        // Status "U" is set first so an existing row is rewritten with it; only when no row was
        // updated does the status become "A" and a new row get inserted.
        record.setStatus("U");
        boolean isOK = false;
        // countAccount already performs the update and returns the affected row count, e.g. 1
        // means the row was rewritten and nothing more is needed.
        if (countAccount(record) > 0) {
            isOK = true;
        } else {
            record.setStatus("A");
            isOK = saveDefault(record);
        }
        return isOK;
    }

    /**
     * 更新已存储的记录（P2字段原样存储），返回更新的条数
     */
    public int countEncrypted(UcidRecord record, int index) {
        String account = record.getAccount();
        // A null or empty account returns 0 without touching the database, which makes
        // saveOrInsert fall through to an insert.
        if (account == null || account.length() == 0) {
            return 0;
        }
        ContentValues values = encryptedValues(record);
        // Every row with this account is updated and each one counts toward the returned number.
        String whereClause = "account='" + DatabaseHelper.escapeSql(record.getAccount()) + "'";
        return updateRows(values, whereClause, "ucid_history", index);
    }

    /**
     * 更新已存储的记录，返回更新的条数
     */
    public int countPlain(UcidRecord record, int index) {
        String account = record.getAccount();
        if (account == null || account.length() == 0) {
            return 0;
        }
        // Same guard and account filter as countEncrypted; only the value conversion differs.
        ContentValues values = plainValues(record);
        String whereClause = "account='" + DatabaseHelper.escapeSql(record.getAccount()) + "'";
        return updateRows(values, whereClause, "ucid_history", index);
    }

    public int countAccount(UcidRecord record) {
        return countPlain(record, 1);
    }


    public UcidRecord findAccountInfo(String account) {
        // This fragment replaces {where} in listSql, and queryWhere binds the account to its
        // single placeholder. A non-empty account also stops the brivoViaId placeholder from being
        // added, although brivoViaId is still cleared.
        String str = " and " + tableColumn("account") + "=?";
        ArrayList<UcidRecord> list = queryWhere(listColumns, str, null, 1, account);
        // The join can return one row per linked game. Rows are ordered by
        // ucid_game.last_login_time within an account, so the first element carries the most
        // recently played game.
        return list.size() > 0 ? list.get(0) : null;
    }


    /**
     * 逻辑删除历史数据，只更新状态为D，不影响原有数据
     */
    public int markDeleted(UcidRecord record) {
        int result = 0;
        // A null or empty account changes nothing and returns 0.
        if (record.getAccount() != null && record.getAccount().length() != 0) {
            String account = record.getAccount();
            String whereClause = "account='" + DatabaseHelper.escapeSql(account) + "'";
            ContentValues values = new ContentValues();
            values.put("status", "D");
            long nowTime = System.currentTimeMillis();
            // The row stays in the table with a fresh timestamp. listSql filters out status 'D',
            // but findByAccount and queryAll do not.
            values.put("last_login_time", nowTime);
            result = updateRows(values, whereClause, "ucid_history");
        }
        return result;
    }

    /**
     * 获取全部账号记录
     */
    public ArrayList listRecent(int index) {
        // This passes an empty account, so the AccountState.brivoViaId placeholder can be
        // prepended. Calling it also clears brivoViaId.
        return queryList(listColumns, "last_login_time DESC", index);
    }

    public UcidRecord findByAccount(String account) {
        String[] args = {account};
        // The descending order with limit 1 returns the newest row for duplicate accounts. Status
        // is not filtered, so deleted rows are still found.
        return queryOne(fullColumns, "account=?", args, "last_login_time DESC", 1);
    }

    public ArrayList listAll() {
        return listRecent(1);
    }

    /**
     * Reads every row, deleted ones included, with p2 and password kept as stored and not decoded,
     * so the records can be written back through saveEncrypted or countEncrypted.
     */
    public ArrayList queryAll(int index) {
        ArrayList<UcidRecord> list = new ArrayList<>();
        synchronized (GameSdkDatabase.dbKey) {
            Cursor cursor = null;
            try {
                SQLiteDatabase mSqLiteDatabase = index == 0 ? getPrimaryDb() : getSecondaryDb();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("ucid_history");
                cursor = qb.query(mSqLiteDatabase, fullColumns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    UcidRecord record = new UcidRecord();
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    record.setAccount(account);
                    String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    record.setPassword(p2);

                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    record.setLegacyPassword(password);

                    long time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
                    record.setLastLoginTime(time);
                    // Only the value 1 counts as remembered; 0 or any other value gives false.
                    boolean isRandom = cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1;
                    record.setRemembered(isRandom);
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    record.setStatus(status);
                    list.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * With isDataFromDb true, password fields are copied verbatim; with false, p2 is treated as
     * user input and may be encrypted.
     */
    private ContentValues toContentValues(UcidRecord ucidRecord, boolean isDataFromDb) {
        ContentValues values = new ContentValues();
        // The account is left out when it is empty, so an update cannot blank the stored account.
        if (StringUtils.isNotEmpty(ucidRecord.getAccount())) {
            values.put("account", ucidRecord.getAccount());
        }
        String p2 = ucidRecord.getPassword();
        if (StringUtils.isNotEmpty(p2)) {
            if (isDataFromDb) {
                // 数据已是库中存储的格式，原样写入
                values.put("password", ucidRecord.getLegacyPassword());
                values.put("p2", p2);
            } else {
                // A p2 of "noPwd" puts no p2 value at all, so an update keeps the stored p2.
                if (!p2.equals("noPwd")) {
                    // Only remembered records get p2 encrypted by ByteCodec and Base64-encoded.
                    // This matches the read side, which decrypts only when is_random_password is
                    // 1.
                    if (ucidRecord.isRemembered()) {
                        p2 = Base64Codec.encode(ByteCodec.encrypt(p2));
                        values.put("p2", p2);
                    } else {
                        values.put("p2", p2);
                    }
                }
            }
        } else {
            // A null or empty p2 stores an empty string, clearing any stored p2 on update.
            values.put("p2", "");
        }
        long lastLoginTime = ucidRecord.getLastLoginTime();
        // Zero and negative times are both stored as 0.
        if (lastLoginTime > 0) {
            values.put("last_login_time", lastLoginTime);
        } else {
            values.put("last_login_time", 0);
        }
        values.put("is_random_password", ucidRecord.isRemembered() ? 1 : 0);
        // Status is written as given, null included; saveOrInsert sets it before calling here.
        values.put("status", ucidRecord.getStatus());
        return values;
    }

    private ContentValues plainValues(UcidRecord ucidRecord) {
        return toContentValues(ucidRecord, false);
    }

    private ContentValues encryptedValues(UcidRecord ucidRecord) {
        return toContentValues(ucidRecord, true);
    }

    /**
     * Goes through listAll, so it consumes brivoViaId and may return the placeholder record that
     * holds only an account and the current time.
     */
    public UcidRecord findFirst() {
        ArrayList<UcidRecord> ucidList = listAll();
        return ucidList != null && ucidList.size() > 0 ? ucidList.get(0) : null;
    }

    public UcidRecord lookup(String account) {
        return findByAccount(account);
    }

    public long getLatestLoginTime() {
        UcidRecord ucidInfo = findFirst();
        // This returns 0 for an empty history. It can also return the current time when the
        // brivoViaId placeholder heads the list.
        return ucidInfo != null ? ucidInfo.getLastLoginTime() : 0;
    }

    /**
     * A null selection strips {where} and runs the query without bound arguments; the empty
     * account is what allows the placeholder record to be added.
     */
    private ArrayList queryList(String[] columns, String selectionSql, int index) {
        return queryWhere(columns, null, selectionSql, index, "");
    }

    /**
     * Reads at most one row in the given order and returns null when nothing matches or the query
     * fails before a row is read.
     */
    private UcidRecord queryOne(String[] columns, String selection, String[] selectionArgs, String selectionSql, int index) {
        UcidRecord record = null;
        synchronized (GameSdkDatabase.dbKey) {
            Cursor cursor = null;
            try {
                SQLiteDatabase mSqLiteDatabase = index == 0 ? getPrimaryDb() : getSecondaryDb();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("ucid_history");
                String limit = "1";
                cursor = qb.query(mSqLiteDatabase, columns, selection, selectionArgs, null, null, selectionSql, limit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        record = new UcidRecord();
                        String account = cursor.getString(cursor.getColumnIndex("account"));
                        record.setAccount(account);
                        boolean isRandom = cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1;
                        record.setRemembered(isRandom);
                        String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                        String status = cursor.getString(cursor.getColumnIndex("status"));
                        record.setStatus(status);
                        if (StringUtils.isNotEmpty(p2)) {
                            // Trace: a remembered row with a ByteCodec-encrypted p2 is
                            // Base64-decoded and decrypted into plainPassword, and re-encrypted
                            // with CryptoUtils into password. The same p2 on a non-remembered row
                            // yields "", and an unencrypted p2 is returned exactly as stored.
                            if (ByteCodec.isEncrypted(p2)) {
                                if (isRandom) {
                                    // 先base64解码再解密，之后重新加密
                                    String descryptedStr = ByteCodec.decrypt(Base64Codec.decode(p2));
                                    record.setPlainPassword(descryptedStr);
                                    String redirectpwd = CryptoUtils.encrypt(1, descryptedStr);
                                    record.setPassword(redirectpwd);
                                } else {
                                    record.setPassword("");
                                }
                            } else {
                                record.setPassword(p2);
                            }
                        } else {
                            record.setPassword("");
                        }
                        long time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
                        record.setLastLoginTime(time);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, and whatever record was built so far is returned.
                Logger.logError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return record;
    }

    private ArrayList queryWhere(String[] columns, String selection, String selectionArgs, int index, String account) {
        Cursor cursor = null;
        ArrayList<UcidRecord> list = new ArrayList<>();
        boolean bIsNotMatch = false;
        synchronized (GameSdkDatabase.dbKey) {
            try {
                SQLiteDatabase mSqLiteDatabase = index == 0 ? getPrimaryDb() : getSecondaryDb();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("ucid_history");
                // The replacement works on a local copy, so listSql keeps its {where} marker for
                // later calls.
                String sqlStr = this.listSql;
                if (selection != null) {
                    sqlStr = sqlStr.replace("{where}", selection);
                    // The account is bound to the "?" that the selection fragment brings in.
                    cursor = mSqLiteDatabase.rawQuery(sqlStr, new String[]{String.valueOf(account)});
                } else {
                    sqlStr = sqlStr.replace("{where}", "");
                    cursor = mSqLiteDatabase.rawQuery(sqlStr, null);
                }

                // Each history row is read once per joined ucid_game row; a null game_name becomes
                // "".
                while (cursor.moveToNext()) {
                    String account_tmp = "";
                    UcidRecord record = new UcidRecord();
                    account_tmp = cursor.getString(cursor.getColumnIndex("account"));
                    record.setAccount(account_tmp);
                    boolean isRandom = cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1;
                    record.setRemembered(isRandom);
                    String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    record.setStatus(status);
                    if (StringUtils.isNotEmpty(p2)) {
                        if (ByteCodec.isEncrypted(p2)) {
                            if (isRandom) {
                                // 先base64解码再解密，之后重新加密
                                String descryptedStr = ByteCodec.decrypt(Base64Codec.decode(p2));
                                record.setPlainPassword(descryptedStr);
                                String redirectpwd = CryptoUtils.encrypt(1, descryptedStr);
                                record.setPassword(redirectpwd);
                            } else {
                                record.setPassword("");
                            }
                        } else {
                            record.setPassword(p2);
                        }
                    } else {
                        record.setPassword("");
                    }
                    long time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
                    record.setLastLoginTime(time);
                    record.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                    String gameName = cursor.getString(cursor.getColumnIndex("game_name"));
                    if (gameName == null) {
                        gameName = "";
                    }
                    record.setGameName(gameName);
                    // Whether a row counts as a duplicate is decided by UcidRecord.equals.
                    if (!list.contains(record)) {
                        String brivoViaID = AccountState.brivoViaId;
                        // Each row matching brivoViaId is inserted at index 0, so if several
                        // match, the last one read ends up first.
                        if (null != brivoViaID && brivoViaID.length() > 0) {
                            if (account_tmp.equals(brivoViaID)) {
                                // The record whose account equals AccountState.brivoViaId is moved
                                // to the front of the list.
                                list.add(0, record);
                                bIsNotMatch = true;
                            } else {
                                list.add(record);
                            }
                        } else {
                            list.add(record);
                        }
                    }
                }

                // 指定账号不在历史记录中时，将其置于列表首位
                if (StringUtils.isNotEmpty(AccountState.brivoViaId) && !bIsNotMatch && StringUtils.isEmpty(account)) {
                    UcidRecord temp = new UcidRecord();
                    temp.setAccount(AccountState.brivoViaId);
                    temp.setLastLoginTime(System.currentTimeMillis());
                    list.add(0, temp);
                }
                // brivoViaId is used once. It is cleared after a full scan but stays set if the
                // scan throws.
                AccountState.brivoViaId = "";

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    public void clearAll() {
        // Only the primary database is cleared.
        clearTable("ucid_history", 0);
    }

    public void migratePasswords() {
        migratePassword(0);
        // The secondary database is migrated only when isSecondaryAvailable reports it.
        if (isSecondaryAvailable()) {
            migratePassword(1);
        }
    }

    private void migratePassword(int index) {
        synchronized (GameSdkDatabase.dbKey) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = index == 0 ? getPrimaryDb() : getSecondaryDb();
                // Without a p2 column, the migration logs an error and leaves this database
                // unchanged.
                if (!TableUtils.hasColumn("ucid_history", "p2", db)) {
                    AccountLogger.error("UcidHistoryDao", "migratePassword", "执行迁移密码时，数据库表不存在p2字段");
                    return;
                }
                // Selects two kinds of rows: remembered rows with p2 but no password, and rows
                // with a password but no p2. updatePassword decides per row.
                String sql = "select account, password, is_random_password, p2 from ucid_history where (( password is null or password = '' ) and is_random_password = 1 and p2 <> '' and p2 is not null ) or (( p2 is null or p2 = '' ) and password <> '' and password is not null)";

                cursor = db.rawQuery(sql, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        String account = cursor.getString(cursor.getColumnIndex("account"));
                        String password = cursor.getString(cursor.getColumnIndex("password"));
                        int isRandomPassword = cursor.getInt(cursor.getColumnIndex("is_random_password"));
                        String p2 = cursor.getString(cursor.getColumnIndex("p2"));
                        // An exception from updatePassword ends the loop, so later rows in this
                        // database stay unmigrated until the next run.
                        updatePassword(db, account, password, isRandomPassword, p2);
                    }
                }
            } catch (Exception e) {
                AccountLogger.error("UcidHistoryDao", "migratePassword", "迁移密码出错 " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills the empty one of p2 and password from the other, depending on is_random_password and
     * on whether ByteCodec recognizes the stored value as encrypted.
     */
    private void updatePassword(SQLiteDatabase db, String account, String password, int isRandomPassword,
                              String p2) throws CipherException, UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        boolean p2IsNullOrEmpty = StringUtils.isEmpty(p2);
        if (p2IsNullOrEmpty) {
            if (isRandomPassword == 1) {
                if (StringUtils.isNotEmpty(password)) {
                    // For remembered rows, the stored password is copied verbatim into p2 by SQL.
                    db.execSQL("update ucid_history set p2 = password where account = ?", new String[]{account});
                    AccountLogger.info("UcidHistoryDao", "updatePassword", "p2 is Empty, isRandomPassword is true, copy password to p2, account is " + account);
                }
            } else if (isRandomPassword == 0) {
                if (StringUtils.isNotEmpty(password)) {

                    // For non-remembered rows, p2 gets the CryptoUtils-encrypted form, not the
                    // Base64 ByteCodec form that a remembered p2 uses.
                    boolean isEncrypted = ByteCodec.isEncrypted(password);
                    if (isEncrypted) {
                        // password 依次经过base64解码、解密，再重新加密后存到p2字段
                        String str = ByteCodec.decrypt(Base64Codec.decode(password));
                        db.execSQL("update ucid_history set p2 = ?  where  account = ?", new String[]{CryptoUtils.encrypt(1, str), account});
                        AccountLogger.info("UcidHistoryDao", "updatePassword", "p2 is Empty, isRandomPassword is false, encrypt password to p2, account is " + account);
                    } else {
                        AccountLogger.error("UcidHistoryDao", "updatePassword", "password字段存储的数据不是采用M9加密");
                    }
                }
            }
            else {
                // Any is_random_password other than 0 or 1 is only logged and leaves the row
                // unchanged.
                AccountLogger.error("UcidHistoryDao", "updatePassword", "数据库中存储的是否随机密码字段可能被修改，数据库中实际存储的字段为" + isRandomPassword);
            }
        } else {
            // The selection returns p2-only rows only when is_random_password is 1. Such a p2 is
            // copied into password only if ByteCodec recognizes it as encrypted.
            boolean pwdIsNullOrEmpty = StringUtils.isEmpty(password);
            if (pwdIsNullOrEmpty) {
                boolean isEncrypted = ByteCodec.isEncrypted(p2);
                if (isEncrypted) {
                    db.execSQL("update ucid_history set password = p2 where account = ?", new String[]{account});
                    AccountLogger.info("UcidHistoryDao", "updatePassword", "p2 is not  Empty, isRandomPassword is true, p2 to password, account is " + account);
                }
            }
        }
    }

    /**
     * Counts rows in the secondary database only, deleted ones included, and returns 0 on error;
     * count(*) yields one row, so the loop reads once.
     */
    public int getUcidRecordCount() {
        synchronized (GameSdkDatabase.dbKey) {
            Cursor cur = null;
            int count = 0;
            try {
                cur = getSecondaryDb().rawQuery("select count(*) from ucid_history", null);
                if (cur != null) {
                    while (cur.moveToNext()) {
                        count = cur.getInt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AccountLogger.error("UcidHistoryDao", "getUcidRecordCount", "获取ucid_history表记录条数出错" + e.getMessage());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return count;
        }
    }
}
