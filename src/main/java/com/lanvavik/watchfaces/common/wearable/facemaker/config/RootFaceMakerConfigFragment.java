/*
 * Preference screen that lets the user open the config activity in complications or styles mode.
 * onCreate points the preference manager at the watch face's own shared-preferences file, inflates
 * the settings XML, then wires up the two buttons. Subclasses supply the watch face and activity
 * classes and may turn styles off, which removes that button.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.facemaker.R;

/**
 * Add a PreferenceScreen-based preferences layout for your watch face. Get a reference to the
 * properties in the XML using findPreference()
 */
public abstract class RootFaceMakerConfigFragment extends PreferenceFragment {

    public abstract Class<?> getWatchFaceClass();

    public abstract Class<?> getConfigActivityClass();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get a reference to this Fragment's SharedPreferences file.
        String sharedPrefsFile = SharedPreferencesUtil.getPreferenceFileNameForWatchFace("hero", getWatchFaceClass());
        // Must come before addPreferencesFromResource so that the inflated preferences read and
        // write this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(sharedPrefsFile);

        // Add preferences resource to Fragment.
        addPreferencesFromResource(R.xml.settings);

        // Handle click for "Data" preference.
        Preference complicationsPref = findPreference("button_data_key");
        complicationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                handleComplicationsClick();
                return true;
            }
        });

        // Handle click for "Styles" preference.
        Preference stylesPref = findPreference("button_styles_key");
        if (supportsStyles()) {
            stylesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    handleStylesClick();
                    return true;
                }
            });
        } else {
            // Removed rather than left without a listener, so users never see a styles button that
            // does nothing.
            getPreferenceScreen().removePreference(stylesPref);
        }
    }

    protected boolean supportsStyles() {
        return true;
    }

    private void handleComplicationsClick() {
        startConfigActivity(ConfigMode.COMPLICATIONS.ordinal());
    }

    private void handleStylesClick() {
        startConfigActivity(ConfigMode.STYLES.ordinal());
    }

    private void startConfigActivity(int mode) {
        Intent intent = new Intent(getActivity(), getConfigActivityClass());
        // The mode travels as the enum ordinal: STYLES sends 1 and COMPLICATIONS sends 2.
        intent.putExtra("EXTRA_CONFIG_MODE", mode);
        startActivity(intent);

        // Zero animation resources turn off the transition into the new activity.
        getActivity().overridePendingTransition(0, 0);
    }
}
