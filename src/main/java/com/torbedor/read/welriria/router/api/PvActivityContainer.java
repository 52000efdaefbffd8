/*
 * Hosts a routed fragment inside a bare activity. onCreate reads display flags from the launching
 * intent, asks PvRouter for the fragment registered under the intent's "path" extra, passes all
 * intent extras to it as arguments and places it in a FrameLayout; if no fragment resolves, the
 * activity finishes at once. Resources always come from PvRouter's Application, which getResources
 * forces into this activity and its base context by reflection, so PvRouter.init must have run
 * before this activity starts. finish picks its exit animation from the intent flag, mOutAnim or
 * AppInitBase defaults, and the static transition helper suppresses animation in landscape.
 */
package com.torbedor.read.welriria.router.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

import base.AppInitBase;
import base.BaseWebViewClient;

public class PvActivityContainer extends AppCompatActivity {

    public static final String EXTRA_OUTANIM = "outAnim";
    public static final String EXTRA_IS_SHOW_FINISH_ANIM = "isShowFinishAnim";
    // 是否全屏
    public static final String EXTRA_IS_FULL_SCREEN_CONTENT = "isFullScreenContent";
    // 是否竖屏
    public static final String EXTRA_IS_SCREEN_PORTRAIT = "isPortrait";
    private final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * Read from the path's "enableGesture" query parameter in onCreate; it stays true when the
     * path is empty or has no such parameter.
     */
    private boolean mEnableGesture = true;
    private boolean mIsFirstResume = true;
    private boolean mIsShowFinishAnim = true;
    private boolean mIsFullScreenContent = true;
    private boolean mIsScreenPortrait = true;
    /**
     * Exit animation resource for finish; zero or a negative value falls back to
     * AppInitBase.finishOutAnim.
     */
    public int mOutAnim;
    /**
     * True from onStop until the next onStart, so it tells whether the activity is currently
     * stopped.
     */
    private boolean mIsStop;
    private boolean mIsFromLogin;

    /**
     * A null activity is ignored; in landscape both animations are forced to 0, which disables the
     * transition whatever in and out were passed.
     */
    public static void overridePendingTransition(Activity act, int in, int out) {
        if (act == null) {
            return;
        }
        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            act.overridePendingTransition(0, 0);
        } else {
            act.overridePendingTransition(in, out);
        }
    }

    /**
     * Walks from the runtime class up to Object and sets the field at every level that declares
     * fieldName, not just the first. Any failure at a level, such as a missing field or a wrong
     * value type, is swallowed and the walk continues.
     */
    public static void setFieldAllClass(Object target, String fieldName, Object value) {
        if (target != null && !TextUtils.isEmpty(fieldName)) {
            Class clazz;
            for (clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                } catch (Throwable localThrowable) {
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When the intent asked for no finish animation, 0 and 0 disable the transition.
        if (!mIsShowFinishAnim) {
            overridePendingTransition(this, 0, 0);
        } else {
            // For example, mOutAnim of 0 uses AppInitBase.finishOutAnim, while a positive resource
            // id is used as given; the enter animation always comes from AppInitBase.finishInAnim.
            int out_anim = mOutAnim <= 0 ? AppInitBase.finishOutAnim : mOutAnim;
            int in_anim = AppInitBase.finishInAnim;
            overridePendingTransition(this, in_anim, out_anim);
        }
    }

    /**
     * Always returns the Application's Resources. When the inherited Resources differ, the
     * mResources fields of the base context and of this activity's class chain are overwritten so
     * later framework calls see the same object; if reflection fails, the return value is
     * unchanged.
     */
    @Override
    public Resources getResources() {
        Resources resources = PvRouter.getApplication().getResources();
        if (super.getResources() != resources) {
            setFieldAllClass(getBaseContext(), "mResources", resources);
            setFieldAllClass(this, "mResources", resources);
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //适配全面屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // A missing extra counts as true, as do the three display flags below.
        mIsFromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        mIsShowFinishAnim = getIntent().getBooleanExtra(EXTRA_IS_SHOW_FINISH_ANIM, true);
        mIsFullScreenContent = getIntent().getBooleanExtra(EXTRA_IS_FULL_SCREEN_CONTENT, true);
        mIsScreenPortrait = getIntent().getBooleanExtra(EXTRA_IS_SCREEN_PORTRAIT, true);
        // Orientation is locked either way; an intent without the extra gets portrait.
        if (mIsScreenPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        FrameLayout frameLayout = new FrameLayout(this);
        // The layout takes the shared container id so the fragment transaction below replaces into
        // this exact view.
        frameLayout.setId(BaseWebViewClient.containerId);
        setContentView(frameLayout);
        String router = getIntent().getStringExtra("path");
        // For example, a path of "/a/b?enableGesture=false" makes the flag false; a missing
        // parameter leaves it true.
        if (!TextUtils.isEmpty(router)) {
            mEnableGesture = Uri.parse(router).getBooleanQueryParameter("enableGesture", true);
        }
        Bundle bundle = getIntent().getExtras();
        // A null path, an unregistered path, or a fragment that cannot be instantiated all yield
        // null here; the router may first try to load a plugin mapping for the path.
        Fragment fragment = PvRouter.getInstance().getFragment(router);
        if (fragment != null) {
            // The whole extras bundle, including "path" and the display flags, becomes the
            // fragment's arguments.
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(BaseWebViewClient.containerId, fragment);
            transaction.commit();
        } else {
            // Nothing can be shown, so the activity closes immediately, still using the finish
            // animation rules above.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStop = true;
    }
}
