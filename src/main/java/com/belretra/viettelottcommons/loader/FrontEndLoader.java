package com.belretra.viettelottcommons.loader;

import android.content.Context;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.AccessToken;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Login;
import com.belretra.viettelottcommons.serviceMethod.acms.account.AccountMethod;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;
import app.datetime.NetworkUtil;
import app.remote.ApiClient;
import app.support.AppSession;
import app.support.SessionManager;
import retrofit2.Call;

/**
 * Singleton for the account: sign-in (password, OTP, automatic), sign-out, the signed-in account
 * (its front end), sign-up and password recovery with OTPs, passwords, the charge account, the
 * employee code and the pairing of the set-top box. A sign-in stores its account in
 * SessionManager; a pairing stores the box's token there.
 */
public class FrontEndLoader {

    public static FrontEndLoader instance = new FrontEndLoader();

    public Login login = null;

    public static FrontEndLoader getInstance() {
        return instance;
    }

    private AccountMethod service() {
        return CacheCleaner.getRetrofitClient().createService(AccountMethod.class);
    }

    /**
     * The account of the last sign-in or load; null before any.
     */
    public Login getLogin() {
        return login;
    }

    // Sign-in

    /**
     * A call that signs in: a successful answer becomes the session's account before callback
     * gets it.
     */
    private void signIn(Call<Login> call, final boolean autoLogin, final WindmillCallback callback) {
        ApiClient.enqueue(call, new WindmillCallback<Login>() {
            @Override
            public void onSuccess(Login result) {
                if (result != null) {
                    login = result;
                    SessionManager.UserInfo info = new SessionManager.UserInfo();
                    info.loginId = result.getLogin_id();
                    info.userId = result.getUser_id();
                    info.accountName = result.getAccount_name();
                    info.phoneNumber = result.getPhone_number();
                    info.userToken = result.getAccess_token();
                    info.chargeAccount = result.getCharge_account();
                    SessionManager.getInstance().login(info, autoLogin);
                    // the charge account as ChargeAccountFragment stores it: 0 phone (MB), 1 wallet
                    SessionManager.getInstance().putInt("CHARGE_ACCOUNT", "MB".equals(info.chargeAccount) ? 0 : 1);
                    AppSession.getInstance().loadPurchases();
                }
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    public void login(String id, String password, WindmillCallback callback) {
        signIn(service().login(id, password, AppConfig.clientId), false, callback);
    }

    /**
     * Signs in with the phone and its password, once the OTP sent to it was confirmed
     * (ConfirmOtpFragment hands the password in).
     */
    public void a(String phone, String authCode, WindmillCallback callback) {
        signIn(service().login(phone, authCode, AppConfig.clientId), false, callback);
    }

    /**
     * Signs in again with the stored session's token, telling the server the network context is
     * on (the automatic sign-in is the mobile network's).
     */
    public void autoLogin(WindmillCallback callback, Context context) {
        String network = NetworkUtil.getConnectionType(context).name().toLowerCase();
        signIn(service().autoLogin(AuthManager.getAccessToken(), AppConfig.clientId, network), true, callback);
    }

    /**
     * Signs out on the server; on success the session forgets the account before callback gets
     * it.
     */
    public void logout(final WindmillCallback callback) {
        ApiClient.enqueue(service().logout(AuthManager.getActiveToken()), new WindmillCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                login = null;
                SessionManager.getInstance().logout();
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    /**
     * Loads the signed-in account (the front end) and keeps it.
     */
    public void load(final WindmillCallback callback) {
        ApiClient.enqueue(service().getAccount(AuthManager.getActiveToken()), new WindmillCallback<Login>() {
            @Override
            public void onSuccess(Login result) {
                if (result != null) login = result;
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    // Sign-up and recovery

    public void checkAccount(String id, WindmillCallback callback) {
        ApiClient.enqueue(service().checkAccount(id), callback);
    }

    public void validateAccount(String id, WindmillCallback callback) {
        ApiClient.enqueue(service().validateAccount(id), callback);
    }

    public void requestAuthCode(String phone, WindmillCallback callback) {
        ApiClient.enqueue(service().requestAuthCode(phone), callback);
    }

    public void verifyAuthCode(String phone, String code, WindmillCallback callback) {
        ApiClient.enqueue(service().verifyAuthCode(phone, code), callback);
    }

    public void createAccount(String id, String password, String code, WindmillCallback callback) {
        ApiClient.enqueue(service().createAccount(id, password, code), callback);
    }

    public void resetPassword(String id, String password, String token, WindmillCallback callback) {
        ApiClient.enqueue(service().resetPassword(id, password, token), callback);
    }

    // The signed-in account

    public void changePassword(String id, String currentPassword, String newPassword, WindmillCallback callback) {
        ApiClient.enqueue(service().changePassword(AuthManager.getActiveToken(), id, currentPassword, newPassword), callback);
    }

    public void verifyPassword(String id, String password, WindmillCallback callback) {
        ApiClient.enqueue(service().verifyPassword(AuthManager.getActiveToken(), id, password), callback);
    }

    /**
     * On success the session's account pays by chargeAccount before callback gets the answer.
     */
    public void setChargeAccount(final String chargeAccount, final WindmillCallback callback) {
        ApiClient.enqueue(service().setChargeAccount(AuthManager.getActiveToken(), chargeAccount), new WindmillCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                SessionManager.getInstance().getUserInfo().setChargeAccount(chargeAccount);
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    public void registerEmployeeCode(String code, WindmillCallback callback) {
        ApiClient.enqueue(service().registerEmployeeCode(AuthManager.getActiveToken(), code), callback);
    }

    // The set-top box

    /**
     * Pairs the box that shows code; on success the session holds the box's token and name
     * before callback gets the token.
     */
    public void pairTv(String code, final WindmillCallback callback) {
        ApiClient.enqueue(service().pair(AuthManager.getActiveToken(), code), new WindmillCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken result) {
                if (result != null) {
                    SessionManager.getInstance().setAccessToken(result);
                    SessionManager.getInstance().setStbName(result.getFamilyName());
                }
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    public void unpairTv(WindmillCallback callback) {
        ApiClient.enqueue(service().unpair(AuthManager.getActiveToken()), callback);
    }
}
