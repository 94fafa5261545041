package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lannozo.lovelock.BuildConfig;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.fragment.viewpager.CallLogFragment;
import com.lannozo.lovelock.fragment.viewpager.FindNearbyFragment;
import com.lannozo.lovelock.fragment.viewpager.LogFragment;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserImages;

import java.util.ArrayList;

/**
 * The main screen of a signed-in user: a pager of the find-nearby page, the call-log page and, in
 * the development flavour only, the debug-log page.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "lovelockMainActivity";

    private FindNearbyFragment findNearbyFragment;
    private final ArrayList<Fragment> pages = new ArrayList<>();

    public static boolean isDevelopmentMode() {
        return "lovelockdev".equals(BuildConfig.FLAVOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findNearbyFragment = FindNearbyFragment.newInstance(UserImages.getInstance(this).getImage(1),
                UserDetails.getInstance(this).getGender());
        pages.add(findNearbyFragment);
        pages.add(new CallLogFragment());
        if (isDevelopmentMode()) {
            pages.add(LogFragment.newInstance(null, null));
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        // A new-message notification that SplashActivity forwarded opens that user's chat.
        if (savedInstanceState == null && ChatActivity.ACTION_NEW_INCOMING_MESSAGE.equals(getIntent().getAction())) {
            Intent chat = new Intent(this, ChatActivity.class);
            chat.putExtra(ChatActivity.RECIPIENT_ID, getIntent().getStringExtra(ChatActivity.RECIPIENT_ID));
            chat.putExtra(ChatActivity.RECIPIENT_NAME, getIntent().getStringExtra(ChatActivity.RECIPIENT_NAME));
            startActivity(chat);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: a photo changed meanwhile shows. Before the pager attaches it, the
        // fragment loads its photo itself.
        if (findNearbyFragment.isAdded()) {
            findNearbyFragment.update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.action_purchase:
                startActivity(new Intent(this, PurchaseActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
