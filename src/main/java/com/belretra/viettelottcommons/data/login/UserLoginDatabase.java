/*
 * Room database holding UserTryLogin rows, with a lazily built process-wide instance that hands
 * out the DAO for login-attempt records.
 */
package com.belretra.viettelottcommons.data.login;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.data.local.DateConverters;
import app.data.local.Migrations;
import app.data.local.UserTryLogin;

@Database(entities = {UserTryLogin.class},
		 version = 1, exportSchema = false)
@TypeConverters({DateConverters.class})
public abstract class UserLoginDatabase extends RoomDatabase {

	public static UserLoginDatabase INSTANCE;


	public static final String DATABASE_NAME = "UsersTryLogin.db";

	public abstract UserTryLoginDao userTryLoginDao();

	// The first call builds the database and later calls return it. Main-thread queries are
	// allowed, so DAO calls need not run on a worker thread.
	public static UserLoginDatabase getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = Room
					.databaseBuilder(context, UserLoginDatabase.class,
							DATABASE_NAME)
						.addMigrations(Migrations.MIGRATION_1_2)
						.allowMainThreadQueries()
						.build();
		}
		return INSTANCE;
	}

}
