package instagram;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Instagram's sign-in (its page where a user signs in and lets the app in) and its API,
 * which are not to be had here. The sign-in asks for a username in a dialog and answers a new access
 * token for that account; the API answers a token's username and the photos held for its account.
 * Accounts and photos live in memory; post() puts a photo on an account. Answers arrive on the main
 * thread, as the API's would.
 */
public final class Instagram {

    public interface Callback<T> {
        /** Null when the sign-in was cancelled or the token is unknown. */
        void onResult(T value);
    }

    private static final Map<String, String> usernames = new HashMap<>();
    private static final Map<String, List<String>> photos = new HashMap<>();

    private Instagram() {
    }

    public static void signIn(Context context, final Callback<String> callback) {
        final EditText username = new EditText(context);
        username.setHint("Instagram username");
        new AlertDialog.Builder(context)
                .setView(username)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = username.getText().toString().trim();
                    callback.onResult(name.isEmpty() ? null : token(name));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(null))
                .setOnCancelListener(dialog -> callback.onResult(null))
                .show();
    }

    private static synchronized String token(String username) {
        String token = UUID.randomUUID().toString();
        usernames.put(token, username);
        return token;
    }

    public static void self(String accessToken, final Callback<String> callback) {
        final String username;
        synchronized (Instagram.class) {
            username = usernames.get(accessToken);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(username));
    }

    /** The account's photo URLs, newest first. */
    public static void recentMedia(String accessToken, final Callback<List<String>> callback) {
        final List<String> media;
        synchronized (Instagram.class) {
            String username = usernames.get(accessToken);
            media = username == null ? null : new ArrayList<>(photos.getOrDefault(username, new ArrayList<>()));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(media));
    }

    public static synchronized void post(String username, String photoUrl) {
        photos.computeIfAbsent(username, name -> new ArrayList<>()).add(0, photoUrl);
    }
}
