/*
 * Developer screen that picks the server environment and optional overrides, saves them and then
 * quits the app so they apply on the next launch. urlType starts from the host's current tab
 * index, and the environment radio buttons change it to 1, 3 or 4. It is compared with either the
 * host value or the value saved in KeyValueStore to decide which path a button takes. Both save
 * paths set a change flag in KeyValueStore, reset the account and exit the app one second later
 * through ActivityStack. onViewCreated calls bindViews first and populateState second.
 */
package com.torbedor.eva.developer.dg;

import app.host.HostAppProvider;

import app.net.http.HttpProvidersKt;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.torbedor.read.welriria.account.api.PvIAccountKt;
import com.torbedor.read.welriria.business.base.PvFragmentBase;
import com.torbedor.read.welriria.net.api.PvIHttp;

import res.LayoutIds;
import res.ViewIds;

import app.ActivityStack;
import app.ToastUtil;
import app.config.ConfigPrefs;

import store.KeyValueStore;

public class PvDgConfigFragment extends PvFragmentBase implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private View rootView;
    private TextView envNameText;
    private View expandButton;
    private View restartButton;
    private View applyButton;
    private TextView channelText;
    private TextView hostText;
    private EditText channelInput;
    private EditText innerVersionInput;
    private EditText customHostInput;
    private RadioButton mockRadio;
    private RadioButton stagingRadio;
    private RadioButton devRadio;
    private RadioButton customRadio;
    private View dataPanel;
    private View hostPanel;
    private View debugPanel;
    private View customPanel;
    private View advancedPanel;
    private SwitchCompat putUserSwitch;

    /**
     * Maps urlType codes to the environment labels shown on screen; populateState fills it with
     * codes 1, 3 and 4 only.
     */
    private SparseArray<String> envNames;

    /**
     * Environment code. The radio group sets it to 1, 3 or 4, and the constructor sets its first
     * value from the host's getTabIndex.
     */
    private int urlType;

    private RadioButton grayRadio;
    private RadioButton formalRadio;
    private RadioButton sandboxRadio;

    /**
     * Reads the host index before any view exists, so populateState and isUrlTypeChanged can
     * compare against it later.
     */
    public PvDgConfigFragment() {
        urlType = HostAppProvider.getHost().getTabIndex();
    }

    private void bindViews() {
        envNameText = rootView.findViewById(ViewIds.tvEnvName);
        hostText = rootView.findViewById(ViewIds.tvHost);
        // The existing paint flags are kept, with dithering added to the host text.
        hostText.getPaint().setFlags(hostText.getPaintFlags() | Paint.DITHER_FLAG);
        channelText = rootView.findViewById(ViewIds.tvChannel);
        expandButton = rootView.findViewById(ViewIds.btnExpand);
        restartButton = rootView.findViewById(ViewIds.btnRestart);
        applyButton = rootView.findViewById(ViewIds.btnConfirm);
        applyButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        // The fragment listens to all three radio groups, but onCheckedChanged acts only on the
        // gray, formal and sandbox ids. Checks in the data and debug groups match no branch and
        // change nothing.
        RadioGroup normalRadioGroup = rootView.findViewById(ViewIds.rgEnv);
        grayRadio = rootView.findViewById(ViewIds.rbGray);
        formalRadio = rootView.findViewById(ViewIds.rbFormal);
        sandboxRadio = rootView.findViewById(ViewIds.rbSandbox);
        normalRadioGroup.setOnCheckedChangeListener(this);

        advancedPanel = rootView.findViewById(ViewIds.layoutChannel);
        channelInput = rootView.findViewById(ViewIds.etChannel);
        customPanel = rootView.findViewById(ViewIds.layoutInnerVersion);
        innerVersionInput = rootView.findViewById(ViewIds.etInnerVersion);

        hostPanel = rootView.findViewById(ViewIds.layoutCustomHost);
        customHostInput = rootView.findViewById(ViewIds.etCustomHost);
        dataPanel = rootView.findViewById(ViewIds.layoutData);

        debugPanel = rootView.findViewById(ViewIds.layoutDebug);
        devRadio = rootView.findViewById(ViewIds.rbDev);
        customRadio = rootView.findViewById(ViewIds.rbCustom);
        mockRadio = rootView.findViewById(ViewIds.rbMock);
        stagingRadio = rootView.findViewById(ViewIds.rbStaging);

        RadioGroup dataRadioGroup = rootView.findViewById(ViewIds.rgData);
        dataRadioGroup.setOnCheckedChangeListener(this);
        RadioGroup debugRadioGroup = rootView.findViewById(ViewIds.rgDebug);
        debugRadioGroup.setOnCheckedChangeListener(this);

        putUserSwitch = rootView.findViewById(ViewIds.switchPutUser);
        // The switch takes its stored value, default false, before the listener is attached, so
        // this first setChecked does not write the preference back.
        boolean putUser = ConfigPrefs.readBoolean("com.torbedor.read.welriria.put_user", false);
        putUserSwitch.setChecked(putUser);
        putUserSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setPutUser(buttonView, isChecked));
    }

    /**
     * With isNormal true, compares urlType with the host's current index; otherwise compares it
     * with the value saved under the UrlType key in KeyValueStore, which defaults to 3 when none
     * is saved. Example: urlType 1 with nothing saved gives 1 != 3, so the result is true.
     */
    private boolean isUrlTypeChanged(boolean isNormal) {
        boolean result = false;
        if (isNormal) {
            if (urlType != HostAppProvider.getHost().getTabIndex()) {
                result = true;
            }
        } else {
            int savedUrlType = KeyValueStore.getInstance().getInt("com.torbedor.read.welriria.UrlType", 3);
            if (urlType != savedUrlType) {
                result = true;
            }
        }
        return result;
    }

    private static void setPutUser(CompoundButton buttonView, boolean isChecked) {
        ConfigPrefs.writeBoolean("com.torbedor.read.welriria.put_user", isChecked);
    }

    /**
     * normal true saves the typed overrides together with urlType, and false clears all config
     * instead. Either way the exit is scheduled before the toast is shown.
     */
    private void applyConfig(boolean normal) {
        if (normal) {
            String channel = channelInput.getText().toString();
            String customInnerVersion = innerVersionInput.getText().toString();
            String customHost = customHostInput.getText().toString();
            saveAndRestart(channel, customInnerVersion, customHost);
        } else {
            resetAndRestart();
        }
        ToastUtil.showString("重启生效");
    }

    /**
     * Needs hostText, channelText, the environment radios and envNameText bound already. Checking
     * a radio here fires onCheckedChanged, which sets urlType to the same code; formal also hides
     * the host panel, while gray and sandbox show it only if the expand button is already gone.
     */
    private void populateState() {
        envNames = new SparseArray<>();
        envNames.put(1, "灰度");
        envNames.put(3, "正式");
        envNames.put(4, "沙盒");

        String baseHost = HttpProvidersKt.getHttp().getHostPath(PvIHttp.PvHost.PHP);
        // When the PHP host path is empty or null, the host line is hidden rather than shown
        // blank.
        if (TextUtils.isEmpty(baseHost)) {
            hostText.setVisibility(View.GONE);
        } else {
            hostText.setText(baseHost);
        }

        channelText.setText("渠道：" + HostAppProvider.getHost().getRouteName());

        // For a code other than 1, 3 or 4, get returns null, no radio gets checked and the name
        // label ends up empty.
        String envName = envNames.get(urlType);

        switch (urlType) {
            case 1:
                grayRadio.setChecked(true);
                break;
            case 3:
                formalRadio.setChecked(true);
                break;
            case 4:
                sandboxRadio.setChecked(true);
                break;
        }
        envNameText.setText(envName);
    }

    /**
     * Clears every ConfigPrefs entry, raises the config-change flag and resets the account before
     * the delayed exit. It posts through rootView, so the view must already be created.
     */
    public void resetAndRestart() {
        ConfigPrefs.clearConfig();
        KeyValueStore.getInstance().putBoolean("KEY_DEVELOP_CONFIG_CHANGE", true);
        PvIAccountKt.requireAccount().resetAccount(true);
        // Exit the app shortly after so the new config is picked up on next launch
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().exitApp();
            }
        }, 1000);
    }

    /**
     * UrlType is always written. Each text override is written only when non-empty, so an empty
     * field keeps any value saved earlier instead of clearing it. Example: channel "" and host "h"
     * write only UrlType and custom_host.
     */
    public void saveAndRestart(String channel, String customInnerVersion, String customHostInput) {
        ConfigPrefs.writeInt("com.torbedor.read.welriria.UrlType", urlType);

        if (!TextUtils.isEmpty(channel)) {
            ConfigPrefs.writeString("com.torbedor.read.welriria.channel", channel);
        }

        if (!TextUtils.isEmpty(customInnerVersion)) {
            ConfigPrefs.writeString("com.torbedor.read.welriria.innerversion", customInnerVersion);
        }

        if (!TextUtils.isEmpty(customHostInput)) {
            ConfigPrefs.writeString("com.torbedor.read.welriria.custom_host", customHostInput);
        }

        // Same flag, account reset and delayed exit as resetAndRestart, but existing ConfigPrefs
        // entries are kept.
        KeyValueStore.getInstance().putBoolean("KEY_DEVELOP_CONFIG_CHANGE", true);
        PvIAccountKt.requireAccount().resetAccount(true);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().exitApp();
            }
        }, 1000);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Gray and sandbox show the custom host panel only once the advanced section has been
        // expanded, which hides expandButton; formal always hides it.
        if (checkedId == ViewIds.rbGray) {
            urlType = 1;
            if (expandButton.getVisibility() == View.GONE) {
                hostPanel.setVisibility(View.VISIBLE);
            }
        } else if (checkedId == ViewIds.rbSandbox) {
            urlType = 4;
            if (expandButton.getVisibility() == View.GONE) {
                hostPanel.setVisibility(View.VISIBLE);
            }
        } else if (checkedId == ViewIds.rbFormal) {
            urlType = 3;
            hostPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == applyButton) {
            // Compares with the value saved in KeyValueStore. If it differs, applyConfig(true)
            // saves and shows the toast; otherwise the same save and toast run inline, so both
            // branches end in saveAndRestart.
            boolean normalChanged = isUrlTypeChanged(false);
            if (normalChanged) {
                applyConfig(true);
                return;
            }

            String channel = channelInput.getText().toString();
            String customInnerVersion = innerVersionInput.getText().toString();
            String customHost = customHostInput.getText().toString();
            saveAndRestart(channel, customInnerVersion, customHost);
            ToastUtil.showString("重启生效");
        } else if (v == restartButton) {
            // Compares with the host's index; either outcome reaches resetAndRestart and shows the
            // same toast.
            boolean normalChanged = isUrlTypeChanged(true);
            if (normalChanged) {
                applyConfig(false);
                return;
            }
            resetAndRestart();
            ToastUtil.showString("重启生效");
        } else if (v == expandButton) {
            // The expand button hides itself and reveals the channel, inner version and custom
            // host panels together.
            expandButton.setVisibility(View.GONE);
            advancedPanel.setVisibility(View.VISIBLE);
            customPanel.setVisibility(View.VISIBLE);
            hostPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; rootView is
        // what bindViews and the delayed exits use.
        rootView = inflater.inflate(LayoutIds.fragmentDgConfig, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateState reads views that bindViews assigns, so this order is required.
        bindViews();
        populateState();
    }
}
