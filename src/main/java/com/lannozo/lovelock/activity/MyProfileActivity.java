package com.lannozo.lovelock.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.api.instagram.InstagramUtil;
import com.lannozo.lovelock.customview.SquareFrameLayout;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserImages;
import com.lannozo.lovelock.utility.Log;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The user's own profile. Opening and pull-to-refresh run UserDetails.sync and fetch the photos;
 * edits of name, date of birth, gender, about me, school and work go into UserDetails with a new
 * updated_at when the screen is left, and sync pushes them. Email and phone are sent to the server
 * and come back through sync. The voice introduction is recorded here, played, uploaded and deleted;
 * Instagram goes through InstagramUtil.
 */
public class MyProfileActivity extends AppCompatActivity {
    private static final String TAG = "lovelockMyProfileActivity";
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;

    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.frame)
    SquareFrameLayout frame;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBar;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progress_layout)
    RelativeLayout progress;
    @BindView(R.id.about_me_layout)
    TextInputLayout aboutMeLayout;
    @BindView(R.id.email_layout)
    TextInputLayout emailLayout;
    @BindView(R.id.about_me_text)
    TextInputEditText aboutMeText;
    @BindView(R.id.name_text)
    TextInputEditText nameText;
    @BindView(R.id.dob_text)
    TextInputEditText dobText;
    @BindView(R.id.email_text)
    TextInputEditText emailText;
    @BindView(R.id.phone_text)
    TextInputEditText phoneText;
    @BindView(R.id.password_text)
    TextInputEditText passwordText;
    @BindView(R.id.work_text)
    TextInputEditText workText;
    @BindView(R.id.school_text)
    TextInputEditText schoolText;
    @BindView(R.id.iam_gender)
    RadioGroup iAmGenderRadio;
    @BindView(R.id.insta_connect)
    Button instaConnectBtn;
    @BindView(R.id.insta_connect_progress)
    RelativeLayout instaConnectProgress;
    @BindView(R.id.insta_disconnect)
    TextView instaDisconnectBtn;
    @BindView(R.id.insta_photos)
    LinearLayout instaPhotosLayout;
    @BindView(R.id.instagram_username)
    TextView instagramUsername;
    @BindView(R.id.dummy_layout)
    LinearLayout dummyLayout;
    @BindView(R.id.remove_email_btn)
    ImageButton removeEmailBtn;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.btn_record)
    Button btnRecord;
    @BindView(R.id.chronometer)
    Chronometer chronometer;
    @BindView(R.id.player_control_view)
    PlayerControlView playerControlView;
    @BindView(R.id.btn_discard)
    Button btnDiscard;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.btn_delete)
    ImageButton btnDelete;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.phone_layout)
    TextInputLayout phoneLayout;

    private UserDetails userDetails;
    private InstagramUtil instagramUtil;
    private File recording;
    private MediaRecorder recorder;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userDetails = UserDetails.getInstance(getApplicationContext());
        instagramUtil = InstagramUtil.getInstance(getApplicationContext());
        recording = new File(getCacheDir(), "voice_intro.m4a");

        nameText.setOnClickListener(v -> startActivityForResult(new Intent(this, ChangeNameActivity.class)
                .putExtra("name", nameText.getText().toString()), REQUEST_NAME));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        btnRecord.setOnClickListener(v -> record());
        btnSave.setOnClickListener(v -> saveVoiceIntro());
        btnDiscard.setOnClickListener(v -> {
            recording.delete();
            btnSave.setVisibility(View.GONE);
            btnDiscard.setVisibility(View.GONE);
            showVoiceIntro();
        });
        btnDelete.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            userDetails.deleteVoiceIntro(token(), new Answer() {
                @Override
                public void onResponse(String response) {
                    refresh();
                }
            });
        });

        showProfile();
        showInstagram();
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK && data != null) {
            nameText.setText(data.getStringExtra("name"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen: changed values are pushed.
        if (storeEdits()) {
            userDetails.sync(token(), new Answer() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "profile pushed: " + response);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String token() {
        return Session.getInstance(getApplicationContext()).getAccessToken();
    }

    /**
     * Pushes edits not yet stored, then loads the profile and the photos from the server.
     */
    private void refresh() {
        storeEdits();
        progress.setVisibility(View.VISIBLE);
        userDetails.sync(token(), new Answer() {
            @Override
            public void onResponse(String response) {
                UserImages.getInstance(getApplicationContext()).sync(token(), new Answer() {
                    @Override
                    public void onResponse(String response) {
                        done();
                        showProfile();
                    }
                });
            }
        });
    }

    private void showProfile() {
        collapsingToolbarLayout.setTitle(isEmpty(userDetails.getName()) ? getString(R.string.my_profile) : userDetails.getName());
        nameText.setText(userDetails.getName());
        dobText.setText(userDetails.getDob());
        if (UserDetails.MALE.equals(userDetails.getGender()) || UserDetails.FEMALE.equals(userDetails.getGender())) {
            iAmGenderRadio.check(UserDetails.FEMALE.equals(userDetails.getGender()) ? R.id.female : R.id.male);
        } else {
            iAmGenderRadio.clearCheck();
        }
        aboutMeText.setText(userDetails.getAboutMe());
        schoolText.setText(userDetails.getSchool());
        workText.setText(userDetails.getWork());
        emailText.setText(userDetails.getEmail());
        removeEmailBtn.setVisibility(isEmpty(userDetails.getEmail()) ? View.GONE : View.VISIBLE);
        phoneText.setText(userDetails.getCountryCode() + " " + userDetails.getPhone());
        showVoiceIntro();

        final List<String> photos = new ArrayList<>();
        UserImages userImages = UserImages.getInstance(getApplicationContext());
        for (int position = 1; userImages.getImage(position) != null; position++) {
            photos.add(userImages.getImage(position));
        }
        if (photos.isEmpty()) {
            photos.add(null);   // the gender's placeholder
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MyProfileActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int placeholder = UserDetails.FEMALE.equals(userDetails.getGender()) ? R.drawable.female_placeholder
                        : R.drawable.male_placeholder;
                Glide.with(MyProfileActivity.this).load(photos.get(position)).placeholder(placeholder).error(placeholder).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.setViewPager(viewPager);
    }

    /**
     * Puts changed values into UserDetails with a new updated_at and saves them. False when none
     * changed.
     */
    private boolean storeEdits() {
        int checked = iAmGenderRadio.getCheckedRadioButtonId();
        String gender = checked == R.id.female ? UserDetails.FEMALE
                : checked == R.id.male ? UserDetails.MALE : userDetails.getGender();
        if (same(nameText, userDetails.getName()) && same(dobText, userDetails.getDob())
                && same(aboutMeText, userDetails.getAboutMe()) && same(schoolText, userDetails.getSchool())
                && same(workText, userDetails.getWork()) && gender.equals(userDetails.getGender())) {
            return false;
        }
        userDetails.setName(nameText.getText().toString().trim());
        userDetails.setDob(dobText.getText().toString().trim());
        userDetails.setGender(gender);
        userDetails.setAboutMe(aboutMeText.getText().toString().trim());
        userDetails.setSchool(schoolText.getText().toString().trim());
        userDetails.setWork(workText.getText().toString().trim());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        userDetails.setUpdatedAt(format.format(new Date()));
        userDetails.save();
        return true;
    }

    private static boolean same(TextView field, String value) {
        return field.getText().toString().trim().equals(value == null ? "" : value);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    @OnClick({R.id.dob_text, R.id.dob_layout})
    void chooseDob() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dobText.getText().toString()));
        } catch (Exception e) {
            // No date of birth yet: the picker starts at today.
        }
        new DatePickerDialog(this, (view, year, month, day) ->
                dobText.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A dialog around the view; its OK button is left to the caller, so a refused value keeps it
     * open.
     */
    private AlertDialog ask(int title, View view) {
        return new AlertDialog.Builder(this).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the error on the layout unless the value is valid.
     */
    private boolean check(TextInputLayout layout, boolean valid, int error) {
        layout.setErrorEnabled(!valid);
        layout.setError(valid ? null : getString(error));
        return valid;
    }

    @OnClick(R.id.email_text)
    void registerEmail() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_email, null);
        final TextInputEditText field = view.findViewById(R.id.email_field);
        field.setText(userDetails.getEmail());
        final AlertDialog dialog = ask(R.string.profile_add_email, view);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String email = field.getText().toString().trim();
            if (check(view.findViewById(R.id.email_field_layout), Patterns.EMAIL_ADDRESS.matcher(email).matches(),
                    R.string.profile_email_invalid)) {
                dialog.dismiss();
                progress.setVisibility(View.VISIBLE);
                userDetails.registerEmail(email, token(), new Answer() {
                    @Override
                    public void onResponse(String response) {
                        refresh();
                    }
                });
            }
        });
    }

    @OnClick(R.id.remove_email_btn)
    void removeEmail() {
        progress.setVisibility(View.VISIBLE);
        userDetails.removeEmail(token(), new Answer() {
            @Override
            public void onResponse(String response) {
                refresh();
            }
        });
    }

    @OnClick(R.id.phone_text)
    void changePhone() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_phone, null);
        final TextInputEditText countryCodeField = view.findViewById(R.id.country_code_field);
        final TextInputEditText phoneField = view.findViewById(R.id.phone_field);
        countryCodeField.setText(userDetails.getCountryCode());
        phoneField.setText(userDetails.getPhone());
        final AlertDialog dialog = ask(R.string.profile_change_phone, view);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String countryCode = countryCodeField.getText().toString().trim();
            String phone = phoneField.getText().toString().trim();
            boolean valid = check(view.findViewById(R.id.country_code_field_layout), countryCode.matches("\\+\\d{1,4}"),
                    R.string.profile_country_code_invalid);
            if (check(view.findViewById(R.id.phone_field_layout), phone.matches("\\d{4,15}"),
                    R.string.profile_phone_invalid) && valid) {
                dialog.dismiss();
                progress.setVisibility(View.VISIBLE);
                userDetails.changePhone(countryCode, phone, token(), new Answer() {
                    @Override
                    public void onResponse(String response) {
                        refresh();
                    }
                });
            }
        });
    }

    @OnClick(R.id.password_text)
    void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    /**
     * Starts a recording into the cache, or stops it and plays it with Save and Discard shown.
     */
    private void record() {
        if (recorder == null) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORD_AUDIO);
                return;
            }
            releasePlayer();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getPath());
            try {
                recorder.prepare();
            } catch (IOException e) {
                Log.e(TAG, "recorder: " + e);
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            btnRecord.setText(R.string.profile_stop);
            btnSave.setVisibility(View.GONE);
            btnDiscard.setVisibility(View.GONE);
        } else {
            recorder.stop();
            recorder.release();
            recorder = null;
            chronometer.stop();
            btnRecord.setText(R.string.profile_record);
            play(Uri.fromFile(recording));
            btnSave.setVisibility(View.VISIBLE);
            btnDiscard.setVisibility(View.VISIBLE);
        }
    }

    private void saveVoiceIntro() {
        byte[] audio = new byte[(int) recording.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(recording))) {
            in.readFully(audio);
        } catch (IOException e) {
            Log.e(TAG, "recording: " + e);
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        userDetails.uploadVoiceIntro(audio, token(), new Answer() {
            @Override
            public void onResponse(String response) {
                recording.delete();
                btnSave.setVisibility(View.GONE);
                btnDiscard.setVisibility(View.GONE);
                refresh();
            }
        });
    }

    /**
     * The saved voice introduction in the player, unless a new recording is waiting there.
     */
    private void showVoiceIntro() {
        boolean saved = !isEmpty(userDetails.getVoiceIntro());
        btnDelete.setVisibility(saved ? View.VISIBLE : View.GONE);
        if (recorder != null || btnSave.getVisibility() == View.VISIBLE) {
            return;
        }
        if (saved) {
            play(Uri.parse(userDetails.getVoiceIntro()));
        } else {
            releasePlayer();
            playerControlView.setVisibility(View.GONE);
        }
    }

    private void play(Uri uri) {
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        playerControlView.setPlayer(player);
        player.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "lovelock"))
                .createMediaSource(uri));
        playerControlView.setVisibility(View.VISIBLE);
    }

    private void releasePlayer() {
        if (player != null) {
            playerControlView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    /**
     * Shows the Instagram account and its recent photos, or the connect button.
     */
    private void showInstagram() {
        boolean connected = instagramUtil.isConnected();
        instaConnectBtn.setVisibility(connected ? View.GONE : View.VISIBLE);
        instaPhotosLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
        instagramUsername.setText(instagramUtil.getUsername());
        if (!connected) {
            showInstagramPhotos(new ArrayList<String>());
            return;
        }
        instaConnectProgress.setVisibility(View.VISIBLE);
        instagramUtil.getRecentPhotos(new Answer() {
            @Override
            public void onResponse(String response) {
                done();
                List<String> photos = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        photos.add(array.getString(i));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "instagram photos: " + e);
                }
                showInstagramPhotos(photos);
            }
        });
    }

    private void showInstagramPhotos(final List<String> photos) {
        final int side = (int) (120 * getResources().getDisplayMetrics().density);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(side, side));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Glide.with(MyProfileActivity.this).load(photos.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
    }

    @OnClick(R.id.insta_connect)
    void connectToInstagram() {
        instaConnectProgress.setVisibility(View.VISIBLE);
        instagramUtil.connect(this, new Answer() {
            @Override
            public void onResponse(String username) {
                showInstagram();
            }

            @Override
            public void onCancel() {
                done();
            }
        });
    }

    @OnClick(R.id.insta_disconnect)
    void disconnectFromInstagram() {
        instagramUtil.clear();
        showInstagram();
    }

    @OnClick(R.id.instagram_username)
    void openInstagramProfile() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUtil.getProfileUrl())));
    }

    private void done() {
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        instaConnectProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends the progress; a failure shows a toast.
     */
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
            done();
            Toast.makeText(MyProfileActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
