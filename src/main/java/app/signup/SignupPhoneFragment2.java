/*
 * Runs a full-screen signup dialog keyed by phone number. The verify button first checks whether
 * the entered number already has an account; if it does not, it requests an SMS code and starts a
 * once-per-second countdown that keeps the SMS field enabled while the code is valid. FieldWatcher
 * recomputes which fields and buttons are enabled on every edit, reading the same phoneNumber and
 * countdownHandler fields that the network callbacks write. Each network callback closes the
 * loading dialog and returns early if the fragment is no longer added, before it touches views or
 * resources. Closing by button or back key goes through a yes/no confirmation.
 */
package app.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.ResultRes;

import retrofit2.Call;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

public class SignupPhoneFragment2 extends DialogFragment implements View.OnClickListener
{
	public static final String CLASS_NAME = SignupPhoneFragment2.class.getName();
	public static final String CLASS_SIMPLE_NAME = SignupPhoneFragment2.class.getSimpleName();

	public Button verifyButton;
	public Button createButton;

	public TextView emailCheckMessage;
	public TextView passwordCheckMessage;
	public EditText idInput;
	public EditText passwordInput;
	public EditText passwordConfirmInput;
	public EditText smsInput;
	public ProgressDialogFragment loadingDialog;
	public DialogInterface.OnDismissListener dismissListener;

	public TextView authInvalidCount = null;
	public TextView authCountText = null;
	public LinearLayout authCountLayout = null;
	/**
	 * Null until the first code request succeeds, and replaced on each later request; FieldWatcher
	 * reads its stopped flag to relabel the verify button.
	 */
	public CountdownHandler countdownHandler = null;

	/**
	 * Set only after an existence check finds no account; FieldWatcher keeps verify disabled while
	 * the id input equals it, and while it is still null no input equals it.
	 */
	public String phoneNumber;

	/**
	 * The context argument is not used; the fragment takes no arguments.
	 */
	public static SignupPhoneFragment2 newInstance( Context context )
	{
		return new SignupPhoneFragment2();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setStyle( DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen );
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_signup_phone_num, container, false );

		view.findViewById( R.id.close_button ).setOnClickListener( this );

		emailCheckMessage = view.findViewById( R.id.email_check_message );
		passwordCheckMessage = view.findViewById( R.id.password_check_message );
		idInput = view.findViewById( R.id.id_input );
		smsInput = view.findViewById( R.id.sms_input );
		passwordInput = view.findViewById( R.id.password_input );
		passwordConfirmInput = view.findViewById( R.id.password_confirm_input );
		verifyButton = view.findViewById( R.id.verify_button );
		createButton = view.findViewById( R.id.create_button );

		authInvalidCount = view.findViewById( R.id.authInvalideCnt );
		authCountText = view.findViewById( R.id.auchCnt );
		authCountLayout = view.findViewById(R.id.authCntLayout);
		// Hidden until the first countdown tick makes it visible.
		authCountLayout.setVisibility( View.INVISIBLE );

		passwordInput.setTypeface( Typeface.SANS_SERIF );
		passwordConfirmInput.setTypeface( Typeface.SANS_SERIF );

		verifyButton.setOnClickListener( this );
		createButton.setOnClickListener( this );

		idInput.addTextChangedListener(new FieldWatcher(idInput));
		smsInput.addTextChangedListener(new FieldWatcher(smsInput));

		// The SMS field is enabled only by a countdown tick, and the password fields only by
		// FieldWatcher once the id and SMS fields both hold text.
		smsInput.setEnabled(false);
		passwordInput.setEnabled( false );
		passwordConfirmInput.setEnabled( false );

		passwordInput.addTextChangedListener(new FieldWatcher( passwordInput ) );
		passwordConfirmInput.addTextChangedListener(new FieldWatcher( passwordConfirmInput ) );

