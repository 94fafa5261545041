/*
 * Entry screen that picks the app language, warms up several preference singletons and then hands
 * off at once to another activity. The locale comes from a list of available translations with a
 * default in slot 0, indexed by a saved position. A stored access token sends the user to
 * MainActivity, carrying over selected action data from the launching intent; otherwise
 * LandingActivity opens. The splash finishes right after starting the next screen.
 */
package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.api.instagram.InstagramUtil;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserImages;
import com.lannozo.lovelock.sharedpreference.UserPreference;
import com.lannozo.lovelock.utility.LocaleManager;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "lovelockSplashActivity";
    String lang;
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        String lang = Locale.getDefault().getLanguage();
        int langPos = AppPreference.getInstance(this).getAppLanguagePosition();
        ArrayList<String> languages = new ArrayList<>();
        LocaleManager.getAvailableTranslations(this, languages);
        // Position 0 holds the system language if it is translated, otherwise the first available one
        if (languages.contains(lang)) {
            int selectedPosition = languages.indexOf(lang);
            languages.add(0, languages.get(selectedPosition));
        } else {
            languages.add(0, languages.get(0));
        }

        // Any stored position outside the list, such as 7 with four entries, falls back to 0, the
        // default in slot 0.
        if (langPos < 0 || langPos >= languages.size()) {
            langPos = 0;
        }
        LocaleManager.setLocale(this, languages.get(langPos));


        // The getInstance calls are made only to create the singletons now, with the application
        // context.
        UserPreference.getInstance(getApplicationContext());
        UserDetails.getInstance(getApplicationContext());
        InstagramUtil.getInstance(getApplicationContext());
        UserImages.getInstance(getApplicationContext());
        AppPreference.getInstance(getApplicationContext());

        Intent intent;
        // A non-null access token is the only test for being signed in.
        if (Session.getInstance(getApplicationContext()).getAccessToken() != null) {
            intent = new Intent(this, MainActivity.class);
            // A new-message launch passes its action and recipient extras through so MainActivity
            // can respond to them.
            if ("com.lannozo.lovelock.action.ACTION_NEW_INCOMING_MESSAGE".equals(getIntent().getAction())) {
                intent.setAction(getIntent().getAction());
                intent.putExtra("recipient_id", getIntent().getStringExtra("recipient_id"));
                intent.putExtra("recipient_name", getIntent().getStringExtra("recipient_name"));
            } else if ("SUPER_LIKE".equals(getIntent().getAction())) {
                // Cancels the notification with id 0 before forwarding the creator id.
                NotificationManagerCompat.from(this).cancel(0);

                intent.putExtra("creator_id", getIntent().getStringExtra("creator_id"));
            }
        } else {
            intent = new Intent(this, LandingActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Reads R.array.langs as a list of nested array resources and takes index 1 of each nested
     * array as the language code.
     */
    private ArrayList<String> getAvailableLanguageCodes() {
        TypedArray languages = getResources().obtainTypedArray(R.array.langs);

        ArrayList<String> languageCodes = new ArrayList<>();
        for (int i = 0; i < languages.length(); i++) {
            // getResourceId returns the default -1 for entries that are not resource references,
            // and the id check skips those.
            int id = languages.getResourceId(i, -1);
            if (id >= 0) {
                TypedArray entry = getResources().obtainTypedArray(id);
                String code = entry.getString(1);
                // Each TypedArray is recycled once read, so the framework can reuse it.
                entry.recycle();
                languageCodes.add(code);
            }
        }
        languages.recycle();
        return languageCodes;
    }
}
