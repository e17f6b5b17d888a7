/*
 * Runs the settings screen. It inflates a layout and registers this fragment as the one click and
 * toggle listener for its rows and switches, each identified by view id. It fills them from
 * SessionManager state: login, employee flag, TV pairing, charge-account type and sale code. Row
 * clicks go through onClick, which checks login for most rows and then opens a sub-fragment
 * through replaceSettingFragment. TV pairing goes through openTvConnection and
 * FrontEndLoader.pairTv, and unpairing runs from the TV switch; either one refreshes the TV text,
 * switch and sale-code row and sends a local refresh broadcast. onAttach must set hostActivity and
 * onCreateView must set rootView before onActivityCreated binds the views.
 */
package account.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.signup.MessageDialog;
import app.core.common.application.MainApplication;
import app.support.CastManager;
import app.support.SessionManager;
import app.menu.FacebookShareHelper;
import app.home.ui.MyContentFragment;
import app.profile.version.AboutFragment;
import app.profile.version.AboutFragment2;
import app.profile.version.ChangePasswordFragment;
import app.profile.version.ChargeAccountFragment;
import app.profile.version.EmployeeCodeFragment;
import app.profile.version.SaleCodeFragment;
import app.profile.version.VersionFragment;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import retrofit2.Call;

/**
 * One instance serves as the click, toggle and switch-touch listener for every row and switch.
 * Each callback picks its action from the view id.
 */
