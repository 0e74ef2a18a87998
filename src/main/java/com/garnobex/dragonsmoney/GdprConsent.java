/*
 * Decides whether to ask the player for ad consent and shows the dialogs for it.
 * showConsentIfNeeded checks the saved consentState and a country guess from isInEurope, which
 * reads network, SIM, locale and time zone; a positive guess opens the consent dialog instead of
 * adding the ad view. The consent dialog and the opt-out dialog are built in code on the
 * more-games panel's handler, and each can reopen the other. Both share the static dialog field,
 * so their buttons dismiss whichever one was created last. Accepting, cancelling the consent
 * dialog, or either confirming button of the opt-out dialog ends in resumeGame, which hands over
 * to game.recordConsent.
 */
package com.garnobex.dragonsmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimeZone;

/**
 * Asks for consent on devices guessed to be in listed countries, with an opt-out follow-up dialog.
 * All dialog work is posted to the more-games panel's handler.
 */
public class GdprConsent {
    /**
     * Holds the most recently created dialog, and every button dismisses through it. It is
     * assigned before show(), so it is set by the time any click can arrive.
     */
    private static AlertDialog dialog;

    /**
     * Either shows the consent flow, leaving the ad view to recordConsent, or adds the ad view at
     * once.
     */
    public static void showConsentIfNeeded(final Context context, final GameState game) {
        // Checked only while consentState is 0 or 1 and the more-games panel is enabled. In every
        // other case the game simply continues.
        if ((game.consentState == 0 || game.consentState == 1) && game.moreGamesPanel.enabled) {
            if (isInEurope(context)) {
                showConsentDialog(context, false, game, false);
                // Returning skips addAdView. After this, only the dialogs' buttons and cancel
                // handlers call resumeGame.
                return;
            }
            // Outside the region, consentState 0 becomes 1 and is saved. Since 1 still passes the
            // check above, the region test repeats on later calls.
            if (game.consentState == 0) {
                game.consentState = 1;
                game.gameResources.saveSettings(context);
            }
        }
        // Reached whenever consent is not asked: any consentState other than 0 or 1, a disabled
        // panel, or a device guessed to be outside the region.
        game.moreGamesPanel.addAdView(context, game);
    }

