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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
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

import instagram.Instagram;

import me.relex.circleindicator.CircleIndicator;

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
 * The user's own profile: edits go into UserDetails when the screen is left and sync pushes them.
 */
public class MyProfileActivity extends AppCompatActivity {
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

        userDetails = UserDetails.getInstance(getApplicationContext());
        instagramUtil = InstagramUtil.getInstance(getApplicationContext());
        recording = new File(getCacheDir(), "voice_intro.m4a");

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MyProfileActivity.this, ChangeNameActivity.class)
                        .putExtra("name", nameText.getText().toString()), REQUEST_NAME);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVoiceIntro();
            }
        });
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropRecording();
                showVoiceIntro();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                userDetails.deleteVoiceIntro(token(), new Answer());
            }
        });

        showProfile();
        showInstagram();
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK) {
            nameText.setText(data.getStringExtra("name"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (storeEdits()) {
            refresh();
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

    private String token() {
        return Session.getInstance(getApplicationContext()).getAccessToken();
    }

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
        collapsingToolbarLayout.setTitle(userDetails.getName());
        nameText.setText(userDetails.getName());
        dobText.setText(userDetails.getDob());
        String gender = userDetails.getGender();
        iAmGenderRadio.check(UserDetails.FEMALE.equals(gender) ? R.id.female : UserDetails.MALE.equals(gender) ? R.id.male : -1);
        aboutMeText.setText(userDetails.getAboutMe());
        schoolText.setText(userDetails.getSchool());
        workText.setText(userDetails.getWork());
        emailText.setText(userDetails.getEmail());
        removeEmailBtn.setVisibility(TextUtils.isEmpty(userDetails.getEmail()) ? View.GONE : View.VISIBLE);
        phoneText.setText(userDetails.getCountryCode() + " " + userDetails.getPhone());
        showVoiceIntro();

        final List<String> photos = new ArrayList<>();
        UserImages userImages = UserImages.getInstance(getApplicationContext());
        for (int position = 1; userImages.getImage(position) != null; position++) {
            photos.add(userImages.getImage(position));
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
                Glide.with(MyProfileActivity.this).load(photos.get(position)).into(image);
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

    /** False when no value changed. */
    private boolean storeEdits() {
        int checked = iAmGenderRadio.getCheckedRadioButtonId();
        String gender = checked == R.id.female ? UserDetails.FEMALE
                : checked == R.id.male ? UserDetails.MALE : userDetails.getGender();
        if (same(nameText, userDetails.getName()) && same(dobText, userDetails.getDob())
                && same(aboutMeText, userDetails.getAboutMe()) && same(schoolText, userDetails.getSchool())
                && same(workText, userDetails.getWork()) && gender.equals(userDetails.getGender())) {
            return false;
        }
        userDetails.setName(text(nameText));
        userDetails.setDob(text(dobText));
        userDetails.setGender(gender);
        userDetails.setAboutMe(text(aboutMeText));
        userDetails.setSchool(text(schoolText));
        userDetails.setWork(text(workText));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        userDetails.setUpdatedAt(format.format(new Date()));
        userDetails.save();
        return true;
    }

    private static boolean same(TextView field, String value) {
        return text(field).equals(value == null ? "" : value);
    }

    private static String text(TextView field) {
        return field.getText().toString().trim();
    }

    @OnClick({R.id.dob_text, R.id.dob_layout})
    void chooseDob() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                dobText.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
            }
        },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** OK is left to the caller, so a refused value keeps the dialog open. */
    private AlertDialog ask(View view) {
        return new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean check(TextInputLayout layout, boolean valid, int error) {
        layout.setError(valid ? null : getString(error));
        return valid;
    }

    @OnClick(R.id.email_text)
    void registerEmail() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_email, null);
        final TextInputEditText field = view.findViewById(R.id.email_field);
        final AlertDialog dialog = ask(view);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = text(field);
                if (check(view.findViewById(R.id.email_field_layout),
                        Patterns.EMAIL_ADDRESS.matcher(email).matches(), R.string.profile_email_invalid)) {
                    dialog.dismiss();
                    progress.setVisibility(View.VISIBLE);
                    userDetails.registerEmail(email, token(), new Answer());
                }
            }
        });
    }

    @OnClick(R.id.remove_email_btn)
    void removeEmail() {
        progress.setVisibility(View.VISIBLE);
        userDetails.removeEmail(token(), new Answer());
    }

    @OnClick(R.id.phone_text)
    void changePhone() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_phone, null);
        final TextInputEditText countryCodeField = view.findViewById(R.id.country_code_field);
        final TextInputEditText phoneField = view.findViewById(R.id.phone_field);
        final AlertDialog dialog = ask(view);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countryCode = text(countryCodeField);
                String phone = text(phoneField);
                boolean valid = check(view.findViewById(R.id.country_code_field_layout),
                        countryCode.matches("\\+\\d{1,4}"), R.string.profile_country_code_invalid);
                if (check(view.findViewById(R.id.phone_field_layout), phone.matches("\\d{4,15}"),
                        R.string.profile_phone_invalid) && valid) {
                    dialog.dismiss();
                    progress.setVisibility(View.VISIBLE);
                    userDetails.changePhone(countryCode, phone, token(), new Answer());
                }
            }
        });
    }

    @OnClick(R.id.password_text)
    void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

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
            new Answer().onCancel();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        userDetails.uploadVoiceIntro(audio, token(), new Answer() {
            @Override
            public void onResponse(String response) {
                dropRecording();
                refresh();
            }
        });
    }

    private void dropRecording() {
        recording.delete();
        btnSave.setVisibility(View.GONE);
        btnDiscard.setVisibility(View.GONE);
    }

    /** The saved one, unless a new recording is waiting in the player. */
    private void showVoiceIntro() {
        boolean saved = !TextUtils.isEmpty(userDetails.getVoiceIntro());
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

    private void showInstagram() {
        boolean connected = instagramUtil.isConnected();
        instaConnectBtn.setVisibility(connected ? View.GONE : View.VISIBLE);
        instaPhotosLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
        instagramUsername.setText(instagramUtil.getUsername());
        instaConnectProgress.setVisibility(connected ? View.VISIBLE : View.GONE);
        showInstagramPhotos(null);
        if (connected) {
            instagramUtil.getRecentPhotos(new Instagram.Callback<List<String>>() {
                @Override
                public void onResult(List<String> photos) {
                    instaConnectProgress.setVisibility(View.GONE);
                    showInstagramPhotos(photos);
                }
            });
        }
    }

    private void showInstagramPhotos(List<String> found) {
        final List<String> photos = found == null ? new ArrayList<String>() : found;
        final int side = recyclerView.getLayoutParams().height;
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
        instagramUtil.connect(this, new Instagram.Callback<String>() {
            @Override
            public void onResult(String username) {
                showInstagram();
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
        swipeRefreshLayout.setRefreshing(false);
    }

    /** Refreshes by default; a failure ends the progress with a toast. */
    private class Answer implements RequestResult {
        @Override
        public void onResponse(String response) {
            refresh();
        }

        @Override
        public void onError(NetworkResponse networkResponse) {
            onCancel();
        }

        @Override
        public void onNullParams() {
            onCancel();
        }

        @Override
        public void onCancel() {
            done();
            Toast.makeText(MyProfileActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
