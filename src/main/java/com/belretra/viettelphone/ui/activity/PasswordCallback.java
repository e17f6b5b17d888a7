/*
 * Finishes a password-guarded menu opening: a true result reopens the MenuCallback's own menu
 * through onLeafMenuSelected, and a false result does nothing.
 */
package com.belretra.viettelphone.ui.activity;

import com.belretra.viettelottcommons.dialog.InputBoxDialog;

public class PasswordCallback implements InputBoxDialog.PasswordListener {
    public final MenuCallback menuCallback;

    public PasswordCallback(final MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public void onPasswordResult(boolean result) {
        if (result) {
            menuCallback.onLeafMenuSelected(menuCallback.menu);
        }
    }
}
