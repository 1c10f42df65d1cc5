/*
 * Converts a value typed in meters or feet into the other unit as the user types, and shows the
 * result in a read-only field. The unit label's text sets the direction of the conversion. A
 * single US-locale NumberFormat, configured from shared preferences, controls the rounding of the
 * arithmetic and the formatting of the output. The clear, copy, share, swap and settings actions
 * all pass through showInterstitialThen, which can show a full-screen ad before the action runs.
 * Banner and interstitial ads are set up only when the installer package check in onCreate passes.
 */
package com.cyrabex.meterstofeet;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdError;
import ads.AdRequest;
import ads.AdSize;
import ads.BannerAdListener;
import ads.BannerAdView;
import ads.FullScreenContentCallback;
import ads.LoadAdError;
import ads.MobileAdsInitializer;

import com.havu.meterstofeetconverter.R;

import interstitial.InterstitialAd;
import interstitial.InterstitialAdLoadCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private TextView inputUnitLabel;
    private TextView outputUnitLabel;
    private EditText inputValueField;
    private EditText outputValueField;
    private InterstitialAd interstitialAd;
    /**
     * Uses Locale.US, so the output always has a "." decimal separator. Its maximum fraction
     * digits and rounding mode set both the division scale in updateConversion and the displayed
     * result. onCreate and onSharedPreferenceChanged update them from preferences.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

    /**
     * The banner stays hidden until a load succeeds, and it is hidden again if it fails or is
     * closed. The listener callbacks drive that visibility.
     */
    private void setUpBannerAd() {
        BannerAdView adView = new BannerAdView(this);
        adView.setAdSize(computeAdSize());
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        adView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed(LoadAdError error) {
                super.onAdFailed(error);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
        FrameLayout adContainer = findViewById(R.id.adContainerView);
        adContainer.addView(adView);
    }

    private void loadInterstitialAd() {
        // The interstitialAd field holds the only usable ad. A failed load leaves it null, so
        // showInterstitialThen runs actions straight away.
        final InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
            }
        };

        InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                callback);
    }

    private void shareText(CharSequence text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system use its default title.
        startActivity(Intent.createChooser(sendIntent, null));
    }

    private boolean isInstalledFromPlayStore() {
        String installingPackage = null;
        // Any exception from the installer lookup is swallowed and leaves installingPackage null.
        // The method then returns false, so no ads are set up.
        try {
            // getInstallSourceInfo exists from API 30. Older devices use getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installingPackage = getPackageManager().getInstallSourceInfo(
                        getPackageName()).getInstallingPackageName();
            } else {
                installingPackage = getPackageManager().getInstallerPackageName(getPackageName());
            }
        } catch (Exception ignored) {
        }
        // An exact match on the installer package name is required. A sideloaded install reports
        // null and returns false.
        return installingPackage != null && installingPackage.equals("com.android.vending");
    }

    // Shows the interstitial ad if one is loaded, then runs the action; otherwise runs it directly.
    private void showInterstitialThen(Runnable action) {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    // The wrapped action runs only after the user dismisses the ad, so the clear,
                    // copy, share, swap or settings step happens after the ad closes.
                    action.run();
                }

                @Override
                public void onAdShowFailed(AdError error) {
                    super.onAdShowFailed(error);
                    // The ad is dropped when showing fails, so later calls skip straight to the
                    // action. The action still runs so the user's tap is not lost.
                    interstitialAd = null;
                    action.run();
                }

                @Override
                public void onAdShown() {
                    super.onAdShown();
                    // An interstitial is shown once. Clearing the field means the next
                    // showInterstitialThen call runs its action directly unless an ad is loaded
                    // again.
                    interstitialAd = null;
                }
            });

            interstitialAd.show(this);
        } else {
            action.run();
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            // The soft keyboard is requested only if the view actually takes focus.
            if (view.requestFocus()) {
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }

    private void updateConversion() {
        try {
            // Empty or non-numeric input, such as "" or ".", makes the BigDecimal constructor
            // throw. The catch below then clears the output.
            BigDecimal input = new BigDecimal(inputValueField.getText().toString());
            BigDecimal output;
            if (inputUnitLabel.getText().toString().equals(getString(R.string.meters))) {
                int maxFractionDigits = numberFormat.getMaximumFractionDigits();
                RoundingMode roundingMode = numberFormat.getRoundingMode();
                // Meters to feet divides by 0.3048. An explicit scale is needed because 1/0.3048
                // does not terminate, and divide without a scale would throw ArithmeticException.
                // For example, with 2 digits and HALF_UP, 10 gives 32.8083… and rounds to 32.81.
                output = input.divide(new BigDecimal("0.3048"), maxFractionDigits, roundingMode);
            } else {
                // Feet to meters multiplies exactly, so 10 gives 3.0480. Rounding happens only in
                // format. With 2 digits and HALF_UP this shows "3.05".
                output = input.multiply(new BigDecimal("0.3048"));
            }
            // Grouping is turned off in onCreate, so 1234.5 formats as "1234.5" rather than
            // "1,234.5".
            outputValueField.setText(numberFormat.format(output));
        } catch (Exception ignored) {
            outputValueField.setText(null);
        }
    }

    private void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    private AdSize computeAdSize() {
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            // Converts pixels to density-independent width. densityDpi 440 divided by the default
            // 160 gives 2.75. A window 1080 px wide then gives (int)(392.7), which is 392 dp.
            float density = getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            adWidth = (int) (windowMetrics.getBounds().width() / density);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        }
        // The adaptive banner size is computed for the full window width in dp.
        return AdSize.getAdSize(this, adWidth);
    }

    private int readDecimalPlaces() {
        String key = getString(R.string.pref_decimal_places_key);
        String defaultValue = getString(R.string.pref_decimal_places_default_value);
        String value = loadDefaultPreferences().getString(key, defaultValue);
        // The preference stores the digit count as a string, so it is parsed here.
        return Integer.parseInt(value);
    }

    private RoundingMode readRoundingMode() {
        String key = getString(R.string.pref_rounding_option_key);
        String defaultValue = getString(R.string.pref_rounding_option_default_value);
        String value = loadDefaultPreferences().getString(key, defaultValue);
        // "up" maps to UP and "down" maps to DOWN. Any other stored value, the default included,
        // falls back to HALF_UP.
        switch (value) {
            case "up":
                return RoundingMode.UP;
            case "down":
                return RoundingMode.DOWN;
            default:
                return RoundingMode.HALF_UP;
        }
    }

    private SharedPreferences loadDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getWindow() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void onOutputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus on the read-only output field hides the keyboard, because that field
            // cannot be typed into.
            hideKeyboard();
        }
    }

    private void clearInput() {
        // Does nothing when the input is already empty, so the keyboard is not reopened.
        if (this.inputValueField.length() > 0) {
            this.inputValueField.setText(null);
            showKeyboard(this.inputValueField);
        }
    }

    private void onClearClicked(View view) {
        showInterstitialThen(this::clearInput);
    }

    private void copyResult() {
        if (this.outputValueField.length() > 0) {
            // Focusing the output field triggers onOutputFocusChanged, which hides the keyboard
            // before the copy toast appears.
            this.outputValueField.requestFocus();
            copyToClipboard(this.outputValueField.getText());
            Toast.makeText(this, R.string.toast_result_copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCopyClicked(View view) {
        showInterstitialThen(this::copyResult);
    }

    private void shareResult() {
        // Sharing needs both fields filled. For example, 10 meters shares "10 m = 32.81 ft".
        if (this.inputValueField.length() > 0 && this.outputValueField.length() > 0) {
            hideKeyboard();
            String text;
            if (this.inputUnitLabel.getText().toString().equals(getString(R.string.meters))) {
                text = this.inputValueField.getText() + " m = " + this.outputValueField.getText() + " ft";
            } else {
                text = this.inputValueField.getText() + " ft = " + this.outputValueField.getText() + " m";
            }
            shareText(text);
        }
    }

    private void onShareClicked(View view) {
        showInterstitialThen(this::shareResult);
    }

    /**
     * Only the labels trade places and the typed number stays as it is. The conversion is rerun
     * because updateConversion chooses its direction from the input label.
     */
    private void swapUnits() {
        String inputUnit = inputUnitLabel.getText().toString();
        String outputUnit = outputUnitLabel.getText().toString();

        this.inputUnitLabel.setText(outputUnit);
        this.outputUnitLabel.setText(inputUnit);
        if (getActionBar() != null) {
            // The title uses the new order. For example, if the input was meters, the title reads
            // "feet to meters", using the label texts exactly as shown.
            getActionBar().setTitle(outputUnit + " to " + inputUnit);
        }

        updateConversion();
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.inputUnitLabel = findViewById(R.id.inputUnitTextView);
        this.outputUnitLabel = findViewById(R.id.outputUnitTextView);
        this.inputValueField = findViewById(R.id.inputValueEditText);
        this.outputValueField = findViewById(R.id.outputValueEditText);
        this.numberFormat.setGroupingUsed(false);
        // These settings must be applied before the text watcher is attached, so the first
        // conversion already uses the saved rounding and digit count. Unset preferences fall back
        // to the resource default strings.
        this.numberFormat.setRoundingMode(readRoundingMode());
        this.numberFormat.setMaximumFractionDigits(readDecimalPlaces());
        this.inputValueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConversion();
            }
        });
        // Removing the key listener makes the output field non-editable while keeping it
        // focusable, which copyResult relies on.
        this.outputValueField.setKeyListener(null);
        this.outputValueField.setOnFocusChangeListener(this::onOutputFocusChanged);

        Button buttonClearInput = findViewById(R.id.clearInputValueButton);
        buttonClearInput.setOnClickListener(this::onClearClicked);
        Button buttonCopyOutput = findViewById(R.id.copyOutputValueButton);
        buttonCopyOutput.setOnClickListener(this::onCopyClicked);
        Button buttonShareConversion = findViewById(R.id.shareConversionButton);
        buttonShareConversion.setOnClickListener(this::onShareClicked);

        // Passing false writes the XML defaults only if they have not been applied before, so user
        // choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // The registration is paired with the unregister call in onDestroy.
        loadDefaultPreferences().registerOnSharedPreferenceChangeListener(this);

        // Ads are only set up when the app was installed from the Play Store
        if (isInstalledFromPlayStore()) {
            // The ads SDK is initialized before any banner or interstitial request.
            MobileAdsInitializer.initialize(this);
            setUpBannerAd();
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions may first show an interstitial. Every item still falls through to the
        // superclass result.
        if (item.getItemId() == R.id.action_swap) {
            showInterstitialThen(this::swapUnits);
        } else if (item.getItemId() == R.id.action_settings) {
            showInterstitialThen(this::openSettings);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Settings changes only reconfigure numberFormat without reformatting the shown result.
        // Returning from SettingsActivity recomputes the result so it reflects the new digits and
        // rounding.
        updateConversion();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard opens automatically only when there is nothing typed yet.
        if (this.inputValueField.length() == 0) {
            showKeyboard(this.inputValueField);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Since API 30, clearing preferences calls this with a null key, so the null check avoids
        // comparing against it. Other keys are ignored.
        if (key != null) {
            if (key.equals(getString(R.string.pref_decimal_places_key))) {
                this.numberFormat.setMaximumFractionDigits(readDecimalPlaces());
            } else if (key.equals(getString(R.string.pref_rounding_option_key))) {
                this.numberFormat.setRoundingMode(readRoundingMode());
            }
        }
    }
}
