// Stand-in for Moloco's com.moloco.sdk.publisher.privacy.MolocoPrivacy (not served here): keeps the privacy
// settings it is given.
package com.moloco.sdk.publisher.privacy;

public class MolocoPrivacy {
    public static class PrivacySettings {
        private final boolean userConsent;
        private final boolean ageRestrictedUser;
        private final boolean doNotSell;

        public PrivacySettings(boolean userConsent, boolean ageRestrictedUser, boolean doNotSell) {
            this.userConsent = userConsent;
            this.ageRestrictedUser = ageRestrictedUser;
            this.doNotSell = doNotSell;
        }

        public boolean isUserConsent() { return userConsent; }
        public boolean isDoNotSell() { return doNotSell; }
    }

    public static PrivacySettings privacySettings = new PrivacySettings(false, false, false);

    public static void setPrivacy(PrivacySettings settings) { privacySettings = settings; }
}
