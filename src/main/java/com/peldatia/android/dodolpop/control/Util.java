/*
 * Stateless static helpers used across the app: screen-metric conversions, asset image loading,
 * price text based on the device country, file name and path string checks, an alert dialog,
 * soft-keyboard control, a call-stack log, and a network check. Each helper reads what it needs
 * from the Context passed in at call time. The path helpers test plain substrings and do not parse
 * URIs.
 */
package com.peldatia.android.dodolpop.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.LocaleCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * scaledDensity includes the user's font scale, so a density of 2.0 with a font scale of 1.15
     * returns 2.3.
     */
    public static float getDisplayScale( Context context ) {
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(metrics);

        return metrics.scaledDensity;
    }


    /**
     * assets 폴더 내의 이미지 리소스를 읽는 메소드
     */
    public static Drawable loadFromAsset( Context context, String fileName ){

        // Returns null when the asset cannot be opened, or when the stream cannot be decoded into
        // a drawable.
        Drawable d = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                d = Drawable.createFromStream(is, null);
            } finally {
                // Closed in finally so the stream is released even if decoding throws.
                is.close();
            }
        } catch (IOException e){
            Log.d("dodolpop", "Load image from asset fail: " + e.toString());
            e.printStackTrace();
        }
        return d;
    }

    public static String initCurrentLocale(Context context) {
        // Returns only the country part of the configuration locale, for example "KR" for ko_KR,
        // and nothing is stored.
        Locale currentLocale = context.getResources().getConfiguration().locale;

        return currentLocale.getCountry();
    }

    public static String buildLocaleCurrency(int price, Context context) {
        String currentLocaleCode = initCurrentLocale(context);

        // Only a "KR" country gets won formatting; every other country falls back to dollars.
        LocaleCode localeCode = LocaleCode.US;
        if (currentLocaleCode.equals("KR") == true) {
            localeCode = LocaleCode.KR;
        }

        return buildLocaleCurrency(price, localeCode, context);
    }

    private static String buildLocaleCurrency(int price, LocaleCode localeCode, Context context) {
        StringBuilder sBuilder = new StringBuilder();
        float tempPrice;
        String priceStr = null;
        
        // Zero shows the localized free text in every locale, before the currency switch runs.
        if (price == 0) {
            priceStr = context.getResources().getText(R.string.free).toString();
        } else {
            switch(localeCode) {
	            case US:
	            default:
	                // 1달러는 100으로 저장되어 있으므로 100으로 나누어 표시한다.
	                sBuilder.append("$");
	                // 1999 is stored in cents and becomes 19.99, shown as "$19.99".
	                tempPrice = ((float)price) / 100;
	                sBuilder.append(new java.util.Formatter().format("%.2f", tempPrice));
	                break;
	            case KR:
	                // The %,d pattern groups thousands, so 12000 becomes "12,000원".
	                sBuilder.append(new java.util.Formatter().format("%,d", price));
	                sBuilder.append("원");
	                break;
            }

            priceStr = sBuilder.toString();
        }
        
        return priceStr;
    }

    public static String getFilenameFromUri(String uriStr) {
        // If there is no '/', lastIndexOf returns -1 and the whole string comes back; "a/b/c.jpg"
        // gives "c.jpg", and a trailing slash gives an empty name.
        int start = uriStr.lastIndexOf('/');
        return uriStr.substring(start+1);
    }

    // 예를들어  shorturl.jpg | 인경우, .jpg 만 리턴함.
    public static String getExtensionFromFilename(String fileName) {
        int sourceLen = fileName.length();

        String orderedStr = "";
        if( sourceLen == 0 ) {
            return orderedStr;
        } else {
            // The last dot in the whole string is used, so "a.tar.gz" gives ".gz" and the dot is
            // kept.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex < 0) { // 파일이름(혹은 url)에 확장자가 없는 경우.
                return orderedStr;
            }

            orderedStr = fileName.substring(dotIndex, sourceLen);
        }

        return orderedStr;
    }

    // 예를들어  shorturl.jpg | 인경우, shorturl 만 리턴함.
    // 이때, 내부적으로 파일이름에 확장자가 없는 경우는 처리하지 않음.
    public static String getFileNameWithoutExtension(String fileNameStr) {
        // "a.tar.gz" gives "a.tar"; with no dot, lastIndexOf is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int dotIndex = fileNameStr.lastIndexOf('.');
        return fileNameStr.substring(0, dotIndex);
    }


    public static boolean isValidFilename(String filename) {
        // Compiled on every call. COMMENTS mode drops whitespace and # text, which is why the
        // space in the final class is escaped; "report.txt" matches, while "CON.txt", "name." and
        // the empty string do not.
        Pattern pattern = Pattern.compile(
            "# Match a valid Windows filename (unspecified file system).          \n" +
            "^                                # Anchor to start of string.        \n" +
            "(?!                              # Assert filename is not: CON, PRN, \n" +
            "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
            "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
            "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
            "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
            "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
            "  $                              # and end of string                 \n" +
            ")                                # End negative lookahead assertion. \n" +
            "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
            "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
            "$                                # Anchor to end of string.            ", 
            Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
        
        Matcher matcher = pattern.matcher(filename);

        return matcher.matches();
    }

    public static boolean isRemotePath(String path) {
        return path.contains("http://");
    }

    public static boolean isContentUri(String path) {
        return path.contains("content://");
    }
    
    /**
     * True for the smpackage raw resource URI, or for any path that contains both the app package
     * name and "package_".
     */
    public static boolean isSmPackageRawUri(String path) {
        return path.contains("android.resource://com.peldatia.android.dodolpop.smpackage") ||
                (path.contains("com.peldatia.android.dodolpop") && 
                        path.contains("package_"));
    }
    
    public static void alert(Context ctx, String msg) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ctx);
        alert_confirm.setMessage(msg);
        // A null listener means the OK button only dismisses the dialog.
        alert_confirm.setNeutralButton(R.string.popup_btn_ok, null);
        alert_confirm.create().show();
    }
    
    
    public static int getPixels(int dipValue, Context context) {
        Resources r = context.getResources();
        // Truncated toward zero: 10 dip at density 1.5 gives 15, and 3 dip gives 4.5, which
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }
    
    public static void showKeyboard(EditText text, Context context) {
        // Focus comes first so the input method attaches to this field before the show request.
        text.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText inputText, Context context) {
        InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    public static void printCallstack() {
        StringBuffer info = new StringBuffer();
            
        // A new Exception captures the stack at this point, so the first entry is printCallstack
        // itself; the entries are joined with spaces into one log line.
        StackTraceElement[] paths = new Exception().getStackTrace();
        for (int x = 0; x < paths.length; x++) {
            info.append(paths[x] + " ");
        }

        Log.e("dodolpop", "stacktrace");
        Log.e("dodolpop", info.toString());
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True as soon as any listed network reports connected; any exception on the way
            // yields false.
            NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();

            int length = networkInfo.length;
            for( int i = 0 ; i < length ; i++ ) {
                if( networkInfo[i].isConnected() ) {
                    return true;
                }
            }

            return false;

        } catch( Exception e ) {
            e.printStackTrace();
            try{
                return false;
            }catch(Exception e2){
                e2.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Each density falls in the first bucket whose upper bound it does not exceed: 120 maps to
     * LDPI, 320 to XHDPI, 400 to XXHDPI, and anything above 480 to XXXHDPI.
     */
    public static int getScreenDPI(Context context) {
        int dpi = Constants.DENSITY_MDPI; // mdpi
        int density = context.getResources().getDisplayMetrics().densityDpi;

        if (density <= DisplayMetrics.DENSITY_LOW) {
            dpi = Constants.DENSITY_LDPI; // ldpi
        } else if (density <= DisplayMetrics.DENSITY_DEFAULT) {
            dpi = Constants.DENSITY_MDPI; // mdpi
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            dpi = Constants.DENSITY_HDPI; // hdpi
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            dpi = Constants.DENSITY_XHDPI; // xhdpi
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH){
            dpi = Constants.DENSITY_XXHDPI; // 480
        } else {
            dpi = Constants.DENSITY_XXXHDPI; // xxxhdpi
        }
        return dpi;
    }

    public static float getWidthDp (Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts pixels to dp by dividing by density, so 1080 pixels at density 3.0 gives 360
        // dp; getHeightDp does the same for height.
        return metrics.widthPixels / metrics.density;
    }

   public static float getHeightDp (Context context) {
       final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
       return metrics.heightPixels / metrics.density;
   }
}
