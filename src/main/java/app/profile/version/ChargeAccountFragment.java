/*
 * Lets the user choose whether charges go to the phone account or to a wallet, shown as two
 * checkboxes of which one is checked. onCreateView restores the choice from the session int
 * CHARGE_ACCOUNT (0 is phone, 1 is wallet). For LEVEL3 users, and for LEVEL2 users who cannot
 * charge the phone, it also disables the phone row and forces the wallet. Tapping an unchecked row
 * calls chargeAccount, and the checkboxes, the stored int and the user info change only after the
 * server replies with success.
 */
package app.profile.version;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.support.SessionManager;
import app.home.ui.MyContentFragment;
import account.fragment.SettingFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelphone.onme.R;

import retrofit2.Call;

public class ChargeAccountFragment extends MyContentFragment
        implements View.OnClickListener {

    public final static String TAG = ChargeAccountFragment.class.getSimpleName();
    public final static String CLASS_NAME = ChargeAccountFragment.class.getName();


    public View rootView;
    public TextView titleView;

    public FontCheckBox phoneCheckBox, walletCheckBox;


    public ChargeAccountFragment() {

    }



    /**
     * Shows the loading indicator and posts the code through FrontEndLoader, and every callback
     * hides it again. On failure or error nothing else changes, so the checkboxes keep the
     * previous choice.
     */
    public void chargeAccount(String id) {
        showLoading();
        final String type = id;
        FrontEndLoader.getInstance().setChargeAccount(id , new WindmillCallback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object obj) {

                hideLoading();

                // Any code other than "MB" counts as wallet. For example, "WB" unchecks the phone,
                // checks the wallet and stores 1.
                if(type.equals("MB")) {
                    phoneCheckBox.setChecked(true);
                    walletCheckBox.setChecked(false);
                    SessionManager.getInstance().putInt("CHARGE_ACCOUNT", 0);
                } else {
                    phoneCheckBox.setChecked(false);
                    walletCheckBox.setChecked(true);
                    SessionManager.getInstance().putInt("CHARGE_ACCOUNT", 1);
                }

                // Keeps the in-memory user info in step with the stored int, but it keeps the raw
                // code string rather than 0 or 1.
                SessionManager.getInstance().getUserInfo().setChargeAccount(type);

            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.layout_setting_charge_account, container, false);

        phoneCheckBox = rootView.findViewById(R.id.checkIdPhone);
        walletCheckBox = rootView.findViewById(R.id.checkIdVWallet);

        titleView = rootView.findViewById(R.id.txtMyContentActivity);
        titleView.setText(getResources().getString(R.string.ChargeAccount));

        rootView.findViewById(R.id.layoutChargePhone).setOnClickListener(chargeOptionListener);
        rootView.findViewById(R.id.layoutChargeVWallet).setOnClickListener(chargeOptionListener);
        rootView.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);

        // A stored value other than 0 or 1 leaves both boxes as the layout defines them.
        int chargeType = SessionManager.getInstance().getInt("CHARGE_ACCOUNT");

        if(chargeType == 0) {
            phoneCheckBox.setChecked(true);
            walletCheckBox.setChecked(false);
        } else if(chargeType == 1) {
            phoneCheckBox.setChecked(false);
            walletCheckBox.setChecked(true);
        }

        SessionManager.UserInfo user = SessionManager.getInstance().getUserInfo();

        // Example: at LEVEL2 with canChargePhone false the phone row is disabled, while at LEVEL2
        // with it true the row stays usable. Other levels are not restricted here.
        if(AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3
                || (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2 && !user.canChargePhone() ) )
        {
            setViewEnabled(rootView.findViewById(R.id.layoutChargePhone), false);

            // The forced wallet choice is applied locally through setChargeType and the
            // checkboxes, without calling chargeAccount.
            if(chargeType != 1) {
                SessionManager.getInstance().setChargeType(1);
                phoneCheckBox.setChecked(false);
                walletCheckBox.setChecked(true);
            }
        }

        return rootView;
    }

    /**
     * The field is initialized with the instance, so it already exists when onCreateView registers
     * it on both rows. Tapping the row that is already checked returns at once. Otherwise the
     * matching code is sent, and the boxes flip only on success.
     */
    public View.OnClickListener chargeOptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutChargePhone:
                    if(phoneCheckBox.isChecked()) {
                        return;
                    } else {
                        chargeAccount("MB");
                    }
                    break;
                case R.id.layoutChargeVWallet:
                    if(walletCheckBox.isChecked()) {
                        return;
                    } else {
                        chargeAccount("WB");
                    }
                    break;
            }
        }
    };

    private void initLayout(View v) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initLayout(rootView);
    }


    @Override
    public void onClick(View v) {



        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                // Back opens a new SettingFragment in the settings' frame instead of popping the back stack.
                MyContentFragment fragment = new SettingFragment();
                replaceSettingFragment(fragment, MyContentFragment.TAG_SETTING);
                break;
            default:
                // No other view registers this listener in the shown code. A view routed here
                // would open the store page for this app's package.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }


    /**
     * A disabled view does not deliver its click, so the dimmed phone row stops reaching
     * chargeOptionListener. Alpha 0.3 marks the disabled state and 1.0 restores full opacity.
     */
    public void setViewEnabled(View v, boolean enabled) {

        v.setEnabled(enabled);

        if (enabled) {
            v.setAlpha((float) 1.0);
        } else {
            v.setAlpha((float) 0.3);
        }
    }

}
