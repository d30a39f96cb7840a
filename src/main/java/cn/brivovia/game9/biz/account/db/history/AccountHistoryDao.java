/*
 * Stores and reads login history rows in the account_history table, using the row helpers and the
 * dbKey lock inherited from GameSdkDatabase. Writes go through insertRow and updateRows, and
 * saveAccount tries an update before it falls back to an insert. Reads take one of two paths. One
 * is a SQLiteQueryBuilder query on account_history alone. The other is the selectSql join with
 * ucid_game, which hides rows with status 'D' and moves the last ticket login account from
 * SdkPreference to the front. Every read holds dbKey and uses the primary database for access mode
 * 0 and the secondary one otherwise.
 */
package cn.brivovia.game9.biz.account.db.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.database.DatabaseHelper;
import cn.brivovia.game9.biz.account.database.GameSdkDatabase;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;

/**
 * account dao
 * 
 */
public class AccountHistoryDao extends GameSdkDatabase {

    /**
     * Passed along by listAccounts and findByAccount; the columns those joined reads return are
     * the ones written into selectSql.
     */
    private static String[] historyColumns = new String[] { "account", "ticket", "category", "last_login_time", "game_id", "game_name" };
    /**
     * Columns for the plain account_history reads; status is included, game_id and game_name are
     * not, so Accounts from these reads carry no game data.
     */
    private static String[] statusColumns = new String[] { "account", "ticket", "category", "last_login_time", "status" };
    
    /**
     * Builds a qualified select item with an alias, e.g. aliasColumn("status", "status") gives
     * "account_history.status status".
     */
    private static String aliasColumn(String column, String alias){
    	return "account_history."+column+" "+alias;
    }
    /**
     * Aliasing a column to its own name gives the cursor column exactly the table column's name,
     * which the getColumnIndex lookups use.
     */
    private static String selectColumn(String column){
    	return aliasColumn(column, column);
    }
    private static String qualifiedColumn(String column){
    	return "account_history."+column;
    }

    /**
     * Template for the joined read: {where} is replaced by an extra condition starting with " and
     * ", or by an empty string, so the status filter always applies. The left join keeps history
     * rows with no ucid_game match. One account can match several ucid_game rows, so the ordering
     * puts the most recent history login first and, within it, the most recent game login.
     */
    private String selectSql = "select "
            +selectColumn("account")+","+selectColumn("ticket")+","+selectColumn("category")+","+selectColumn("last_login_time")+","+selectColumn("status")+","
            +UcidGameDao.qualifyWithSelfAlias("game_id")+","
            +UcidGameDao.qualifyWithSelfAlias("game_name")+","
            +UcidGameDao.qualifyWithAlias( "last_login_time", "ucgameidlastlogin" )
            +" from account_history left join ucid_game on "
            +UcidGameDao.qualifyColumn("account")+" = "+qualifiedColumn("account")
            +" where "+qualifiedColumn("status")+" <> 'D' {where}"
            +" order by "+qualifiedColumn("last_login_time")+" desc, "
            +UcidGameDao.qualifyColumn("last_login_time")+" desc";

    /**
     * insert account data
     * 
     * @param account
     * @param accessMode
     * @return
     */
    public boolean insertAccount(Account account, int accessMode) {
        // Column mapping comes from Account.toContentValues; insertRow reports success as a
        // boolean.
        ContentValues values = account.toContentValues();
        return insertRow(values, "account_history", accessMode);
    }

    /**
     * insert account data with the default access mode
     * 
     * @param account
     * @return
     */
    public boolean insertAccountDefault(Account account) {
        return insertAccount(account,1);
    }
    
    /**
     * Upsert keyed on the account name: the record is first written as status 'U' over an existing
     * row. It is inserted as status 'A' only when no row changed, including when the name is null
     * or empty and updateAccount returns 0 without touching the table. The status is set on the
     * caller's Account, so it stays changed after the call.
     */
    public boolean saveAccount(Account acc) {
        boolean result = false;
        acc.setStatus("U");
        if( updateAccountDefault(acc) >0 ){
            result = true;
        }else {
            acc.setStatus("A");
            result = insertAccountDefault(acc);
        }
        return result;
    }

