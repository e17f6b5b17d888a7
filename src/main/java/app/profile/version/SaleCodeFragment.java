/*
 * Lets the user view and change a stored sale code. onCreateView sets up the toolbar and keeps
 * rootView, which onActivityCreated then wires up, so these calls must run in that order. The
 * input is filled from the SessionManager key "SALE_CODE"; the done button or the keyboard's done
 * action runs submitSaleCode. Submitting checks the trimmed text with CodeValidator. An invalid
 * code shows an error dialog and brings back the keyboard; a valid one is saved under the same key
 * before the fragment goes back.
 */
package app.profile.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.datetime.CodeValidator;
import app.home.ui.MyContentFragment;
import app.support.SessionManager;
import app.core.common.application.MainApplication;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class SaleCodeFragment extends MyContentFragment implements View.OnClickListener,
		TextWatcher
{
	public static final String TAG = SaleCodeFragment.class.getSimpleName();
	public static final String CLASS_NAME = SaleCodeFragment.class.getName();
	public static final String PASSWORD_ARG = "DATA_PASSWORD";

	public View rootView;
	public NavigationActivity activity;
	public TextView titleView;
	public EditText saleCodeInput;
	public TextView hintView;
	public Button doneButton;
	public boolean hasChanged;

	//////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The attaching activity must be a NavigationActivity; it shows dialogs, reopens the
		// keyboard and handles back.
		this.activity = (NavigationActivity)activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_setting_sale_code, container, false);
		// Stores the root view so onActivityCreated can find the input and buttons.
		setupToolbar(rootView = view);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setupViews(rootView);
	}

	@Override
	public void onDetach()
	{
		// Runs before super.onDetach, while getActivity still returns the activity the keyboard
		// belongs to.
		hideKeyboard();

		super.onDetach();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
            case R.id.done_button:
				submitSaleCode();
				break;
			case R.id.btn_back_channel_activity:
				// Back without saving; the typed text is dropped.
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	public void hideKeyboard()
	{
		// A missing activity, input view or focused view throws NullPointerException, which is
		// caught and ignored, so the keyboard is simply left as it is.
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(saleCodeInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		catch (NullPointerException ex)
		{
		}
	}

	// private ///////////////////////////////////////////////////////////////////////////////////////

	private void setButtonEnabled(Button button, boolean enabled)
	{
		// A disabled button is dimmed to 30% opacity; an enabled one is fully opaque.
		button.setEnabled(enabled);

		if (enabled)
		{
			button.setAlpha(1.0f);
		}
		else
		{
			button.setAlpha(0.3f);
		}
	}

	private void setupToolbar(View rootView)
	{
		rootView.findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
		titleView = rootView.findViewById(R.id.txtMyContentActivity);
		titleView.setText(getResources().getString(R.string.SaleCodeTitle));
	}

	private void setupViews(View parent)
	{
		// Pans the window instead of resizing it when the keyboard opens, so the focused input
		// stays visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		doneButton = parent.findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		saleCodeInput = parent.findViewById(R.id.edtSaleCode);

		parent.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);

		// Same key that submitSaleCode writes, so the last saved code is shown again.
		String saleCode = SessionManager.getInstance().getString("SALE_CODE");
		saleCodeInput.setText(saleCode);
		saleCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				boolean handled = false;
				// IME_NULL covers the Enter key of a hardware keyboard. Submitting only on
				// ACTION_DOWN, or when there is no key event, keeps the up event from submitting a
				// second time; both are still consumed.
				if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL)
				{
					if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
					{
						submitSaleCode();
					}
					handled = true;
				}
				return handled;
			}
		});
        // Focus moving to the root view hides the keyboard.
        parent.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    hideKeyboard();
            }
        });
	}

	private void submitSaleCode()
	{
		// Trimmed before validation, so what is checked is exactly what gets saved.
		String saleCodeCandidate = saleCodeInput.getText().toString().trim();
		boolean valid = CodeValidator.isValid(saleCodeCandidate);

		if (!valid)
		{
			MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(), null, getString(R.string.sale_code_error_alert), new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Once the error dialog closes, the keyboard reopens on the input so the user
					// can correct the code.
					activity.showKeyboard(saleCodeInput);
				}
			});
			return;
		}

		// Saved only after validation passes; then the keyboard is hidden before leaving the
		// screen.
		SessionManager.getInstance().putString("SALE_CODE", saleCodeCandidate);
		hideKeyboard();
		activity.onBackPressed();
	}
}

// eof
