/*
 * Shows the launch screen, which either fades in a splash image and moves on to HomeActivity or
 * shows a privacy panel whose checkbox and continue button must be used first. onCreate reads the
 * stored privacy and ad-free flags, builds the privacy text with two tappable links, then starts
 * the billing query and the consent request. The layout listener, the consent callback and the
 * continue button can each lead to goToHome, which the navigating flag lets run only once. The
 * billing listener rewrites the stored purchase flags for every SKU and refreshes the purchased
 * field, and queryPurchases skips the consent request once that field is true.
 */
package com.bellarex.droidjoy_demo;

import app.storage.ServerRepository;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.application.DroidJoyApplication;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import util.DisplayUtil;

import form.ConsentForm;

import java.io.IOException;
import java.io.InputStream;

import billing.BillingClient;
import billing.BillingClientFactory;
import billing.PurchaseStore;

import consent.ConsentManager;

public class MainActivity extends Activity implements PurchaseStore.PurchasesListener {
    /**
     * Whether the stored flags mark the app as ad-free; set in onCreate and refreshed in
     * onPurchasesUpdated.
     */
    private boolean purchased;
    /**
     * Set to true here and then replaced in onCreate by the stored preference, so it is true only
     * while the instance is being built.
     */
    private boolean privacyAccepted;
    private Runnable homeRunnable;
    private Handler handler;
    private AlphaAnimation fadeAnimation;
    private ServerRepository serverRepository;
    private Button button;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    private FrameLayout frameLayout;
    private CheckBox checkBox;
    private Toast toast;
    private BillingClient billingClient;
    private final View.OnClickListener buttonClickListener = this::onContinueClick;
    /**
     * Guards goToHome so that a delayed post, a consent callback and a button click can't start
     * HomeActivity more than once.
     */
    private boolean navigating = false;

