/*
 * Shares an OnMeContent item to Facebook from a FragmentActivity. showPostingDialog is the entry
 * point. When needsLogin finds no usable access token, it asks the user through a MessageDialog
 * and runs the SDK login, and a successful login opens the share dialog; otherwise the share
 * dialog opens directly. The share posts an Open Graph watch action whose URL is a Firebase
 * dynamic link built by buildShareLink. Login and share callbacks are registered on one static
 * CallbackManager shared by every instance.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.signup.MessageDialog;

import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.Arrays;

@SuppressLint("ValidFragment")
public class FacebookShareHelper {
    private static final String TAG = FacebookShareHelper.class.getSimpleName();
    private static final String CLASS_NAME = FacebookShareHelper.class.getName();
    private static final String DYNAMIC_LINK_DOMAIN = "links.app.example";


    private static final String VALUE_KEY = "value";
    private static final String NAME_KEY = "name";
    private static final String MESSAGE_KEY = "message";
    private static final String LINK_KEY = "link";
    private static final String DESCRIPTION_KEY = "description";
    private static final String PRIVACY_KEY = "privacy";
    private static final String PRIVACY_EVERYONE = "EVERYONE";
    private static final String PRIVACY_ALL_FRIENDS = "ALL_FRIENDS";
    private static final String PRIVACY_SELF = "SELF";

    private static final String CAPTION_KEY = "caption";

    private static  final String URL_KEY = "url";

    private final String tokenInfo = "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:[user_posts, public_profile]}";
    private FragmentActivity activity = null;

    /**
     * Static, so it outlives the fresh instance that getInstance creates on each call; the first
     * activity-bound constructor creates it once.
     */
    private static CallbackManager callbackManager;

    private static FacebookShareHelper instance;
    /**
     * Builds a new helper for the given activity on every call and overwrites the stored instance,
     * so earlier helpers keep their own activity.
     */
    public static FacebookShareHelper getInstance(FragmentActivity activity){
        instance = new FacebookShareHelper(activity);
        return instance;
    }
    /**
     * The Facebook SDK delivers login and share results to registered callbacks only when the host
     * activity forwards its activity results to this manager.
     */
    public CallbackManager getCallbackManager(){
      return callbackManager;
    }
    public FacebookShareHelper(){

    }

    /**
     * Initializes the SDK first so that later AccessToken and LoginManager calls find it ready;
     * the callback manager is created only if no earlier instance made one.
     */
    public FacebookShareHelper(FragmentActivity activity){
        this.activity = activity;

        initFacebookSdk(activity);

        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * Blocks the calling thread for 200 ms after initialization; an interrupt only prints the
     * stack trace and ends the wait early.
     */
    public void initFacebookSdk(Context context){
        FacebookSdk.sdkInitialize(context);
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
    }



    /**
     * Returns true when there is no current token, its token string is null, or it has expired; an
     * expired token is also cleared as the current token. Returns false only for a present,
     * unexpired token.
     */
    public  boolean needsLogin(){

        AccessToken AccessToken2 = AccessToken.getCurrentAccessToken();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null){

            String token = accessToken.getToken();
            if(token == null){
                return true;
            }else{
                boolean isExpired = accessToken.isExpired();
                if(isExpired)AccessToken.setCurrentAccessToken(null);
                return isExpired;
            }
        }else{
            return true;
        }
    }

    /**
     * Asks the user whether to log in. Only a click on button1 starts processLogin with the same
     * content, and any click dismisses the dialog.
     */
    public void showLoginDialog(final OnMeContent content){
        Logger.debug(TAG, "called login()");
        final MessageDialog dialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_LOGIN_TITLE, activity.getString(R.string.facebookLoginTitle));
        bundle.putString(MessageDialog.KEY_LOGIN_MESSAGE_1, activity.getString(R.string.facebookLoginMsg1));
        bundle.putString(MessageDialog.KEY_LOGIN_MESSAGE_2, activity.getString(R.string.facebookLoginMsg2));
        bundle.putString(MessageDialog.KEY_POSITIVE_BUTTON, activity.getString(R.string.yes));
        bundle.putString(MessageDialog.KEY_NEGATIVE_BUTTON, activity.getString(R.string.no));
        dialog.setArguments(bundle);

        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    processLogin(content);
                }
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), MessageDialog.TAG);
    }



    /**
     * Registers a login callback on the shared manager, then starts login with
     * native-with-fallback behaviour. A successful login opens the share dialog for non-null
     * content; cancel and error are only logged.
     */
    private void processLogin(final OnMeContent content){

        LoginBehavior loginBehavior = null;
        loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        LoginManager.getInstance().setLoginBehavior(loginBehavior);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if(content != null){
                    showPostDialog(content);
                }
            }
            @Override
            public void onCancel() {
                Logger.debug(TAG, "called processLogin(Program) ::  onCancel()");
            }
            @Override
            public void onError(FacebookException error) {
                Logger.debug(TAG, "called processLogin(Program) :: onError() : " + error.getMessage());
            }

        });
        LoginManager.getInstance().logInWithReadPermissions(activity,  null);
    }

    /**
     * Calls logOut only when needsLogin returns false, meaning a present, unexpired token exists;
     * needsLogin may clear an expired token before that check.
     */
    public void logOutIfExpired(){

        if(!needsLogin()){
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Same login setup as processLogin, but with a caller-supplied callback and only the
     * public_profile read permission.
     */
    public void logInWithCallback(FacebookCallback<LoginResult> callback){
        LoginBehavior loginBehavior = null;
        loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        LoginManager.getInstance().setLoginBehavior(loginBehavior);
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity,  Arrays.asList("public_profile"));
    }

    /**
     * Shows a notice dialog with a single OK button that dismisses it; share errors are reported
     * through it.
     */
    private void showMessageDialog(String message) {
        final MessageDialog dialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_TITLE, activity.getString(R.string.notice));
        bundle.putString(MessageDialog.KEY_MESSAGE, message);
        bundle.putString(MessageDialog.KEY_POSITIVE_BUTTON, activity.getString(R.string.ok));
        dialog.setArguments(bundle);

        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Registers the share callbacks, then builds and shows Open Graph content when the share
     * dialog supports it; if canShow is false, nothing is shown.
     */
    private void showPostDialog(final OnMeContent content){
        Logger.debug(TAG, "showPostDialog()");
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String message = activity.getString(R.string.facebookSuccessUpload);

                MainApplication.makeToast(activity, content.getContenName(), message, false).show();
            }
            @Override
            public void onCancel() {
              Logger.debug(TAG, "onCancel  :  ");
            }
            @Override
            public void onError(FacebookException error) {
              Logger.debug(TAG, "onError  :  " + error.toString());
              // When the error text contains this error code, the current token is cleared and the
              // login dialog is shown again, so the share can be retried after login; any other
              // error shows its localized message.
              if(error.toString().contains("facebookErrorCode: 190")){
                AccessToken.setCurrentAccessToken(null);
                showLoginDialog(content);

              }else{
                showMessageDialog(error.getLocalizedMessage());
              }
            }
        });

        if(ShareDialog.canShow(ShareOpenGraphContent.class)){
            // The poster image URL is derived from the content id, and a null description becomes
            // an empty string below.
            String image = DetailUtil.getImageUrl(content.getContenId(), "poster");
            String desc = content.getContenDescription();

            // Share as an Open Graph "video.watches" action on a "video.movie" object
            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                  .putString("og:type", "video.movie")
                  .putString("og:url", ""+Uri.parse(buildShareLink(content)))
                  .putString("og:image", ""+Uri.parse(image))
                  .putString("og:title", ""+content.getContenName())
                  .putString("og:description", ""+ (desc==null?"":desc) )
                  .build();
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                  .setActionType("video.watches")
                  .putObject("movie", object)
                  .build();

            // The preview property name must equal the key passed to putObject above ("movie") so
            // the dialog can find the object it previews.
            ShareOpenGraphContent shareOpenGraphContent = new ShareOpenGraphContent.Builder()
                  .setPreviewPropertyName("movie")
                  .setAction(action)
                  .build();

          shareDialog.show(shareOpenGraphContent, ShareDialog.Mode.AUTOMATIC);
        }
    }


    /**
     * Goes through the login dialog first when needsLogin is true, otherwise straight to the share
     * dialog.
     */
    public void showPostingDialog(OnMeContent content){
        Logger.debug(TAG, "called showPostingDialog()");

        if(needsLogin()){
            Logger.debug(TAG, "called showPostingDialog()-no login");
            showLoginDialog(content);
        }else{
            Logger.debug(TAG, "called showPostingDialog()-login");
            showPostDialog(content);
        }
    }


  /**
   * Maps the sharing action to a deep-link query: action vod with id 42 gives programId=42, and
   * channel gives channelId=42. The query is appended to the deep-link base URL and wrapped in a
   * dynamic link on DYNAMIC_LINK_DOMAIN with default Android parameters and the iOS parameters
   * below.
   */
  private String buildShareLink(OnMeContent content){
    String deepLinkId = null;
    String contenId = content.getContenId();
    String action = content.getSharingAction();
    switch (action){
      case "vod":
        deepLinkId = "programId="+contenId;
        break;

      case "channel":
        deepLinkId = "channelId="+contenId;
        break;

    }
    String targetUrl = "https://deeplink.app.example" + "?"+ deepLinkId;

    DynamicLink.IosParameters.Builder iosParameters = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
    iosParameters.setFallbackUrl(Uri.parse("https://itunes.apple.com/app/idYOUR_APP_STORE_ID"));
    iosParameters.setIpadFallbackUrl(Uri.parse("https://itunes.apple.com/app/idYOUR_IPAD_APP_STORE_ID"));
    iosParameters.setIpadBundleId("YOUR_IPAD_BUNDLE_ID");
    iosParameters.setAppStoreId("YOUR_APP_STORE_ID");
    Uri dynamicLink = null;
    // buildDynamicLink assembles the long link synchronously from these parameters; its string
    // form becomes the og:url of the shared object.
    dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(targetUrl))
            .setDynamicLinkDomain(DYNAMIC_LINK_DOMAIN)
            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(iosParameters.build())
            .buildDynamicLink().getUri();

    Logger.info(TAG, "FirebaseDynamicLinks :"+dynamicLink.toString());
    return dynamicLink.toString();
  }

}
