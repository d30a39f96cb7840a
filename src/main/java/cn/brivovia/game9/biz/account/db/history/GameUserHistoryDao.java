/*
 * Reads one gameuser_history row from the secondary database by account and rebuilds an
 * AccountRecord, decoding the stored password from Base64 and then through ByteCodec.decrypt.
 * count returns the table's row count through the inherited countRows with mode 0.
 */
package cn.brivovia.game9.biz.account.db.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.biz.account.database.GamePrivateDatabase;
import cn.brivovia.game9.biz.account.login.item.AccountRecord;
import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;

public class GameUserHistoryDao extends GamePrivateDatabase {
    private static String[] columns = new String[] { "account", "password", "last_login_time", "binded_ucid" };

    public AccountRecord findByAccount(String ucid) {
        AccountRecord record = null;
        SQLiteDatabase db = getSecondaryDb();
        String sql = "select account, password, binded_ucid, last_login_time from gameuser_history where account = ?";
        // The account is bound as a query argument, and only the first matching row is read.
        Cursor cursor = db.rawQuery(sql, new String[] { ucid });
        if (cursor.moveToFirst()) {
            record = new AccountRecord();
            String account = cursor.getString(cursor.getColumnIndex("account"));
            String passwd = cursor.getString(cursor.getColumnIndex("password"));
            String bindedUcid = cursor.getString(cursor.getColumnIndex("binded_ucid"));
            Long last_login_time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
            record.setAccount(account);
            try {
                // A password that fails to decode or decrypt is printed and left unset, while the
                // other fields are still filled.
                record.setPassword(ByteCodec.decrypt(Base64Codec.decode(passwd)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            record.setBindedUcid(bindedUcid);
            record.setLastLoginTime(last_login_time.longValue());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Null when no row matches.
        return record;
    }

    public int count() {
        return countRows("gameuser_history", 0);
    }

}
