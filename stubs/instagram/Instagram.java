package instagram;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Instagram's sign-in and API: the sign-in asks for a username and answers a new
 * access token for it; the API answers a token's username and the photos post() put on its account.
 */
public final class Instagram {

    public interface Callback<T> {
        /** Null when the sign-in was cancelled or the token is unknown. */
        void onResult(T value);
    }

    private static final Map<String, String> usernames = new HashMap<>();
    private static final Map<String, List<String>> photos = new HashMap<>();

    public static void signIn(Context context, Callback<String> callback) {
        EditText username = new EditText(context);
        new AlertDialog.Builder(context).setView(username)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String token = UUID.randomUUID().toString();
                    String name = username.getText().toString().trim();
                    if (!name.isEmpty()) {
                        usernames.put(token, name);
                    }
                    callback.onResult(token);
                })
                .setOnCancelListener(dialog -> callback.onResult(null))
                .show();
    }

    public static void self(String accessToken, Callback<String> callback) {
        callback.onResult(usernames.get(accessToken));
    }

    /** Newest first. */
    public static void recentMedia(String accessToken, Callback<List<String>> callback) {
        String username = usernames.get(accessToken);
        callback.onResult(username == null ? null : photos.getOrDefault(username, new ArrayList<>()));
    }

    public static void post(String username, String photoUrl) {
        photos.computeIfAbsent(username, name -> new ArrayList<>()).add(0, photoUrl);
    }
}
