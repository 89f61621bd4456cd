package jp.co.evneren.tool.mgctaskkiller;

import android.preference.Preference;

/**
 * Listener that passes changed preference values to the settings screen.
 */
class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
    /** Reference to the settings activity */
    final AppSettings settings;

    /**
     * Constructor.
     * 
     * @param settings The AppSettings instance
     */
    SummaryUpdateListener(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Handle changes to the preference.
     * 
     * @param preference The preference that was changed
     * @param newValue The new value
     * @return true if the change should be applied, false to cancel it
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value rejects the change. Otherwise the string form goes to the summary, and true
        // lets the preference store it.
        if (newValue != null) {
            settings.updateColorSummary(preference, newValue.toString());
            return true;
        }
        return false;
    }
}
