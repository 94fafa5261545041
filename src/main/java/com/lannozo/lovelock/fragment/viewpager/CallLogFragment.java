/*
 * Shows the signed-in user's call history in a list with an empty-state view, and lets the user
 * call back or wipe the history. onCreateView binds the views, builds the adapter and starts
 * observing a DAO query keyed by the user's id. Each emitted list goes through the observer, which
 * switches between the list and the empty view. Call-back clicks pick the other party from the
 * clicked item, and the toolbar's delete item clears the DAO on a background thread. onDestroy
 * detaches the observer.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.adapter.CallLogAdapter;
import com.lannozo.lovelock.adapter.objects.CallLog;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.database.CallLogDao;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.utility.Call;
import com.lannozo.lovelock.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class CallLogFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    @BindView(R.id.recyclerViewMessageList)
    RecyclerView rvCallLog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rl_no_call_log)
    View rlNoCallLog;

    private Context context;
    private CallLogAdapter adapter;
    private CallLogDao callLogDao;
    /**
     * Starts empty and serves only as the adapter's initial list; later lists reach the adapter
     * through setCallLogs, not through this field.
     */
    private ArrayList<CallLog> callLogs = new ArrayList<>();
    private LiveData<List<CallLog>> liveDataCallLog;
    private final String TAG = "lovelockCallLogFragment";
    /**
     * Touches the bound views and the adapter, so it can only be registered after onCreateView has
     * bound them and built the adapter, as is done there.
     */
    private Observer<List<CallLog>> observer = new Observer<List<CallLog>>() {
        @Override
        public void onChanged(@Nullable final List<CallLog> callLogs) {
            // A null or empty result hides the list and shows the no-call-log view; any non-empty
            // list does the reverse and replaces the adapter's data.
            if (callLogs != null && !callLogs.isEmpty()) {
                rlNoCallLog.setVisibility(View.GONE);
                rvCallLog.setVisibility(View.VISIBLE);

                adapter.setCallLogs(callLogs);
                for (CallLog callLog : callLogs) {
                    Log.d(TAG, "call log=" + callLog);
                }
            } else {
                Log.d(TAG, "onChanged. call logs is null or empty");

                rvCallLog.setVisibility(View.GONE);
                rlNoCallLog.setVisibility(View.VISIBLE);
            }
        }
    };

    public CallLogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both attach overloads store the host, so context is set before onCreateView uses it for user
     * details, the adapter and the database.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_log, container, false);
        ButterKnife.bind(this, rootView);

        final UserDetails userDetails = UserDetails.getInstance(context);
        toolbar.inflateMenu(R.menu.menu_call_log);
        toolbar.setOnMenuItemClickListener(this);
        // The user's id lets the adapter tell which side of each call the user was on.
        adapter = new CallLogAdapter(context, callLogs, userDetails.getId());
        adapter.setOnItemClickListener(new CallLogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onProfileClick(View view, int position) {

            }

            // Calls back whoever is not the current user, always passing the other party's id
            // first and the user's own id second. For a log with creatorId A and recipientId B,
            // seen by user B, the first branch starts the call with A, B; seen by user A, the
            // second branch passes B, A. An item naming neither side starts no call.
            @Override
            public void onCallButtonClicked(View button, int position) {
                CallLog callLog = adapter.getItem(position);
                Log.d(TAG, "call log= " + callLog);
                if (userDetails.getId().equals(callLog.recipientId)) {
                    Call.startCallingActivity(context, callLog.type,
                            callLog.name, callLog.photo,
                            callLog.creatorId, callLog.recipientId);
                } else if (userDetails.getId().equals(callLog.creatorId)) {
                    Call.startCallingActivity(context, callLog.type,
                            callLog.name, callLog.photo,
                            callLog.recipientId, callLog.creatorId);
                }
            }

        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCallLog.setLayoutManager(mLayoutManager);
        rvCallLog.setItemAnimator(new DefaultItemAnimator());
        rvCallLog.setAdapter(adapter);

        // The query is keyed by the signed-in user's id. Observing with the view as lifecycle
        // owner stops delivery once the view is destroyed.
        callLogDao = AppDatabase.getInstance(context).callLogDao();
        Log.d(TAG, "user id=" + userDetails.getId());
        liveDataCallLog = callLogDao.getAllCallLogs(userDetails.getId());
        liveDataCallLog.observe(getViewLifecycleOwner(), observer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Null when onCreateView never ran, in which case there is no observer to detach.
        if (liveDataCallLog != null) {
            liveDataCallLog.removeObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(TAG, "onMenuItemClick");
        int id = item.getItemId();
        switch (id) {
            // The clear runs on a new thread so the database write stays off the main thread.
            case R.id.mi_delete_logs:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (callLogDao != null) {
                            callLogDao.clear();
                        }
                    }
                }).start();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
