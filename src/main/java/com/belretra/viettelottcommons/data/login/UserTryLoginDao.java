/*
 * Room DAO for login-attempt rows, used through UserLoginDatabase. Account lookups return lists
 * because the table does not make account unique.
 */
package com.belretra.viettelottcommons.data.login;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.data.local.UserTryLogin;

import java.util.List;

@Dao
public interface UserTryLoginDao {
	@Query("SELECT * FROM UsersTryLogin")
	List<UserTryLogin> getAll();

	@Query("DELETE FROM UsersTryLogin")
	int deleteAll();
	
	@Query("SELECT * FROM UsersTryLogin WHERE account = :account")
	List<UserTryLogin> findByAccount(String account);

	/**
	 * The int return is the number of rows changed, so 0 means no row has that account.
	 */
	@Query("UPDATE UsersTryLogin SET numTryLogin = :numTryLogin, lastTimeTryLogin = :lastTimeTryLogin WHERE account = :account")
	int updateLoginTry(int numTryLogin, long lastTimeTryLogin, String account);

	@Query("DELETE FROM UsersTryLogin WHERE account = :account")
	int deleteByAccount(String account);

	@Query("SELECT lastTimeTryLogin FROM UsersTryLogin WHERE account = :account")
	long getLastTimeTryLogin(String account);

	/**
	 * A conflicting primary key replaces the existing row, and the returned long is the new row
	 * id.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	long insert(UserTryLogin userTryLogin);
}
