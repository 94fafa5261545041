/*
 * Shows the app's log file for debugging and lets the user delete it. onCreate throws unless
 * MainActivity reports development mode, so the fragment only runs in that mode. onCreateView
 * reads logs.txt from the app's private files directory into a scrollable text view, and the clear
 * button empties the view and deletes the same file. context is set on attach and cleared on
 * detach, so both the read and the delete need an attached fragment.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogFragment extends Fragment {
    private static final String TAG = "lovelock";

    @BindView(R.id.tv_log_message)
    TextView tvLogMessage;

    private Context context;

    public LogFragment() {
    }

    public static LogFragment newInstance(String param1, String param2) {
        LogFragment fragment = new LogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivity.isDevelopmentMode()) {
            throw new RuntimeException("Must be lovelockdev (LoveLock development) for debugging");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);

        ButterKnife.bind(this, view);

        tvLogMessage.setText(readFromFile(context));
        // ScrollingMovementMethod lets the text view scroll its own content when the log is longer
        // than the view.
        tvLogMessage.setMovementMethod(new ScrollingMovementMethod());

        return view;
    }

    @OnClick(R.id.btn_clear_log)
    void clearLog() {
        tvLogMessage.setText("");
        // This is the same file readFromFile opens, since openFileInput resolves names in
        // getFilesDir. delete returns false when the file is already gone, and that result is only
        // logged.
        File file = new File(context.getFilesDir(), "logs.txt");
        boolean deleted = file.delete();
        Log.d(TAG, "deleted log file=" + deleted);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    private String readFromFile(Context context) {
        String ret = "";
        try {
            // A missing file lands in the FileNotFoundException branch and leaves ret empty, so
            // the view shows nothing.
            InputStream inputStream = context.openFileInput("logs.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators and nothing is appended between lines, so a
                // file holding "a" and "b" on two lines is shown as "ab".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileUtil not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }

        return ret;
    }
}
