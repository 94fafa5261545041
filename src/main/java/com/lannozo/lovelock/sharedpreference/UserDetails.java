/*
 * Holds the signed-in user's profile as one process-wide object backed by the "user_details"
 * SharedPreferences file, and talks to the server about that profile over Volley. The constructor
 * loads all fields once, and setters change only memory until save() writes every field back. Each
 * network method rejects a null access token through onNullParams(); otherwise it builds a
 * StringRequest against the base_url string resource with a Bearer Authorization header, queues it
 * on MyVolleyRequest and reports through the caller's RequestResult. sync() joins the two sides:
 * it pulls the server copy, decides by updated_at which side is newer, and then either overwrites
 * the cache or pushes the cache to the server.
 */
package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.utility.Log;
import com.lannozo.lovelock.utility.MyVolleyRequest;
import com.lannozo.lovelock.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserDetails {
    /**
     * Context of the first getInstance caller, kept for the singleton's lifetime and used for
     * storage, string resources and the request queue.
     */
    private Context mContext;
    private String id;
    private String name;
    private String email;
    private String countryCode;
    private String phone;
    private String gender;
    private String dob;
    private String aboutMe;
    private String school;
    private String work;
    /**
     * Server-issued timestamp in "yyyy-MM-dd HH:mm:ss" form; sync compares it with the server's
     * copy and treats null as never synced.
     */
    private String updatedAt;
    private String provider;
    private String voiceIntro;

    public final static String GENDER_DEFAULT = UserDetails.MALE;
    public static String COUNTRY_CODE_DEFAULT = "+1";

    public static final String MALE = "MALE";
    public static final String FEMALE = "FEMALE";

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String EMAIL = "email";
    public final static String PHONE = "phone";
    public final static String GENDER = "gender";
    public final static String DOB = "dob";
    public final static String AGE = "age";
    public final static String ABOUT_ME = "about_me";
    public final static String SCHOOL = "school";
    public final static String WORK = "work";
    public final static String UPDATED_AT = "updated_at";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    public final static String COUNTRY_CODE = "country_code";
    public final static String PROVIDER = "provider";
    public final static String VOICE_INTRO = "voice_intro";

    private final static String PREFERENCE_NAME = "user_details";

    private static UserDetails mUserDetails = null;



    private UserDetails(Context context) {
        mContext = context;

        //Take data from local database
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Keys not yet stored read as null, except gender, which falls back to MALE.
        id = sharedPreferences.getString(ID, null);
        name = sharedPreferences.getString(NAME, null);
        email = sharedPreferences.getString(EMAIL, null);
        countryCode = sharedPreferences.getString(COUNTRY_CODE, null);
        phone = sharedPreferences.getString(PHONE, null);
        gender = sharedPreferences.getString(GENDER, GENDER_DEFAULT);
        dob = sharedPreferences.getString(DOB, null);
        aboutMe = sharedPreferences.getString(ABOUT_ME, null);
        school = sharedPreferences.getString(SCHOOL, null);
        work = sharedPreferences.getString(WORK, null);
        updatedAt = sharedPreferences.getString(UPDATED_AT, null);
        provider = sharedPreferences.getString(PROVIDER, null);
        voiceIntro = sharedPreferences.getString(VOICE_INTRO, null);
    }

    /**
     * Synchronized so concurrent first calls share one instance; the context argument is ignored
     * once the instance exists.
     */
    public static synchronized UserDetails getInstance(Context context) {
        if(mUserDetails == null) {
            mUserDetails = new UserDetails(context);
        }

        return mUserDetails;
    }

    /**
     * The next getInstance then builds a fresh object from whatever is in storage at that moment.
     */
    public static void destroyInstance() {
        mUserDetails = null;
    }


    /**
     * After this, isEmpty() is true, and the next sync() counts as a first sync because updatedAt
     * is null.
     */
    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        id = null;
        name = null;
        email = null;
        countryCode = null;
        phone = null;
        gender = GENDER_DEFAULT;
        dob = null;
        aboutMe = null;
        school = null;
        work = null;
        updatedAt = null;
        provider = null;
        voiceIntro = null;
    }

    /**
     * Checks the stored file, not the fields, so unsaved setter calls do not count; it is true
     * only when the file holds no keys at all.
     */
    public boolean isEmpty() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        Map<String, ?> map = sharedPreferences.getAll();
        return (map.size() == 0);

    }


    /**
     * Writes every field in one edit; a field that is null is removed from storage, because
     * putString with a null value acts as a remove. The write itself runs asynchronously through
     * apply().
     */
    public void save() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(ID, getId());
        editor.putString(NAME, getName());
        editor.putString(EMAIL, getEmail());
        editor.putString(COUNTRY_CODE, getCountryCode());
        editor.putString(PHONE, getPhone());
        editor.putString(GENDER, getGender());
        editor.putString(DOB, getDob());
        editor.putString(ABOUT_ME, getAboutMe());
        editor.putString(SCHOOL, getSchool());
        editor.putString(WORK, getWork());
        editor.putString(UPDATED_AT, getUpdatedAt());
        editor.putString(PROVIDER, getProvider());
        editor.putString(VOICE_INTRO, getVoiceIntro());

        editor.apply();
    }



    /**
     * Fetches the user's stored location with a GET and hands the raw body to the caller unparsed;
     * it returns the queued request so the caller can cancel it, or null when the token is null.
     */
    public StringRequest getLocation(String accessToken, final RequestResult result) {

        if(accessToken == null) {
            result.onNullParams();
            return null;
        }


        final String url = mContext.getString(R.string.base_url) + "/api/locations/user";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error is dropped, so the caller then gets no callback at all.
                        if(error != null) {
                            result.onError(error.networkResponse);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            @Override
            public void cancel() {
                // Volley marks the request cancelled first, and then the caller is told through
                // onCancel().
                super.cancel();
                result.onCancel();
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }


    //method to perform two mechanism
    //1. sync server details to local
    //2. if local data file is changed, perform sync of local data to server
    public void sync(final String accessToken,
                     final RequestResult result) {

        // Built before the token check, but nothing is sent when the token is null.
        final String url = this.mContext.getString(R.string.base_url) + "/api/users/details";

        if(accessToken == null) {
            result.onNullParams();
            return;
        }

        //request user details from server
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The profile sits under "data"; a missing key or bad JSON anywhere in
                            // this handler jumps to the catch below and ends as onCancel().
                            JSONObject res = new JSONObject(response);
                            final JSONObject data = new JSONObject(res.getString("data"));

                            String updatedAtFromServer = data.getString("updated_at");
                            String updatedAtFromLocal = getUpdatedAt();

                            boolean syncedBefore = true;

                            //If this is first sync, consider the date at server is good
                            if(updatedAtFromLocal == null) {
                                syncedBefore = false;
                                // The two strings are now equal, so the times match and only the
                                // syncedBefore flag sends a first sync into the local-update
                                // branch.
                                updatedAtFromLocal = updatedAtFromServer;
                            }

                            // Both sides are parsed with the same pattern. For example, a local
                            // value one second later than the server's gives timeAtLocal >
                            // timeAtServer, which takes the push branch.
                            long timeAtServer = Utils.Time.getTimeInMillis("yyyy-MM-dd HH:mm:ss", updatedAtFromServer);
                            long timeAtLocal = Utils.Time.getTimeInMillis("yyyy-MM-dd HH:mm:ss", updatedAtFromLocal);


                            //Take data from server
                            setCountryCode(data.getString("country_code"));
                            // A JSON null is an absent value, kept as null and not as "null".
                            // Together with the country code above, phone and email always come
                            // from the server on every sync, whichever side is newer. They are
                            // then copied into Session too.
                            setPhone(data.getString("phone"));
                            setEmail(data.isNull("email") ? null : data.getString("email"));
                            // So does the voice introduction's URL.
                            setVoiceIntro(data.isNull(VOICE_INTRO) ? null : data.getString(VOICE_INTRO));

                            // Saved before the comparison, so these always-taken fields persist
                            // even if a later step throws.
                            save();   //update shared preference
                            // The Session singleton gets the same country code and phone and saves
                            // them on its own.
                            Session session = Session.getInstance(mContext);

                            session.setCountryCode(getCountryCode());
                            session.setPhone(getPhone());
                            session.save();   //update shared preference



                            // The server wins when the cache has never synced or its timestamp is
                            // older; equal timestamps fall through to the no-op branch.
                            if(!syncedBefore || (timeAtLocal < timeAtServer)) {

                                Log.d("lovelock", "userdetails - updating local");

                                //Update id at local as well
                                setId(data.getString("id"));
                                setName(data.isNull("name") ? null : data.getString("name"));
                                setGender(data.getString("gender"));
                                setDob(data.isNull("dob") ? null : data.getString("dob"));
                                setAboutMe(data.isNull("about_me") ? null : data.getString("about_me"));
                                setSchool(data.isNull("school") ? null : data.getString("school"));
                                setWork(data.isNull("work") ? null : data.getString("work"));
                                // Copying the server's updated_at makes the next sync see equal
                                // times and do nothing, unless either side changes again.
                                setUpdatedAt(data.getString("updated_at"));
                                setProvider(data.getString("provider"));

                                save();   //update shared preference
                                JSONObject jsonObject = new JSONObject();
                                // The caller tells the outcomes apart by the single key of the
                                // JSON it gets (data_updated_at_local, data_updated_at_server or
                                // no_sync_required), each wrapping the server's data object.
                                jsonObject.put("data_updated_at_local", data);
                                result.onResponse(jsonObject.toString());

                            }
                            else if(timeAtLocal > timeAtServer) {

                                //send updated data of user to server

                                Log.d("lovelock", "userdetails - updating server");

                                HashMap<String, String> params = new HashMap<>();
                                // Null fields go to the server as empty strings; gender is sent as
                                // it is.
                                params.put(ID, (getId() == null) ? "" : getId());
                                params.put(NAME, (getName() == null) ? "" : getName());
                                params.put(GENDER, getGender());
                                params.put(DOB, (getDob() == null) ? "" : getDob());
                                params.put(ABOUT_ME, (getAboutMe() == null) ? "" : getAboutMe());
                                params.put(SCHOOL, (getSchool() == null) ? "" : getSchool());
                                params.put(WORK, (getWork() == null) ? "" : getWork());
                                // role is a fixed value, and _method=put makes the server treat
                                // this POST as an update.
                                params.put("role", "BASIC_USER");
                                params.put("_method", "put");

                                //call another method to push data to server
                                push(params, getId(), accessToken, new RequestResult() {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            JSONObject res = new JSONObject(response);
                                            JSONObject data = new JSONObject(res.getString("data"));

                                            // Taking the server's new updated_at, not a local
                                            // clock, leaves both sides equal for the next
                                            // comparison.
                                            setUpdatedAt(data.getString("updated_at"));    //update time at local

                                            save();   //update shared preference

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("data_updated_at_server", data);
                                            result.onResponse(jsonObject.toString());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // An unreadable push reply also reports onCancel, the
                                            // same as a failure in the outer handler.
                                            result.onCancel();
                                        }
                                    }

                                    @Override
                                    public void onError(NetworkResponse networkResponse) {
                                        result.onError(networkResponse);
                                    }

                                    @Override
                                    public void onNullParams() {
                                        result.onNullParams();
                                    }

                                    @Override
                                    public void onCancel() {
                                        result.onCancel();
                                    }
                                });
                            }

                            else {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("no_sync_required", data);
                                result.onResponse(jsonObject.toString());
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            result.onCancel();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The raw NetworkResponse is passed on, and it can be null when no HTTP
                        // reply arrived, such as on a timeout.
                        result.onError(error.networkResponse);
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);

                return params;
            }
        };

        //add stringRequest to volleyRequest queue
        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

    }


    /**
     * Sends the profile form to /api/users/{id} as a POST. Within this class only sync() calls it,
     * and sync forwards each callback to its own caller. Cancelling this request does not trigger
     * onCancel.
     */
    private StringRequest push(final HashMap<String, String> params,
                              final String id,
                              final String accessToken,
                              final RequestResult result) {

        if(accessToken == null) {
            result.onNullParams();
            return null;
        }

        final String url = mContext.getString(R.string.base_url) + "/api/users/" + id;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.onError(error.networkResponse);
                    }

                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }


    /**
     * One shared immutable form map for deletions: the request goes out as a POST and the server
     * reads the intended verb from _method.
     */
    private static final Map<String, String> DELETE = Collections.singletonMap("_method", "delete");

    /**
     * This and the helpers below are thin calls to send, each with a fixed path and either a form
     * map or a raw body.
     */
    public StringRequest registerEmail(String email, String accessToken, RequestResult result) {
        return send(Request.Method.POST, "/api/users/email", Collections.singletonMap(EMAIL, email), null, accessToken, result);
    }

    public StringRequest removeEmail(String accessToken, RequestResult result) {
        return send(Request.Method.POST, "/api/users/email", DELETE, null, accessToken, result);
    }

    public StringRequest changePhone(String countryCode, String phone, String accessToken, RequestResult result) {
        HashMap<String, String> params = new HashMap<>();
        params.put(COUNTRY_CODE, countryCode);
        params.put(PHONE, phone);
        // Both values go in the same form, so the server receives the country code and the number
        // together.
        return send(Request.Method.POST, "/api/users/phone", params, null, accessToken, result);
    }

    /**
     * The audio bytes become the whole request body, sent with content type audio/mp4 and no form
     * fields.
     */
    public StringRequest uploadVoiceIntro(byte[] audio, String accessToken, RequestResult result) {
        return send(Request.Method.POST, "/api/users/voice", null, audio, accessToken, result);
    }

    public StringRequest deleteVoiceIntro(String accessToken, RequestResult result) {
        return send(Request.Method.POST, "/api/users/voice", DELETE, null, accessToken, result);
    }

    public StringRequest deleteAccount(String accessToken, RequestResult result) {
        // The path is built from the cached id, so it targets whatever id the last load or sync
        // left in this object.
        return send(Request.Method.POST, "/api/users/" + getId(), DELETE, null, accessToken, result);
    }

    /**
     * Sends the form params, or the body when there is one, to the path. Cancelling the returned
     * request also notifies the caller through onCancel().
     */
    public StringRequest send(int method,
                       final String path,
                       final Map<String, String> params,
                       final byte[] body,
                       final String accessToken,
                       final RequestResult result) {

        // Returns before anything is queued, so the caller gets onNullParams() and no request to
        // cancel.
        if(accessToken == null) {
            result.onNullParams();
            return null;
        }

        StringRequest stringRequest = new StringRequest(method, mContext.getString(R.string.base_url) + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.onError(error.networkResponse);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public String getBodyContentType() {
                // With a body, the raw bytes replace form encoding entirely and params are not
                // sent; without one, Volley's default form content type and encoded params apply.
                return body == null ? super.getBodyContentType() : "audio/mp4";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? super.getBody() : body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            @Override
            public void cancel() {
                super.cancel();
                result.onCancel();
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }


    /**
     * With a null id this creates a location by POST to /api/locations; with an id it posts to
     * /api/locations/{id} with _method=put, so the server updates that record.
     */
    public StringRequest postLocation(final String id, final String accessToken, final double latitude, final double longitude, final RequestResult result) {

        if(accessToken == null) {
            result.onNullParams();
            return null;
        }

        String url = mContext.getString(R.string.base_url) + "/api/locations";

        if(id != null) {
            //to update a record
            url = url + "/" + id;
        }

        Log.d("lovelock", "url = " + url + ", id = " + id);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.onError(error.networkResponse);
                        error.printStackTrace();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The coordinates are sent as Double.toString text, so 51.5 is sent as "51.5".
                params.put(LATITUDE, "" + latitude);
                params.put(LONGITUDE, "" + longitude);

                if(id != null) {
                    //to update a record
                    params.put("_method", "put");
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            @Override
            public void cancel() {
                super.cancel();
                result.onCancel();
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }



    public String getWork() {
        return work;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    //Return age as string, based on Date of Birth
    public String getAge() {

        Calendar birthDate = Calendar.getInstance();

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // A null or unparseable dob throws here, and the method then returns "-".
            birthDate.setTime(format.parse(dob));
        }
        catch (Exception e) {
            return "-";
        }


        Calendar today = Calendar.getInstance();

        // Worked example: if the birthday falls on day 20 of the current month, 30 years back, and
        // today is day 10, the year gap of 30 drops to 29, giving "29". MONTH is zero-based, but
        // it is compared on both sides alike.
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        // Subtracts one if this year's birthday has not come yet.
        if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))){
            age--;
        }

        return String.valueOf(age);
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getSchool() {
        return school;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setSchool(String school) {
        this.school = school;
    }


    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVoiceIntro() {
        return voiceIntro;
    }

    public void setVoiceIntro(String voiceIntro) {
        this.voiceIntro = voiceIntro;
    }

}