public class SettingFragment extends MyContentFragment
		implements View.OnClickListener, GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener {
	
	/**
	 * The row containers are null until bindMainLayouts runs in onActivityCreated. The network
	 * callbacks write to saleCodeLayout, so it must be bound by then.
	 */
	public RelativeLayout versionLayout;
	public RelativeLayout passwordLayout;
	public RelativeLayout tvConnectionLayout;
	public RelativeLayout facebookLayout;
	public RelativeLayout chargeAccountLayout;
	public RelativeLayout saleCodeLayout;
	public RelativeLayout aboutLayout;
	public RelativeLayout policyLayout;
	public RelativeLayout employeeCodeLayout;
	
	// main switches
	
	public GroupieCustomSwitch tvConnectionSwitch;
	public GroupieCustomSwitch facebookSwitch;
	/**
	 * These three switches get the off drawables and both listeners. onToggleStateChanged sends
	 * their ids to its default branch, so toggling them does nothing more.
	 */
	public GroupieCustomSwitch switchFive;
	public GroupieCustomSwitch switchSix;
	public GroupieCustomSwitch switchSeven;
	
	/**
	 * Assigned in bindSwitches and rewritten by updateTvNameText after each pairing change.
	 */
	public FontTextView tvNameText;

	/**
	 * Bound in onCreateView rather than onActivityCreated, because onResume writes to these two
	 * views.
	 */
	public TextView chargeAccountStateText;
	public TextView saleCodeText;
	public NavigationActivity hostActivity;

	public MyContentFragment pendingFragment;
	/**
	 * Set through setPendingTag before the view is created. onActivityCreated acts only on
	 * TAG_SETTING_CHARGE_ACCOUNT.
	 */
	public String pendingTag;

	/**
	 * Kept so that onActivityCreated can bind its views after onCreateView has returned.
	 */
	public View rootView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.setting_activity, container, false);
		this.chargeAccountStateText = rootView.findViewById(R.id.chargeAccountState);
		this.saleCodeText = rootView.findViewById(R.id.txtSaleCodeDetail);
		return this.rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header, switches and rows are bound here, after onAttach has set hostActivity, which
		// the click and toggle handlers use.
		bindHeader(this.rootView);
		bindSwitches(this.rootView);
		bindMainLayouts(this.rootView);

		if (CastManager.getInstance().isCasting()) {
			this.hostActivity.resetCastControlMargin();
		}

		// For example, setPendingTag(TAG_SETTING_CHARGE_ACCOUNT) before the screen is shown pushes
		// ChargeAccountFragment at once. Null, empty or any other tag leaves the plain settings
		// list.
		if (this.pendingTag != null && !this.pendingTag.isEmpty()) {
			if (this.pendingTag.equals(TAG_SETTING_CHARGE_ACCOUNT)) {
				pushFragment(new ChargeAccountFragment(), TAG_SETTING_CHARGE_ACCOUNT);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// 충전금액
		int chargeAccountType = SessionManager.getInstance().getIntPref("CHARGE_ACCOUNT");
		// This runs on every resume, so a change made in a sub-fragment shows when the user
		// returns. The value 0 shows the phone title and 1 the V-Wallet title; any other value
		// leaves the text as it was.
		if (chargeAccountType == 0) {
			this.chargeAccountStateText.setText(this.getString(R.string.settingChargeAccountPhoneTitle));
		} else if (chargeAccountType == 1) {
			this.chargeAccountStateText.setText(this.getString(R.string.settingChargeAccountVWalletTitle));
		}

		// 영업코드
		String saleCode = SessionManager.getInstance().getStringPref("SALE_CODE");
		// An empty sale code shows the SaleCodeDetail placeholder. Calling length() needs a
		// non-null string from getStringPref.
		this.saleCodeText.setText(saleCode.length() == 0 ? this.getString(R.string.SaleCodeDetail) : saleCode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a NavigationActivity, or this cast throws. Later steps call
		// hostActivity on the assumption that onAttach has already run.
		this.hostActivity = (NavigationActivity)activity;
	}
	
	/**
	 * Builds the version label from the package's versionName and adds a suffix for each build
	 * flag. For example, "1.2" with player logging on and a non-production config gives "1.2
	 * Player _ Log: Testbed - 2nd SA".
	 */
	private String getVersionName() {
		PackageInfo packageInfo = null;
		try {
			// Flag 0 asks for the basic PackageInfo only, which is enough for versionName.
			packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = packageInfo.versionName;
		if (AltiPlayer.logEnabled) {
			versionName += " Player _ Log";
		}
		if (!AppConfig.isProduction) {
			versionName += ": Testbed - 2nd SA";
		}
		return versionName;
	}

	/**
	 * The header back button goes to onClick under btn_back_channel_activity instead.
	 */
	@Override
	public void onClickBack(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_channel_activity:
			getActivity().onBackPressed();
			break;
		case R.id.layoutVersion:
			VersionFragment versionFragment = new VersionFragment();
			versionFragment.setShowAppBar(true);
			replaceSettingFragment(versionFragment, TAG_SETTING_VER);
			break;
		// Logged-out users get the login prompt. Otherwise ChangePasswordFragment opens, first
		// marked as in progress.
		case R.id.layoutPassword:
			if (!SessionManager.getInstance().isLoggedIn()) {
				this.hostActivity.showLoginRequired(false);
			} else {
				if (SessionManager.getInstance().isLoggedIn()) {
					ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
					changePasswordFragment.setInProgress(true);
					replaceSettingFragment(changePasswordFragment, TAG_SETTING_PASS);
				} else {
					this.hostActivity.showLoginRequired(false);
				}
			}
			break;
		// This row acts only for a logged-in user with no paired TV, for whom it opens the pairing
		// overlay. When a TV is already paired the click changes nothing.
		case R.id.layoutTVConnection:
			if (SessionManager.getInstance().isLoggedIn()) {
				if (SessionManager.getInstance().isTvConnected()) {

				} else {
					openTvConnection();
				}
			} else {
				this.hostActivity.showLoginRequired(false);
			}
			break;
		// The charge account, sale code and employee code rows follow the same rule: show the
		// login prompt when logged out, else replace with the matching fragment and tag.
		case R.id.layoutChargeAccount:
			if (!SessionManager.getInstance().isLoggedIn()) {
				this.hostActivity.showLoginRequired(false);
			} else {
				replaceSettingFragment(new ChargeAccountFragment(), TAG_SETTING_CHARGE_ACCOUNT);
			}
			break;
		case R.id.layout_sale_code:
			if (!SessionManager.getInstance().isLoggedIn()) {
				this.hostActivity.showLoginRequired(false);
			} else {
				replaceSettingFragment(new SaleCodeFragment(), TAG_SALE_CODE);
			}
			break;
		case R.id.layout_employee_code:
			if (!SessionManager.getInstance().isLoggedIn()) {
				this.hostActivity.showLoginRequired(false);
			} else {
				replaceSettingFragment(new EmployeeCodeFragment(), TAG_EMPLOYEE_CODE);
			}
			break;
		// About and policy open without any login check.
		case R.id.layoutAbout:
			AboutFragment aboutFragment = new AboutFragment();
			replaceSettingFragment(aboutFragment, TAG_SETTING_ABOUT);
			break;
		case R.id.layoutPolicy:
			AboutFragment2 policyFragment = new AboutFragment2();
			replaceSettingFragment(policyFragment, TAG_SETTING_POLICY);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the code-entry fragment over the settings. When the user submits, its callback gets the
	 * code and this fragment sends it to FrontEndLoader.pairTv. The outer onError and onFailure
	 * take no action.
	 */
	private void openTvConnection() {
		TvConnectionFragmentPhase2 fragment = new TvConnectionFragmentPhase2();
		fragment.setCallback(new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				showLoading();
				// The overlay passes the entered code as its result, so the cast needs a String.
				String code = (String) result;
				FrontEndLoader.getInstance().pairTv(code, new WindmillCallback() {
					@Override
					public void onSuccess(Object o) {
						hideLoading();
						// The request can finish after the fragment has left its activity. In that
						// case nothing touches views or resources, but hideLoading has already
						// run.
						if (getActivity() == null) {
							return;
						}
						String tvName = SessionManager.getInstance().getTvName();
						String message = SettingFragment.this.getString(R.string.tvcon_connected_message, tvName);
						MainApplication.makeToast(getActivity(), SettingFragment.this.getString(R.string.pairing_pop_title), message, false).show();
						// The session already holds the new pairing, so the broadcast, the name
						// text and the switch all read it. The sale-code row is then hidden, and
						// onBackPressed removes the overlay last.
						sendRefreshBroadcast();
						updateTvNameText();
						tvConnectionSwitch.setChecked(SessionManager.getInstance().isTvConnected());
						saleCodeLayout.setVisibility(View.GONE);
						if (getActivity() != null) {
							getActivity().onBackPressed();
						}
					}

					@Override
					public void onError(ApiError error) {
						hideLoading();
						if (getActivity() == null) {
							return;
						}
						// A rejected code keeps the overlay open and shows its hint so the user
						// can enter the code again.
						fragment.showWrongCodeHint();
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						hideLoading();
						if (getActivity() == null) {
							return;
						}
						// A network failure shows the generic dialog and also marks the code as
						// wrong in the overlay.
						MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
						fragment.showWrongCodeHint();
					}
				});
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
		// over the settings, in their frame: back there (NavigationActivity.onBackPressed) shows the settings again
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_setting_functions, fragment, TAG_TV_CONNECTION).commitAllowingStateLoss();
	}

	/**
	 * Chooses a dialog from the HTTP status. 400 or 401 gives the wrong-code texts, 403 gives the
	 * disconnect texts, and any other status closes the input box and shows MainApplication's
	 * generic error. For example, status 403 shows the disconnect title and subtitle with
	 * "reissue" and "cancel" buttons.
	 */
	private void showConnectionError(final InputBoxDialog inputDialog, ApiError error) {
		String title = "";
		String msg = "";
		if (error.getError().getStatus() == 401 || error.getError().getStatus() == 400) {
			title = getString(R.string.tvcon_popup_wrong_title);
			msg = getString(R.string.tvcon_popup_wrong_subtitle);
		} else if (error.getError().getStatus() == 403) {
			title = getString(R.string.tvcon_popup_disconnect_title);
			msg = getString(R.string.tvcon_popup_disconnect_subtitle);
		} else {
			inputDialog.hideLoading();
			inputDialog.dismiss();
			MainApplication.showError(getActivity(), getChildFragmentManager(), error);
			return;
		}

		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString(MessageDialog.KEY_TITLE, title);
		args.putString(MessageDialog.KEY_MESSAGE, msg);
		args.putString(MessageDialog.KEY_POSITIVE_TEXT, getString(R.string.reissue));
		args.putString(MessageDialog.KEY_NEGATIVE_TEXT, getString(R.string.cancel));
		dialog.setArguments(args);

		dialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// button1, the positive "reissue" button, clears the input so the user can type
				// again. Any other button closes the input box. Every path then dismisses this
				// message dialog.
				if (v.getId() == R.id.button1) {
					EditText editText = inputDialog.getEditText();
					if (editText != null) {
						editText.setText("");
					}
				} else {
					inputDialog.hideLoading();
					inputDialog.dismiss();
					dialog.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							inputDialog.hideLoading();
							inputDialog.dismiss();
						}
					});
				}
				dialog.dismiss();
			}
		});

		dialog.show(getChildFragmentManager(), MessageDialog.TAG);
	}

	private void bindMainLayouts(View v) {
		this.versionLayout = v.findViewById(R.id.layoutVersion);
		this.passwordLayout = v.findViewById(R.id.layoutPassword);
		this.tvConnectionLayout = v.findViewById(R.id.layoutTVConnection);
		this.facebookLayout = v.findViewById(R.id.layoutFacebook);
		this.chargeAccountLayout = v.findViewById(R.id.layoutChargeAccount);
		this.saleCodeLayout = v.findViewById(R.id.layout_sale_code);
		this.aboutLayout = v.findViewById(R.id.layoutAbout);
		this.policyLayout = v.findViewById(R.id.layoutPolicy);
		this.employeeCodeLayout = v.findViewById(R.id.layout_employee_code);

		// The employee code row shows only when the session marks the user as an employee.
		if (SessionManager.getInstance().isEmployee()) {
			this.employeeCodeLayout.setVisibility(View.VISIBLE);
		} else {
			this.employeeCodeLayout.setVisibility(View.GONE);
		}
		this.chargeAccountLayout.setVisibility(View.GONE);	// 충전 계정 설정 페이지 비활성
		// The version text is set once per view creation from getVersionName.
		TextView versionInfoText = versionLayout.findViewById(R.id.versionInfo);
		versionInfoText.setText(this.getVersionName());

		// facebookLayout gets no click listener; Facebook is handled only through its switch.
		this.versionLayout.setOnClickListener(this);
		this.passwordLayout.setOnClickListener(this);
		this.tvConnectionLayout.setOnClickListener(this);
		this.chargeAccountLayout.setOnClickListener(this);
		this.saleCodeLayout.setOnClickListener(this);
		this.aboutLayout.setOnClickListener(this);
		this.policyLayout.setOnClickListener(this);
		this.employeeCodeLayout.setOnClickListener(this);

	}

	private void bindSwitches(View v) {
		this.tvConnectionSwitch =  v.findViewById(R.id.icon_switch3);
		this.facebookSwitch = v.findViewById(R.id.icon_switch4);
		this.switchFive = v.findViewById(R.id.icon_switch5);
		this.switchSix = v.findViewById(R.id.icon_switch6);
		this.switchSeven = v.findViewById(R.id.icon_switch7);
		// First all switches show the off drawables, except the Facebook switch, which shows on
		// when FacebookShareHelper needs no login.
		this.setSwitchState(this.tvConnectionSwitch, false);
		this.setSwitchState(this.facebookSwitch, !FacebookShareHelper.getInstance(getActivity()).needsLogin());
		this.setSwitchState(this.switchFive, false);
		this.setSwitchState(this.switchSix, false);
		this.setSwitchState(this.switchSeven, false);
		this.tvNameText = v.findViewById(R.id.txtTVName);
		if (SessionManager.getInstance().isTvConnected()) {
			String tvName = SessionManager.getInstance().getTvName();
			this.tvConnectionSwitch.setChecked(true);
			this.tvNameText.setText("Đã kết nối với " + tvName);
		} else {
			this.tvConnectionSwitch.setChecked(false);
		}

		// The listeners are registered only after the checked state has been set from the session
		// above.
		this.tvConnectionSwitch.setOnStateChangedListener(this);
		this.tvConnectionSwitch.setOnSwitchTouchListener(this);
		this.facebookSwitch.setOnStateChangedListener(this);
		this.facebookSwitch.setOnSwitchTouchListener(this);
		this.switchFive.setOnStateChangedListener(this);
		this.switchFive.setOnSwitchTouchListener(this);
		this.switchSix.setOnStateChangedListener(this);
		this.switchSix.setOnSwitchTouchListener(this);
		this.switchSeven.setOnStateChangedListener(this);
		this.switchSeven.setOnSwitchTouchListener(this);
		// The TV switch's drawables and initial state are set again from the pairing flag after
		// its listeners are in place.
		this.setSwitchState(tvConnectionSwitch, SessionManager.getInstance().isTvConnected());
		this.tvConnectionSwitch.setInitState(SessionManager.getInstance().isTvConnected());
	}

	private void bindHeader(View v) {
		TextView titleText = v.findViewById(R.id.txtMyContentActivity);
		titleText.setText(this.getResources().getString(R.string.menu_setting));
		ImageButton headerBackButton = v.findViewById(R.id.btn_back_channel_activity);
		headerBackButton.setOnClickListener(this);
	}

	@Override
	public void onSwitchTouchStart() {

	}

	@Override
	public void onSwitchTouchEnd() {

	}

	public void setPendingTag(String pendingTag) {
		this.pendingTag = pendingTag;
	}

	@Override
	public void onToggleStateChanged(boolean b, View v) {
		// Only switch3 (TV) and switch4 (Facebook) have handlers.
		switch (v.getId()) {
			case R.id.icon_switch3:
				this.onTvConnectionToggled(b, v);
				break;
			case R.id.icon_switch4:
				this.onFacebookToggled(b, v);
				break;
			default:
				break;
		}
	}

	/**
	 * LEVEL1 shows the login prompt and returns before the switch is redrawn. Turning on shows the
	 * on drawable and opens pairing unless the level is already LEVEL3. Turning off shows the off
	 * drawable and sends an unpair request only at LEVEL3.
	 */
	private void onTvConnectionToggled(boolean state, View v) {
		if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
			hostActivity.showLoginRequired(false);
			return;
		} else {
			if (state) {
				((GroupieCustomSwitch)v).setToggleDrawables(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
				if (AuthManager.resolveLevel() != AuthManager.AccessLevel.LEVEL3) {
					openTvConnection();
				}
			} else {
				((GroupieCustomSwitch)v).setToggleDrawables(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
				if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
					showLoading();
					FrontEndLoader.getInstance().unpairTv(new WindmillCallback() {
						@Override
						public void onSuccess(Object o) {
							hideLoading();
							// The token is cleared before the attachment check, so the session is
							// updated even if the screen is gone.
							SessionManager.getInstance().setAccessToken(null);
							if (getActivity() == null) {
								return;
							}
							sendRefreshBroadcast();
							updateTvNameText();
							tvConnectionSwitch.setInitState(SessionManager.getInstance().isTvConnected());
							// Shows the sale-code row again, the reverse of hiding it after a
							// successful pairing.
							saleCodeLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(ApiError error) {
							hideLoading();
							if (error.getError().getStatus() == 401) {
								// A 401 on unpair clears the access token and, while this screen is
								// attached, tells other screens to refresh. Other API errors show an
								// alert.
								SessionManager.getInstance().setAccessToken(null);
								if (getActivity() != null) {
									sendRefreshBroadcast();
								}
							} else if (getActivity() != null) {
								MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
							}
						}

						@Override
						public void onFailure(Call call, Throwable t) {
							hideLoading();
							if (getActivity() == null) {
								return;
							}
							MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
						}
					});
					// This runs right after the unpair request is sent, before its callback, so it
					// records the connection flag as it was when the request started; a successful
					// unpair sets it again from the flag it cleared.
					tvConnectionSwitch.setInitState(SessionManager.getInstance().isTvConnected());
				}
			}
		}
		// Forces a redraw after the toggle drawables changed.
		v.invalidate();
	}

	/**
	 * Sends the local broadcast "MainActivityKey.REFRESH_DATA" with no extras, so receivers must
	 * read the new state from SessionManager. It needs getActivity() as the context, and callers
	 * check it first.
	 */
	private void sendRefreshBroadcast() {
		String tvName = "";
		if (SessionManager.getInstance().isTvConnected()) {
			tvName = SessionManager.getInstance().getTvName();
		}

		Intent i = new Intent("MainActivityKey.REFRESH_DATA");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
	}

	/**
	 * Shows a fixed prefix with the session's TV name while paired, and the TVConnectiondetail
	 * string otherwise.
	 */
	private void updateTvNameText() {
		if (SessionManager.getInstance().isTvConnected()) {
			String tvName = SessionManager.getInstance().getTvName();
			this.tvNameText.setText("Đã kết nối với " + tvName);
		} else {
			this.tvNameText.setText(getResources().getString(R.string.TVConnectiondetail));
		}
	}

	/**
	 * Changes only the on and off images; the switch's checked state stays as it was. Both
	 * drawable arguments get the same resource.
	 */
	public void setSwitchState(GroupieCustomSwitch gcs, boolean isOn) {
		if (isOn) {
			gcs.setToggleDrawables(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
		} else {
			gcs.setToggleDrawables(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
		}
	}

	/**
	 * Turning the switch on starts a Facebook login. A cancel or error unchecks the switch again,
	 * and success keeps the on drawable. Turning it off calls logOutIfExpired.
	 */
	public void onFacebookToggled(boolean state, View v) {
		if (state) {
			((GroupieCustomSwitch) v).setToggleDrawables(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
			FacebookShareHelper.getInstance(getActivity()).logInWithCallback(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					((GroupieCustomSwitch) v).setToggleDrawables(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
				}

				@Override
				public void onCancel() {
					((GroupieCustomSwitch) v).setChecked(false);
				}

				@Override
				public void onError(FacebookException error) {
					((GroupieCustomSwitch) v).setChecked(false);
				}
			});
		} else {
			((GroupieCustomSwitch) v).setToggleDrawables(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
			FacebookShareHelper.getInstance(getActivity()).logOutIfExpired();
		}
		v.invalidate();
	}
}
