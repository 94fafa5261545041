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
import com.android.volley.toolbox.StringRequest;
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
import com.lannozo.lovelock.utility.Log;

import java.util.ArrayList;

/**
 * The settings: the discovery preferences of UserPreference (each change stored and sent to the
 * server, pull-to-refresh reads them back), the location mode, the app language, the version, the
 * legal pages and deleting the account.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "lovelockSettingsActivity";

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
    private StringRequest fetchRequest;
    private StringRequest pushRequest;
    private boolean pushAgain;
    // True while showPreferences() sets the views, so their listeners store nothing.
    private boolean showing;
    private int languagePosition;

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
                showTexts(distanceBar.getRightValue(), ageRangeBar.getLeftValue(), ageRangeBar.getRightValue());
            }

            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftValue, int rightValue) {
                if (rangeBar == distanceBar) {
                    userPreference.setMaxDistance(rightValue);
                } else {
                    userPreference.setMinAge(leftValue);
                    userPreference.setMaxAge(rightValue);
                }
                onPreferenceChanged();
            }
        };
        distanceBar.setOnRangeBarChangeListener(barListener);
        ageRangeBar.setOnRangeBarChangeListener(barListener);

        // The checked button's tag is the value stored.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (showing || checkedId == View.NO_ID) {
                    return;
                }
                String value = (String) group.findViewById(checkedId).getTag();
                if (group == interestedInRadio) {
                    userPreference.setInterestedIn(value);
                } else if (group == dateWithRadio) {
                    userPreference.setDateWith(value);
                } else {
                    userPreference.setDistanceUnit(value);
                }
                onPreferenceChanged();
            }
        };
        interestedInRadio.setOnCheckedChangeListener(radioListener);
        dateWithRadio.setOnCheckedChangeListener(radioListener);
        distanceUnitRadio.setOnCheckedChangeListener(radioListener);

        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showing) {
                    return;
                }
                if (buttonView == showMyAgeSwitch) {
                    userPreference.setShowMyAge(isChecked);
                } else {
                    userPreference.setShowMyDistance(isChecked);
                }
                onPreferenceChanged();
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
        rgLocation.findViewById(R.id.rb_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        showTexts(userPreference.getMaxDistance(), userPreference.getMinAge(), userPreference.getMaxAge());
        showing = false;
    }

    private static void check(RadioGroup group, String value) {
        View button = group.findViewWithTag(value);
        if (button != null) {
            group.check(button.getId());
        }
    }

    /**
     * The distance is kept in kilometres and shown in the chosen unit.
     */
    private void showTexts(int maxDistance, int minAge, int maxAge) {
        if (UserPreference.MI.equals(userPreference.getDistanceUnit())) {
            distanceText.setText(getString(R.string.settings_distance_mi, Math.round(maxDistance / 1.609344f)));
        } else {
            distanceText.setText(getString(R.string.settings_distance_km, maxDistance));
        }
        ageRangeText.setText(getString(R.string.settings_age_range_value, minAge, maxAge));
    }

    private void onPreferenceChanged() {
        showTexts(userPreference.getMaxDistance(), userPreference.getMinAge(), userPreference.getMaxAge());
        // One push at a time, so an older one cannot land after a newer one; a change made
        // meanwhile goes out when it is done, with all the values as they are then.
        if (pushRequest != null) {
            pushAgain = true;
        } else {
            push();
        }
    }

    private void push() {
        pushAgain = false;
        pushRequest = userPreference.push(Session.getInstance(getApplicationContext()).getAccessToken(), new RequestResult() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "preferences stored on the server");
                pushed();
            }

            @Override
            public void onError(NetworkResponse networkResponse) {
                showFailure(networkResponse);
                pushed();
            }

            @Override
            public void onNullParams() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void pushed() {
        pushRequest = null;
        if (pushAgain) {
            push();
        }
    }

    private void refresh() {
        setWorking(true);
        fetchRequest = userPreference.fetch(Session.getInstance(getApplicationContext()).getAccessToken(), new RequestResult() {
            @Override
            public void onResponse(String response) {
                setWorking(false);
                showPreferences();
            }

            @Override
            public void onError(NetworkResponse networkResponse) {
                setWorking(false);
                showFailure(networkResponse);
            }

            @Override
            public void onNullParams() {
                setWorking(false);
            }

            @Override
            public void onCancel() {
                setWorking(false);
            }
        });
    }

    /**
     * The spinner holds "system language" then the names of R.array.langs: its positions are the
     * ones SplashActivity reads back (0 the system language, n the n-th entry of R.array.langs).
     */
    private void showLanguages() {
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.settings_system_language));
        TypedArray languages = getResources().obtainTypedArray(R.array.langs);
        for (int i = 0; i < languages.length(); i++) {
            int id = languages.getResourceId(i, -1);
            if (id >= 0) {
                TypedArray entry = getResources().obtainTypedArray(id);
                names.add(entry.getString(0));
                entry.recycle();
            }
        }
        languages.recycle();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(adapter);

        languagePosition = appPreference.getAppLanguagePosition();
        if (languagePosition < 0 || languagePosition >= names.size()) {
            languagePosition = 0;
        }
        spinnerLanguage.setSelection(languagePosition);
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != languagePosition) {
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
        String language;
        if (position == 0) {
            // The device's language when it is translated, else the first one, as SplashActivity
            // does; Locale.getDefault() no longer tells it once a language was applied.
            String system = Resources.getSystem().getConfiguration().locale.getLanguage();
            language = codes.contains(system) ? system : codes.get(0);
        } else {
            language = codes.get(position - 1);
        }
        LocaleManager.setLocale(this, language);
        recreate();
    }

    void openGDPRLink(View view) {
        int page;
        switch (view.getId()) {
            case R.id.tv_tnc:
                page = R.string.settings_terms_page;
                break;
            case R.id.tv_privacy:
                page = R.string.settings_privacy_page;
                break;
            default:
                page = R.string.settings_legal_page;
        }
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
        UserDetails.getInstance(context).deleteAccount(Session.getInstance(context).getAccessToken(), new RequestResult() {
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
                                Intent intent = new Intent(SettingsActivity.this, LandingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(NetworkResponse networkResponse) {
                setWorking(false);
                showFailure(networkResponse);
            }

            @Override
            public void onNullParams() {
                setWorking(false);
            }

            @Override
            public void onCancel() {
                setWorking(false);
            }
        });
    }

    private void setWorking(boolean working) {
        progress.setVisibility(working ? View.VISIBLE : View.GONE);
        if (!working) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showFailure(NetworkResponse networkResponse) {
        Toast.makeText(this, networkResponse == null ? R.string.could_not_connect
                : R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The refresh's answer would land on a screen that is gone.
        if (fetchRequest != null) {
            fetchRequest.cancel();
        }
        super.onDestroy();
    }
}
