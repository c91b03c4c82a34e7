package preferences

import android.content.SharedPreferences

/** The PreferenceStore over the app's SharedPreferences file (AppComponent hands it in). */
class SharedPreferenceStore(preferences: SharedPreferences) : PreferenceStore(preferences)
