/*
 * Shows a title-less limit warning dialog that inserts a caller-supplied message into a localized
 * warning text and sends both button clicks to one listener set from outside. A checkbox lets the
 * user turn the warning off, storing that choice in the session against the current server month.
 * On dismissal, the hosting activity is notified if it is a GlobalActivity.
 */
package app.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.support.ServerClock;
import app.support.SessionManager;
import com.belretra.viettelphone.onme.R;
import app.datetime.Logger;

import com.belretra.viettelottcommons.activity.GlobalActivity;

public class WarningLimitDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
	public static final String className = WarningLimitDialog.class.getName();
	/**
	 * Argument key for the message text, prefixed with the full class name so it cannot clash with
	 * other argument keys.
	 */
	public static final String paramMessageKey = className + ".PARAM_MESSAGE";

	public static final String TAG = WarningLimitDialog.class.getSimpleName();
	public final String placeholderMarker = "#";
	public View.OnClickListener clickListener;

	/**
	 * Must be called before the dialog is created, because onCreateDialog hands this listener to
	 * both buttons; if it is still null, the buttons get no click action.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag is saved together with the server month read at the moment of the change.
		SessionManager.getInstance().setWarningDisabled(isChecked, ServerClock.getInstance().getServerMonth());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateDialog");
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning_limit);

		View rootView = dialog.getWindow().getDecorView();

		boolean isChecked =  SessionManager.getInstance().isWarningDisabled(ServerClock.getInstance().getServerMonth());

		Bundle bundle = getArguments();
		// Without arguments, the message, buttons and checkbox keep their layout defaults and are
		// not wired up.
		if (bundle != null) {
			String message = bundle.getString(paramMessageKey);

			setMessageText((TextView) rootView.findViewById(R.id.message), message);
			rootView.findViewById(R.id.btnPurchase).setOnClickListener(clickListener);
			rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
			CheckBox againCheckBox = rootView.findViewById(R.id.again_checkbox);
			againCheckBox.setOnCheckedChangeListener(this);
			// The listener is attached first, so if this changes the box's state, onCheckedChanged
			// saves the same stored value again for the current month.
			againCheckBox.setChecked(isChecked);
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		FragmentActivity parentActivity = getActivity();
		if(parentActivity != null && parentActivity instanceof GlobalActivity) {
			((GlobalActivity) parentActivity).onDialogDismissed();
		}
	}

	private void setMessageText(TextView textView, String message) {

		// The warning text holds a placeholder that is replaced by the given message
		String warningDes = getString(R.string.warningDes);
		// Replaces every "#" in the text, so "Over #" with "5 GB" becomes "Over 5 GB"; a null
		// message makes String.replace throw NullPointerException.
		warningDes = warningDes.replace("#", message);
		textView.setText(warningDes);
	}
}