    /**
     * mark account as deleted
     * 
     * @param account
     * @return number of records updated
     */
    public int markDeleted(Account account) {
        int result = 0;

        // Returns 0 for a null or empty account without touching the table.
        if( account.getAccount() == null || account.getAccount().length() == 0  ){
            return result;
        }
        // The account is passed through DatabaseHelper.escapeSql and quoted into the clause text
        // rather than bound as an argument.
        String whereClause = "account='" + DatabaseHelper.escapeSql(account.getAccount())+"'";

        // Soft delete: the row stays, but status 'D' makes the selectSql reads skip it, and its
        // login time is set to now.
        ContentValues values = new ContentValues();
        values.put("status", "D");
        values.put("last_login_time", System.currentTimeMillis());
        
        result = updateRows(values, whereClause, "account_history");

        return result;
    }

    public void clearHistory() {
        clearTable("account_history",0);
    }
    
    /**
     * Overwrites every account_history row whose account equals the Account's name with all of its
     * toContentValues columns, returning the changed row count; returns 0 when the name is null or
     * empty.
     */
    public int updateAccount(Account account,int accessMode){
        int result = 0;
        String oldUcid = account.getAccount();
        if(oldUcid==null||oldUcid.length()==0){
            return result;
        }
        String whereClause = "account='" + DatabaseHelper.escapeSql(account.getAccount())+"'";
        ContentValues values = account.toContentValues();
        result = updateRows(values,whereClause, "account_history",accessMode);
        return result;
    }
    
    /**
     * update with the default access mode
     * @param account
     * @return
     */
    public int updateAccountDefault(Account account){
        return updateAccount(account,1);
    }
    
    public Account findByAccount(String ucid){
        // Extra condition spliced into selectSql; queryAccountsWhere binds its ? to ucid. The
        // fourth argument, 1, is the access mode, so this reads the secondary database.
        String whereExpr = " and "+qualifiedColumn("account")+"=?";
        ArrayList<Account> lastUser = queryAccountsWhere(historyColumns, whereExpr, null, 1, ucid);
        // Null when the account is absent or marked 'D'.
        return lastUser != null && lastUser.size()>0 ? lastUser.get(0) : null;
    }
    public String getTicket(String account){
        Account acc = findByAccount(account);
        String result = "";
        if(acc!=null){
            result = acc.getTicket();
        }
        // Never null: a missing account and a null ticket both give the empty string.
        return result == null ? "" : result;
    }
    
    
    /**
     * find last login user
     * 
     * @return Account
     */
    public Account findLastLogin() {
        // Reads the secondary database (mode 1) with no status filter, so a 'D' row is returned if
        // it has the newest last_login_time, which markDeleted sets to now.
        return queryFirstAccount(statusColumns, null, null, "last_login_time DESC", 1);
    }

    /**
     * find the account record of the given ucid
     * 
     * @return Account
     */
    public Account findAccount(String ucid) {

        // Unlike findByAccount, this has no status condition, so rows marked 'D' are found too;
        // the ucid is bound, not escaped.
        String whereClause = "account=?";
        String[] whereArgs = new String[] { ucid };
        return queryFirstAccount(statusColumns, whereClause, whereArgs, "last_login_time DESC", 1);
    }
    
    public long getLastLoginTime(){
        Account acc = findLastLogin();
        // 0 when the query finds no row or fails.
        return acc!=null?acc.getLastLoginTime():0;
    }

    /**
     * list all accounts
     * 
     * @return
     */
    public ArrayList listAccounts(int accessMode) {
        String sortOrder = "last_login_time DESC";
        return queryAccounts(historyColumns, sortOrder, accessMode);
    }
    
    public ArrayList listAllAccounts(){
        return listAccounts(1);
    }

