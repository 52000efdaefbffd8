/*
 * Shows an account-binding settings screen with phone, mail and third-party rows; a row's
 * right-side button is enabled only while that entry is unbound. On creation it builds the rows,
 * asks the server for the bind list, parses it into the phone number, email and per-platform
 * nicknames, and then refreshes the rows on the application's main handler. Tapping an unbound row
 * starts that platform's flow: prepareLogin records currentPlatform and starts a LoginStarter that
 * reports back through loginListener, and then the platform SDK is launched. Google, LINE and mail
 * results return through onActivityResult, and Facebook results through its callback manager. A
 * successful bind reloads the bind list. While the account is under cancellation review, any tap
 * except on the cancel row first shows a reopen dialog.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Line_ComponentCheckBox;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginMailActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.FragmentActivityBase;
import com.torbedor.iReader.tools.RequestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.SettingGroupLinearLayout;
import com.torbedor.iReader.ui.extension.view.ZYTitleBar;
import com.torbedor.read.R;
import com.torbedor.read.kt.ActivityCancelAccount;
import com.torbedor.read.kt.viewmodel.CancelAccountViewModel;

import dm.AuthToken;
import dm.AuthTokenStore;
import dm.ThirdPartyAuth;
import dm.WeChatHelper;

import fq.LoginTracker;

import h7.FacebookCallbackManager;
import h7.FacebookLoginCallback;
import h7.SocialLogoutHelper;

import im.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.login.LineAuthManager;

import lg.LoginListener;
import lg.LoginRequest;
import lg.LoginRequestBuilder;
import lg.LoginStarter;
import lg.PhoneBindCallback;
import lg.PhoneBindManager;

import ng.ErrorCodeHelper;

import o8.FacebookAudience;
import o8.FacebookLoginBehavior;
import o8.FacebookLoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tm.TextHelper;

public class ActivityAccountSetting extends FragmentActivityBase implements View.OnClickListener {

    public static final String TAG = "ActivityAccountSetting";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * which result handler runs.
     */
    public static final int REQUEST_LOGIN_MAIL = 1001;
    public static final int REQUEST_GOOGLE_SIGN_IN = 1002;
    public static final int REQUEST_LINE_LOGIN = 1003;
    public static final int REQUEST_RESERVED = 1004;
    public ZYTitleBar titleBar;
    /**
     * Each row's enabled right text doubles as its "unbound" flag: handleAccountClick ignores taps
     * on rows whose right text is disabled.
     */
    public Line_ComponentCheckBox phoneCheckBox;
    public Line_ComponentCheckBox huaweiCheckBox;
    public Line_ComponentCheckBox facebookCheckBox;
    public Line_ComponentCheckBox gpCheckBox;
    public Line_ComponentCheckBox wxCheckBox;
    public Line_ComponentCheckBox lineCheckBox;
    public Line_ComponentCheckBox mailCheckBox;
    public Line_ComponentCheckBox cancelAccountCheckBox;

    /**
     * Keyed by the platform string from the server's bind_list, such as "facebook" or "weixin". It
     * is rebuilt by parseBindList and read by refreshBindStatus.
     */
    public HashMap<String, BindInfo> bindInfos = new HashMap<>();

    /**
     * Taken from the last bind-list response; an empty value makes the row show its bind prompt
     * instead of a number or address.
     */
    public String phoneNumber;
    public String email;

    /**
     * Replaced on every Facebook login and fed every activity result, so the Facebook SDK can
     * deliver its login outcome.
     */
    public FacebookCallbackManager callbackManager;
    public GoogleSignInClient googleSignInClient;
    public PhoneBindManager phoneBindManager;
    /**
     * Set by prepareLogin before a platform login starts; token storage and the report* methods
     * use it to tag which platform the data belongs to.
     */
    public String currentPlatform;

    public ErrorCodeHelper errorHelper;

    /**
     * Callback for the bind-list request. Event 0 only dismisses the progress dialog; event 5
     * carries the response body as a String in obj. Any other event leaves the dialog shown.
     */
    private void onBindListResult(boolean success, int event, Object obj) {
        switch (event) {
            case 0:
                APP.hideProgressDialog();
                break;
            case 5:
                APP.hideProgressDialog();
                if (obj == null) {
                    return;
                }
                // Parsing happens on the callback's thread, but the views are updated by posting
                // refreshBindStatus to the application handler.
                parseBindList((String) obj);
                IreaderApplication.getInstance().getHandler().post(this::refreshBindStatus);
                break;
        }
    }

    /**
     * Expects {"code":0,"body":{"phone","email","bind_list":[{"platform","nick"}]}}. A non-zero
     * code or a missing body returns early and keeps the previous phone and email, while the map
     * has already been emptied.
     */
    public final void parseBindList(String data) {
        try {
            // Cleared before parsing, so platforms that are no longer bound lose their entry even
            // if the rest of the response is rejected.
            bindInfos.clear();

            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code != 0) {
                return;
            }

            JSONObject jsonObjectBody = jsonObject.optJSONObject("body");
            if (jsonObjectBody == null) {
                return;
            }
            // optString yields an empty string when the key is missing, which refreshBindStatus
            // treats as "not bound".
            phoneNumber = jsonObjectBody.optString("phone");
            email = jsonObjectBody.optString("email");

            JSONArray bindListArray = jsonObjectBody.optJSONArray("bind_list");
            if (bindListArray == null) {
                return;
            }
            // When two entries share a platform, the later one overwrites the earlier. An element
            // that is not an object makes getJSONObject throw, leaving only the entries read
            // before it.
            for (int i = 0; i < bindListArray.length(); i++) {
                JSONObject bindItemJsonObject = bindListArray.getJSONObject(i);
                String platform = bindItemJsonObject.optString("platform");
                String nick = bindItemJsonObject.optString("nick");

                BindInfo bindInfo = new BindInfo();
                bindInfo.platform = platform;
                bindInfo.nick = nick;
                bindInfos.put(platform, bindInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the main thread via bindThirdParty. It wraps the credentials in an AuthToken,
     * stores it under currentPlatform, and then reports it. A failure at either step dismisses the
     * progress dialog and shows the authorization-failure toast.
     */
    private void bindAccountOnServer(String gpState, String openId, String openToken,
                                     String userName, String userlogo, String reportPoint) {
        try {
            // The first argument names the token's platform; the Google path passes "google_plus"
            // here.
            AuthToken webViewDialogEntity = new AuthToken(gpState);
            webViewDialogEntity.openId = openId;
            webViewDialogEntity.openToken = openToken;

            webViewDialogEntity.userName = userName;
            webViewDialogEntity.userLogo = userlogo;

            AuthTokenStore.save(getApplicationContext(), currentPlatform, webViewDialogEntity);
            reportBindToken(webViewDialogEntity, reportPoint);
        } catch (Exception e) {
            e.printStackTrace();
            APP.hideProgressDialog();
            APP.showToast(R.string.authorize_failure);
        }
    }

    /**
     * Note the argument order: gpState comes fifth here but first in bindAccountOnServer. Both
     * openId and openToken must be non-empty; otherwise nothing is stored and the user sees the
     * authorization-failure toast at once.
     */
    public final void bindThirdParty(String openId, String openToken, String userName,
                                     String userlogo, final String gpState, String reportPoint) {
        if (TextHelper.isNotEmpty(openId) && TextHelper.isNotEmpty(openToken)) {
            APP.runAsync(() -> bindAccountOnServer(gpState, openId, openToken, userName, userlogo, reportPoint));
        } else {
            APP.hideProgressDialog();
            APP.showToast(R.string.authorize_failure);
        }
    }

    /**
     * Maps a server platform key to its row label, for example "google_plus" to the Google label.
     * Unknown keys give an empty string.
     */
    public final String getPlatformLabel(String platform) {
        if ("facebook".equals(platform)) {
            return APP.getString(R.string.setting_account_fb);
        } else if ("google_plus".equals(platform)) {
            return APP.getString(R.string.setting_account_gp);
        } else if ("weixin".equals(platform)) {
            return APP.getString(R.string.setting_account_wx);
        } else if ("line".equals(platform)) {
            return APP.getString(R.string.setting_account_line);
        } else if ("email".equals(platform)) {
            return APP.getString(R.string.setting_account_mail);
        } else if ("instagram".equals(platform)) {
            return APP.getString(R.string.setting_account_ins);
        } else if ("huawei".equals(platform)) {
            return APP.getString(R.string.setting_account_hw);
        } else {
            return "";
        }
    }

    /**
     * A bound entry shows the nickname with its button disabled. An unbound one shows the platform
     * label with the button enabled, so the next tap starts binding.
     */
    public final void updateBindItem(Line_ComponentCheckBox line_componentCheckBox, BindInfo bindInfo, String platform) {
        if (bindInfo != null) {
            line_componentCheckBox.setRightTextEnable(false);
            line_componentCheckBox.setText(bindInfo.nick);
        } else {
            line_componentCheckBox.setRightTextEnable(true);
            line_componentCheckBox.setText(getPlatformLabel(platform));
        }
    }

    /**
     * Example: if bindInfos holds only "facebook" with nick "reader01", the Facebook row shows
     * "reader01" and refuses taps, while the Google, WeChat, LINE and Huawei rows show their
     * labels and accept taps.
     */
    public final void refreshBindStatus() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneCheckBox.setRightTextEnable(false);
            phoneCheckBox.setText(phoneNumber);
        } else {
            phoneCheckBox.setRightTextEnable(true);
            phoneCheckBox.setText(APP.getString(R.string.setting_account_phone));
        }

        if (!TextUtils.isEmpty(email)) {
            mailCheckBox.setRightTextEnable(false);
            mailCheckBox.setText(email);
        } else {
            mailCheckBox.setRightTextEnable(true);
            mailCheckBox.setText(APP.getString(R.string.setting_account_mail));
        }

        // The Huawei row is updated like the others even though initViews hides it.
        updateBindItem(huaweiCheckBox, bindInfos.get("huawei"), "huawei");
        updateBindItem(facebookCheckBox, bindInfos.get("facebook"), "facebook");
        updateBindItem(gpCheckBox, bindInfos.get("google_plus"), "google_plus");
        updateBindItem(wxCheckBox, bindInfos.get("weixin"), "weixin");
        updateBindItem(lineCheckBox, bindInfos.get("line"), "line");
    }

    /**
     * Must run before loadAccountData, because the bind-list result writes straight into these row
     * fields.
     */
    public final void initViews() {
        titleBar = (ZYTitleBar) findViewById(R.id.public_top);

        SettingGroupLinearLayout otherPlatformLayout = (SettingGroupLinearLayout) findViewById(R.id.group_title_other_platform);
        phoneCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_phone_bind);
        huaweiCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_huawei_bind);
        facebookCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_fb_bind);
        gpCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_gp_bind);
        wxCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_wx_bind);
        lineCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_line_bind);
        // A language tag such as "en-US" hides the LINE row.
        if (LocaleHelper.getLanguageTag().startsWith("en-")) {
            lineCheckBox.setVisibility(View.GONE);
        }
        mailCheckBox = (Line_ComponentCheckBox) findViewById(R.id.setting_account_mail_bind);

        // Hide WeChat, mail and LINE binding where third-party login is not enabled
        if (!APP.isThirdPartyLoginEnabled()) {
            wxCheckBox.setVisibility(View.GONE);
            mailCheckBox.setVisibility(View.GONE);
            lineCheckBox.setVisibility(View.GONE);
        }

        // Both the icon padding and the right-text padding are 25 dp; the row height is 50 dp.
        int componentIconPaddingRight = Util.dipToPixel(APP.getAppContext(), 25);

        titleBar.setTitleText(R.string.setting_account_setting);

        otherPlatformLayout.setGroupTitle(R.string.setting_account_other_platform_title);

        int checkBoxHeight = Util.dipToPixel(APP.getAppContext(), 50);
        int checkBoxRightTextPadding = Util.dipToPixel(APP.getAppContext(), 25);
        phoneCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        phoneCheckBox.setLabel(R.string.setting_account_phone);
        phoneCheckBox.setRightText(R.string.setting_account_status_bind);
        phoneCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        // Every bind row starts with its button disabled, so taps do nothing until the bind list
        // arrives and refreshBindStatus enables the unbound rows.
        phoneCheckBox.setRightTextEnable(false);
        phoneCheckBox.setIcon(R.drawable.bind_type_phone);
        phoneCheckBox.setIconPaddingRight(componentIconPaddingRight);

        // Hidden unconditionally, yet it still gets a click listener; handleAccountClick has no
        // branch for it.
        huaweiCheckBox.setVisibility(View.GONE);

        facebookCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        facebookCheckBox.setLabel(R.string.setting_account_fb);
        facebookCheckBox.setRightText(R.string.setting_account_status_bind);
        facebookCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        facebookCheckBox.setRightTextEnable(false);
        facebookCheckBox.setIcon(R.drawable.bind_type_fb);
        facebookCheckBox.setIconPaddingRight(componentIconPaddingRight);

        gpCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        gpCheckBox.setLabel(R.string.setting_account_gp);
        gpCheckBox.setRightText(R.string.setting_account_status_bind);
        gpCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        gpCheckBox.setRightTextEnable(false);
        gpCheckBox.setIcon(R.drawable.bind_type_gp);
        gpCheckBox.setIconPaddingRight(componentIconPaddingRight);

        wxCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        wxCheckBox.setLabel(R.string.setting_account_wx);
        wxCheckBox.setRightText(R.string.setting_account_status_bind);
        wxCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        wxCheckBox.setRightTextEnable(false);
        wxCheckBox.setIcon(R.drawable.bind_type_wx);
        wxCheckBox.setIconPaddingRight(componentIconPaddingRight);

        lineCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        lineCheckBox.setLabel(R.string.setting_account_line);
        lineCheckBox.setRightText(R.string.setting_account_status_bind);
        lineCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        lineCheckBox.setRightTextEnable(false);
        lineCheckBox.setIcon(R.drawable.bind_type_line);
        lineCheckBox.setIconPaddingRight(componentIconPaddingRight);

        mailCheckBox.setHeightAndPadding(checkBoxHeight, checkBoxRightTextPadding);
        mailCheckBox.setLabel(R.string.setting_account_mail);
        mailCheckBox.setRightText(R.string.setting_account_status_bind);
        mailCheckBox.setRightTextBackground(R.drawable.bind_account_btn);
        mailCheckBox.setRightTextEnable(false);
        mailCheckBox.setIcon(R.drawable.bind_type_mail);
        mailCheckBox.setIconPaddingRight(componentIconPaddingRight);

        phoneCheckBox.setOnClickListener(this);
        huaweiCheckBox.setOnClickListener(this);
        facebookCheckBox.setOnClickListener(this);
        gpCheckBox.setOnClickListener(this);
        wxCheckBox.setOnClickListener(this);
        lineCheckBox.setOnClickListener(this);
        mailCheckBox.setOnClickListener(this);

        cancelAccountCheckBox = (Line_ComponentCheckBox) findViewById(R.id.cancel_account_id);
        cancelAccountCheckBox.setText(APP.getString(R.string.cancel_account));
        cancelAccountCheckBox.setOnClickListener(this);

        errorHelper = new ErrorCodeHelper();

    }


    /**
     * Initializes SocialLogoutHelper once per process, builds the Google client so later logins
     * find it ready, and ends any LINE SDK session when the SDK returns an auth manager.
     */
    public final void logoutAll() {
        if (!SocialLogoutHelper.isInitialized()) {
            SocialLogoutHelper.initialize(getApplicationContext());
        }

        initGoogleClient();
        LineAuthManager sdkapi = LineSdkContextManager.getSdkContext().getAuthManager();
        if (sdkapi != null) {
            sdkapi.logout();
        }
    }

    /**
     * The bind-list request is sent before the SDK cleanup. Its result arrives asynchronously
     * through onBindListResult.
     */
    public final void loadAccountData() {
        loadBindList();
        logoutAll();
    }

    /**
     * The progress dialog shown here is dismissed by onBindListResult on event 0 or 5.
     */
    public final void loadBindList() {
        RequestUtil.onGetData(true, false, "https://api.novelapp.example/user/bind/list", this::onBindListResult);
        APP.showProgressDialog(getString(R.string.dealing_tip));
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the right-push exit animation every time the screen closes.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * These three report methods tag the report with currentPlatform, so prepareLogin must have
     * set it first.
     */
    public final void reportLogout(String reportPoint) {
        ThirdPartyAuth.reportCancel(currentPlatform, reportPoint);
    }

    public final void reportBindToken(AuthToken webViewDialogEntity, String reportPoint) {
        ThirdPartyAuth.reportToken(currentPlatform, webViewDialogEntity, reportPoint);
    }

    public final void reportLoginError(String errorStr, String reportPoint) {
        ThirdPartyAuth.reportError(currentPlatform, errorStr, reportPoint);
    }

    /**
     * A network type of -1 stops the login before the SDK is touched. Any earlier Facebook session
     * is logged out so a fresh token is issued.
     */
    public final void loginFacebook() {
        if (Device.getNetType(getApplicationContext()) == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();

        loginManager.setDefaultAudience(FacebookAudience.FRIENDS);
        loginManager.setLoginBehavior(FacebookLoginBehavior.NATIVE_WITH_FALLBACK);

        // A new callback manager is created per attempt and kept in the field, because
        // onActivityResult must forward the SDK's result to this same instance.
        callbackManager = FacebookCallbackManager.Factory.create();
        FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback<FacebookLoginResult>() {
            @Override
            public void onSuccess(FacebookLoginResult result) {
                if (result == null) {
                    return;
                }

                AccessToken fbAccessToken = result.getAccessToken();

                // Unlike the Google path, this token is only reported through handleFacebookToken
                // and is not stored with AuthTokenStore. The expiry is kept in epoch milliseconds.
                AuthToken webViewDialogEntity = new AuthToken("facebook");
                webViewDialogEntity.openId = fbAccessToken.getUserId();
                webViewDialogEntity.openToken = fbAccessToken.getToken();
                webViewDialogEntity.expireTime = fbAccessToken.getExpires().getTime();
                handleFacebookToken(ActivityAccountSetting.this, webViewDialogEntity, "ACCOUNT_SETTING_PAGE");
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login is reported as a cancel for the current platform.
                sendLogoutReport(ActivityAccountSetting.this, "ACCOUNT_SETTING_PAGE");
            }

            @Override
            public void onError(FacebookException error) {
                sendLoginErrorReport(ActivityAccountSetting.this, error.getMessage(), "ACCOUNT_SETTING_PAGE");
            }
        };
        loginManager.registerCallback(callbackManager, facebookLoginCallback);

        //调用登录并指定回调的 Activity 对象
        loginManager.logInWithReadPermissions(this, null);
    }

    /**
     * The progress dialog stays up until the sign-in activity returns, since onActivityResult
     * dismisses it. The client is created here if logoutAll has not built it.
     */
    public final void loginGoogle() {
        APP.showProgressDialog(getString(R.string.dealing_tip));
        if (googleSignInClient == null) {
            initGoogleClient();
        }
        //启动Google登录界面
        try {
            // Signs out the cached Google account first, so the sign-in intent asks for an account
            // again. If signOut throws, the sign-in intent is started directly instead.
            googleSignInClient.signOut().addOnCompleteListener(task1 -> onGoogleSignInComplete(task1));
        } catch (Exception e) {
            e.printStackTrace();
            safedk_FragmentActivityBase_startActivityForResult_2b16c2789932294a42f0046f9d3e43a6(this, googleSignInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
        }
    }

    /**
     * The sign-in screen opens only after a successful sign-out. A failed sign-out just dismisses
     * the dialog, and no sign-in screen is shown.
     */
    private void onGoogleSignInComplete(Task task) {
        if (task.isSuccessful()) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            safedk_FragmentActivityBase_startActivityForResult_2b16c2789932294a42f0046f9d3e43a6(this, signInIntent, REQUEST_GOOGLE_SIGN_IN);
        } else {
            APP.hideProgressDialog();
        }
    }

    /**
     * WeChat must be both installed and supported. If sendReq accepts the request the method
     * returns, and the authorization result is handled outside this activity. Every other case
     * reports an empty error and shows the not-installed-or-unsupported toast.
     */
    public final void loginWeChat() {
        String appId = ThirdPartyAuth.getAppId(getApplicationContext(), "weixin");
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appId);
        if (WeChatHelper.isWeChatInstalled(this, iwxapi) && WeChatHelper.isWeChatSupported(this, iwxapi)) {
            // 调用 api接口，发送数据到微信
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend";
            req.state = "ZY_iReader";
            boolean isLoginSuccess = iwxapi.sendReq(req);
            APP.hideProgressDialog();
            if (isLoginSuccess) {
                return;
            }
        }

        reportLoginError("", "ACCOUNT_SETTING_PAGE");
        APP.hideProgressDialog();
        APP.showToast(R.string.weixin_not_install_or_support);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is dismissed for every result, including results from Facebook, which does
        // not hide it itself.
        APP.hideProgressDialog();

        if (callbackManager != null) {
            // Forwarded regardless of request code, so the Facebook SDK can pick out its own
            // results.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            //接收Google登录界面的返回结果
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) { //登录Google账户成功
                GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
                if (googleSignInAccount != null) {
                    // Binds with the Google account id and ID token; the name and logo are left
                    // empty.
                    bindThirdParty(googleSignInAccount.getId(), googleSignInAccount.getIdToken(),
                            "", "", "google_plus", "ACCOUNT_SETTING_PAGE");
                }
            }
        } else if (requestCode == REQUEST_LOGIN_MAIL) {
            if (resultCode == RESULT_OK) {
                // After a successful mail bind, the list is reloaded 300 ms later rather than at
                // once.
                getHandler().postDelayed(() -> loadBindList(), 300L);
            }
        } else if (requestCode == REQUEST_LINE_LOGIN) {
            if (data != null) {
                // The LINE bridge reports its outcome through the boolean extra "isLoginSuccess".
                // A missing extra counts as failure and no reload happens.
                boolean isLogin = data.getBooleanExtra("isLoginSuccess", false);
                if (isLogin) {
                    loadBindList();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // While the account is under review, only the cancel row skips the reopen dialog. For any
        // other row, handleAccountClick runs from the dialog's final callback argument.
        if (!CancelAccountViewModel.Companion.isAccountUnderReview() || view == cancelAccountCheckBox) {
            handleAccountClick(view);
        } else {
            CancelAccountViewModel.Companion.showReopenAccountDialog(this,
                    APP.getString(R.string.reopen_account),
                    APP.getString(R.string.the_account_is_under_review_tip_by_login),
                    APP.getString(R.string.reopen_account_btn_login), null, () -> {
                        handleAccountClick(view);
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs.
        mIsInitBaseStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account);
        initViews();
        // Initial state: rows are laid out with disabled buttons, and the bind-list request is
        // started.
        loadAccountData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleSignInClient != null) {
            googleSignInClient = null;
        }

        if (callbackManager != null) {
            callbackManager = null;
        }

        // The phone bind manager is the only helper that is released here; the Google client and
        // Facebook callback manager are just dropped.
        if (phoneBindManager != null) {
            phoneBindManager.release();
            phoneBindManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BEvent.gaSendScreen("ActivityAccountSetting");
    }

    /**
     * Records the platform first, then starts a LoginStarter whose progress and result come back
     * through loginListener. handleAccountClick calls it just before the platform-specific login.
     */
    public final void prepareLogin(String platform) {
        this.currentPlatform = platform;
        LoginRequest loginRequest = new LoginRequestBuilder();
        loginRequest.setListener(loginListener);
        new LoginStarter(loginRequest).start(this.getApplicationContext(),
                platform);
    }

    /**
     * Every callback posts to the application handler, because the dialogs, toasts and the
     * bind-list reload touch the UI.
     */
    public LoginListener loginListener = new LoginListener() {

        @Override
        public void onBundStart() {
            IreaderApplication.getInstance().getHandler()
                    .post(() -> showProgressDialog(getString(R.string.progressing)));
        }

        @Override
        public void onBundComplete(final boolean success, final int errorCode) {
            IreaderApplication.getInstance().getHandler().post(() -> {
                hideProgressDialog();
                // On success the bind list is reloaded, so the newly bound row switches to its
                // nickname.
                if (success) {
                    APP.showToast(R.string.bind_status_success);
                    refreshBindList(ActivityAccountSetting.this);
                    Map<String, String> map = new HashMap<>();
                    map.put("c", Account.getInstance().getUserName());
                    // Only WeChat, Facebook, Google and LINE get an "m" value and an analytics
                    // event; any other platform is reported without "m".
                    if ("weixin".equals(getCurrentPlatform(ActivityAccountSetting.this))) {
                        map.put("m", "wechat");
                        BEvent.gaEvent(TAG, "add_logindone", "add_logindone_Wechat", null);
                    } else if ("facebook".equals(getCurrentPlatform(ActivityAccountSetting.this))) {
                        map.put("m", "facebook");
                        BEvent.gaEvent(TAG, "add_logindone", "add_logindone_FB", null);
                    } else if ("google_plus".equals(getCurrentPlatform(ActivityAccountSetting.this))) {
                        map.put("m", "google");
                        BEvent.gaEvent(TAG, "add_logindone", "add_logindone_G+", null);
                    } else if ("line".equals(getCurrentPlatform(ActivityAccountSetting.this))) {
                        map.put("m", "line");
                        BEvent.gaEvent(TAG, "add_logindone", "add_logindone_Line", null);
                    }
                    map.put("msg", "");
                    LoginTracker.reportSuccess("login", "login_success", map);
                } else {
                    // ThirdPartyAuth turns errorCode into text through errorHelper, and the toast
                    // shows the failure string, a comma, and that text.
                    String errorMsg = ThirdPartyAuth.getErrorMessage(getErrorHelper(ActivityAccountSetting.this), errorCode);
                    APP.showToast(APP.getString(R.string.bind_status_fail) + ", " + errorMsg);
                    Map<String, String> map = new HashMap<>();
                    map.put("c", Account.getInstance().getUserName());
                    String platform = getCurrentPlatform(ActivityAccountSetting.this);
                    // Maps "weixin" to "wechat" and "google_plus" to "google", and passes any
                    // other platform unchanged; a WeChat failure therefore reports m="wechat".
                    map.put("m", "weixin".equals(platform) ? "wechat" : "google_plus".equals(platform) ? "google" : platform);
                    map.put("msg", APP.getString(R.string.bind_status_fail) + ", " + errorMsg);
                    LoginTracker.reportFailure("login", "login_failure", map);
                }
            });
        }

        @Override
        public void onBundCancel() {
            IreaderApplication.getInstance().getHandler().post(() -> {
                hideProgressDialog();
                APP.showToast(R.string.bind_action_cancel);
            });
        }
    };

    /**
     * Routes a row tap to its binding flow. Every bind row returns early when its button is
     * disabled, meaning the entry is already bound or the list has not loaded.
     */
    public final void handleAccountClick(View view) {
        if (view == phoneCheckBox) {// 手机
            if (!phoneCheckBox.isRightTextEnabled()) {
                return;
            }
            if (phoneBindManager == null) {
                // Created lazily and reused across taps; onDestroy releases it.
                phoneBindManager = PhoneBindManager.create(1);
            }
            phoneBindManager.bindPhone(this, new PhoneBindCallback() {
                @Override
                public void onBindStart() {
                    showProgressDialog(getString(R.string.progressing));
                }

                @Override
                public void onBindResult(boolean success, int state, String pcodeSid, boolean notify,
                                         boolean conflict) {
                    APP.hideProgressDialog();
                    if (success) {
                        // Released after a success, but the field keeps the reference, so a later
                        // tap reuses that manager.
                        getPhoneBindManager(ActivityAccountSetting.this).release();
                        APP.showToast(R.string.bind_status_success);
                        refreshBindList(ActivityAccountSetting.this);
                        BEvent.gaEvent(TAG, "add_logindone", "add_logindone_Phone", null);

                        Map<String, String> map = new HashMap<>();
                        map.put("c", Account.getInstance().getUserName());
                        map.put("m", "phone");
                        map.put("msg", "");
                        LoginTracker.reportSuccess("login", "login_success", map);
                    } else {
                        String errorMsg = ThirdPartyAuth.getErrorMessage(getErrorHelper(ActivityAccountSetting.this), state);
                        // When the error text is non-empty it is appended directly after the
                        // failure string; a null or empty text leaves only the failure string.
                        errorMsg = !TextUtils.isEmpty(errorMsg) ? APP.getString(R.string.bind_status_fail) + errorMsg : APP.getString(R.string.bind_status_fail);
                        Map<String, String> map = new HashMap<>();
                        map.put("c", Account.getInstance().getUserName());
                        map.put("m", "phone");
                        map.put("msg", errorMsg);
                        LoginTracker.reportFailure("login", "login_failure", map);
                        APP.showToast(errorMsg);
                    }
                }
            });
            BEvent.gaEvent(TAG, "add_login", "add_login_Phone", null);
        } else if (view == facebookCheckBox) {// Facebook
            if (!facebookCheckBox.isRightTextEnabled()) {
                return;
            }
            // prepareLogin must come before loginFacebook so currentPlatform is set when the
            // Facebook callbacks report.
            prepareLogin("facebook");
            loginFacebook();
            BEvent.gaEvent(TAG, "add_login", "add_login_FB", null);
        } else if (view == gpCheckBox) {// Google
            if (!gpCheckBox.isRightTextEnabled()) {
                return;
            }
            prepareLogin("google_plus");
            loginGoogle();
            BEvent.gaEvent(TAG, "add_login", "add_login_G+", null);
        } else if (view == wxCheckBox) {// 微信
            if (!wxCheckBox.isRightTextEnabled()) {
                return;
            }
            prepareLogin("weixin");
            loginWeChat();
            BEvent.gaEvent(TAG, "add_login", "add_login_Wechat", null);
        } else if (view == lineCheckBox) {// LINE
            if (!lineCheckBox.isRightTextEnabled()) {
                return;
            }

            // LINE and mail do not call prepareLogin; their outcome is read in onActivityResult by
            // request code.
            safedk_FragmentActivityBase_startActivityForResult_2b16c2789932294a42f0046f9d3e43a6(this, new Intent(this, ActivityLineLoginBridge.class), REQUEST_LINE_LOGIN);
            Util.overridePendingTransition(this, 0, 0);
        } else if (view == mailCheckBox) {// Mail
            if (!mailCheckBox.isRightTextEnabled()) {
                return;
            }
            Intent intent = new Intent(this, LoginMailActivity.class);
            // Opens the mail screen with launch type 2 and handles its result under
            // REQUEST_LOGIN_MAIL.
            intent.putExtra("launchType", 2);
            safedk_FragmentActivityBase_startActivityForResult_2b16c2789932294a42f0046f9d3e43a6(this, intent, REQUEST_LOGIN_MAIL);
            Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
        } else if (view == cancelAccountCheckBox) {
            // The cancel-account screen opens only when the account is not under review. Otherwise
            // the dialog is shown with no follow-up action.
            if (!CancelAccountViewModel.Companion.isAccountUnderReview()) {
                ActivityCancelAccount.Companion.launch(this);
            } else {
                CancelAccountViewModel.Companion.showReopenAccountDialog(this,
                        APP.getString(R.string.reopen_account),
                        APP.getString(R.string.the_account_is_under_review),
                        APP.getString(R.string.reopen_account_btn), null, null);
            }
        }
    }

    /**
     * Requests an ID token using the string resource google_sign_in_id, so the Google result can
     * supply getIdToken for bindThirdParty.
     */
    public final void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(APP.getString(R.string.google_sign_in_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public final void noOp() {}

    /**
     * One parsed bind_list element: the server platform key and the nickname shown on that
     * platform's row.
     */
    public static class BindInfo {
        public String platform;
        public String nick;

    }

    /**
     * The static helpers below let the anonymous callbacks reach the activity's fields and methods
     * through an explicit instance.
     */
    public static String getCurrentPlatform(ActivityAccountSetting activityAccountSetting) {
        return activityAccountSetting.currentPlatform;
    }

    public static PhoneBindManager getPhoneBindManager(ActivityAccountSetting activityAccountSetting) {
        return activityAccountSetting.phoneBindManager;
    }

    /**
     * Only reports the Facebook token for currentPlatform; nothing is stored.
     */
    public static void handleFacebookToken(ActivityAccountSetting activityAccountSetting, AuthToken webViewDialogEntity, String reportPoint) {
        activityAccountSetting.reportBindToken(webViewDialogEntity, reportPoint);
    }

    public static ErrorCodeHelper getErrorHelper(ActivityAccountSetting activityAccountSetting) {
        return activityAccountSetting.errorHelper;
    }

    /**
     * Starts a new bind-list request, which shows the progress dialog again until the response
     * arrives.
     */
    public static void refreshBindList(ActivityAccountSetting activityAccountSetting) {
        activityAccountSetting.loadBindList();
    }

    /**
     * Writes a debug log line and then starts the activity for a result. A null intent, such as a
     * null sign-in intent, is silently skipped.
     */
    public static void safedk_FragmentActivityBase_startActivityForResult_2b16c2789932294a42f0046f9d3e43a6(FragmentActivityBase fragmentActivityBase, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbedor/iReader/app/ui/FragmentActivityBase;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragmentActivityBase.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the Facebook login is cancelled; it reports a cancel for currentPlatform at the
     * given report point.
     */
    public static void sendLogoutReport(ActivityAccountSetting activityAccountSetting, String reportPoint) {
        activityAccountSetting.reportLogout(reportPoint);
    }

    public static void sendLoginErrorReport(ActivityAccountSetting activityAccountSetting, String errorStr, String reportPoint) {
        activityAccountSetting.reportLoginError(errorStr, reportPoint);
    }
}
