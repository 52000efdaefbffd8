/*
 * Attaches CrashReporter's shared page-tag map as custom data to each crash report, whatever the
 * crash type.
 */
package app.crash;

import androidx.annotation.Nullable;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;

import java.util.Map;

class UserDataProvider implements AttachUserData {
    UserDataProvider() {
    }

    @Override // com.apm.insight.AttachUserData
    @Nullable
    public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
        return CrashReporter.getPageTags();
    }
}