    /**
     * tight lets small screens shrink the text and widen the dialog, and showPayOption adds a
     * third button. Both flags travel unchanged into the opt-out dialog and back, so the layout
     * stays the same across switches.
     */
    public static void showConsentDialog(final Context context, final boolean tight, final GameState game, final boolean showPayOption) {
        try {
            // Building and showing run later on the panel's handler, so this method returns at
            // once. Errors while posting or building are swallowed and leave no dialog shown.
            game.moreGamesPanel.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // minDim ends up as the shorter screen side in pixels. For example, a
                        // 1080×1920 screen gives 1080, and padding becomes 1080/40 = 27 px.
                        int minDim = metrics.heightPixels;
                        if (minDim > metrics.widthPixels) {
                            minDim = metrics.widthPixels;
                        }
                        int padding = minDim / 40;
                        boolean useSmallFont = false;
                        // minDim divided by dpi approximates the short side in inches, and the +1
                        // avoids division by zero when densityDpi is 0. Example: 720 px at 320 dpi
                        // gives 720/321 ≈ 2.24, so with tight the font stays normal (not below
                        // 2.2) but the dialog goes full width (below 2.3).
                        if (tight && minDim / (float) (metrics.densityDpi + 1) < 2.2f) {
                            useSmallFont = true;
                        }
                        boolean fullWidth = false;
                        if (tight && minDim / (float) (metrics.densityDpi + 1) < 2.3f) {
                            fullWidth = true;
                        }
                        try {
                            // A large system font scale forces the same adjustments whether or not
                            // tight is set: above 1.02 the text gets smaller, and above 1.22 the
                            // dialog also goes full width. If reading the configuration fails, the
                            // screen-based flags stand.
                            float fontScale = context.getResources().getConfiguration().fontScale;
                            if (fontScale > 1.02f) {
                                useSmallFont = true;
                            }
                            if (fontScale > 1.22f) {
                                fullWidth = true;
                            }
                        } catch (Exception e) {
                        }
                        LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        Button button = new Button(context);
                        button.setText(R.string.gdpr_yes_continue);
                        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Accept dismisses through the shared field, then records consent through
                        // resumeGame.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                GdprConsent.dialog.dismiss();
                                GdprConsent.resumeGame(game);
                            }
                        });
                        Button optOutButton = new Button(context);
                        optOutButton.setText(R.string.gdpr_no_see_ads_that);
                        optOutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Opt-out closes this dialog and opens the second one with the same flags.
                        optOutButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                GdprConsent.dialog.dismiss();
                                GdprConsent.showOptOutDialog(context, tight, game, showPayOption);
                            }
                        });
                        Button payButton = new Button(context);
                        payButton.setText(R.string.gdpr_pay_for_adfree);
                        payButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        payButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                GdprConsent.doNothing(game);
                            }
                        });
                        TextView textView = new TextView(context);
                        textView.setText(R.string.gdpr_text1);
                        float textScale = useSmallFont ? 0.9f : 1.0f;
                        // Body text is sized in pixels from the button's text size, at 90% when
                        // useSmallFont is set, so it tracks the button font.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * button.getTextSize());
                        int topPadding = padding;
                        // Top padding is removed only when the dialog is full width and the pay
                        // button is shown.
                        if (fullWidth && showPayOption) {
                            topPadding = 0;
                        }
                        textView.setPadding(padding, topPadding, padding, padding);
                        // Tapping the body text opens the privacy policy page in whatever app
                        // handles ACTION_VIEW for it.
                        textView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://policy.example/p/privacy-policy-en.html"));
                                context.startActivity(intent);
                            }
                        });
                        // An empty padding-sized view at the bottom adds space below the last
                        // button.
                        RelativeLayout spacer = new RelativeLayout(context);
                        spacer.setLayoutParams(new RelativeLayout.LayoutParams(padding, padding));
                        layout.setPadding(padding, 0, padding, 0);
                        // Views are stacked in this order: text, accept, opt-out, optional pay,
                        // spacer.
                        layout.addView(textView);
                        layout.addView(button);
                        layout.addView(optOutButton);
                        if (showPayOption) {
                            layout.addView(payButton);
                        }
                        layout.addView(spacer);
                        // The dialog is built on game.context rather than the context parameter.
                        // Cancelling it is treated like accepting and calls resumeGame.
                        dialog = new AlertDialog.Builder(game.context).setTitle(R.string.app_name).setCancelable(true).setView(layout).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                GdprConsent.resumeGame(game);
                            }
                        }).create();
                        dialog.show();
                        // Width is forced after show(), once the dialog window exists. Height
                        // keeps wrapping the content.
                        if (fullWidth) {
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (Exception e2) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    // Guesses from network, SIM, locale and time zone whether consent has to be asked.
    private static boolean isInEurope(Context context) {
        // euFlag 0 means no usable signal yet, and 2 means some signal named an unlisted country.
        // A listed country from any source returns true at once.
        int euFlag;
        boolean result = true;
        // Before API 14 no guess is made, so consent is never asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is skipped for phone types 0 and 2 (PHONE_TYPE_NONE and
            // PHONE_TYPE_CDMA), which leaves euFlag at 0.
            if (telephonyManager != null && telephonyManager.getPhoneType() != 2 && telephonyManager.getPhoneType() != 0) {
                String netCountry = telephonyManager.getNetworkCountryIso();
                // Only two-letter codes are compared; anything else counts as no signal.
                if (netCountry == null || netCountry.length() != 2) {
                    euFlag = 0;
                } else if (EuCountry.isEuCountry(netCountry.toUpperCase())) {
                    return true;
                } else {
                    euFlag = 2;
                }
            } else {
                euFlag = 0;
            }
        } catch (Exception e) {
            euFlag = 0;
        }
        try {
            // The SIM check runs even after an unlisted network country, so a listed SIM country
            // still returns true.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) {
                    if (EuCountry.isEuCountry(simCountry.toUpperCase())) {
                        return true;
                    }
                    euFlag = 2;
                }
            }
        } catch (Exception e) {
        }
        // An unlisted network or SIM country ends the search with false before locale and time
        // zone are looked at.
        if (euFlag == 2) {
            return false;
        }
        try {
            // Reached only with euFlag 0. An unlisted locale country sets 2 but does not return,
            // so a European time zone can still turn the result to true.
            String deviceCountry = context.getResources().getConfiguration().locale.getCountry();
            if (deviceCountry != null && deviceCountry.length() == 2) {
                if (EuCountry.isEuCountry(deviceCountry.toUpperCase())) {
                    return true;
                }
                euFlag = 2;
            }
        } catch (Exception e) {
        }
        try {
            // Zone IDs shorter than 10 characters, such as utc, give no signal. Example:
            // europe/berlin contains euro and no listed city, so the result is true. europe/moscow
            // matches moscow, so euFlag becomes 2 and the result is false.
            String timeZone = TimeZone.getDefault().getID().toLowerCase();
            if (timeZone.length() >= 10) {
                if (timeZone.contains("euro") && !EasternZoneCity.matchesCity(timeZone)) {
                    return true;
                }
                euFlag = 2;
            }
        } catch (Exception e) {
        }
        // With no usable signal at all, euFlag stays 0 and the guess defaults to true, so consent
        // is asked.
        if (euFlag == 2) {
            result = false;
        }
        return result;
    }

    /**
     * Second dialog, reached from the consent dialog's opt-out button. Its sizing and font rules
     * match showConsentDialog's, written as single expressions.
     */
    private static void showOptOutDialog(final Context context, final boolean tight, final GameState game, final boolean showPayOption) {
        try {
            game.moreGamesPanel.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DisplayMetrics dm = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenSize = dm.heightPixels > dm.widthPixels ? dm.widthPixels : dm.heightPixels;
                        int pad = screenSize / 40;
                        boolean smallFont = tight && screenSize / (float) (dm.densityDpi + 1) < 2.2f;
                        boolean fullWidth = tight && screenSize / (float) (dm.densityDpi + 1) < 2.3f;
                        try {
                            Configuration config = context.getResources().getConfiguration();
                            if (config.fontScale > 1.02f) {
                                smallFont = true;
                            }
                            if (config.fontScale > 1.22f) {
                                fullWidth = true;
                            }
                        } catch (Exception ex) {
                        }
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        Button doneBtn = new Button(context);
                        doneBtn.setText(R.string.gdpr_i_opted);
                        doneBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Both confirming buttons end the flow the same way accepting does,
                        // through resumeGame.
                        doneBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                GdprConsent.dialog.dismiss();
                                GdprConsent.resumeGame(game);
                            }
                        });
                        Button notFoundBtn = new Button(context);
                        notFoundBtn.setText(R.string.gdpr_i_dont_have);
                        notFoundBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        notFoundBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                GdprConsent.dialog.dismiss();
                                GdprConsent.resumeGame(game);
                            }
                        });
                        Button backBtn = new Button(context);
                        backBtn.setText(R.string.gdpr_back);
                        backBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Back reopens the consent dialog with the original flags. Cancelling this
                        // dialog does the same, so cancel here never resumes the game.
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                GdprConsent.dialog.dismiss();
                                GdprConsent.showConsentDialog(context, tight, game, showPayOption);
                            }
                        });
                        TextView hint = new TextView(context);
                        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, doneBtn.getTextSize() * (smallFont ? 0.9f : 1.0f));
                        // Top padding is dropped whenever the dialog is full width, without the
                        // pay-option condition the consent dialog uses.
                        hint.setPadding(pad, fullWidth ? 0 : pad, pad, pad);
                        hint.setText(R.string.gdpr_text2);
                        // Tapping the hint launches an ads settings activity named by explicit
                        // package and class. If it cannot be started, the exception is swallowed
                        // and nothing happens.
                        hint.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        RelativeLayout separator = new RelativeLayout(context);
                        separator.setLayoutParams(new RelativeLayout.LayoutParams(pad, pad));
                        linearLayout.setPadding(pad, 0, pad, 0);
                        linearLayout.addView(hint);
                        linearLayout.addView(doneBtn);
                        linearLayout.addView(notFoundBtn);
                        linearLayout.addView(backBtn);
                        linearLayout.addView(separator);
                        dialog = new AlertDialog.Builder(game.context).setTitle(R.string.gdpr_how_to_disable).setView(linearLayout).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                GdprConsent.showConsentDialog(context, tight, game, showPayOption);
                            }
                        }).setCancelable(true).create();
                        dialog.show();
                        if (fullWidth) {
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Records the answer, saves it and adds the banner through recordConsent.
     */
    private static void resumeGame(GameState game) {
        game.recordConsent();
    }

    private static void doNothing(GameState game) {
    }

    private enum EasternZoneCity {
        Kaliningrad,
        Kiev,
        Minsk,
        Moscow,
        Samara,
        Simferopol,
        Uzhgorod,
        Volgograd,
        Zaporozhye;

        /**
         * Does a case-insensitive substring test against every city name; for example, europe/kiev
         * contains kiev and returns true. The input is lowercased here, so callers need not do it.
         */
        public static boolean matchesCity(String city) {
            city = city.toLowerCase();
            for (EasternZoneCity zone : values()) {
                if (city.contains(zone.name().toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Two-letter country codes that isInEurope treats as requiring consent.
     */
    private enum EuCountry {
        AT,
        BE,
        BG,
        HR,
        CY,
        CZ,
        DK,
        EE,
        FI,
        FR,
        DE,
        GR,
        HU,
        IE,
        IT,
        LV,
        LT,
        LU,
        MT,
        NL,
        PL,
        PT,
        RO,
        SK,
        SI,
        ES,
        SE,
        GB,
        GF,
        PF,
        TF,
        EL,
        UK,
        ME,
        IS,
        AL,
        RS,
        TR,
        MK;

        /**
         * Compares whole codes ignoring case, so de matches DE but a longer code never matches. A
         * null argument makes equalsIgnoreCase false for every entry, so the result is false.
         */
        public static boolean isEuCountry(String countryCode) {
            for (EuCountry country : values()) {
                if (country.name().equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
            return false;
        }
    }
}
