package placepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map place picker (play-services-places, which is not served): a screen with a
 * latitude field (android.R.id.text1) and a longitude field (android.R.id.text2). Its button
 * (android.R.id.button1) answers the point typed there with RESULT_OK; an empty, unreadable or
 * out-of-range value is refused on its field. Leaving any other way answers RESULT_CANCELED.
 */
public class PlacePickerActivity extends AppCompatActivity {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private TextInputLayout latitudeLayout;
    private TextInputLayout longitudeLayout;

    /** The point a RESULT_OK answer holds. */
    public static LatLng getLatLng(Intent data) {
        return new LatLng(data.getDoubleExtra(LATITUDE, 0), data.getDoubleExtra(LONGITUDE, 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        latitudeLayout = field(root, android.R.id.text1, "Latitude (-90 to 90)");
        longitudeLayout = field(root, android.R.id.text2, "Longitude (-180 to 180)");
        Button pick = new Button(this);
        pick.setId(android.R.id.button1);
        pick.setText("Select this location");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick();
            }
        });
        root.addView(pick);
        setContentView(root);
    }

    private TextInputLayout field(LinearLayout root, int id, String hint) {
        TextInputLayout layout = new TextInputLayout(this);
        TextInputEditText field = new TextInputEditText(layout.getContext());
        field.setId(id);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(field);
        layout.setHint(hint);
        root.addView(layout);
        return layout;
    }

    private void pick() {
        Double latitude = read(latitudeLayout, 90);
        Double longitude = read(longitudeLayout, 180);
        if (latitude != null && longitude != null) {
            setResult(RESULT_OK, new Intent().putExtra(LATITUDE, latitude).putExtra(LONGITUDE, longitude));
            finish();
        }
    }

    /** The field's value, or null with an error on the field when it is not a number in -limit..limit. */
    private static Double read(TextInputLayout layout, double limit) {
        String text = layout.getEditText().getText().toString().trim();
        String error = null;
        double value = 0;
        if (text.isEmpty()) {
            error = "Please enter a value";
        } else {
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                error = "Please enter a number";
            }
            if (error == null && !(Math.abs(value) <= limit)) {
                error = "Must be from -" + (int) limit + " to " + (int) limit;
            }
        }
        layout.setErrorEnabled(error != null);
        layout.setError(error);
        return error == null ? Double.valueOf(value) : null;
    }
}
