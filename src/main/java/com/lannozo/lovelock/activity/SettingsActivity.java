package com.lannozo.lovelock.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.bikcrum.widget.RangeBar;
import com.lannozo.lovelock.BuildConfig;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.api.instagram.InstagramUtil;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserImages;
import com.lannozo.lovelock.sharedpreference.UserPreference;
import com.lannozo.lovelock.utility.LocaleManager;

import java.util.ArrayList;

/**
 * The settings: discovery preferences, location mode, language, version, legal pages, delete account.
 */
public class SettingsActivity extends AppCompatActivity {

    @BindView(R.id.delete_acc_btn)
    Button deleteAccountBtn;
    @BindView(R.id.distance_bar)
    RangeBar distanceBar;
    @BindView(R.id.age_range_bar)
    RangeBar ageRangeBar;
    @BindView(R.id.distance_text)
    TextView distanceText;
    @BindView(R.id.age_range_text)
    TextView ageRangeText;
    @BindView(R.id.interested_in_radio)
    RadioGroup interestedInRadio;
    @BindView(R.id.date_with_radio)
    RadioGroup dateWithRadio;
    @BindView(R.id.dist_unit_radio)
    RadioGroup distanceUnitRadio;
    @BindView(R.id.show_my_age_switch)
    Switch showMyAgeSwitch;
    @BindView(R.id.show_my_dist_switch)
    Switch showMyDistanceSwitch;
    @BindView(R.id.rg_location)
    RadioGroup rgLocation;
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.app_version_text)
    TextView appVersionText;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.spinner_language)
    Spinner spinnerLanguage;

    private UserPreference userPreference;
    private AppPreference appPreference;
    // True while showPreferences() sets the views, so their listeners store nothing.
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        userPreference = UserPreference.getInstance(getApplicationContext());
        appPreference = AppPreference.getInstance(getApplicationContext());

        distanceBar.setRangeEnabled(false);
        distanceBar.setRange(UserPreference.DISTANCE_MIN, UserPreference.DISTANCE_MAX);
        ageRangeBar.setRange(UserPreference.AGE_MIN, UserPreference.AGE_MAX);
        showPreferences();

        RangeBar.OnRangeBarChangeListener barListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanging(RangeBar rangeBar, int leftValue, int rightValue) {
                showTexts();
            }

            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftValue, int rightValue) {
                store();
            }
        };
        distanceBar.setOnRangeBarChangeListener(barListener);
        ageRangeBar.setOnRangeBarChangeListener(barListener);
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                store();
            }
        };
        interestedInRadio.setOnCheckedChangeListener(radioListener);
        dateWithRadio.setOnCheckedChangeListener(radioListener);
        distanceUnitRadio.setOnCheckedChangeListener(radioListener);
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                store();
            }
        };
        showMyAgeSwitch.setOnCheckedChangeListener(switchListener);
        showMyDistanceSwitch.setOnCheckedChangeListener(switchListener);

        rgLocation.check(appPreference.isShowCurrentLocation() ? R.id.rb_current_location : R.id.rb_my_location);
        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                appPreference.setShowCurrentLocation(checkedId == R.id.rb_current_location);
            }
        });
        // A click, even on the already chosen button, opens the screen that sets the location.
        findViewById(R.id.rb_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MyLocationActivity.class));
            }
        });

        showLanguages();
        appVersionText.setText(getString(R.string.settings_app_version, BuildConfig.VERSION_NAME));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void showPreferences() {
        showing = true;
        distanceBar.setValues(UserPreference.DISTANCE_MIN, userPreference.getMaxDistance());
        ageRangeBar.setValues(userPreference.getMinAge(), userPreference.getMaxAge());
        check(interestedInRadio, userPreference.getInterestedIn());
        check(dateWithRadio, userPreference.getDateWith());
        check(distanceUnitRadio, userPreference.getDistanceUnit());
        showMyAgeSwitch.setChecked(userPreference.isShowMyAge());
        showMyDistanceSwitch.setChecked(userPreference.isShowMyDistance());
        showTexts();
        showing = false;
    }

    private static void check(RadioGroup group, String value) {
        group.check(group.findViewWithTag(value).getId());
    }

    private static String checked(RadioGroup group) {
        return (String) group.findViewById(group.getCheckedRadioButtonId()).getTag();
    }

    // The distance is kept in kilometres and shown in the chosen unit.
    private void showTexts() {
        int distance = distanceBar.getRightValue();
        distanceText.setText(UserPreference.MI.equals(userPreference.getDistanceUnit())
                ? getString(R.string.settings_distance_mi, Math.round(distance / 1.609344f))
                : getString(R.string.settings_distance_km, distance));
        ageRangeText.setText(getString(R.string.settings_age_range_value,
                ageRangeBar.getLeftValue(), ageRangeBar.getRightValue()));
    }

    private void store() {
        if (showing) {
            return;
        }
        userPreference.setMaxDistance(distanceBar.getRightValue());
        userPreference.setMinAge(ageRangeBar.getLeftValue());
        userPreference.setMaxAge(ageRangeBar.getRightValue());
        userPreference.setInterestedIn(checked(interestedInRadio));
        userPreference.setDateWith(checked(dateWithRadio));
        userPreference.setDistanceUnit(checked(distanceUnitRadio));
        userPreference.setShowMyAge(showMyAgeSwitch.isChecked());
        userPreference.setShowMyDistance(showMyDistanceSwitch.isChecked());
        showTexts();
        userPreference.push(token(), new Answer() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void refresh() {
        setWorking(true);
        userPreference.fetch(token(), new Answer() {
            @Override
            public void onResponse(String response) {
                setWorking(false);
                showPreferences();
            }
        });
    }

    // The positions SplashActivity reads back: 0 the system language, n the n-th of R.array.langs.
    private void showLanguages() {
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.settings_system_language));
        TypedArray languages = getResources().obtainTypedArray(R.array.langs);
        for (int i = 0; i < languages.length(); i++) {
            names.add(getResources().getStringArray(languages.getResourceId(i, 0))[0]);
        }
        languages.recycle();
        spinnerLanguage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        spinnerLanguage.setSelection(appPreference.getAppLanguagePosition());
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != appPreference.getAppLanguagePosition()) {
                    changeLanguage(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void changeLanguage(int position) {
        appPreference.setAppLanguagePosition(position);
        ArrayList<String> codes = new ArrayList<>();
        LocaleManager.getAvailableTranslations(this, codes);
        // 0 is the device's language when it is translated, else the first one, as SplashActivity
        // does; Locale.getDefault() no longer tells it once a language was applied.
        String system = Resources.getSystem().getConfiguration().locale.getLanguage();
        codes.add(0, codes.contains(system) ? system : codes.get(0));
        LocaleManager.setLocale(this, codes.get(position));
        recreate();
    }

    void openGDPRLink(View view) {
        int page = view.getId() == R.id.tv_tnc ? R.string.settings_terms_page
                : view.getId() == R.id.tv_privacy ? R.string.settings_privacy_page : R.string.settings_legal_page;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_url) + getString(page))));
    }

    @OnClick(R.id.delete_acc_btn)
    void deleteAccount() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_delete_account)
                .setMessage(R.string.settings_delete_account_confirm)
                .setPositiveButton(R.string.settings_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccountConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteAccountConfirmed() {
        setWorking(true);
        final Context context = getApplicationContext();
        UserDetails.getInstance(context).deleteAccount(token(), new Answer() {
            @Override
            public void onResponse(String response) {
                Session.getInstance(context).clear();
                UserDetails.getInstance(context).clear();
                UserPreference.getInstance(context).clear();
                UserImages.getInstance(context).clear();
                InstagramUtil.getInstance(context).clear();
                AppPreference.getInstance(context).clear();
                // Room refuses to run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance(context).clearAllTables();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(context, LandingActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private String token() {
        return Session.getInstance(getApplicationContext()).getAccessToken();
    }

    private void setWorking(boolean working) {
        progress.setVisibility(working ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    private abstract class Answer implements RequestResult {
        @Override
        public void onError(NetworkResponse networkResponse) {
            failed(networkResponse == null ? R.string.could_not_connect : R.string.something_went_wrong);
        }

        @Override
        public void onNullParams() {
            failed(R.string.something_went_wrong);
        }

        @Override
        public void onCancel() {
            failed(R.string.something_went_wrong);
        }

        private void failed(int message) {
            setWorking(false);
            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
