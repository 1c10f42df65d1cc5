/*
 * Drives MainActivity in Robolectric through each user action: typing a value, swapping direction
 * from the menu, clearing, copying, sharing, opening settings and showing the ad banner. Each test
 * starts the activity through launch, which can first write decimal places and rounding to the
 * default shared preferences the activity reads. It then acts through view clicks or menu items
 * and checks view text, the clipboard, toasts or the next started intent.
 */
package com.cyrabex.meterstofeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.BannerAdView;

import com.havu.meterstofeetconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can step the lifecycle through pause, stop and restart after launch.
     */
    private ActivityController<MainActivity> controller;
    private Activity activity;

    /** Stores the given settings (decimal places, rounding), then starts the app. */
    private void launch(String decimalPlaces, String rounding) {
        Context context = RuntimeEnvironment.getApplication();
        if (decimalPlaces != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.pref_decimal_places_key), decimalPlaces)
                    .putString(context.getString(R.string.pref_rounding_option_key), rounding)
                    .commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The output is read right after setting the text, so the conversion must happen during the
     * text change itself.
     */
    private String convert(String input) {
        ((TextView) activity.findViewById(R.id.inputValueEditText)).setText(input);
        return text(R.id.outputValueEditText);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call takes one intent off the shadow's queue, so two shares need two calls; the text
     * sits in the send intent wrapped inside the chooser.
     */
    private String sharedText() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private CharSequence clipboardText() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Null when nothing was ever copied, which lets a test prove that a copy did nothing.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
    }

    @Test
    public void convertsMetersToFeetAsTyped() {
        launch(null, null);
        // 1 m is 3.28084 ft, which the default two places show as 3.28; a lone minus sign is not a
        // number and gives empty output.
        assertEquals("3.28", convert("1"));
        assertEquals("", convert("-"));
    }

    @Test
    public void swapTradesUnitsAndConvertsFeetToMeters() {
        launch(null, null);
        convert("1");
        shadowOf(activity).clickMenuItem(R.id.action_swap);
        assertEquals("Feet", text(R.id.inputUnitTextView));
        assertEquals("Meters", text(R.id.outputUnitTextView));
        assertEquals("Feet to Meters", activity.getActionBar().getTitle());
        // 1 ft is 0.3048 m, so the expected 0.3 shows the result is recomputed on swap and printed
        // without a trailing zero.
        assertEquals("0.3", text(R.id.outputValueEditText));
    }

    @Test
    public void clearEmptiesInputAndOutput() {
        launch(null, null);
        convert("1");
        click(R.id.clearInputValueButton);
        assertEquals("", text(R.id.inputValueEditText));
        assertEquals("", text(R.id.outputValueEditText));
    }

    @Test
    public void copyPutsResultOnClipboardOnlyWhenThereIsOne() {
        launch(null, null);
        // A copy with empty output must neither set a clip nor show a toast.
        click(R.id.copyOutputValueButton);
        assertNull(clipboardText());
        assertNull(ShadowToast.getTextOfLatestToast());
        convert("1");
        click(R.id.copyOutputValueButton);
        assertEquals("3.28", clipboardText().toString());
        assertEquals("Result copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsConversionInItsDirectionOnlyWhenThereIsOne() {
        launch(null, null);
        click(R.id.shareConversionButton);
        assertNull(shadowOf(activity).getNextStartedActivity());
        convert("1");
        click(R.id.shareConversionButton);
        assertEquals("1 m = 3.28 ft", sharedText());
        shadowOf(activity).clickMenuItem(R.id.action_swap);
        click(R.id.shareConversionButton);
        assertEquals("1 ft = 0.3 m", sharedText());
    }

    @Test
    public void settingsOpenAndAPickShowsOnReturn() {
        launch(null, null);
        convert("1");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
                SettingsActivity.class, intent).setup().get();
        assertNotNull(settings.findPreference(activity.getString(R.string.pref_decimal_places_key)));
        assertNotNull(settings.findPreference(activity.getString(R.string.pref_rounding_option_key)));

        // Stopping, writing the settings, then restarting mimics a trip to settings and back, so
        // the activity must reread the preferences on return: zero places turns 3.28084 into 3,
        // and two places rounded up give 3.29.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(activity.getString(R.string.pref_decimal_places_key), "0").commit();
        controller.restart().resume();
        assertEquals("3", text(R.id.outputValueEditText));
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString(activity.getString(R.string.pref_decimal_places_key), "2")
                .putString(activity.getString(R.string.pref_rounding_option_key), "up").commit();
        controller.restart().resume();
        assertEquals("3.29", text(R.id.outputValueEditText));
    }

    @Test
    public void adsShowOnlyWhenInstalledFromPlayStoreAndActionsStillRun() {
        launch(null, null);
        // Without an install source the ad container stays empty.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adContainerView)).getChildCount());

        // Marks the app as installed by the store's package; the second launch builds a new
        // activity that sees it.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(
                activity.getPackageName(), "com.android.vending", "com.android.vending");
        launch(null, null);
        FrameLayout ads = activity.findViewById(R.id.adContainerView);
        assertTrue(ads.getChildAt(0) instanceof BannerAdView);
        assertTrue(ads.getChildAt(0).isShown());
        // Copy and clear must still work while the banner is in the layout.
        convert("1");
        click(R.id.copyOutputValueButton);
        assertEquals("3.28", clipboardText().toString());
        click(R.id.clearInputValueButton);
        assertEquals("", text(R.id.inputValueEditText));
    }

    @Test
    public void roundingAndDecimalPlacesFollowTheSettings() {
        launch(null, null);
        // 7 m is 22.9659 ft, so the defaults give 22.97, rounding down gives 22.96, and rounding
        // up lifts 3.28084 to 3.29.
        assertEquals("22.97", convert("7"));
        launch("2", "down");
        assertEquals("22.96", convert("7"));
        launch("2", "up");
        assertEquals("3.29", convert("1"));
        // Feet to meters: the exact product is rounded by the format, with its rounding mode.
        shadowOf(activity).clickMenuItem(R.id.action_swap);
        // 0.3048 rounded up to two places is 0.31.
        assertEquals("0.31", text(R.id.outputValueEditText));
        launch("0", "half_up");
        assertEquals("3", convert("1"));
    }
}
