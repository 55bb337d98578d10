/*
 * Worker thread that sends one volunteer request as an HTTP GET and reports one result to its
 * listener. run first rejects unsupported locales. It then builds the query from the fixed
 * recipient, the URL-encoded volunteer email, the locale and the package name. Only a response
 * body equal to "ok" counts as success; any exception or any other body becomes
 * RESULT_CONNECTION_FAIL.
 */
package com.peldatia.android.dodolpop.trans;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TransVolunteerRequester extends Thread implements TransConfigurations {

    private final String TAG = getClass().getSimpleName();
    private final String RESULT_OK = "ok";

    private OnTransVolunteerRequestFinishListener mListener = null;

    private String mVolunteerEmail = null;
    private Locale mLocale = null;

    public TransVolunteerRequester(String volunteerEmail, Locale locale, OnTransVolunteerRequestFinishListener listener) {
        super();

        mVolunteerEmail = volunteerEmail;
        mLocale = locale;
        mListener = listener;
    }

    @Override
    public void run() {
        // Thread.run does nothing for a thread built without a Runnable, so this call has no
        // effect on the request.
        super.run();

        // mLocale must be non-null, which the caller checks. Locale.KOREA is rejected, and so is
        // any English locale by language alone: en_US and en_GB both have the language "en".
        if (mLocale.equals(Locale.KOREA)) {
            Log.e("dodolpop", "Unsupported Locale: " + mLocale);
            if (null != mListener) {
                mListener.onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_UNSUPPORTED_LOCALE);
            }
            return;
        } else if (mLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            Log.e("dodolpop", "Unsupported Locale: " + mLocale);
            if (null != mListener) {
                mListener.onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_UNSUPPORTED_LOCALE);
            }
            return;
        }

        HttpClient client = new DefaultHttpClient();

        // The locale is appended through its toString form, such as "ja_JP". The email goes
        // through encodeQueryValue because it may contain characters such as '+' that would
        // otherwise be read as query syntax.
        HttpGet get = new HttpGet("https://trans-service.example/send"
                + "?type=volunteer"
                + "&to=" + EMAIL_ADDRESS
                + "&from=" + encodeQueryValue(mVolunteerEmail)
                + "&lang=" + mLocale
                + "&package=" + PACKAGE_NAME);

        String result = null;
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);

            // The comparison is exact, so "ok" followed by a newline counts as failure. Throwing
            // sends that case into the same catch as network errors.
            if (result.equals(RESULT_OK)) {
                // successful!
            } else {
                // not successful.
                throw new Exception("Not a successful result.");
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (null != message) {
                Log.e(TAG, message);
            }

            if (null != mListener) {
                mListener.onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_CONNECTION_FAIL);
            }

            return;
        }

        if (null != mListener) {
            mListener.onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_SUCCESS);
        }
    }

    // Escapes a value for use as a URL query parameter.
    private static String encodeQueryValue(String value) {
        if (null == value) {
            return null;
        }
        // UTF-8 is a charset every Java platform must support, so the fallback that returns the
        // raw value is not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