    public MainActivity() {
        privacyAccepted = true;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Removed first so the panel switch and the fade run only on the first layout pass.
			imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			if (privacyAccepted) {
				findViewById(R.id.rl_main).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_privacy).setVisibility(View.GONE);
				imageView.startAnimation(fadeAnimation);
                // With the ad-free flag set, the splash waits 5000 ms before moving on, and
                // goToHome removes this post if another path gets there first.
                if (purchased) {
                    handler.postDelayed(homeRunnable, 5000);
                }
			} else {
				findViewById(R.id.rl_main).setVisibility(View.GONE);
				findViewById(R.id.rl_privacy).setVisibility(View.VISIBLE);
				relativeLayout.startAnimation(fadeAnimation);
			}
		}
	};

    /**
     * With the policy already accepted, the consent result only decides how soon to leave; without
     * it the user still has to use the checkbox, so the continue button is enabled instead.
     */
    private void handleAccessResult(boolean isAdult) {
        if (privacyAccepted) {
            scheduleNavigation(isAdult);
        } else {
            enableButton();
        }
    }

    private void scheduleNavigation(boolean isAdult) {
        // True waits the 5000 ms splash delay; false goes straight to HomeActivity.
        if (isAdult) {
            handler.postDelayed(homeRunnable, 5000);
        } else {
            goToHome();
        }
    }

    /**
     * Both helpers do nothing until onCreate has looked up the button.
     */
    private void disableButton() {
        if (button == null) return;
        button.setEnabled(false);
    }

    private void enableButton() {
        if (button == null) return;
        button.setEnabled(true);
    }

    /**
     * Falls back to the policy title string when the raw resource can't be read, reports 10000 or
     * more available bytes, or the read fails.
     */
    private String readPrivacyPolicy() {
        String privacyPolicy = getString(R.string.frag_title_privacy_policy);
        try (InputStream privacyPolicyStream = getResources().openRawResource(R.raw.privacy_policy)) {
            int privacyPolicySize = privacyPolicyStream.available();

            if (privacyPolicySize < 10000) {
                byte[] buffer = new byte[privacyPolicySize];
                // A single read into a buffer sized from available(), decoded with the platform
                // default charset; -1 keeps the fallback.
                int size = privacyPolicyStream.read(buffer);

                if (size != -1)
                    privacyPolicy = new String(buffer);
            }
        } catch (IOException ignored) {
        }
        return privacyPolicy;
    }

    private void queryPurchases() {
        // An ad-free user gets no consent request at all.
        if (purchased) return;

        // A one-element array so the callback can read the value stored after requestConsent
        // returns; the callback uses whatever the array holds when it runs.
        boolean[] isAdult = {false};
        ConsentManager consentManager = ConsentManager.getInstance();
        ConsentForm form = consentManager.createForm(this);
        consentManager.requestConsent(form, this, consent -> onConsentChecked(consentManager, form, isAdult, (Boolean) consent));
        isAdult[0] = consentManager.isConsentGiven(form);
        DisplayUtil.setConsentGiven(isAdult[0]);
    }

    private void onConsentChecked(ConsentManager consentManager, ConsentForm form, boolean[] isAdult, Boolean consent) {
        // Ignores results that arrive after the activity has started finishing.
        if (isFinishing()) return;

        if (consent) {
            DisplayUtil.setConsentGiven(true);
            consentManager.applyConsent(form);
        } else if (!DisplayUtil.canProceed(this)) {
            showPrivacyDialog(this::queryPurchases);
            return;
        } else {
            DisplayUtil.setConsentGiven(false);
        }

        handleAccessResult(isAdult[0]);
    }

    /**
     * Only reachable once the button is enabled, since onCreate disables it.
     */
    private void onContinueClick(View v) {
        if (checkBox.isChecked()) {
            try {
                // Any exception thrown in this branch lands in the outer catch, which still
                // records acceptance and goes home, so a checked box always leaves the screen
                // unless canProceed returns false.
                if (DisplayUtil.canProceed(getApplicationContext())) {
                    try {
                        PreferenceManager.getInstance(getApplicationContext()).acceptPrivacyPolicy();
                    } catch (Exception ignored) {
                    }
                    goToHome();
                } else {
                    // No follow-up action, so the user stays on the privacy panel.
                    showPrivacyDialog(null);
                }
            } catch (Exception e) {
                try {
                    PreferenceManager.getInstance(getApplicationContext()).acceptPrivacyPolicy();
                } catch (Exception ignored) {
                }
                goToHome();
            }
        } else {
            // An unchecked box highlights its container and replaces any toast still showing, so
            // repeated taps don't queue toasts.
            frameLayout.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.main_settings_container));
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, getString(R.string.privacy_checkbox_not_checked), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Changes only the look; whether the button reacts to clicks is set by enableButton and
     * disableButton.
     */
    private void updateButtonStyle(CompoundButton buttonView, boolean isChecked) {
        Drawable btnBg = button.getBackground();
        if (isChecked) {
            btnBg.setColorFilter(null);
            button.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            btnBg.setColorFilter(ContextCompat.getColor(this, R.color.buttonDisabled), PorterDuff.Mode.SRC_IN);
            button.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        }
    }

    /**
     * The dialog is closed before onYes runs, so a callback that opens a new dialog doesn't stack
     * it over this one.
     */
    private static void dismissAndRun(Runnable onYes, DialogInterface dialog, int id) {
        dialog.cancel();
        if (onYes != null) {
            onYes.run();
        }
    }

    private void initBilling() {
        // Connects before querying; results come back through onPurchasesUpdated because this
        // activity is passed as the listener.
        billingClient = BillingClientFactory.create(this, DroidJoyApplication.from(this).getBilling());
        billingClient.startConnection();

        PurchaseStore.QueryParams query = PurchaseStore.QueryParams.create();
        query.clear();
        query.set("inapp", DisplayUtil.getSkus());

        billingClient.queryPurchases(query, this);
    }

    private void showPrivacyDialog(Runnable onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_alert_title_privacy_policy_required));
        // Not cancelable, so the OK button is the only way out of the dialog.
        builder.setMessage(getString(R.string.dialog_alert_message_privacy_policy_required)).setCancelable(false).setPositiveButton(getString(R.string.dialog_alert_button_ok_text),
                (dialog, id) -> dismissAndRun(onYes, dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void goToHome() {
        if (!navigating) {
            navigating = true;
            // Drops any pending splash post so it can't fire after the new screen has started.
            handler.removeCallbacks(homeRunnable);
            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing client sees the result before the superclass.
        if (billingClient != null) {
            billingClient.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        serverRepository = ServerRepository.getInstance(this.getApplicationContext());
        imageView = findViewById(R.id.imageView1);
        // Replaces the constructor's default with the stored choice; everything below depends on
        // it.
        privacyAccepted = PreferenceManager.getInstance(getApplicationContext()).applicationInfoModel.getAcceptedPrivacyPolicy();

        // The privacy panel is shown in portrait only.
        if (!privacyAccepted) {
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        handler = new Handler();
        homeRunnable = this::goToHome;
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        // 2000 ms for the splash fade, 800 ms for the privacy panel; fillAfter keeps the final
        // full alpha.
        fadeAnimation.setDuration(privacyAccepted ? 2000 : 800);
        fadeAnimation.setFillAfter(true);

        button = findViewById(R.id.btn_continue);
        button.setOnClickListener(buttonClickListener);
        // The button starts tinted, grey and disabled, and updateButtonStyle later changes only
        // the tint and text colour.
        button.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.buttonDisabled), PorterDuff.Mode.SRC_IN);
        button.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        disableButton();

        relativeLayout = findViewById(R.id.rl_privacy_content);
        frameLayout = findViewById(R.id.framelayout_cb);
        checkBox = findViewById(R.id.cb_confirm);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonStyle(buttonView, isChecked));

        TextView textView = findViewById(R.id.text_privacy);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.privacy_description));
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(getString(R.string.frag_title_privacy_policy));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                final String privacyPolicy = readPrivacyPolicy();

                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.PrivacyPolicyDialogTheme);
                alertDialogBuilder.setTitle(getString(R.string.frag_title_privacy_policy));
                alertDialogBuilder.setMessage(privacyPolicy).setCancelable(true).setPositiveButton(getString(R.string.dialog_alert_button_ok_text),
                        (dialog, id) -> dialog.cancel());

                androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        };
        // The span covers the last appended title: with a 20-character description, one space and
        // a 14-character title the length is 35, so the span runs from 21 to 35.
        spannableStringBuilder.setSpan(clickableSpan, spannableStringBuilder.length() - getString(R.string.frag_title_privacy_policy).length(), spannableStringBuilder.length(), 0);

        spannableStringBuilder.append(getString(R.string.privacy_license_rights));
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(getString(R.string.frag_title_licenses_and_rights));
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String licenseUrl = getString(R.string.url_rights);
                // The link opens only when the URL string contains both fragments; otherwise the
                // tap does nothing.
                if (licenseUrl.contains("privacy.example") && licenseUrl.contains("droidjoy_lite_privacy_policy.html")) {
                    try {
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse(licenseUrl));
                        MainActivity.this.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.dialog_alert_message_no_browser_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        spannableStringBuilder.setSpan(clickableSpan2, spannableStringBuilder.length() - getString(R.string.frag_title_licenses_and_rights).length(), spannableStringBuilder.length(), 0);

        // Without LinkMovementMethod the clickable spans would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // The panel choice and fade wait for the first layout so the image has been measured
        // before it animates.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        purchased = DisplayUtil.isAdFree(ServerRepository.getInstance(this.getApplicationContext()));
        if (purchased) {
            enableButton();
        }

        // Billing starts before the consent request, and both run on every creation.
        initBilling();
        queryPurchases();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending splash post from calling goToHome after the activity is gone.
        handler.removeCallbacks(homeRunnable);
        fadeAnimation.cancel();
        if (billingClient != null) {
            billingClient.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down on the splash screen, once the policy has been accepted, shows the main
        // message.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (privacyAccepted) {
                DisplayUtil.showMessage(this, getString(R.string.main_msg), ContextCompat.getColor(this, R.color.border));
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPurchasesUpdated(PurchaseStore.PurchasesResult purchasesResult) {
        PurchaseStore.PurchaseMap purchaseMap = purchasesResult.getPurchases("inapp");

        for (String sku : DisplayUtil.getSkus()) {
            // SKUs missing from the result are saved as not purchased.
            boolean owned = purchaseMap.isPurchased(sku);

            // Every known SKU is written on each update.
            serverRepository.saveAppInfo(sku, owned);
        }
        // The field follows the restored flags, as onCreate set it from the stored ones.
        purchased = DisplayUtil.isAdFree(serverRepository);
    }
}
