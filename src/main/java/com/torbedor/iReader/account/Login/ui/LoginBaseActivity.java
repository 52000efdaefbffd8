/*
 * Base login screen that concrete login activities extend. It reads the caller's extra data and
 * launcher type, then runs Facebook, Google, LINE, WeChat, platform or phone login and sends each
 * outcome to shared reporting and completion. Third-party credentials become a LoginToken, are
 * saved with LoginTokenStore under bookId, and go to LoginUtils.login through completeLogin.
 * Google returns through onActivityResult and onThirdPartyAuthorized. Listener callbacks are
 * posted to the application handler before they touch the UI. The screen closes through
 * finishLogin, either directly or when the local EXIT_ACTION broadcast arrives. Subclasses supply
 * initViews, which runs last in onCreate, and getLoginTag.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.FragmentActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.read.R;

import thirdlogin.LoginTokenStore;
import thirdlogin.LoginToken;
import thirdlogin.LoginUtils;
import thirdlogin.WxInstallChecker;

import stat.StatUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;

import login.LoginCallback;
import login.LoginStarter;
import login.SmsVerifier;
import login.LoginType;
import login.LoginListener;
import login.PhoneBindCallback;
import login.PhoneLoginHelper;
import login.PlatformLoginHelper;
import login.SmsListener;

import loginstate.ErrorCodeHelper;
import loginstate.LoginReporter;

import userdata.UserProperties;
import userdata.ConstantStore;

public abstract class LoginBaseActivity extends FragmentActivityBase {
    /**
     * Read from EXTRA_LAUNCHER_BY in onCreate. It stays null when the extra is missing or is not a
     * LauncherByType, and getLauncherByName maps null to "Unknow".
     */
    public LauncherByType launcherBy;
    /**
     * Passed to every LoginUtils and LoginTokenStore call here but never assigned in this class,
     * so it is null unless a subclass sets it.
     */
    public String bookId;
    /**
     * Copied from EXTRA_DATA and returned unchanged in the result intent when finishLogin reports
     * success.
     */
    public String extraData;
    /**
     * One shared callback instance, handed to both the phone and the platform login helpers.
     */
    public LoginCallback loginListener = new LoginBaseActivityLoginCallback(this);
    /**
     * A new instance is created for each Facebook attempt, and onActivityResult forwards results
     * to it only while it is non-null.
     */
    public CallbackManager callbackManager;
    public PlatformLoginHelper platformLogin;
    public SmsVerifier phoneLogin;

    /**
     * Created in onCreate before initViews. sendVerifyCode starts it, its state chooses the phone
     * progress dialog, and it is passed to LoginUtils.getErrorMessage.
     */
    public ErrorCodeHelper countdown;
    public SmsListener smsListener;
    public PhoneLoginHelper accountLogin;

    /**
     * Base request code 1001. Google sign-in uses 1002 and the third-party code is 1003.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = REQUEST_CODE_LOGIN + 1;
    public static final int REQUEST_CODE_THIRD_PARTY = REQUEST_CODE_LOGIN + 2;
    /**
     * Action of the local broadcast that closes this screen; the receiver reads a boolean
     * "loginStatus" extra with it.
     */
    public static final String EXIT_ACTION = "com.torbedor.iReader.account.LoginActivity.exit";
    // 入参
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_LAUNCHER_BY = "LauncherBy";
    //结果返回页
    public static final String EXTRA_LAUNCHER_FOR = "LauncherFor";
    public static final String EXTRA_LOGIN_PHONE_NUM = "LoginPhoneNum";
    public LoginReporter loginReporter = new LoginReporter();
    //判断第三方授权是否成功
    public boolean authorizeSucceeded = false;

    public static final String LOGIN_ACTIVITY_TAG = "LoginActivity";
    /**
     * Built in logoutThirdPartySdks only when Play Services is available, otherwise lazily in
     * loginWithGoogle. It is set to null in onDestroy.
     */
    public GoogleSignInClient googleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                extraData = bundle.getString(EXTRA_DATA);
                try {
                    // The cast can throw when the extra holds another Serializable type; the
                    // exception is printed and launcherBy stays null.
                    launcherBy = (LauncherByType) bundle.getSerializable(EXTRA_LAUNCHER_BY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        countdown = new ErrorCodeHelper();
        // Besides signing out of LINE, this also initializes the Facebook SDK and the Google
        // client before any login button can be used.
        logoutThirdPartySdks();
        // Registered before initViews, so an EXIT_ACTION broadcast sent while the views are being
        // built can already close the screen.
        registerExitReceiver();
        initViews();
    }

    public abstract void initViews();

    /**
     * The Google client is created only when Play Services reports SUCCESS. LINE is logged out so
     * that the next LINE login starts without a cached session.
     */
    public void logoutThirdPartySdks() {
        initThirdPartySdk();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            initGoogleSignInClient();
        }
        LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
        if (authManager != null) authManager.logout();
    }

    public void initGoogleSignInClient() {
        // Requesting the ID token makes the signed-in account carry the token that
        // onActivityResult passes on as the access token. Requesting email fills the value stored
        // as USER_GOOGLE_EMAIL.
        GoogleSignInOptions opt = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(APP.getString(R.string.google_sign_in_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, opt);
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the dialog that loginWithGoogle showed, whichever branch follows.
        APP.hideProgressDialog();
        if (callbackManager != null) {
            // The Facebook CallbackManager must see every result so the FacebookCallback
            // registered in loginWithFacebook fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        Log.d("xiaoyu", "onActivityResult = " + requestCode);
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                Log.d("xiaoyu", "onActivityResult result = null");
            }
            // Only a successful result with a non-null account moves on to login. An unsuccessful
            // Google result is just logged.
            if (result != null && result.isSuccess()) {
                Log.d("xiaoyu", "onActivityResult result = isSuccess");
                Map<String, String> params = new HashMap<>();
                params.put("c", Account.getInstance().getUserName());
                params.put("m", "google");
                StatUtils.reportSuccess(StatUtils.Type.LOGIN.name(), "login_success", params);
                UserProperties.INSTANCE.setProperty("bind_type", "google");
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    ConstantStore.INSTANCE.putString("USER_GOOGLE_EMAIL", acct.getEmail());
                    // Google supplies no nickname or portrait here, so both are passed as empty
                    // strings and the login type is "google_plus".
                    onThirdPartyAuthorized(acct.getId(), acct.getIdToken(), "", "", "google_plus");
                }
            } else {
                Log.d("xiaoyu", "onActivityResult result = " + result);
            }
        } else {
            Log.d("xiaoyu", "onActivityResult else = " + requestCode);
            Map<String, String> params = new HashMap<>();
            params.put("c", Account.getInstance().getUserName());
            params.put("m", "google");
            StatUtils.reportFailure(StatUtils.Type.LOGIN.name(), "login_failure", params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, because unregisterExitReceiver still needs the receiver reference it
        // then clears.
        unregisterExitReceiver();
        googleSignInClient = null;
        smsListener = null;
        callbackManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on every resume in case the Facebook SDK is not yet initialized when the
        // screen returns.
        initThirdPartySdk();
    }

    /**
     * 第三方SDK未就绪时进行初始化
     */
    public void initThirdPartySdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    public void sendVerifyCode(String regionCode, String phoneNum, int type) {
        // Starts the countdown helper with 120 before sending. Each call builds a new SmsVerifier
        // that replaces the previous one.
        countdown.start(120);
        phoneLogin = new SmsVerifier();
        phoneLogin.setRegionCode(regionCode);
        // smsListener is expected to be set by the subclass; if not, the verifier gets null.
        phoneLogin.setSmsListener(smsListener);
        phoneLogin.sendCode(phoneNum, type, false);
    }


    /**
     * A successful login returns RESULT_OK with extraData echoed back; anything else returns
     * RESULT_CANCELED with no data.
     */
    public void finishLogin(boolean isLogin) {
        if (isLogin) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA, extraData);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Maps each listed enum constant to its own name as a string, for example QRCode to "QRCode".
     * Both null and any constant not listed give "Unknow".
     */
    public String getLauncherByName(LauncherByType launcherBy) {
        if (launcherBy == null || launcherBy == LauncherByType.Unknow) {
            return "Unknow";
        } else if (launcherBy == LauncherByType.Person) {
            return "Person";
        } else if (launcherBy == LauncherByType.ExitApp) {
            return "ExitApp";
        } else if (launcherBy == LauncherByType.Cloud) {
            return "Cloud";
        } else if (launcherBy == LauncherByType.QRCode) {
            return "QRCode";
        } else if (launcherBy == LauncherByType.JSAuthor) {
            return "JSAuthor";
        } else if (launcherBy == LauncherByType.JSSwitchUser) {
            return "JSSwitchUser";
        } else if (launcherBy == LauncherByType.OpenAuthor) {
            return "OpenAuthor";
        } else if (launcherBy == LauncherByType.AppLock) {
            return "AppLock";
        } else if (launcherBy == LauncherByType.OnlineShop) {
            return "OnlineShop";
        } else if (launcherBy == LauncherByType.Welcome) {
            return "Welcome";
        } else if (launcherBy == LauncherByType.JSChangePwd) {
            return "JSChangePwd";
        } else if (launcherBy == LauncherByType.JSBindPhone) {
            return "JSBindPhone";
        } else if (launcherBy == LauncherByType.SEARCH) {
            return "SEARCH";
        } else if (launcherBy == LauncherByType.AUTOBUY) {
            return "AUTOBUY";
        } else {
            return "Unknow";
        }
    }


    public void registerExitReceiver() {
        // Uses LocalBroadcastManager, so only senders inside this app process can close the
        // screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(EXIT_ACTION));
    }

    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EXIT_ACTION.equals(intent.getAction())) {
                // A broadcast without the "loginStatus" extra counts as false and finishes with
                // RESULT_CANCELED.
                boolean isLogin = intent.getBooleanExtra("loginStatus", false);
                finishLogin(isLogin);
            }
        }
    };

    public void unregisterExitReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        exitReceiver = null;
    }

    /**
     * 记录点击了哪个登录按钮
     *
     * @param mPartyType
     */
    public void recordLoginPosition(String mPartyType) {
        // Forwards the chosen button type to LoginUtils together with bookId.
        LoginUtils.recordLoginPosition(bookId, mPartyType);
    }


    /**
     * 参数错误
     *
     * @param mPartyType
     */
    public void reportParamsError(String mPartyType) {
        // Reports a failure with the fixed message "Params is Error!"; loginWithFacebook uses it
        // when there is no network.
        LoginUtils.reportLoginFailure(bookId, "Params is Error!",mPartyType);
    }


    /**
     * 登录失败
     *
     * @param msg
     */
    public void reportLoginFailure(String msg, String mPartyType) {
        // Every failure report in this class goes through here with bookId attached.
        LoginUtils.reportLoginFailure(bookId, msg, mPartyType);
    }


    /**
     * facebook login
     */
    public void loginWithFacebook(final String mloginType) {
        // When the network type is -1, the network error toast is shown and a params error is
        // reported, and no Facebook request is made.
        if (Device.getNetType(getApplicationContext()) == -1) {
            APP.showToast(R.string.tip_net_error);
            reportParamsError(mloginType);
            return;
        }
        final LoginManager manager = LoginManager.getInstance();
        try {
            // Signs out of any earlier Facebook session first; exceptions from logOut are ignored
            // so they cannot block the new attempt.
            manager.logOut();
        } catch (Exception e) {
        }
        manager.setDefaultAudience(DefaultAudience.FRIENDS);
        manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        callbackManager = CallbackManager.Factory.create();

        FacebookCallback reader = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result is dropped silently, with no report and no toast.
                if (loginResult == null) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("c", Account.getInstance().getUserName());
                params.put("m", "facebook");
                params.put("msg", "");
                StatUtils.reportSuccess("login", "login_third_success", params);
                UserProperties.INSTANCE.setProperty("bind_type", "facebook");
                AccessToken accessToken = loginResult.getAccessToken();
                LoginToken token = new LoginToken("facebook");
                token.openId = accessToken.getUserId();
                token.accessToken = accessToken.getToken();
                // Date.getTime gives the expiry in milliseconds since the epoch.
                token.expireTime = accessToken.getExpires().getTime();
                // The token is saved before completeLogin, as the LINE and platform paths also do.
                LoginTokenStore.save(getApplicationContext(), bookId, token);
                completeLogin(token, mloginType);
            }

            @Override
            public void onCancel() {
                reportLoginFailure("user cancel", mloginType);
            }

            @Override
            public void onError(FacebookException exception) {
                Map<String, String> params = new HashMap<>();
                params.put("c", Account.getInstance().getUserName());
                params.put("m", "facebook");
                params.put("msg", exception.getMessage());
                StatUtils.reportFailure("login", "login_third_failure", params);
                reportLoginFailure(exception.getMessage(), mloginType);
            }
        };
        // The callback is registered before the login starts; the result comes back through
        // onActivityResult and callbackManager.
        manager.registerCallback(callbackManager, reader);

        manager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }


    /**
     * google login
     */
    public void loginWithGoogle() {
        // The dialog is hidden later by onActivityResult, or by handleGoogleSignInTask when
        // sign-out fails.
        APP.showProgressDialog(getString(R.string.dealing_tip));
        if (googleSignInClient == null) {
            initGoogleSignInClient();
        }
        try {
            // Signs out first so the previous account is cleared; the sign-in intent is launched
            // only from the completion handler.
            googleSignInClient.signOut().addOnCompleteListener(task -> handleGoogleSignInTask(task));
        } catch (Exception e) {
            e.printStackTrace();
            // If the sign-out call throws, the sign-in intent is launched directly instead.
            startActivityForResultIfNotNull(this, googleSignInClient.getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
        }
    }


    /**
     * Both this and showAuthorizeError show the same authorize_failure toast; they are posted as
     * method references from the LINE handler.
     */
    public static void showAuthorizeFailure() {
        APP.showToast(R.string.authorize_failure);
    }

    public static void showAuthorizeError() {
        APP.showToast(R.string.authorize_failure);
    }

    /**
     * line login
     */
    public void loginWithLine(String mloginType) {
        LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
        // Logs out before logging in so each attempt asks for fresh authorization. The future
        // listener receives the outcome.
        authManager.logout();
        authManager.login(this).addFutureListener(future -> handleLineLoginResult(mloginType, future));
        showProgressDialog(getString(R.string.loading));
    }

    /**
     * SUCCESS with a token saves and completes the login. SUCCESS without a token only shows a
     * toast. CANCELED reports a user cancel. Any other progress reports an error and shows a
     * toast.
     */
    private void handleLineLoginResult(String mloginType, LineLoginFuture future) {
        APP.hideProgressDialog();
        switch (future.getProgress()) {
            case SUCCESS:
                if (future.getAccessToken() != null) {
                    LoginToken token = new LoginToken("line");
                    token.openId = future.getAccessToken().mid;
                    token.accessToken = future.getAccessToken().accessToken;
                    // The expiry is copied from the LINE access token as is, with no conversion.
                    token.expireTime = future.getAccessToken().expire;
                    LoginTokenStore.save(getApplicationContext(), bookId, token);
                    completeLogin(token, mloginType);
                } else {
                    IreaderApplication.getInstance().getHandler().post(LoginBaseActivity::showAuthorizeFailure);
                }
                break;
            case CANCELED:
                reportLoginFailure("user cancel", mloginType);
                break;
            default:
                reportLoginFailure("login error", mloginType);
                IreaderApplication.getInstance().getHandler().post(LoginBaseActivity::showAuthorizeError);
                break;
        }
    }


    /**
     * wechat login
     */
    public void loginWithWeChat(final String mloginType) {
        // This method only sends the WeChat authorization request; no token is received or saved
        // in this method.
        String appId = LoginUtils.getAppId(getApplicationContext(), "weixin");
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appId);
        APP.showProgressDialog(getString(R.string.dealing_tip));
        // The request is sent only when WeChat is both installed and supported. Otherwise a
        // failure with an empty message is reported and a toast explains why.
        if (WxInstallChecker.isInstalled(LoginBaseActivity.this, iwxapi) && WxInstallChecker.isSupported(LoginBaseActivity.this, iwxapi)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend";
            req.state = "ZY_iReader";
            // The send result is only logged, and bind_type is set to wechat whether or not the
            // send succeeded.
            boolean flag = iwxapi.sendReq(req);
            LOG.I("weixin", "flag=" + flag);
            UserProperties.INSTANCE.setProperty("bind_type", "wechat");
            APP.hideProgressDialog();
        } else {
            reportLoginFailure("", mloginType);
            APP.hideProgressDialog();
            APP.showToast(R.string.weixin_not_install_or_support);
        }
    }


    /**
     * phone login
     */
    public void loginWithPhone(LoginType type, String name, String password, String regionCode) {
        // Each call builds a new helper. Phone results come back through phoneLoginListener, and
        // general login events through loginListener.
        accountLogin = new PhoneLoginHelper();
        accountLogin.setPhoneLoginCallback(phoneLoginListener);
        accountLogin.setLoginCallback(loginListener); // 为登陆监听事件
        // country_code is sent only when a region code is given; otherwise the helper gets no
        // extra parameters.
        if (!TextUtils.isEmpty(regionCode)) {
            Map<String, String> params = new HashMap<>();
            params.put("country_code", regionCode);
            accountLogin.setExtraParams(params);
        }
        accountLogin.login(type, name, password);
    }

    public PhoneBindCallback phoneLoginListener = new PhoneBindCallback() {
        @Override
        public void onProgress() {
            // Countdown state 1 chooses the loading text with the two-argument dialog call; any
            // other state shows the plain progressing dialog.
            if (countdown.getState() == 1) {
                showProgressDialog(getString(R.string.loading), false);
            } else {
                showProgressDialog(getString(R.string.progressing));
            }
        }

        @Override
        public void onResult(final boolean success, final int errno, String pSid, boolean newPhoneNum, boolean isMerged) {
            // Moves handling to the application handler. pSid, newPhoneNum and isMerged are not
            // used.
            IreaderApplication.getInstance().getHandler().post(() -> handlePhoneLoginResult(success, errno));
        }

        private void handlePhoneLoginResult(boolean is, int code) {
            hideProgressDialog();
            if (is) {
                // finish does not stop this method, so the success report and statistics below
                // still run after the result is set.
                finishLogin(true);
                LoginReporter.onLoginSuccess("Phone");
                Map<String, String> params = new HashMap<String, String>();
                params.put("c", Account.getInstance().getUserName());
                params.put("m", "phone");
                params.put("msg", "");
                StatUtils.reportSuccess("login", "login_success", params);
            } else {
                String errmsg = LoginUtils.getErrorMessage(countdown, code);
                Map<String, String> params = new HashMap<String, String>();
                params.put("c", Account.getInstance().getUserName());
                params.put("m", "phone");
                params.put("msg", errmsg);
                StatUtils.reportFailure("login", "login_failure", params);
                // When no message can be mapped from the error code, the generic login_errno_30002
                // toast is shown instead.
                if (TextUtils.isEmpty(errmsg)) {
                    APP.showToast(R.string.login_errno_30002);
                } else {
                    APP.showToast(errmsg);
                }
            }
        }
    };
    /**
     * Listener for platform logins. Each of its three callbacks posts its UI work to the
     * application handler.
     */
    public LoginListener thirdPartyListener = new LoginListener() {

        @Override
        public void onBundStart() {
            IreaderApplication.getInstance().getHandler().post(() -> onAuthorizeStart());
        }

        @Override
        public void onBundCancel() {
            IreaderApplication.getInstance().getHandler().post(() -> onAuthorizeCancelled());
        }

        @Override
        public void onBundComplete(final boolean success, int errno) {
            // errno is dropped; only the success flag decides the outcome.
            IreaderApplication.getInstance().getHandler().post(() -> onAuthorizeComplete(success));
        }

        private void onAuthorizeComplete(boolean is) {
            hideProgressDialog();
            if (is) {
                // LoginHook runs before the screen finishes with RESULT_OK.
                loginhook.LoginHook.onLogin();
                finishLogin(true);
            } else {
                // The failure toast is skipped when authorizeSucceeded has been set to true
                // through setAuthorizeSucceeded.
                if (!isAuthorizeSucceeded(LoginBaseActivity.this)) {
                    APP.showToast(R.string.authorize_failure);
                }
            }
        }


        private void onAuthorizeStart() {
            showProgressDialog(getString(R.string.progressing));
        }

        private void onAuthorizeCancelled() {
            hideProgressDialog();
            APP.showToast(R.string.authorize_failure);
        }
    };


    /**
     * platform login
     *
     * @param platform
     */
    public void loginWithPlatform(final String platform) {
        LOG.E("liming", "platform: " + platform);
        // A new helper per call, wired to thirdPartyListener for progress and to loginListener for
        // results, then started with the application context.
        platformLogin = new PlatformLoginHelper();
        platformLogin.setLoginListener(thirdPartyListener);
        platformLogin.setLoginCallback(loginListener);
        LoginStarter sTarter = new LoginStarter(platformLogin);
        sTarter.start(getApplicationContext(), platform);
    }

    /**
     * Wraps the credentials in a LoginToken, saves it and completes the login under the subclass's
     * tag. Any exception hides the dialog and shows authorize_failure.
     */
    private void loginThirdParty(String loginType, String openid, String token, String ational, String portrait) {
        try {
            LoginToken loginToken = new LoginToken(loginType);
            loginToken.openId = openid;
            loginToken.accessToken = token;
            loginToken.nickName = ational;
            loginToken.avatar = portrait;
            LoginTokenStore.save(getApplicationContext(), bookId, loginToken);
            completeLogin(loginToken, getLoginTag());
        } catch (Exception e) {
            e.printStackTrace();
            APP.hideProgressDialog();
            APP.showToast(R.string.authorize_failure);
        }
    }

    /**
     * Single exit point to LoginUtils.login for the Facebook, LINE and generic third-party paths.
     */
    public void completeLogin(LoginToken token, String mPartyType) {
        LoginUtils.login(bookId, token, mPartyType);
    }

    /**
     * Party type used by loginThirdParty when it calls completeLogin.
     */
    public abstract String getLoginTag();

    /**
     * 第三方登录 统一处理
     *
     * @param openId
     * @param accessToken
     * @param nickName
     * @param portrait
     */
    public final void onThirdPartyAuthorized(String openId, String accessToken, String nickName, String portrait, final String loginType) {
        // Both the ID and the token must pass StringChecker.isValid before the login runs through
        // APP.execute; otherwise the dialog is hidden and authorize_failure is shown.
        if (textutil.StringChecker.isValid(openId) && textutil.StringChecker.isValid(accessToken)) {
            APP.execute(() -> loginThirdParty(loginType, openId, accessToken, nickName, portrait));
        } else {
            APP.hideProgressDialog();
            APP.showToast(R.string.authorize_failure);
        }
    }

    private void handleGoogleSignInTask(Task<?> completedTask) {
        // Requires a successful sign-out and a client that is still present, since onDestroy sets
        // it to null. Otherwise only the dialog is hidden.
        if (completedTask.isSuccessful() && googleSignInClient != null) {
            startActivityForResultIfNotNull(this, googleSignInClient.getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
        } else {
            APP.hideProgressDialog();
        }
    }

    public ErrorCodeHelper getCountdown() {
        return countdown;
    }

    /**
     * Static accessors for the flag that onAuthorizeComplete checks before showing its failure
     * toast.
     */
    public static void setAuthorizeSucceeded(LoginBaseActivity activity, boolean is) {
        activity.authorizeSucceeded = is;
    }

    public static boolean isAuthorizeSucceeded(LoginBaseActivity activity) {
        return activity.authorizeSucceeded;
    }

    // 跳过空的Intent，避免启动时崩溃
    public static void startActivityForResultIfNotNull(FragmentActivityBase activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbedor/iReader/app/ui/FragmentActivityBase;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is skipped, so no activity starts and onActivityResult is not called for
        // that request.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
