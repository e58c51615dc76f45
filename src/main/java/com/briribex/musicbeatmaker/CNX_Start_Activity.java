/*
 * Runs the splash screen. It loads cached ad unit ids from SharedPreferences, refreshes them and
 * many feature flags from a remote text config fetched with OkHttp, and then decides where to go.
 * next() chooses between a VPN connect activity and the consent-then-ads path. The choice rests on
 * the showvpn flag, or on whether the device's SIM or network country is in the configured list.
 * Each path reaches goToMain: directly, after the EEA consent dialog, or from onActivityResult
 * once the request-505 activity returns. goToMain either shows a splash interstitial or runs a
 * countdown that waits for an app open ad. Each exit finishes this activity and opens
 * CNX_MainActivity.
 */
package com.briribex.musicbeatmaker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.ralmerio.potato_lib.Activities.VpnSplash;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.bradaza.hydraclient.StartApplication;
import com.bradaza.hydraclient.activity.ActivityConnectVpn;
import com.briribex.musicbeatmaker.Splashes.CNX_MainActivity;

import de.blinkt.openvpn.utils.TotalTraffic;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CNX_Start_Activity extends AppCompatActivity {
	CNX_CFC_ScalableVideoView videoView;

	/**
	 * Ad unit and publisher ids start as "11", and getOnlineIds uses the same "11" as its prefs
	 * fallback. A value of "11" therefore shows that neither the prefs nor the config supplied
	 * one. They are public static, so they outlive this activity and can be read from other
	 * classes.
	 */
	public static String lib_full_id = "11";
	public static String pubid = "11";
	public static String key = "";
	public static String native_lib = "11";
	public static String nativeid = "11";
	public static String appopen = "11";
	public static String banner = "11";
	public static String fullscreen = "11";
	public static String nativeexitid = "11";
	public static String nativeid_choose = "11";
	public static String nativeid_vpn = "11";
	public static String addnewline = "";
	/**
	 * A comma-separated list of country codes, compared in next() with getUserCountry's lowercase
	 * two-letter result. The default single space matches no two-letter code.
	 */
	public static String countryList = " ";
	/**
	 * When true, the VPN step uses ActivityConnectVpn after StartApplication.initHydra();
	 * otherwise it launches VpnSplash. Set from the config key "activeone".
	 */
	public static boolean hydraactive = true;
	public static boolean mainactivity = true;
	/**
	 * Set true only when the config's "showit" value is "0". When true, next() skips the country
	 * check entirely.
	 */
	public static boolean showvpn = false;
	InterstitialAd interstitialAd;
	/**
	 * Set to 0 when the config turns appopen_fullscreen_on_splash on, and to 1 when it turns it
	 * off.
	 */
	public static int adlods = 0;
	public static boolean showpopup = false;
	/**
	 * Set in next(). True means the user is sent through the VPN activity before the consent and
	 * ad step.
	 */
	public static boolean hasMatch = false;
	public static boolean interstitialloaded = false;




	/**
	 * Per-screen flags all default to true. Each one changes only when the config carries its key
	 * with a value, and any value other than "true" (case-insensitive) turns it off.
	 */
	public static boolean tutorialactivity = true;
	public static boolean settingactivity = true;
	public static boolean listdrumactivity = true;
	public static boolean listtutorialactivity = true;
	public static boolean songpicker = true;
	public static boolean gameactivity = true;
	public static boolean exitactivity = true;
	public static boolean drumactivity = true;
	public static boolean drumdemoactivity = true;
	public static boolean secondactivity = true;
	public static boolean chooseactivity = true;
	public static boolean chooseactivityback = true;
	public static boolean allelectrodrummainactivity = true;
	public static boolean drumdemoactivity2 = true;
	public static boolean drumdemoactivity3 = true;
	public static boolean drumdemoactivity4 = true;
	public static boolean drumdemoactivity5 = true;
	public static boolean drumdemoactivity6 = true;
	public static boolean drumdemoactivity7 = true;
	public static boolean stageactivity = true;
	public static boolean callerscreenmain = true;
	public static int lastpage = 0;
	/**
	 * Reset to true in each onCreate, and cleared on the app open ad paths of the countdown.
	 */
	public static boolean fisttimesplash = true;

	public static boolean homeactivity = true;
	public static boolean homeactivityback = true;
	public static boolean vpnactivity = true;
	/**
	 * This flag and appopen_fullscreen_on_splash follow the "0 means on" rule, not the "true"
	 * rule.
	 */
	public static boolean showvpnbutton = false;
	public static boolean appopen_fullscreen_on_splash = true;
	/**
	 * When false, next() inverts the country match, so countryList acts as an exclusion list.
	 */
	public static boolean onfromlist = true;

	/**
	 * Opened in getOnlineIds and kept as fields, so the network callback can write the fetched
	 * values back later.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor myEdit;

	private static final int REQUEST_CODE = 110;
	/**
	 * Whole seconds left on the countdown, rounded up by onTick.
	 */
	private long secondsRemaining;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen with no title bar, and the screen stays on while the splash waits for network
		// and ads.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cnx_activity_start);
		// The screen size is stored in CNX_Help before the setSize calls below run.
		CNX_Help.width = getResources().getDisplayMetrics().widthPixels;
		CNX_Help.height = getResources().getDisplayMetrics().heightPixels;
		fisttimesplash = true;


		// This returns before the network reply arrives. The image sizing below runs while the
		// request is in flight, and next() is called later on the UI thread.
		getOnlineIds();
		ImageView img1 = findViewById(R.id.text);
		ImageView img2 = findViewById(R.id.logo);
		CNX_Help.setSize(img1, 572, 165, true);
		CNX_Help.setSize(img2, 966, 968, true);
	}


	/**
	 * Consent, if it was needed, has been handled by the time this is reached; from here only ads
	 * and navigation remain.
	 */
	private void goToMain() {
		loadInterstitial();
	}


	/**
	 * Records that the consent dialog was completed, so isConsentDone() lets later launches skip
	 * it. Both methods use the "consentpreff" file and the "isDone" key.
	 */
	void setPref() {
		SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPreferences.edit();
		myEdit.putBoolean("isDone", true);
		myEdit.apply();
	}

	boolean isConsentDone() {
		SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isDone", false);
	}

	/**
	 * Returns false when there is no active network, as well as when the active network is not
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Builds the global ConsentSDK.consentSDK with the current pubid. It is built inside next()
	 * and onActivityResult rather than onCreate, so it picks up a pubid refreshed from the config.
	 */
	private void initConsentSDK(Context context) {
		ConsentSDK.consentSDK = new ConsentSDK.Builder(this)
				.addCustomLogTag("CUSTOM_TAG")

				.addPrivacyPolicy(getString(R.string.privacy_link))

				.addPublisherId(pubid)
				.build();
	}

	/**
	 * Cached values are loaded first, so the app has ids even when offline or when the request
	 * fails. The offline case, a failed request, a non-successful reply and a parsed reply each
	 * end in next().
	 */
	private void getOnlineIds() {
		sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
		myEdit = sharedPreferences.edit();
		banner = sharedPreferences.getString("banner", "11");
		fullscreen = sharedPreferences.getString("fullscreen", "11");
		nativeid = sharedPreferences.getString("native", "11");
		nativeexitid = sharedPreferences.getString("nativeexitid", "11");

		nativeid_choose = sharedPreferences.getString("nativeid_choose", "11");
		nativeid_vpn = sharedPreferences.getString("nativeid_vpn", "11");
		native_lib = sharedPreferences.getString("native_lib", "11");
		lib_full_id = sharedPreferences.getString("lib_full_id", "11");
		appopen = sharedPreferences.getString("appopen", "11");
		pubid = sharedPreferences.getString("pubid", "11");

		native_lib = sharedPreferences.getString("native_lib", "11");
		lib_full_id = sharedPreferences.getString("lib_full_id", "11");

		// Defaults to true when no value has been saved yet.
		StartApplication.checkeverytime = sharedPreferences.getBoolean("checkeverytime", true);
		// When offline, no request is made and next() runs at once with the cached values.
		if (isNetworkAvailable()) {
			try {
				OkHttpClient okHttpClient = new OkHttpClient();

				// The config URL can be overridden with the "config.url" system property;
				// otherwise the built-in default is used.
				String jsonUrl = System.getProperty("config.url", "https://appconfig.example/com.briribex.musicbeatmaker_v11.txt");
				Request request = new Request.Builder().url(jsonUrl).build();

				// enqueue runs the call asynchronously, and its callbacks run off the UI thread.
				// That is why both outcomes use runOnUiThread before calling next(), which starts
				// activities and shows dialogs.
				okHttpClient.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(final Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								next();
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (!response.isSuccessful()) {
							// An error status takes the same path as a network failure, so the
							// cached values stay in use.
							onFailure(call, new IOException("Unexpected code " + response));
						} else {
							// Response headers are only printed to standard output; nothing in
							// them is used.
							Headers responseHeaders = response.headers();
							for (int i = 0; i < responseHeaders.size(); i++) {
								System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
							}

							// Trimming stops a trailing newline from ending up in the last token's
							// value.
							String body = response.body().string().trim();

							// The config body is a list of "#"-separated tokens, each "key$value".
							// For "banner_home$X#showit$0", banner becomes "X" and showvpn becomes
							// true. Unknown keys are ignored, and so is a token with no "$" and
							// value.
							String[] myTokens = body.split("#");
							for (int i = 0; i < myTokens.length; i++) {
								// The key is read before the length check. A token with no "$",
								// such as "foo", is skipped. So is "banner_home$": split drops the
								// trailing empty string and leaves length 1. For "a$b$c", only "b"
								// is used as the value.
								String code = myTokens[i].split("\\$")[0].trim();
								if (myTokens[i].split("\\$").length < 2) continue;
								switch (code) {
									case "banner_home":

										banner = myTokens[i].split("\\$")[1].trim();
										break;
									case "splash_interstitial":

										fullscreen = myTokens[i].split("\\$")[1].trim();
										break;
									case "nativeid_home":

										nativeid = myTokens[i].split("\\$")[1].trim();
										break;
									case "nativeid_vpn":

										nativeid_vpn = myTokens[i].split("\\$")[1].trim();
										break;
									case "native_lib":

										native_lib = myTokens[i].split("\\$")[1].trim();
										break;
									case "lib_full_id":

										lib_full_id = myTokens[i].split("\\$")[1].trim();
										break;
									case "appopen":

										appopen = myTokens[i].split("\\$")[1].trim();
										break;
									case "pubid":

										pubid = myTokens[i].split("\\$")[1].trim();
										break;
									case "nativeid_choose":

										nativeid_choose = myTokens[i].split("\\$")[1].trim();
										break;
									case "nativeid_exit":

										nativeexitid = myTokens[i].split("\\$")[1].trim();
										break;
									case "checkeverytime":

										// Any value other than "true" turns this off, so "1" or
										// "yes" both give false.
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											StartApplication.checkeverytime = true;
										} else {
											StartApplication.checkeverytime = false;
										}
										// the same value is applied to onfromlist
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											onfromlist = true;
										} else {
											onfromlist = false;
										}
										break;
									case "country":

										// The same value goes to both country fields of
										// StartApplication.
										StartApplication.country = myTokens[i].split("\\$")[1].trim();
										StartApplication.country_inside = myTokens[i].split("\\$")[1].trim();
										break;
									case "crid":

										StartApplication.tempv = myTokens[i].split("\\$")[1].trim();
										break;
									case "activeone":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											hydraactive = true;
										} else {
											hydraactive = false;
										}
										break;
									case "d_limit":

										// The value is parsed as a double and stored as a limit in
										// megabytes. An unparseable value leaves the previous
										// limit in place.
										String limit = myTokens[i].split("\\$")[1].trim();


										try {
											TotalTraffic.limitInMB = Double.parseDouble(limit);
										} catch (Exception e) {

										}
										break;
									case "showit":

										// This key uses the inverted rule: "0" turns showvpn on,
										// and anything else turns it off.
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("0")) {
											showvpn = true;
										} else {
											showvpn = false;
										}
										break;
									case "countryList":
										try {

											countryList = myTokens[i].split("\\$")[1].trim();
										} catch (Exception e) {
										}

										break;
									case "onfromlist":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											onfromlist = true;
										} else {
											onfromlist = false;
										}
										break;

									case "listtutorialactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											listtutorialactivity = true;
										} else {
											listtutorialactivity = false;
										}
										break;
									case "allelectrodrummainactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											allelectrodrummainactivity = true;
										} else {
											allelectrodrummainactivity = false;
										}
										break;
									case "drumdemoactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity = true;
										} else {
											drumdemoactivity = false;
										}
										break;
									case "drumdemoactivity2":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity2 = true;
										} else {
											drumdemoactivity2 = false;
										}
										break;
									case "drumdemoactivity3":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity3 = true;
										} else {
											drumdemoactivity3 = false;
										}
										break;
									case "drumdemoactivity4":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity4 = true;
										} else {
											drumdemoactivity4 = false;
										}
										break;
									case "drumdemoactivity5":
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity5 = true;
										} else {
											drumdemoactivity5 = false;
										}
										break;
									case "drumdemoactivity6":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity6 = true;
										} else {
											drumdemoactivity6 = false;
										}
										break;
									case "drumdemoactivity7":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumdemoactivity7 = true;
										} else {
											drumdemoactivity7 = false;
										}
										break;
									case "showlibbutton":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("0")) {
											showvpnbutton = true;
										} else {
											showvpnbutton = false;
										}
										break;
									case "secondactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											secondactivity = true;
										} else {
											secondactivity = false;
										}
										break;
									case "chooseactivityback":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											chooseactivityback = true;
										} else {
											chooseactivityback = false;
										}
										break;
									case "stageactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											stageactivity = true;
										} else {
											stageactivity = false;
										}
										break;
									case "chooseactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											chooseactivity = true;
										} else {
											chooseactivity = false;
										}
										break;
									case "gameactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											gameactivity = true;
										} else {
											gameactivity = false;
										}
										break;
									case "drumactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											drumactivity = true;
										} else {
											drumactivity = false;
										}
										break;
									case "homeactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											homeactivity = true;
										} else {
											homeactivity = false;
										}
										break;
									case "homeactivityback":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											homeactivityback = true;
										} else {
											homeactivityback = false;
										}
										break;
									// The config key here is "vnactivity", and it sets
									// vpnactivity.
									case "vnactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											vpnactivity = true;
										} else {
											vpnactivity = false;
										}
										break;
									case "exitactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											exitactivity = true;
										} else {
											exitactivity = false;
										}
										break;
									case "addnewline":

										addnewline = myTokens[i].split("\\$")[1].trim();
										break;
									case "showpopup":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("0")) {
											showpopup = true;
										} else {
											showpopup = false;
										}
										break;
									case "songpicker":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											songpicker = true;
										} else {
											songpicker = false;
										}
										break;
									case "tutorialactivity":
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											tutorialactivity = true;
										} else {
											tutorialactivity = false;
										}
										break;
									case "mainactivity":
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											mainactivity = true;
										} else {
											mainactivity = false;
										}
										break;
									case "settingactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											settingactivity = true;
										} else {
											settingactivity = false;
										}
										break;
									case "appopen_fullscreen_on_splash":

										// "0" turns on the splash interstitial and sets adlods to
										// 0. Any other value selects the app open countdown and
										// sets adlods to 1.
										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("0")) {
											appopen_fullscreen_on_splash = true;
											adlods = 0;
										} else {
											appopen_fullscreen_on_splash = false;
											adlods = 1;
										}
										break;
									case "listdrumactivity":

										if (myTokens[i].split("\\$")[1].trim().equalsIgnoreCase("true")) {
											listdrumactivity = true;
										} else {
											listdrumactivity = false;
										}
										break;

								}
							}
							// Only the ids and checkeverytime are saved. The feature flags live
							// only in static fields, so on the next launch they start from their
							// defaults until the config arrives again.
							myEdit.putString("banner", banner);
							myEdit.putString("fullscreen", fullscreen);
							myEdit.putString("native", nativeid);
							myEdit.putString("nativeexitid", nativeexitid);
							myEdit.putString("nativeid_choose", nativeid_choose);
							myEdit.putString("nativeid_vpn", nativeid_vpn);
							myEdit.putString("lib_full_id", lib_full_id);
							myEdit.putString("native_lib", native_lib);
							myEdit.putString("appopen", appopen);
							myEdit.putString("pubid", pubid);
							myEdit.putBoolean("checkeverytime", StartApplication.checkeverytime);

							// commit writes synchronously on this background thread, so the prefs
							// are saved before next() is posted.
							myEdit.commit();

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									next();
								}
							});
						}
					}
				});

			} catch (Exception e) {
				next();
			}
		} else {

			next();
		}
	}

	/**
	 * Decides whether the VPN activity runs before consent and ads. It is called once per launch,
	 * from getOnlineIds.
	 */
	void next() {

		if (showvpn) {
			// A true "result" extra on the launching intent, or no network, skips the VPN step and
			// goes straight to consent and ads.
			boolean result = getIntent().getBooleanExtra("result", false);

			if (!result && isNetworkAvailable()) {
				hasMatch = true;
				if (hydraactive) {
					StartApplication.initHydra();
					// Request code 505 makes onActivityResult continue with consent and ads when
					// this activity returns.
					startActivityForResult(new Intent(getApplicationContext(), ActivityConnectVpn.class), 505);
				} else {
					startActivityForResult(new Intent(this, VpnSplash.class), 505);
				}
			} else {
				initConsentSDK(getApplicationContext());
				// The consent dialog is shown only when consent was never recorded, the device is
				// online and the user is located in the EEA. Otherwise the flow moves straight on.
				if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
					// The callback runs whatever the user chose. It records completion, dismisses
					// the dialog and continues.
					ConsentSDK.consentSDK.checkConsent(isUserHasProvidedConsent -> {

						setPref();
						ConsentSDK.Builder.dialog.dismiss();
						goToMain();
					});

				} else {
					goToMain();
				}
			}
		} else {
			// Entries are not trimmed. With "us, gb", the second entry is " gb", which never
			// equals "gb".
			String[] myTokens = countryList.split(",");
			String user_country = getUserCountry(getApplicationContext());
			// With no readable country, the VPN step is skipped and the user goes to consent and
			// ads.
			if (user_country == null) {

				initConsentSDK(getApplicationContext());
				if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
					ConsentSDK.consentSDK.checkConsent(isUserHasProvidedConsent -> {

						setPref();
						ConsentSDK.Builder.dialog.dismiss();
						goToMain();
					});

				} else {

					goToMain();
				}
			} else {
				try {
					// An exact, case-sensitive match against the lowercase code. For list "us,gb"
					// and SIM country "gb", hasMatch is true.
					hasMatch = Arrays.asList(myTokens).contains(user_country);
				} catch (Exception e) {
				}
				if (!onfromlist) {
					// With onfromlist false, the same example gives false for "gb" and true for
					// "fr".
					hasMatch = !hasMatch;
				}
				if (hasMatch) {
					if (hydraactive) {
						StartApplication.initHydra();
						startActivityForResult(new Intent(getApplicationContext(), ActivityConnectVpn.class), 505);
					} else {
						startActivityForResult(new Intent(this, VpnSplash.class), 505);
					}
				} else {
					initConsentSDK(getApplicationContext());
					if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
						ConsentSDK.consentSDK.checkConsent(isUserHasProvidedConsent -> {

							setPref();
							ConsentSDK.Builder.dialog.dismiss();
							goToMain();
						});

					} else {
						goToMain();
					}
				}
			}
		}

	}

	/**
	 * Prefers the SIM country, then the network country, but only on non-CDMA phones. A code is
	 * accepted only if it has exactly two characters, and it is returned in lowercase. Returns
	 * null if neither code qualifies or the telephony calls throw.
	 */
	public String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the VPN step's request code 505 is handled; results for any other request code are
		// passed to super and otherwise ignored.
		if (requestCode == 505) {
			initConsentSDK(getApplicationContext());
			if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
				ConsentSDK.consentSDK.checkConsent(isUserHasProvidedConsent -> {

					setPref();
					ConsentSDK.Builder.dialog.dismiss();
					goToMain();
				});

			} else {
				goToMain();
			}
		}
	}

	/**
	 * Preloads an app open ad if none is ready, then takes one of two routes. The interstitial
	 * route leaves on close or on load failure; the countdown route waits for the app open ad.
	 */
	private void loadInterstitial() {
		if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
			((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
		}
		if (appopen_fullscreen_on_splash) {

			interstitialAd = new InterstitialAd(this);
			// The interstitial uses the "fullscreen" id, which comes from the config's
			// "splash_interstitial" key or from the cache.
			interstitialAd.setAdUnitId(fullscreen);

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Closing the ad and failing to load it both lead to the same place.
					// CNX_Help.loadInterstitial is started, this splash is finished and the main
					// screen opens.
					CNX_Help.loadInterstitial(getApplicationContext());
					finish();

					startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
				}

				@Override
				public void onAdFailedToLoad(LoadAdError e) {
					CNX_Help.loadInterstitial(getApplicationContext());
					finish();

					startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
				}

				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads, so the splash stays up until it loads
					// or fails.
					interstitialAd.show();
				}
			});
			interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
		} else {


			// Waits up to 30 seconds for the app open ad, checking once per second.
			createTimer(30);
		}
	}


	/** The app open wait; it goes with the splash when the splash is closed. */
	CountDownTimer newtimer;

	@Override
	protected void onDestroy() {
		// Cancels the countdown, so no later tick or onFinish opens the main screen after this
		// activity is gone.
		if (newtimer != null) {
			newtimer.cancel();
		}
		super.onDestroy();
	}

	private void createTimer(long seconds) {

		newtimer = new CountDownTimer(seconds * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds. The first tick, at about 29998 ms, gives 29 + 1 =
				// 30, which fails every "< 30" test, so the checks start at the next tick (about
				// 28998 ms gives 29).
				secondsRemaining = ((millisUntilFinished / 1000) + 1);

				// If the network drops, there is no point waiting for an ad, so the splash leaves
				// at once.
				if (secondsRemaining < 30 && !isNetworkAvailable()) {
					CNX_Help.loadInterstitial(getApplicationContext());
					finish();
					startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
					this.cancel();
					return;
				} else if (secondsRemaining < 30 && ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd()) {
					fisttimesplash = false;
					CNX_Help.loadInterstitial(getApplicationContext());
					finish();

					startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
					this.cancel();
					return;
				} else {
					// Once an ad is available, it is shown and the countdown is cancelled, so the
					// show happens only once. The main screen then opens from the completion
					// listener.
					if (secondsRemaining < 30 && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
						fisttimesplash = false;
						Application application = getApplication();

						// If the application is not an instance of MyApplication, start the MainActivity
						// without showing the app open ad.
						if (!(application instanceof MyApplication)) {
							MyApplication.needToShow = false;
							CNX_Help.loadInterstitial(getApplicationContext());
							finish();
							startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
							this.cancel();
							return;
						}

						// Show the app open ad.
						((MyApplication) application).showAdIfAvailable(CNX_Start_Activity.this, new MyApplication.OnShowAdCompleteListener() {
							@Override
							public void onShowAdComplete() {
								fisttimesplash = false;
								CNX_Help.loadInterstitial(getApplicationContext());
								finish();
								startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
							}
						});
						// Cancelling here keeps later ticks from requesting the ad again while it
						// is on screen.
						this.cancel();
					}
				}
			}

			// Runs when 30 seconds pass with the device online and no ad ready or failed. It still
			// asks to show an ad if one is available, and the completion listener opens the main
			// screen.
			public void onFinish() {
				secondsRemaining = 0;
				Application application = getApplication();

				// If the application is not an instance of MyApplication, start the MainActivity directly.
				if (!(application instanceof MyApplication)) {
					fisttimesplash = false;
					CNX_Help.loadInterstitial(getApplicationContext());
					finish();
					startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
					return;
				}

				// Show the app open ad.
				((MyApplication) application).showAdIfAvailable(CNX_Start_Activity.this, new MyApplication.OnShowAdCompleteListener() {
					@Override
					public void onShowAdComplete() {
						CNX_Help.loadInterstitial(getApplicationContext());
						finish();
						startActivity(new Intent(CNX_Start_Activity.this, CNX_MainActivity.class));
					}
				});

			}
		};

		newtimer.start();

	}




	/**
	 * A static form of isNetworkAvailable() that takes the context as a parameter, so it can be
	 * called without this activity.
	 */
	public static boolean isconnectivity(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return false;
		} else {
			return true;
		}
	}


}
