// Stand-in for the privacy policy dialog library (net.khirr.android.privacypolicy, not served by
// any registry): shows the policy lines and links until accepted, and keeps the acceptance as
// "netKhirrPoliciesAccepted" in the preferences file "netKhirrPolicies".
package net.khirr.android.privacypolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {
    private static final String PREFERENCES = "netKhirrPolicies";
    private static final String ACCEPTED = "netKhirrPoliciesAccepted";

    private final Context context;
    private final String termsOfServiceUrl;
    private final String privacyPolicyUrl;
    private final List<String> lines = new ArrayList<>();
    private OnClickListener onClickListener;
    private Integer acceptButtonColor;

    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    public PrivacyPolicyDialog(Context context, String termsOfServiceUrl, String privacyPolicyUrl) {
        this.context = context;
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setAcceptButtonColor(int color) {
        acceptButtonColor = color;
    }

    public void addPoliceLine(String line) {
        lines.add(line);
    }

    /**
     * Once accepted, calls onAccept(false) on the main thread without a dialog. Otherwise shows
     * the dialog: Accept stores the acceptance and calls onAccept(true), Cancel calls onCancel().
     */
    public void show() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(ACCEPTED, false)) {
            new Handler(Looper.getMainLooper()).post(() -> onClickListener.onAccept(false));
            return;
        }
        SpannableString message = new SpannableString(TextUtils.join("\n\n", lines)
                + "\n\nTerms of service: " + termsOfServiceUrl + "\nPrivacy policy: " + privacyPolicyUrl);
        Linkify.addLinks(message, Linkify.WEB_URLS);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Privacy policy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> {
                    preferences.edit().putBoolean(ACCEPTED, true).apply();
                    onClickListener.onAccept(true);
                })
                .setNegativeButton("Cancel", (d, which) -> onClickListener.onCancel())
                .show();
        if (acceptButtonColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(acceptButtonColor);
        }
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
