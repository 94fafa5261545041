/*
 * Screen for changing the account password. changePassword validates both fields locally, stops at
 * the first failed rule and shows its message on the matching input layout. If all rules pass, it
 * locks the form with showProgress and passes the old and new passwords to Account.changePassword.
 * The returned StringRequest is kept so onDestroy can cancel it. Each RequestResult callback
 * unlocks the form with hideProgress. Success shows a toast and closes the screen, while errors
 * map HTTP status codes to field errors or toasts.
 */
package com.lannozo.lovelock.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.utility.Account;
import com.lannozo.lovelock.utility.Log;
import com.lannozo.lovelock.utility.Utils;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Tag passed to the app's Log wrapper for this screen's debug output.
     */
    private final String TAG = "lovelockChangePasswordActivity";

    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.old_password_field)
    TextInputEditText oldPasswordField;
    @BindView(R.id.old_password_field_layout)
    TextInputLayout oldPasswordFieldLayout;
    @BindView(R.id.new_password_field)
    TextInputEditText newPasswordField;
    @BindView(R.id.new_password_field_layout)
    TextInputLayout newPasswordFieldLayout;
    @BindView(R.id.confirmBtn)
    Button confirmBtn;

    /**
     * Stays null until a submission passes validation, which is why onDestroy checks it before
     * cancelling.
     */
    private StringRequest changePasswordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.confirmBtn)
    public void changePassword() {
        // Neither password is trimmed, so leading or trailing spaces count as characters and are
        // sent as typed.
        String currentPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();

        if (currentPassword.isEmpty()) {
            oldPasswordFieldLayout.setErrorEnabled(true);
            oldPasswordFieldLayout.setError(getString(R.string.password_empty));
            return;
        }
        // New-password rules run in this order and only the first failure is reported: empty,
        // lower-case letter, capital letter, digit, at least eight characters, differs from the
        // old password. For example, "abcdefg1" stops at the capital-letter rule. "Ab1" passes the
        // three character checks and fails only on length.
        if (newPassword.isEmpty()) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.password_empty));
            return;
        } else if (!Utils.Password.hasAtLeastOneLowerCase(newPassword)) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.password_should_contain_at_least_one_small_letter));
            return;
        } else if (!Utils.Password.hasAtLeastOneUpperCase(newPassword)) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.password_should_contain_at_least_one_capital_letter));
            return;
        } else if (!Utils.Password.hasAtLeastOneDigit(newPassword)) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.password_should_contain_at_least_one_number));
            return;
        } else if (newPassword.length() < 8) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.password_should_be_at_least_eight_characters));
            return;
        } else if (currentPassword.equals(newPassword)) {
            newPasswordFieldLayout.setErrorEnabled(true);
            newPasswordFieldLayout.setError(getString(R.string.new_password_should_be_different_than_old_password));
            return;
        }

        // The form is locked before the request is issued. The disabled confirm button then cannot
        // start a second request while one is pending.
        hideKeyboard();
        showProgress();
        // The request is stored so onDestroy can cancel it if the screen closes before a reply
        // arrives.
        changePasswordRequest = Account.changePassword(ChangePasswordActivity.this, currentPassword, newPassword, new RequestResult() {
            @Override
            public void onResponse(String response) {
                // The response body is only logged, and reaching this callback alone is treated as
                // success.
                Log.d(TAG, "change password = " + response);
                hideProgress();
                Toast.makeText(ChangePasswordActivity.this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
            }

            @Override
            public void onError(NetworkResponse error) {
                hideProgress();
                if (error != null) {
                    // A 400 is shown under the new-password field as a bad format, and a 404 under
                    // the old-password field as a wrong password. Any other status gives a generic
                    // cannot-connect toast.
                    switch (error.statusCode) {
                        case 400:
                            newPasswordFieldLayout.setErrorEnabled(true);
                            newPasswordFieldLayout.setError(getString(R.string.password_format_is_incorrect));
                            break;
                        case 404:
                            oldPasswordFieldLayout.setErrorEnabled(true);
                            oldPasswordFieldLayout.setError(getString(R.string.your_old_password_is_incorrect));
                            break;
                        default:
                            Toast.makeText(ChangePasswordActivity.this, R.string.cannot_connect_to_server, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNullParams() {
                hideProgress();
                Toast.makeText(ChangePasswordActivity.this, R.string.something_went_wrong_try_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request is null when the user leaves without ever passing validation.
        if (changePasswordRequest != null) {
            changePasswordRequest.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so the keyboard is hidden before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Disables both fields, both layouts and the confirm button while the request is pending.
     * hideProgress re-enables exactly these, so a control added to one method must be added to the
     * other.
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        oldPasswordField.setEnabled(false);
        oldPasswordFieldLayout.setEnabled(false);
        newPasswordField.setEnabled(false);
        newPasswordFieldLayout.setEnabled(false);
        confirmBtn.setEnabled(false);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        oldPasswordField.setEnabled(true);
        oldPasswordFieldLayout.setEnabled(true);
        newPasswordField.setEnabled(true);
        newPasswordFieldLayout.setEnabled(true);
        confirmBtn.setEnabled(true);
    }
}