    /***
     * query the first account
     * 
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param accessMode
     * @return
     */
    private Account queryFirstAccount(String[] columns, String selection, String[] selectionArgs, String sortOrder, int accessMode) {
        Account acc = null;
        SQLiteDatabase secDb = null;
        Cursor cursor = null;
        // All reads in this class serialize on the inherited dbKey lock.
        synchronized (dbKey) {
            try {
                if( accessMode == 0 ){
                    secDb = getPrimaryDb();
                }else {
                    secDb = getSecondaryDb();
                }
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("account_history");
                // Limit "1" asks for a single row, and the loop's break keeps only that row either
                // way.
                cursor = builder.query(secDb, columns, selection, selectionArgs, null, null, sortOrder, "1");
                while (cursor.moveToNext()) {
                    // Only account, login time, status and ticket are copied; category is read by
                    // statusColumns but not set.
                    acc = new Account();
                    acc.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    acc.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    acc.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    acc.setTicket(cursor.getString(cursor.getColumnIndex("ticket")));
                    break;
                }
            } catch (Exception ex) {
                // Errors are logged and leave acc null, so callers see a failure the same way as a
                // missing account.
                Logger.logException(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return acc;
    }

    /**
     * list all accounts with their status columns
     * 
     * @return
     */
    public ArrayList listAccountsWithColumns(int accessMode) {
        ArrayList list = new ArrayList();
        SQLiteDatabase primaryDB = null;
        Cursor cursor = null;
        String whereClause = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = null;
        synchronized (dbKey) {
            try {
                if( accessMode == 0 ){
                    primaryDB = getPrimaryDb();
                }else {
                    primaryDB = getSecondaryDb();
                }
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("account_history");
                // No selection and no sort order: every row, including status 'D', comes back in
                // the order the database returns it.
                cursor = builder.query(primaryDB, statusColumns, whereClause, whereArgs, groupBy, having, sortOrder);
                while (cursor.moveToNext()) {
                    Account acc = new Account();
                    acc.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    acc.setTicket(cursor.getString(cursor.getColumnIndex("ticket")));
                    acc.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                    acc.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    acc.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    list.add(acc);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * list all account contain game name and gameid
     * 
     * @param accessMode
     * @return
     */
    private ArrayList queryAccounts(String[] columns, String sortOrder, int accessMode) {
        // A null clause takes the unfiltered branch, and the empty ucid lets the placeholder
        // account be added.
        return queryAccountsWhere(columns, null, sortOrder, accessMode, "");
    }        
    
    private ArrayList queryAccountsWhere (String [] columns, String whereClause, String sortOrder, int accessMode, String ucid){
        ArrayList list = new ArrayList();
        // Account name of the last ticket login from preferences; it decides which entry goes to
        // the front of the list.
        String senloginTicketUcid = SdkPreference.getLastLoginTicketAccount();
        boolean ticketUcidAlreadyAdded = false;
        Cursor cursor = null;
        synchronized (dbKey) {
            try {
                SQLiteDatabase db = accessMode == 0 ? getPrimaryDb() : getSecondaryDb();
                        
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("account_history");
                // replace returns a new string, so the selectSql field keeps its {where} marker
                // for later calls.
                String query = selectSql;
                if(whereClause!=null){
                    query = query.replace("{where}", whereClause);
                    // String.valueOf turns a null ucid into the text "null", which is then bound
                    // as the account to match.
                    cursor = db.rawQuery(query, new String[]{String.valueOf(ucid)});
                }else{
                    query = query.replace("{where}", "");
                    cursor = db.rawQuery(query, null);
                }
                
                while (cursor.moveToNext()) {
                    Account acc = new Account();
                    String ucidString = cursor.getString(cursor.getColumnIndex("account"));
                    acc.setAccount(ucidString);
                    acc.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    acc.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                    String gameName = cursor.getString(cursor.getColumnIndex("game_name"));
                    acc.setGameName(gameName== null ? "":gameName);
                    acc.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    acc.setTicket(cursor.getString(cursor.getColumnIndex("ticket")));
                    
                    // Skips an Account already in the list by Account.equals, so for an account
                    // the first row read, under the query's ordering, is the one kept.
                    if( !list.contains(acc) ){
                        if( StringUtils.isNotEmpty(senloginTicketUcid) 
                        		&& StringUtils.isEqual(senloginTicketUcid, ucidString) ){
                            // The ticket account goes to index 0, ahead of rows with later login
                            // times.
                            list.add(0, acc);
                            ticketUcidAlreadyAdded = true;
                        }else {
                            list.add(acc);
                        }
                    }
                }
                
                //add senlogin ticket's ucid if is doesn't in list
                if(StringUtils.isNotEmpty(senloginTicketUcid) && !ticketUcidAlreadyAdded && StringUtils.isEmpty(ucid)){
                    // Placeholder for a ticket account that has no visible history row: only its
                    // name and the current time are set. This is skipped for single-account
                    // lookups, where ucid is not empty.
                    Account senloginUcidAcc = new Account();
                    senloginUcidAcc.setAccount(senloginTicketUcid);
                    senloginUcidAcc.setLastLoginTime(System.currentTimeMillis());
                    list.add(0,senloginUcidAcc);
                }
            } catch (Exception ex) {
                // Errors are printed, and the rows gathered so far are still returned.
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

}
