/*
 * Shows centered toasts with custom layouts: either text only, or an icon with a message and an
 * optional caption below it. Public methods take a string resource or text and pass it to one of
 * two posting methods. Those methods drop the request while no application is available, then post
 * the build step to the main thread. The build step inflates a layout from the application
 * context, fills its views, sets gravity and duration, and shows the toast. Resource ids are
 * resolved to text before posting, so the text is fixed at call time.
 */
package app;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.unlock.stat.LocalizedStrings;
import common.R;

/**
 * 类简介：本地轻提示信息的工具类
 */
public class ToastUtil {

    /**
     * 显示短提示 -- StringRes 类型文案
     */
    public static void showShortStringRes(@StringRes int resId) {
        showStringRes(resId);
    }

    /**
     * 显示短提示 -- StringRes 类型文案
     */
    public static void showStringRes(@StringRes int resId) {
        // Returns before resolving the string when no application is set; postTextToast repeats
        // the same check before posting.
        if (AppLaunchInfo.getApplication() == null) {
            return;
        }
        showTextShort(LocalizedStrings.INSTANCE.getString(resId));
    }

    /**
     * 显示短提示 -- String 类型文案
     */
    public static void showString(String msg) {
        showText(msg);
    }

    /**
     * 显示短提示 -- String 类型文案
     */
    public static void showText(CharSequence msg) {
        showTextShort(msg);
    }

    /**
     * 显示短提示 icon 图标样式
     */
    public static void showIconToast(@NonNull CharSequence text, int iconResId, CharSequence title) {
        // title becomes the line below the icon; pass null or empty to hide it.
        showIconToastShort(text, iconResId, title);
    }

    /**
     * 显示长提示 -- StringRes 类型文案
     */
    public static void showLongStringRes(@StringRes int resId) {
        if (AppLaunchInfo.getApplication() == null) {
            return;
        }
        // Same flow as the short resource version, but with Toast.LENGTH_LONG and without going
        // through showTextShort.
        postTextToast(LocalizedStrings.INSTANCE.getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * 显示短icon的提示 -- String 类型文案
     */
    private static void showIconToastShort(CharSequence text, int iconResId, CharSequence title) {
        postIconToast(text, iconResId, title, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短icon的提示 -- String 类型文案,可指定显示时长
     */
    private static void postIconToast(CharSequence text, int iconResId, CharSequence title, int duration) {
        if (AppLaunchInfo.getApplication() == null) {
            return;
        }
        // Toast and view creation happen inside the posted runnable, so they run on the main
        // thread whatever thread called this. The runnable reads the application again when it
        // runs.
        MainThreadHandler.post(() -> buildIconToast(text, iconResId, title, duration));
    }

    /**
     * 显示短提示 -- String 类型文案
     */
    private static void showTextShort(CharSequence text) {
        postTextToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短提示 -- String 类型文案,可指定显示时长
     */
    private static void postTextToast(CharSequence text, int duration) {
        if (AppLaunchInfo.getApplication() == null) {
            return;
        }
        MainThreadHandler.post(() -> buildTextToast(text, duration));
    }

    /**
     * 构建带文案和Icon的Toast样式
     *
     * @param text         消息文本
     * @param duration     消息显示时长
     * @param iconResId    icon 图标
     * @param title       图标下文案
     */
    private static void buildIconToast(CharSequence text, int iconResId, CharSequence title, int duration) {
        Toast toast = new Toast(AppLaunchInfo.getApplication());
        // Inflated with a null root, so the layout has no parent until the toast takes it as its
        // view.
        View layout = LayoutInflater.from(AppLaunchInfo.getApplication()).inflate(R.layout.common_app_toast_style, null, false);
        TextView textView = layout.findViewById(R.id.tv_toast_text1);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        ImageView icon = layout.findViewById(R.id.iv_toast_clip);
        icon.setImageResource(iconResId);
        icon.setVisibility(View.VISIBLE);
        TextView titleView = layout.findViewById(R.id.tv_toast_text2);
        // TextUtils.isEmpty treats a null title and a zero-length title alike, and GONE also
        // removes the caption's space from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        toast.setView(layout);
        // Zero offsets keep the toast at the center of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 类简介：构建纯文案Toast样式
     *
     * @param text     消息文本
     * @param duration 消息显示时长
     */
    private static void buildTextToast(CharSequence text, int duration) {
        Toast toast = new Toast(AppLaunchInfo.getApplication());
        // Uses the text-only layout, which holds its message in a view with the same id as the
        // message view in the icon layout.
        View layout = LayoutInflater.from(AppLaunchInfo.getApplication()).inflate(R.layout.common_app_toast_text_style, null, false);
        TextView mes = layout.findViewById(R.id.tv_toast_text1);
        mes.setText(text);
        mes.setVisibility(View.VISIBLE);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

}
