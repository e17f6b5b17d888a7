package app.data.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How many times in a row an account's sign-in failed, and when it last failed (epoch ms): one row
 * of the UsersTryLogin table.
 */
@Entity(tableName = "UsersTryLogin")
public class UserTryLogin {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String account;
    public int numTryLogin;
    public long lastTimeTryLogin;

    public UserTryLogin() {
    }

    public UserTryLogin(String account, int numTryLogin, long lastTimeTryLogin) {
        this.account = account;
        this.numTryLogin = numTryLogin;
        this.lastTimeTryLogin = lastTimeTryLogin;
    }
}