		view.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange( View v, boolean hasFocus )
			{
				if ( hasFocus ) hideKeyboard();
			}
		});

		view.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only key-up is handled, so a back press triggers one confirmation rather than
				// one for each of its down and up events.
				if ( event.getAction() != KeyEvent.ACTION_UP )
				{
					return false;
				}

				// android back button
				if ( keyCode == KeyEvent.KEYCODE_BACK )
				{
					confirmQuit();
					return true;
				}

				return false;
			}
		});

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The handler exists only after a code request; MSG_STOP sets its stopped flag so any tick
		// still queued is ignored after the view is gone.
		if ( countdownHandler == null ) return;
		countdownHandler.sendEmptyMessage( CountdownHandler.MSG_STOP );
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		super.onDismiss( dialog );

		if ( dismissListener != null )
		{
			dismissListener.onDismiss( dialog );
		}
	}

	@Override
	public void onClick( View v )
	{
		int viewId = v.getId();
		if ( viewId == R.id.close_button )
		{
			confirmQuit();
		}
		else if ( viewId == R.id.verify_button )
		{
			checkIdExists();
		}
		else if ( viewId == R.id.create_button )
		{
			submitSignup();
		}
	}

	private void checkIdExists()
	{
		emailCheckMessage.setText( "" );
		String id = idInput.getText().toString();
		showLoading();

		FrontEndLoader.getInstance().checkAccount( id, new WindmillCallback()
		{
			@Override
			public void onSuccess( Object result )
			{
				// A dialog closed meanwhile shows no notice and asks for no code.
				if ( !isAdded() )
				{
					dismissLoading();
					return;
				}
				// Verify stays disabled whatever the outcome, until FieldWatcher re-enables it on
				// the next id edit.
				verifyButton.setEnabled( false );
				// A true result means the number already has an account; clearing the input fires
				// FieldWatcher, which leaves verify disabled because the field is empty.
				if ( ((ResultRes) result).isResult() )
				{
					idInput.setText( "" );
					showNotice( getString( R.string.create_account_already_title ),
							getString( R.string.create_account_already_sub ) +"\n" +
									getString( R.string.create_account_already_des ) );
				}
				else
				{
					// Stored before requestAuthCode, which sends this value rather than rereading
					// the input.
					phoneNumber = idInput.getText().toString();
					requestAuthCode();
				}
				dismissLoading();
			}

			@Override
			public void onError( ApiError err )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				idInput.setText( "" );
				showNotice( getString( R.string.notice ), err.getError().getMessage() );
			}

			@Override
			public void onFailure( Call call, Throwable t )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				MainApplication.showNetworkErrorDialog( getActivity(), getFragmentManager(), null );
			}
		} );
	}

	/**
	 * Shows no loading dialog of its own and depends on the one checkIdExists opened; each of its
	 * callbacks closes it.
	 */
	private void requestAuthCode()
	{
		FrontEndLoader.getInstance().requestAuthCode( phoneNumber, new WindmillCallback()
		{
			@Override
			public void onSuccess( Object result )
			{
				dismissLoading();
				// A dialog closed meanwhile must not start a countdown on its detached views.
				if ( !isAdded() ) return;
				AuthCodeRes authCode = (AuthCodeRes) result;
				// The old handler is stopped so that two handlers never tick the same views; its
				// queued tick is dropped by its stopped check.
				if ( countdownHandler != null )
				{
					countdownHandler.sendEmptyMessage( CountdownHandler.MSG_STOP );
					countdownHandler = null;
				}

				verifyButton.setEnabled( false );
				// The timeout is treated as milliseconds and cut to whole seconds, so 180000 gives
				// 180 ticks.
				countdownHandler = new CountdownHandler( authCode.getTimeout() );
				// The first tick is sent without delay, so the countdown appears at once.
				countdownHandler.sendEmptyMessage( CountdownHandler.MSG_TICK );
			}

			@Override
			public void onError( ApiError err )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				idInput.setText( "" );
				showNotice( getString( R.string.notice ), err.getError().getMessage() );
			}

			@Override
			public void onFailure( Call call, Throwable t )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				MainApplication.showNetworkErrorDialog( getActivity(), getFragmentManager(), null );
			}
		} );

	}

	private void submitSignup()
	{
		final String id = idInput.getText().toString();
		String password = passwordInput.getText().toString();
		// The mismatch is caught locally before any network call. The message is set after the
		// clears because each clear fires FieldWatcher, which empties passwordCheckMessage.
		if ( !password.equals( passwordConfirmInput.getText().toString() ) )
		{
			passwordConfirmInput.getText().clear();
			passwordInput.getText().clear();
			passwordCheckMessage.setText( R.string.myaccount_wrongpassword );
			return;
		}

		// Only the code is trimmed; the id and password are sent as typed.
		String verifyCode = smsInput.getText().toString().trim();
		showLoading();

		FrontEndLoader.getInstance().createAccount( id, password, verifyCode, new WindmillCallback()
		{
			@Override
			public void onSuccess( Object result )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				MainApplication.makeToast( getActivity(),
						getString( R.string.create_account_title ),
						getString( R.string.create_account_noti, id ), false ).show();

				// The create button needs SMS text, and the SMS field is enabled only by a tick,
				// so a handler exists here in the normal flow; stopping it hides the countdown row
				// before the dialog closes.
				countdownHandler.sendEmptyMessage( CountdownHandler.MSG_STOP );
				dismiss();
			}

			@Override
			public void onError( ApiError err )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				// Every API error is reported as an invalid SMS code. Clearing the code makes
				// FieldWatcher disable the password field and the create button.
				smsInput.setText( "" );

				final MessageDialog dialog = new MessageDialog();

				Bundle args = new Bundle();
				args.putString( MessageDialog.ARG_TITLE, getString( R.string.findPassword_invalid_sms_title ) );
				args.putString( MessageDialog.ARG_SUB_MESSAGE , getString( R.string.findPassword_invalid_sms_msg ) );
				args.putString( MessageDialog.ARG_POSITIVE_TEXT, getString( R.string.ok ) );
				dialog.setArguments( args );

				dialog.setOnButtonClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						dialog.dismiss();
					}
				} );

				dialog.show( getChildFragmentManager(), MessageDialog.TAG );
			}

			@Override
			public void onFailure( Call call, Throwable t )
			{
				dismissLoading();
				if ( !isAdded() ) return;
				MainApplication.showNetworkErrorDialog( getActivity(), getFragmentManager(), null );
			}
		} );
	}

	/**
	 * Shows a message dialog with one OK button that only closes it.
	 */
	private void showNotice( String title, String message )
	{
		final MessageDialog dialog = new MessageDialog();

		Bundle args = new Bundle();
		args.putString( MessageDialog.ARG_TITLE, title );
		args.putString( MessageDialog.ARG_MESSAGE, message );
		args.putString( MessageDialog.ARG_POSITIVE_TEXT, getString( R.string.ok ) );
		dialog.setArguments( args );

		dialog.setOnButtonClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dialog.dismiss();
			}
		} );

		dialog.show( getChildFragmentManager(), MessageDialog.TAG);
	}

	public void confirmQuit()
	{
		showConfirmDialog( getString( R.string.pop_quit_create_account_title ),
				getString( R.string.pop_quit_create_account_desc ), new Runnable()
				{
					@Override
					public void run()
					{
						SignupPhoneFragment2.this.dismiss();
					}
				} );
	}

	/**
	 * onConfirm runs only for button1, the positive "yes" button; any other button just closes the
	 * dialog.
	 */
	private void showConfirmDialog( String title, String message, final Runnable onConfirm )
	{
		final MessageDialog dialog = new MessageDialog();

		Bundle args = new Bundle();
		args.putString( MessageDialog.ARG_TITLE, title );
		args.putString( MessageDialog.ARG_MESSAGE, message );
		args.putString( MessageDialog.ARG_POSITIVE_TEXT, getString( R.string.yes ) );
		args.putString( MessageDialog.ARG_NEGATIVE_TEXT, getString( R.string.no ) );
		dialog.setArguments( args );

		dialog.setOnButtonClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( v.getId() == R.id.button1 )
				{
					onConfirm.run();
				}
				dialog.dismiss();
			}
		} );

		dialog.show( getChildFragmentManager(), MessageDialog.TAG );
	}

	/**
	 * If the dialog is showing, it is dismissed and the same instance is shown again; otherwise a
	 * new instance is made, so at most one loading dialog is tracked at a time.
	 */
	public void showLoading()
	{
		if ( loadingDialog != null && loadingDialog.isDialogShowing() )
		{
			loadingDialog.dismiss();
		}
		else
		{
			loadingDialog = new ProgressDialogFragment();
		}
		loadingDialog.show( getFragmentManager(), "" );
	}

	/**
	 * Safe to call when nothing is showing; every network callback calls it before its isAdded
	 * check.
	 */
	public void dismissLoading()
	{
		if ( loadingDialog != null  && loadingDialog.isDialogShowing() )
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void dismiss()
	{
		// The keyboard is hidden first, while the input windows still exist.
		hideKeyboard();
		super.dismiss();
	}

	public void setOnDismissListener( DialogInterface.OnDismissListener listener )
	{
		dismissListener = listener;
	}

	public void focusAndShowKeyboard()
	{
		try
		{
			// The 100 ms delay lets the view attach before focus is requested and the keyboard
			// shown.
			passwordInput.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					passwordInput.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
					mgr.showSoftInput(passwordInput, 0);
				}
			}, 100 );
		}
		catch ( Exception e ) {}
	}

	public void hideKeyboard()
	{
		try
		{
			// Any NullPointerException, for example from no activity or no focused view, skips the
			// remaining lines and is ignored.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( idInput.getWindowToken(), 0 );
			imm.hideSoftInputFromWindow( passwordInput.getWindowToken(), 0 );
			imm.hideSoftInputFromWindow( passwordConfirmInput.getWindowToken(), 0 );
			imm.hideSoftInputFromWindow( getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		catch ( NullPointerException e ) {}
	}

	// Counts down the SMS code validity, one tick per second
	public class CountdownHandler extends Handler
	{
		public static final int MSG_TICK = 0;
		public static final int MSG_STOP = 1;
		public static final int MSG_FINISHED = 2;

		/**
		 * Once set it is never cleared, so a stopped handler is discarded and a new one is made
		 * for the next code.
		 */
		public boolean stopped = false;
		public final String TAG = CountdownHandler.class.getSimpleName();

		public int remainingSeconds = 0;
		public final int intervalMillis = 1000;

		public CountdownHandler( int timeout )
		{
			super();
			// Integer division drops the remainder: 2500 gives 2 seconds.
			this.remainingSeconds = timeout / intervalMillis;
		}

		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );

			switch ( msg.what )
			{
				case CountdownHandler.MSG_TICK:
					if ( stopped ) return;
					// Starting at 2, the ticks show 2, then 1, and the third tick finds 0 and
					// takes the expiry branch, so the display never shows 0.
					if ( remainingSeconds > 0 )
					{
						authCountLayout.setVisibility(View.VISIBLE);
						authInvalidCount.setText(getString(R.string.create_account_auth_cnt_title ));

						// The post-decrement shows the current value and then lowers it for the
						// next tick.
						authCountText.setText( formatTime( remainingSeconds-- ) );

						smsInput.setEnabled( true );

						this.sendEmptyMessageDelayed( CountdownHandler.MSG_TICK, intervalMillis );
					}
					else
					{
						// On expiry, verify is re-enabled with the resend label so a new code can
						// be requested, and the SMS field is locked again.
						verifyButton.setText( getString( R.string.create_account_id_re_button_phone ) );
						verifyButton.setEnabled( true );

						authCountLayout.setVisibility(View.VISIBLE);
						smsInput.setEnabled( false );

						authInvalidCount.setText(getString( R.string.create_account_auth_cnt_over ));
						authCountText.setText( "" );

						// MSG_FINISHED has no handling, so this message changes nothing.
						this.sendEmptyMessage( CountdownHandler.MSG_FINISHED );
					}
					break;
				case CountdownHandler.MSG_STOP:
					stopped = true;
					authCountLayout.setVisibility( View.INVISIBLE );
					break;
				case MSG_FINISHED:

					break;
			}
		}

		public boolean isStopped()
		{
			return stopped;
		}

		/**
		 * Pads seconds to two digits and leaves minutes out when zero: 125 gives "2 min 05 sec"
		 * and 9 gives "09 sec", using the unit strings.
		 */
		private String formatTime( int remainingSeconds )
		{
			int min = remainingSeconds / 60;
			int sec = remainingSeconds % 60;

			String secStr = ( sec < 10 ) ? "0" + sec : "" + sec;

			if ( min == 0 )
			{
				return secStr + " " + getString( R.string.sec );
			}

			return min + " " + getString( R.string.min) + " " + secStr + " " + getString( R.string.sec );
		}
	}

	/**
	 * One watcher class serves all four inputs, and the view it holds tells them apart. Every
	 * change recomputes the whole enabled state.
	 */
	public class FieldWatcher implements TextWatcher
	{
		public View view = null;

		public FieldWatcher( View view )
		{
			this.view = view;
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{

		}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count )
		{
			int viewId = view.getId();
			if ( viewId == R.id.id_input )
			{
				// While a countdown is running, editing the id relabels verify as a resend.
				if ( countdownHandler != null &&
						! countdownHandler.isStopped() )
				{
					verifyButton.setText( getString( R.string.create_account_id_re_button_phone ) );
				}
				// Verify needs a non-empty id that differs from the number already verified;
				// retyping the same number keeps it disabled.
				verifyButton.setEnabled( idInput.length() > 0 &&
						! idInput.getText().toString().equals( phoneNumber ) );
			}

			else if ( viewId == R.id.sms_input )
			{
			}

			else if ( viewId == R.id.password_input )
			{

			}

			// The product of the lengths is non-zero only when both the SMS and the id fields hold
			// text.
			passwordInput.setEnabled( smsInput.length() * idInput.length() > 0 );
			passwordConfirmInput.setEnabled( passwordInput.length() > 0 );

			// Any edit clears a previous mismatch message.
			passwordCheckMessage.setText( "" );
			// Create is enabled only when all four fields hold text; a field that has been
			// disabled can still hold text and count here.
			createButton.setEnabled( idInput.length() * smsInput.length() * passwordInput.length() * passwordConfirmInput.length() != 0 );
		}

		@Override
		public void afterTextChanged( Editable s )
		{

		}
	}
}
