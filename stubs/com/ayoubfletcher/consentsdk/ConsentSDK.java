// Stand-in for ConsentSDK (com.ayoubfletcher.consentsdk, not served by any registry): asks in a
// dialog whether ads may be personalised, keeps the answer, and builds ad requests that follow
// it; decides from the device's country whether the user is in the EEA.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {
    public static ConsentSDK consentSDK;

    private static final String PREFERENCES = "consentSDK";
    private static final String PERSONALIZED = "adsPersonalized";
    /** The EU states with Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final String logTag;
    private final String privacyPolicyUrl;
    private final String publisherId;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        logTag = builder.logTag;
        privacyPolicyUrl = builder.privacyPolicyUrl;
        publisherId = builder.publisherId;
    }

    public interface ConsentCallback {
        void onResult(boolean isUserHasProvidedConsent);
    }

    /**
     * Shows the consent dialog (kept in Builder.dialog). The choice is stored, then the callback
     * gets it: true for personalised ads.
     */
    public void checkConsent(ConsentCallback callback) {
        // Shows this dialog on every call, in any country, with no network lookup; the library
        // first asks Google's consent service and shows its form only when consent is needed.
        Log.d(logTag, "Asking for ad consent, publisher " + publisherId);
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your data and ads")
                .setMessage("May we show you ads personalised to you? You can read how we use your data in our privacy policy: " + privacyPolicyUrl)
                .setCancelable(false)
                .setPositiveButton("Yes, personalised", (dialog, which) -> choose(true, callback))
                .setNegativeButton("No, non-personalised", (dialog, which) -> choose(false, callback))
                .create();
        Builder.dialog.show();
    }

    private void choose(boolean personalized, ConsentCallback callback) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(PERSONALIZED, personalized).apply();
        callback.onResult(personalized);
    }

    /** The country of the SIM, else of the network, else of the locale, is in the EEA. */
    public static boolean isUserLocationWithinEea(Context context) {
        // Decides from the device and locale countries alone; the library takes the location from
        // Google's consent service over the network.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.US));
    }

    /** An ad request, marked non-personalised ("npa" = "1") when that is the stored choice. */
    public static AdRequest getAdRequest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!preferences.getBoolean(PERSONALIZED, true)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(extras);
        }
        return builder.build();
    }

    public static class Builder {
        /** The consent dialog of the last checkConsent. */
        public static AlertDialog dialog;

        private final Context context;
        private String logTag = "ConsentSDK";
        private String privacyPolicyUrl = "";
        private String publisherId = "";

        /** The dialog is shown in this context, so it is an activity. */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
