/*
 * Screen that lets the user edit a name and hands it back to the caller. An incoming "name" extra
 * pre-fills the field. Tapping the button and pressing the keyboard's Done action both run
 * changeName. changeName trims the text and shows an error when it is empty. Otherwise it returns
 * RESULT_OK with the trimmed name under the same "name" key, hides the keyboard and closes.
 * Leaving by Up or Back also hides the keyboard first.
 */
package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannozo.lovelock.R;

public class ChangeNameActivity extends AppCompatActivity {
    @BindView(R.id.name_field_layout)
    TextInputLayout nameFieldLayout;
    @BindView(R.id.name_field)
    TextInputEditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            String oldName = getIntent().getStringExtra("name");
            if (oldName != null) {
                nameField.setText(oldName);
                // Places the cursor after the last character, e.g. offset 5 for "abcde", so typing
                // continues at the end.
                nameField.setSelection(oldName.length());
            }
        }

        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true only for Done marks that event consumed; every other action
                // returns false and falls through to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changeName();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.change_name_btn)
    void changeName() {
        // Trimming means input made only of spaces counts as empty and is rejected.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameFieldLayout.setErrorEnabled(true);
            nameFieldLayout.setError(getString(R.string.please_enter_your_name));
        } else {
            // The result key matches the extra read in onCreate, so the caller sends and receives
            // the name under one key.
            setResult(RESULT_OK, new Intent().putExtra("name", name));
            hideKeyboard();
            finish();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view holds focus, and the window token is taken from
        // the focused view.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up arrow is routed through onBackPressed so it also hides the keyboard.
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }
}
