/*
 * Room-generated backing for the login-attempt database. It creates the single UsersTryLogin
 * table, checks an existing schema against the expected one, tracks changes to that table, clears
 * it, and lazily creates the DAO. The open helper is built from the configuration supplied by
 * Room's builder, and the DAO and invalidation tracker both work against this instance.
 */
package com.belretra.viettelottcommons.data.login;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.local.UserTryLoginDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class UserLoginDatabase_Impl extends UserLoginDatabase {
  public volatile UserTryLoginDao _userTryLoginDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UsersTryLogin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account` TEXT, `numTryLogin` INTEGER NOT NULL, `lastTimeTryLogin` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42 of Room's master table, which Room compares on
        // open to detect a schema that does not match this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"85c455ecd650f9147c09fc45d44d0da3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UsersTryLogin`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // they see a ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUsersTryLogin = new HashMap<String, TableInfo.Column>(4);
        _columnsUsersTryLogin.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsersTryLogin.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsUsersTryLogin.put("numTryLogin", new TableInfo.Column("numTryLogin", "INTEGER", true, 0));
        _columnsUsersTryLogin.put("lastTimeTryLogin", new TableInfo.Column("lastTimeTryLogin", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsersTryLogin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsersTryLogin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsersTryLogin = new TableInfo("UsersTryLogin", _columnsUsersTryLogin, _foreignKeysUsersTryLogin, _indicesUsersTryLogin);
        final TableInfo _existingUsersTryLogin = TableInfo.read(_db, "UsersTryLogin");
        // The expected column set (names, types, not-null flags and primary key position) must
        // equal the table read from disk, otherwise opening fails with IllegalStateException.
        if (! _infoUsersTryLogin.equals(_existingUsersTryLogin)) {
          throw new IllegalStateException("Migration didn't properly handle UsersTryLogin(com.belretra.viettelottcommons.data.login.UserTryLogin).\n"
                  + " Expected:\n" + _infoUsersTryLogin + "\n"
                  + " Found:\n" + _existingUsersTryLogin);
        }
      }
    }, "85c455ecd650f9147c09fc45d44d0da3", "ad4f5b018e6492641c75a997a1fbec20");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Change notifications are tracked for the UsersTryLogin table only.
    return new InvalidationTracker(this, "UsersTryLogin");
  }

  @Override
  public void clearAllTables() {
    // Clearing is not allowed on the main thread, and the delete runs in a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UsersTryLogin`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the write-ahead log is checkpointed, and VACUUM runs only when
      // no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserTryLoginDao userTryLoginDao() {
    // Double-checked lazy creation: the volatile field gives a fast path, and the synchronized
    // block ensures one DAO is created even under concurrent first calls.
    if (_userTryLoginDao != null) {
      return _userTryLoginDao;
    } else {
      synchronized(this) {
        if(_userTryLoginDao == null) {
          _userTryLoginDao = new UserTryLoginDaoImpl(this);
        }
        return _userTryLoginDao;
      }
    }
  }
}
