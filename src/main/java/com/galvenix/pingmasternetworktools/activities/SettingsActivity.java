/*
 * Hosts the app's preference screen: the activity sets a toolbar and places a SettingsFragment
 * into its content container. The fragment inflates the preferences from XML, looks each one up by
 * key, and attaches click or change handlers only to those it finds. Theme and language changes
 * are written through AppSettings and then restart the app at HomeActivity in a cleared task. The
 * home-card and error-reporting switches only store the new boolean. Summaries for theme and
 * language are computed from string arrays when the screen is built.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.Locale;

public class SettingsActivity extends ToolBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_common);

		setupToolbar(getString(R.string.settings));

		replaceFragment(new SettingsFragment(), SettingsActivity.class.getName(), false, R.id.content_home);
	}

	@Override
	public void onNetworkStateChanged(boolean isConnected) {

	}

	/**
	 * Public and static so the framework can re-create it through its no-argument constructor.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat {

		SettingsActivity activity;

		ListPreference themePreference;
		ListPreference languagePreference;
		SwitchPreferenceCompat showDnsCardPreference;
		SwitchPreferenceCompat showFtpCardPreference;
		SwitchPreferenceCompat errorReportPreference;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// PreferenceFragmentCompat calls onCreatePreferences from inside super.onCreate, so
			// this field is still null during that call. That is why the update helpers use
			// getActivity(), while the handlers, which run later, use the field. The cast assumes
			// the host is a SettingsActivity.
			activity = (SettingsActivity) getActivity();
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.setting_preferences, rootKey);

			themePreference = (ListPreference) findPreference("themeType");
			languagePreference = (ListPreference) findPreference("languageType");
			Preference autoSavedHosts = findPreference("autoSavedHosts");
			Preference toolsShortcutManage = findPreference("toolsShortcutManage");
			showDnsCardPreference = findPreference("showDnsActiveCardOnHome");
			showFtpCardPreference = findPreference("showFTPServerRunningCardOnHome");
			errorReportPreference = findPreference("enableErrorReporting");

			// findPreference returns null for a key missing from the XML, so each handler is
			// attached only when its preference exists.
			if (autoSavedHosts != null)
				autoSavedHosts.setOnPreferenceClickListener(this::openFavoriteHosts);

			if (toolsShortcutManage != null)
				toolsShortcutManage.setOnPreferenceClickListener(this::openToolsShortcutManage);


			if (themePreference != null) {
				// Shows the stored theme before the listener is attached, so this initial setValue
				// does not reach onThemeChanged.
				updateThemePreference();

				themePreference.setOnPreferenceChangeListener(this::onThemeChanged);
			}

			if (languagePreference != null) {
				updateLanguagePreference();

				languagePreference.setOnPreferenceChangeListener(this::onLanguageChanged);
			}

			if (showDnsCardPreference != null)
				showDnsCardPreference.setOnPreferenceChangeListener(this::onDnsCardChanged);

			if (showFtpCardPreference != null)
				showFtpCardPreference.setOnPreferenceChangeListener(this::onFtpCardChanged);

			if (errorReportPreference != null)
				errorReportPreference.setOnPreferenceChangeListener(this::onErrorReportingChanged);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		private boolean openFavoriteHosts(Preference preference) {
			startActivity(new Intent(activity, FavoriteHostsActivity.class));
			return true;
		}

		private boolean openToolsShortcutManage(Preference preference) {
			startActivity(new Intent(activity, ToolsShortcutManageActivity.class));
			return true;
		}

		private boolean onThemeChanged(Preference preference, Object newValue) {
			// ListPreference values arrive as Strings. Returning true also lets the preference
			// keep the new value.
			AppSettings.getInstance(activity).setAppTheme((String) newValue);

			activity.finish();
			Intent intent = new Intent(activity, HomeActivity.class);
			// CLEAR_TASK with NEW_TASK discards the whole back stack, so every screen is rebuilt
			// from HomeActivity under the new setting.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}

		private boolean onLanguageChanged(Preference preference, Object newValue) {
			String selectedLanguage = (String) newValue;

			// Only these languages can be switched to; others show an info dialog
			if ("auto".equalsIgnoreCase(selectedLanguage) || "en".equalsIgnoreCase(selectedLanguage) || "zh".equalsIgnoreCase(selectedLanguage)) {
				AppSettings.getInstance(activity).setAppLanguage(selectedLanguage);
				if ("auto".equalsIgnoreCase(selectedLanguage)) {
					// For "auto", the resources' locale is reset to the JVM default before the
					// restart, so a previously forced language stops applying.
					Resources resources = getResources();
					DisplayMetrics displayMetrics = resources.getDisplayMetrics();
					Configuration configuration = resources.getConfiguration();
					configuration.locale = Locale.getDefault();
					resources.updateConfiguration(configuration, displayMetrics);
				}
				activity.finish();
				Intent intent = new Intent(activity, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				MessageDialog dlg = new MessageDialog(activity, getString(R.string.lang_message)) {
					@Override
					protected void onOk() {

					}
				};
				dlg.show();
				// Returning false rejects the change: the ListPreference keeps its previous value
				// and nothing is stored.
				return false;
			}
			return true;
		}

		/**
		 * Example: a stored "theme_light" in any letter case gives the summary list_theme[1]. Any
		 * other value, including null, gives list_theme[0], so the array needs at least two
		 * entries.
		 */
		private void updateThemePreference() {
			String[] values = getResources().getStringArray(R.array.list_theme);
			themePreference.setValue(AppSettings.getInstance(getActivity()).getAppTheme());

			final String appTheme = themePreference.getValue();

			if ("theme_light".equalsIgnoreCase(appTheme)) {
				themePreference.setSummary(values[1]);
			} else {
				themePreference.setSummary(values[0]);
			}
		}

		/**
		 * Treats language_values and languages as parallel arrays. The stored code is matched
		 * case-insensitively and the display name at the same index becomes the summary; with no
		 * match it stays "Auto", and with duplicate codes the last match wins.
		 */
		private void updateLanguagePreference() {
			languagePreference.setValue(AppSettings.getInstance(getActivity()).getAppLanguage());

			String[] values = getResources().getStringArray(R.array.languages);
			String[] _values = getResources().getStringArray(R.array.language_values);
			String selected = "Auto";

			for (int i = 0; i < _values.length; i++) {
				if (_values[i].equalsIgnoreCase(AppSettings.getInstance(getActivity()).getAppLanguage()))
					selected = values[i];
			}

			languagePreference.setSummary(selected);
		}

		private boolean onDnsCardChanged(Preference preference, Object newValue) {
			// Switch preferences deliver a Boolean, so the cast holds for these keys.
			AppSettings.getInstance(activity).setShowDnsChangerActiveOnHome((Boolean) newValue);
			return true;
		}

		private boolean onFtpCardChanged(Preference preference, Object newValue) {
			AppSettings.getInstance(activity).setShowFtpServerRunningOnHome((Boolean) newValue);
			return true;
		}

		private boolean onErrorReportingChanged(Preference preference, Object newValue) {
			AppSettings.getInstance(activity).setAppCrashReporting((Boolean) newValue);
			return true;
		}
	}
}
