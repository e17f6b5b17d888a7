/*
 * Hand-written Room DAO over the UsersTryLogin table of the RoomDatabase passed in. Reads go
 * through db.query and read(), which turns each cursor row into a UserTryLogin. Writes go through
 * update() or insert(); each compiles its statement inside its own transaction, binds the
 * arguments with bind(), and closes the statement before the transaction ends.
 */
package app.data.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belretra.viettelottcommons.data.login.UserTryLoginDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The queries of UserTryLoginDao run on the login database; every value goes in as a parameter.
 */
public class UserTryLoginDaoImpl implements UserTryLoginDao {

    private final RoomDatabase db;

    public UserTryLoginDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public List<UserTryLogin> getAll() {
        return read(db.query("SELECT * FROM UsersTryLogin", null));
    }

    @Override
    public List<UserTryLogin> findByAccount(String account) {
        return read(db.query("SELECT * FROM UsersTryLogin WHERE account = ?", new Object[]{account}));
    }

    @Override
    public long getLastTimeTryLogin(String account) {
        Cursor cursor = db.query("SELECT lastTimeTryLogin FROM UsersTryLogin WHERE account = ?", new Object[]{account});
        try {
            // An account with no row reads as 0; with several rows, only the first row the query
            // returns is used.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int deleteAll() {
        return update("DELETE FROM UsersTryLogin");
    }

    @Override
    public int deleteByAccount(String account) {
        return update("DELETE FROM UsersTryLogin WHERE account = ?", account);
    }

    @Override
    public int updateLoginTry(int numTryLogin, long lastTimeTryLogin, String account) {
        return update("UPDATE UsersTryLogin SET numTryLogin = ?, lastTimeTryLogin = ? WHERE account = ?",
                numTryLogin, lastTimeTryLogin, account);
    }

    @Override
    public long insert(UserTryLogin userTryLogin) {
        db.beginTransaction();
        try {
            SupportSQLiteStatement statement = db.compileStatement(
                    "INSERT OR REPLACE INTO UsersTryLogin (id, account, numTryLogin, lastTimeTryLogin) VALUES (nullif(?, 0), ?, ?, ?)");
            try {
                bind(statement, new Object[]{(long) userTryLogin.id, userTryLogin.account,
                        (long) userTryLogin.numTryLogin, userTryLogin.lastTimeTryLogin});
                // The id of the row that was written.
                long rowId = statement.executeInsert();
                // Without this mark endTransaction rolls the write back, so an exception thrown
                // before it leaves the table unchanged.
                db.setTransactionSuccessful();
                return rowId;
            } finally {
                try {
                    // A failure to close is swallowed so it cannot replace the returned value or
                    // an exception already in flight.
                    statement.close();
                } catch (IOException ignored) {
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    private int update(String sql, Object... args) {
        db.beginTransaction();
        try {
            SupportSQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                // The number of rows the DELETE or UPDATE changed, 0 when no account matches.
                int rows = statement.executeUpdateDelete();
                db.setTransactionSuccessful();
                return rows;
            } finally {
                try {
                    statement.close();
                } catch (IOException ignored) {
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    private static void bind(SupportSQLiteStatement statement, Object[] args) {
        // Statement placeholders are 1-based, hence i + 1.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof String) {
                statement.bindString(i + 1, (String) arg);
            } else {
                // Any other argument must be a Number or the cast throws ClassCastException;
                // Integer and Long both bind as 64-bit integers.
                statement.bindLong(i + 1, ((Number) arg).longValue());
            }
        }
    }

    private static List<UserTryLogin> read(Cursor cursor) {
        List<UserTryLogin> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                UserTryLogin row = new UserTryLogin();
                // Columns are looked up by name, so SELECT * works in any column order; a missing
                // column throws IllegalArgumentException.
                row.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                row.account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
                row.numTryLogin = cursor.getInt(cursor.getColumnIndexOrThrow("numTryLogin"));
                row.lastTimeTryLogin = cursor.getLong(cursor.getColumnIndexOrThrow("lastTimeTryLogin"));
                rows.add(row);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        // An empty list, never null, when nothing matches.
        return rows;
    }
}
