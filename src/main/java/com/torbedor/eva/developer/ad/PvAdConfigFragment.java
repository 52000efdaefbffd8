/*
 * Developer screen for ad test settings. After the view is inflated, bindViews wires the buttons
 * and the debug switch, and loadSettings then fills them from the static AdConfig2 test value and
 * the stored switch preference. Confirming a typed number overwrites that static test value and
 * enables it, and two other buttons open ad SDK tools through PvAdSdkManager. All lasting state
 * lives in AdConfig2's static fields and CommonPrefs, not in the fragment.
 */
package com.torbedor.eva.developer.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.read.welriria.business.base.PvFragmentBase;
import com.torbedor.read.welriria.union.PvAdSdkManager;

import app.ixdatra.ui.AdConfig2;

import res.LayoutIds;
import res.ViewIds;

import app.ToastUtil;
import app.grade.model.CommonPrefs;

public class PvAdConfigFragment extends PvFragmentBase implements View.OnClickListener {

    private View rootView;
    private View confirmButton;
    private View testButton;
    private View debugButton;
    private View placeholderButton;
    private EditText configInput;
    private Switch debugSwitch;

    /**
     * Must run after onCreateView has set rootView. The fragment is the click listener for all
     * four buttons, and onClick tells them apart by object reference.
     */
    private void bindViews() {
        confirmButton = rootView.findViewById(ViewIds.btnConfirm);
        configInput = rootView.findViewById(ViewIds.etAdConfig);
        confirmButton.setOnClickListener(this);

        testButton = rootView.findViewById(ViewIds.btnAdInspector);
        debugButton = rootView.findViewById(ViewIds.btnMediationDebugger);
        placeholderButton = rootView.findViewById(ViewIds.btnAdPlaceholder);
        testButton.setOnClickListener(this);
        debugButton.setOnClickListener(this);
        placeholderButton.setOnClickListener(this);

        debugSwitch = rootView.findViewById(ViewIds.switchMaxDebug);
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once under the same key that loadSettings reads, so the
                // switch shows the last stored value when the screen reopens.
                CommonPrefs.putBooleanPref("key_max_debug_switch", isChecked);
            }
        });
    }

    private void loadSettings() {
        // Concatenating with an empty string turns the long into its decimal text; for example, 42
        // becomes "42".
        configInput.setText(AdConfig2.testAdConfig + "");

        // Defaults to false when the key has never been written.
        boolean bytedanceMaxDebugSwitch = CommonPrefs.getBooleanPref("key_max_debug_switch", false);
        debugSwitch.setChecked(bytedanceMaxDebugSwitch);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            try {
                String strAdConfig = configInput.getText().toString();
                // Long.parseLong throws for empty, non-numeric or out-of-range text such as "" or
                // "abc". The catch then shows the error toast, and AdConfig2 stays untouched
                // because both assignments come after the parse.
                long adConfig = Long.parseLong(strAdConfig);
                AdConfig2.testAdConfig = adConfig;
                AdConfig2.testAdConfigEnabled = true;

                ToastUtil.showString("广告测试配置生效");
            } catch (Exception ignored) {
                ToastUtil.showString("配置有异常，检查一下是否正确");
            }

        } else if (v == placeholderButton) {
            ToastUtil.showText("广告重构，目前无操作，后续再添加吧");
        } else if (v == testButton) {
            PvAdSdkManager.Companion.openAdInspector(getActivity());
        } else if (v == debugButton) {
            PvAdSdkManager.Companion.showMediationDebugger2(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; the view is
        // kept in rootView for bindViews.
        rootView = inflater.inflate(LayoutIds.fragmentAdConfig, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // loadSettings reads the fields that bindViews assigns, so these two calls must stay in
        // this order.
        loadSettings();
    }
}
