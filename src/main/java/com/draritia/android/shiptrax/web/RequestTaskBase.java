/*
 * Base AsyncTask for server requests. doInBackground checks connectivity, notifies the callback,
 * runs the subclass's doBackgroundWork and records any failure in errorMessage. onPostExecute then
 * calls onComplete or onError on the UI thread, sometimes after a Toast. Subclasses build form
 * bodies and call doPostSimple, which appends the shared device parameters, posts through
 * HttpManager's client, rejects non-200 replies and decodes gzip or plain bodies. The static
 * tokenValue is shared by all tasks: the guest-init request sets it and the others send it.
 */
package com.draritia.android.shiptrax.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.draritia.android.shiptrax.DraritiaApplication;
import com.draritia.android.shiptrax.utils.HttpManager;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.draritia.android.shiptrax.utils.TokenException;
import com.draritia.android.shiptrax.utils.UserInitException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestTaskBase extends AsyncTask<String, String, String> implements IRequestTaskBase {
    // request keys
    public static final int KEY_GUEST_INIT = 0x100;
    /**
     * Keys tell a callback which request a result belongs to; these two work out to 0x110 and
     * 0x120.
     */
    public static final int KEY_SEND_FEEDBACK = KEY_GUEST_INIT + 16;
    public static final int KEY_SIGNUP = KEY_GUEST_INIT + 32;
    public static final int KEY_GET_DATA = 0x300;
    public static final int KEY_GET_TRACK = 0x400;
    public static final int KEY_GET_INFO = 0x500;
    public static final int KEY_GET_SEARCH = 0x600;
    public static final int KEY_GET_AUTOCOMPLETE = 0x700;
    public static final int KEY_GET_NEARBY = 0x900;
    // urls
    public static final String RB24_HOST = "http://www.trackerapi.example/APIv2/";
    public static final String RB24_HOST_SSL = "https://www.trackerapi.example/APIv2/";
    // special values
    private static final String NO_INTERNET = "no_internet";
    protected static final String PREF_SUCCESS = "0 - ok";
    protected int requestKey;
    /**
     * Shared by every task instance; null until a guest-init request stores the server's token.
     */
    protected static String tokenValue = null;
    /**
     * Device name and version, appended to every doPostSimple body.
     */
    protected static String mobileParams = "client=AndroidApp&device=" + StringUtils.getDeviceName() + "&version="
            + StringUtils.getDeviceVersion();
    /**
     * Null after a successful run; any non-null value makes onPostExecute report an error instead
     * of a result.
     */
    protected String errorMessage = null;
    /**
     * Set by doPost to the latest post; stays null when nothing was posted, for example when
     * offline.
     */
    protected HttpPost request;
    /**
     * Set once doInBackground ends, after which cancel() does nothing.
     */
    protected boolean requestDone;

    protected IRequestCallbackSimple callback;
    protected byte[] sBuffer = new byte[512];

    /**
     * Marks a UserInitException so onPostExecute skips the generic server-error Toast.
     */
    private boolean userInitResponseError;

    static {
        Logger.debug("LOG", "Basic params=" + mobileParams);
    }

    public RequestTaskBase(int requestKey) {
        this.requestKey =  requestKey;
        request = null;
    }

    /**
     * The callback must be set before execute, since doInBackground and onPostExecute call it
     * without a null check.
     */
    public RequestTaskBase(int requestKey, IRequestCallbackSimple callback) {
        this(requestKey);
        this.callback = callback;
    }

    /**
     * Setter for callback
     */
    public void setCallback(IRequestCallbackSimple callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... message) {
        String responseString = null;
        requestDone = false;
        userInitResponseError = false;

        try {
            // check internet connectivity
            if (!isNetworkConnected()) {
                Logger.debug("WEB", "No connection!");
                // Uses the same code-and-message layout as the other internal errors below.
                errorMessage = "900 - no internet connection::internal";
                return NO_INTERNET;
            }

            // process request
            callback.onStart(requestKey);
            // onStart has just been called on the worker thread, not the UI thread; errorMessage
            // is then cleared so a run without an exception reaches onComplete.
            errorMessage = null;
            responseString = doBackgroundWork(message);

            // do not process the response
            if (isCancelled()) {
                // Per AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so
                // these values are not passed to the callback.
                errorMessage = "--cancelled--";
                return "";
            }
        } catch (UserInitException re) {
            // A login failure keeps the server's text and sets the flag that suppresses the Toast.
            errorMessage = re.getMessage();
            userInitResponseError = true;
            Logger.debug("WEB", errorMessage);
        } catch (TokenException te) {
            // A token failure passes its message through unchanged.
            errorMessage = te.getMessage();
            Logger.debug("WEB", errorMessage);
        } catch (Exception e) {
            Logger.debug("WEB", Log.getStackTraceString(e));
            // Any other failure becomes "900 - <message>::internal", and the result stays null.
            errorMessage = "900 - " + e.getMessage() + "::internal";
        } finally {
            // finally also runs for the offline and cancelled returns, so requestDone is set on
            // every path.
            requestDone = true;
        }
        return responseString;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Progress reaches only callbacks that implement the extended interface.
        if (callback instanceof IRequestCallback) {
            ((IRequestCallback) callback).onProgress(values);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // While HttpManager reports shutdown, neither callback is called.
        if (HttpManager.isShut()) {
            Logger.debug("LOG", "Ignoring response - application stopping");
        } else if (errorMessage != null) {
            // Offline gets its own Toast. The generic Toast needs a post that was made and not
            // aborted, a task that was not cancelled, and no login error. onError follows in every
            // error case.
            if (NO_INTERNET.equals(result)) {
                Toast.makeText(DraritiaApplication.getAppContext(), "Not connected to Internet", Toast.LENGTH_LONG).show();
            } else if ((request != null) && (!request.isAborted()))
                if (!isCancelled() && !userInitResponseError)
                    Toast.makeText(DraritiaApplication.getAppContext(), "Error connecting to server, please try later", Toast.LENGTH_LONG).show();
            callback.onError(requestKey, errorMessage);
        } else {
            callback.onComplete(requestKey, result);
        }
    }

    /**
     * Make http POST query
     */
    protected HttpResponse doPost(String serverAddress, String referer, String cookie, HttpEntity data) throws Exception {
        // Kept in the field so getResponseString and onPostExecute can check whether it was
        // aborted.
        request = new HttpPost(serverAddress);

        if (data != null) {
            request.setEntity(data);
        }

        // Gzip is requested here, and getResponseString decodes it when the reply declares it.
        request.setHeader("Accept-Encoding", "gzip, deflate");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setHeader("Pragma", "no-cache");
        request.setHeader("Cache-Control", "no-cache");

        // HttpManager supplies the shared client; doPostSimple checks it for null first.
        return HttpManager.getClient().execute(request);
    }

    /**
     * Simplified interface: posts the params together with the mobile params.
     */
    protected String doPostSimple(String serverAddress, String params) throws Exception {
        HttpResponse response;
        // res stays empty when there is no client, so the caller gets an empty string rather than
        // an error.
        String res = "";

        // do not send if there is no client
        if (HttpManager.getClient() == null)
            return res;

        // Example: "sid=7" becomes "sid=7&" followed by mobileParams, and empty params send
        // mobileParams alone.
        if (!StringUtils.isEmpty(params)) {
            params += "&" + mobileParams;
        } else {
            params = mobileParams;
        }

        StringEntity entity = new StringEntity(params);

        response = doPost(serverAddress, null, null, entity);
        StatusLine sl = response.getStatusLine();

        // A non-200 status closes the body stream and throws IOException with the reason phrase;
        // doInBackground turns it into a 900 error.
        if (sl.getStatusCode() != 200) {
            try {
                Logger.debug("LOG", "doPostSimple error " + sl.getStatusCode());
            } catch (Exception ie) {
                // do nothing
            }
            try {
                response.getEntity().getContent().close();
            } catch (Exception ie) {
                // do nothing
            }
            throw new IOException(sl.getReasonPhrase());
        }

        res = getResponseString(response);
        return res;
    }

    /**
     * URL-encodes a form value; null stays null
     */
    protected static String encodeParam(String value) throws UnsupportedEncodingException {
        // Example: "a b&c" becomes "a+b%26c".
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Parse response
     */
    protected String getResponseString(HttpResponse response) throws Exception {
        // The whole body is read into memory first, and the Content-Encoding header then decides
        // whether to gunzip it.
        HttpEntity entity = response.getEntity();
        byte[] con = EntityUtils.toByteArray(entity);
        boolean isGzip = false;
        Header contentEncoding = response.getFirstHeader("Content-Encoding");

        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            isGzip = true;
        }

        if (isGzip) {
            ByteArrayInputStream is = new ByteArrayInputStream(con);
            // Decompresses in 32-byte reads and checks for cancellation between reads, returning
            // an empty string early if the task was cancelled.
            GZIPInputStream gis = new GZIPInputStream(is, 32);
            ByteArrayOutputStream string = new ByteArrayOutputStream();
            byte[] data = new byte[32];
            int bytesRead;

            while (true) {
                bytesRead = gis.read(data);

                if (bytesRead == -1) {
                    gis.close();
                    is.close();
                    // The decompressed bytes are decoded as UTF-8.
                    return string.toString("UTF-8");
                } else if (isCancelled()) {
                    // do not process the response
                    entity.consumeContent();
                    return "";
                }

                string.write(data, 0, bytesRead);
            }
        } else {
            // A plain body becomes a String in the platform default charset, or an empty string if
            // the post was aborted or the task cancelled.
            entity.consumeContent();
            // for cancelled task - do not process response
            return (request.isAborted() || isCancelled()) ? "" : new String(con);
        }
    }

    /**
     * Sanitize numeric
     */
    protected String getNumeric(String value) {
        // Example: "1,234,567" becomes "1234567"; value must not be null.
        return value.replaceAll(",", "");
    }

    /**
     * Format error message
     */
    protected String formatError(Integer error_code, String error_message) {
        return formatError(error_code, error_message, "");
    }

    /**
     * Format error message
     */
    protected String formatError(Integer error_code, String error_message,
                                 String action) {
        // Example: (404, "not found", "retry") gives "404 - not found - retry", and a null or
        // empty action adds nothing.
        String res = String.format("%d - %s", error_code, error_message);
        if ((action != null) && (action.length() > 0))
            res += " - " + action;
        return res;
    }

    protected JSONObject getObjectWithToken()
            throws JSONException {
        // Under org.json a null token leaves the key out of the object.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenValue);
        return jsonObject;
    }

    /**
     * cancels current request
     */
    public void cancel() {
        // Only a task still running and not yet cancelled is cancelled; cancel(true) also
        // interrupts the worker thread.
        if (!requestDone) {
            if (!isCancelled()) {
                Logger.debug("LOG", "Cancelling task " + this.getClass().getName());
                cancel(true);
            }
        }
    }

    static public boolean isNetworkConnected() {
        // With no application context this reports connected; otherwise connected means an active
        // network exists.
        boolean res = true;
        if (DraritiaApplication.getAppContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) DraritiaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            res = (cm.getActiveNetworkInfo() != null);
        }
        return res;
    }

}
