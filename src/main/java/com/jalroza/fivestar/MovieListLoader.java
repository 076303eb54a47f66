/*
 * Fetches movie categories and per-category stream lists from the server with Volley and hands the
 * parsed results to listeners. Each request method builds a GET URL from the account code, the
 * device serial and a device address, then queues a JSON array request with a 20 second timeout
 * and no retries. The response is parsed into Category or MovieStream objects and passed to the
 * matching listener if one is set. Category parsing also marks a category locked when its id
 * appears in the LOCKED_MOVIES preference list that LockCategoriesDialog keeps. A listener must be
 * set before the response arrives, or the results are dropped.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListLoader {

    /**
     * One list serves every category response on this loader: each parse adds to it and passes
     * this same instance to the listener.
     */
    private List<Category> categories = new ArrayList<Category>();
    private CategoryListener categoryListener;
    private StreamListener streamListener;

    private final ServerUrls endpoints = new ServerUrls();

    private void parseStreams(JSONArray response) {
        List<MovieStream> streams = new ArrayList<MovieStream>();
        // A malformed element is logged and skipped while the rest of the array still parses, so
        // the listener may get fewer streams than the response held.
        for (int i=0; i<response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                MovieStream stream = new MovieStream();
                stream.id = obj.getInt("id");
                stream.categoryId = obj.getInt("category_id");
                stream.displayName = obj.getString("stream_display_name");
                stream.icon = obj.getString("stream_icon");
                stream.url = obj.getString("stream_url");
                stream.viewOrder = obj.getInt("view_order");
                streams.add(stream);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (streamListener != null) {
            streamListener.onStreamsLoaded(streams);
        }
    }
    private void parseCategories(JSONArray response) {
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
        String lck_list = sharedPreferences.getString("LOCKED_MOVIES", "");
        String lockedIdSet[] = null;

        // An empty or blank preference leaves lockedIdSet null, so every category starts unlocked.
        // split drops the trailing empty piece, so "3,12," gives ["3", "12"].
        if (lck_list.trim().length() > 0) {
            lockedIdSet = lck_list.split(",");
        }

        for (int i=0; i<response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                final Category category = new Category();

                category.id = obj.getInt("id");
                // Starts unlocked; it becomes 1 only on an id match below.
                category.locked = 0;

                if (lockedIdSet != null) {
                    // A piece that is not a number throws out of the loop and is ignored, leaving
                    // the category unlocked unless an earlier piece already matched.
                    try {
                        for (int j = 0; j < lockedIdSet.length; j++) {
                            if (Integer.parseInt(lockedIdSet[j]) == category.id) {
                                category.locked = 1;
                                break;
                            }
                        }
                    } catch (Exception e) {}
                }

                // A missing field throws JSONException, which skips the whole category even though
                // its lock check already ran.
                category.name = obj.getString("category_name");
                category.viewOrder = obj.getInt("cat_order");
                category.parentId = obj.getInt("parent_id");
                category.imageUrl = obj.getString("category_icon");
                categories.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (categoryListener != null) {
            categoryListener.onCategoriesLoaded(categories);
        }
    }

    public void requestCategories() {
        // The address sent with the request comes from storage first, and from the wlan0 interface
        // when none is stored or the stored value equals this fixed one.
        String storedMac = MyApplication.getStoredMacAddress();
        if (storedMac == null || storedMac.equals("02:00:00:00:00:00")) {
            storedMac = MyApplication.getMacAddress2("wlan0");
        }
        if (storedMac == "") storedMac = MyApplication.getMacAddress2("eth0");
        // Same query as requestSubCategories, with the parent fixed at 0.
        String movie_cat_url = endpoints.getApiUrl()
                + "?mode=movies_cat&code="+AccountInfo.getInstance().code
                + "&sn="+MyApplication.getSerialNumber()
                + "&mac="+storedMac
                + "&parent=0";

        JsonArrayRequest catRequest = new JsonArrayRequest(
                Request.Method.GET,
                movie_cat_url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("Response---------", response.toString());
                        parseCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed category request is only logged; the listener is not called, so
                        // the caller gets no signal.
                        Log.i("Response", ""+error.getMessage());
                    }
                });
        // 20 second timeout and zero retries; the backoff multiplier only takes effect when there
        // are retries.
        catRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance().getRequestQueue().add(catRequest);
    }
    /**
     * Same flow as requestCategories with subcatid sent as the parent; results go through
     * parseCategories and are added to the same list.
     */
    public void requestSubCategories(int subcatid) {
        String storedMac = MyApplication.getStoredMacAddress();
        if (storedMac == null || storedMac.equals("02:00:00:00:00:00")) {
            storedMac = MyApplication.getMacAddress2("wlan0");
        }
        if (storedMac == "") storedMac = MyApplication.getMacAddress2("eth0");
        String movie_cat_url = endpoints.getApiUrl()
                + "?mode=movies_cat&code="+AccountInfo.getInstance().code
                + "&sn="+MyApplication.getSerialNumber()
                + "&mac="+storedMac
                + "&parent="+subcatid;

        JsonArrayRequest catRequest = new JsonArrayRequest(
                Request.Method.GET,
                movie_cat_url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("Response", response.toString());
                        parseCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Response", ""+error.getMessage());
                    }
                });
        catRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance().getRequestQueue().add(catRequest);
    }
    public void setCategoryListener(CategoryListener l) {
        categoryListener = l;
    }
    interface CategoryListener{
        public void onCategoriesLoaded(List<Category> categories);
    }

    public void setStreamListener(StreamListener l) {
        streamListener = l;
    }
    interface StreamListener {
        public void onStreamsLoaded(List<MovieStream> streams);
    }
    public void requestMovies(int categoryid) {
        String storedMac = MyApplication.getStoredMacAddress();
        if (storedMac == null || storedMac.equals("02:00:00:00:00:00")) {
            storedMac = MyApplication.getMacAddress2("wlan0");
        }
        if (storedMac == "") storedMac = MyApplication.getMacAddress2("eth0");
        // catid selects the category whose streams are listed; the response feeds parseStreams.
        String movie_url = endpoints.getApiUrl()
                + "?mode=movies_list&code="+AccountInfo.getInstance().code
                + "&sn="+MyApplication.getSerialNumber()
                + "&mac="+storedMac
                + "&catid="+categoryid;
        JsonArrayRequest listRequest = new JsonArrayRequest(
                Request.Method.GET,
                movie_url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("Response",response.toString());
                        parseStreams(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Response", ""+error.getMessage());
                        // Any failure, a timeout included, shows this toast, and the stream
                        // listener is not called.
                        Toast.makeText(MyApplication.getAppContext(), "No Movies", Toast.LENGTH_SHORT).show();
                    }
                });
        listRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance().getRequestQueue().add(listRequest);
    }
}
