/*
 * Loads the category and channel lists from the server in a fixed chain of HTTP GET requests and
 * reports the outcome through a Callback. start() sends the packages request. Its response is
 * parsed into categories, which replace the stored ones and are added to the shared session, and
 * only then is the channels request sent. If the session accepts the channels response, an update
 * request is queued and onReady follows. A network failure, a category list that is not a JSON
 * array, or a rejected channel import ends the chain with onError. Every request goes through the
 * shared Volley queue with a single 20-second attempt.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each step is started from the previous step's response callback, so the requests are strictly
 * sequential, never parallel.
 */
public class ChannelFetcher {

    /**
     * Called from Volley's response callbacks, which Volley delivers on the main thread by
     * default.
     */
    private Callback listener;
    /**
     * Only its stored categories are touched here, and they are cleared at the start of every
     * parse.
     */
    private CategoryDatabase database;
    private Context context;
    private Handler handler;
    public Boolean ready = false;
    private Boolean parsed = false;
    private Boolean updated = false;
    ServerUrls urls = new ServerUrls();

    private RequestQueue requestQueue;
    private VolleySingleton volley;
    /**
     * Nothing is sent until start() is called; the request queue comes from VolleySingleton, so it
     * is shared with every other user of that singleton.
     */
    public ChannelFetcher(Callback listener) {
        this.context = MyApplication.getAppContext();
        this.listener = listener;
        database = new CategoryDatabase(context);
        volley = VolleySingleton.getInstance();
        requestQueue = volley.getRequestQueue();
        handler = new Handler();
    }

    /**
     * onReady follows an accepted channel import. onError follows a network failure of the
     * packages or channels request, a category body that is not a JSON array, or an import result
     * other than 1.
     */
    public interface Callback
    {
        void onReady();
        void onError();
    }

    /**
     * Expects a JSON array of objects with id, category_name, category_icon, view_order and
     * parent. Stored categories are cleared before parsing, so a body that is not a JSON array
     * leaves none stored and gives onError. An entry whose fields cannot be read is skipped alone:
     * with three entries where the second lacks "parent", the first and third reach the session
     * and the chain still continues.
     */
    private void parseCategories(String JSON)
    {
        // clear stored categories and add the parsed ones to the session
        try {
            database.clearCategories();
            JSONArray categoriesJSONArray = new JSONArray(JSON);
            for (int i = 0; i < categoriesJSONArray.length(); i++) {
                try {
                    JSONObject obj = categoriesJSONArray.getJSONObject(i);
                    Category category = new Category();
                    category.id = obj.getInt("id");
                    category.name = obj.getString("category_name");
                    category.imageUrl = obj.getString("category_icon");
                    category.viewOrder = obj.getInt("view_order");
                    category.parentId = obj.getInt("parent");
                    // Fields are read before this add, so an exception on any field drops the
                    // whole Category and nothing partial reaches the session.
                    MyApplication.session.addCategory(category);
                }
                catch (Exception ex)
                {
                    // skip malformed entries
                }

            }
            parsed = true;
            // Sent only after every entry has been handled, so channels arrive with the categories
            // already in the session; an exception thrown while queuing it is also caught below
            // and reported as onError.
            requestChannels();
        }
        catch (Exception ex)
        {
            listener.onError();
        }
    }

    /**
     * Builds the packages URL from the account code, serial number, a MAC address and the default
     * IP. The MAC falls back in two steps: the stored one, unless it is null or exactly
     * 02:00:00:00:00:00, in which case the wlan0 address; if that result is empty, the eth0
     * address. E.g. stored null and wlan0 returning "" gives the eth0 address.
     */
    private void requestPackages() {
        String mac_address = MyApplication.getStoredMacAddress();
        if(mac_address == null || mac_address.equals("02:00:00:00:00:00"))
        {
            mac_address = MyApplication.getMacAddress2("wlan0");
        }
        // Checked after the first fallback, so an empty stored MAC skips wlan0 and goes straight
        // to eth0.
        if ("".equals(mac_address))
        {
            mac_address = MyApplication.getMacAddress2("eth0");
        }
        String URL = urls.getApiUrl() + "?mode=packages"
                + "&code=" + AccountInfo.getInstance().code
                + "&sn=" + MyApplication.getSerialNumber()
                + "&mac=" + mac_address
                + "&ip=" + MyApplication.getDefaultIp();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response------------", response);
                        // The whole body goes to parseCategories, which continues the chain.
                        parseCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError();
                    }
                });

        int socketTimeout = 20000;// 20 seconds
        // 20 s timeout, 0 retries and backoff multiplier 1: the request is sent once, and a
        // timeout goes straight to the error listener.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }



    /**
     * importChannels reports acceptance as an int, and only exactly 1 counts as success. On
     * success the update request is queued before onReady, and onReady does not wait for its
     * reply.
     */
    private void handleChannelsResponse(String response) {
        int success = MyApplication.session.importChannels(response);
        if(success == 1)
        {
            updated = true;
            requestUpdate();
            listener.onReady();
        }
        else
        {
            listener.onError();
        }
    }

    /**
     * Uses the same MAC selection as the packages request, but sends the account's codeId instead
     * of the IP. Its response is only logged and its errors are dropped, so it never changes the
     * callback outcome.
     */
    private void requestUpdate() {
        String mac_address = MyApplication.getStoredMacAddress();
        if(mac_address == null || mac_address.equals("02:00:00:00:00:00"))
        {
            mac_address = MyApplication.getMacAddress2("wlan0");
        }
        if ("".equals(mac_address))
        {
            mac_address = MyApplication.getMacAddress2("eth0");
        }
        String URL = urls.getApiUrl() + "?mode=update_ch"
                + "&code=" + AccountInfo.getInstance().code
                + "&sn=" + MyApplication.getSerialNumber()
                + "&mac=" + mac_address
                + "&id=" + AccountInfo.getInstance().codeId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("update_ch_response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        int socketTimeout = 20000;// 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Same parameters as the packages request with mode=channels. The body goes to
     * handleChannelsResponse, and a network failure or timeout gives onError.
     */
    private void requestChannels() {
        String mac_address = MyApplication.getStoredMacAddress();
        if(mac_address == null || mac_address.equals("02:00:00:00:00:00"))
        {
            mac_address = MyApplication.getMacAddress2("wlan0");
        }
        if ("".equals(mac_address))
        {
            mac_address = MyApplication.getMacAddress2("eth0");
        }
        String URL = urls.getApiUrl() + "?mode=channels"
                + "&code=" + AccountInfo.getInstance().code
                + "&sn=" + MyApplication.getSerialNumber()
                + "&mac=" + mac_address
                + "&ip=" + MyApplication.getDefaultIp();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,  new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response channels---", response);
                        handleChannelsResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError();
                    }
                });



        int socketTimeout = 20000;// 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns at once; everything after the first request runs later in Volley callbacks.
     */
    public void start()
    {
        requestPackages();
    }
}
