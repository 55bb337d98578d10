/*
 * Builds a help menu with entries for notices, app info, the store page, a support e-mail carrying
 * device details, app sharing and, for some locales, a translation-helper dialog. onCreate
 * finishes early when FileManager.isInstalledExternalStorage returns false. Otherwise it reads the
 * package info, wires the menu views and posts an asynchronous request to the "appversion.nhn"
 * URL. handleResponse parses the reply as a version code, compares it with the installed one and
 * updates the update-guide text on the UI thread. onStart shows a new-notice marker when
 * NoticeHelper reports any active notice.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.HttpHelper;
import com.peldatia.android.dodolpop.control.NoticeHelper;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.NoticeModel;
import com.peldatia.android.dodolpop.trans.EmailInputDialogClickListener;
import com.peldatia.android.dodolpop.widget.CustomTitledInputDialog;

import java.util.ArrayList;
import java.util.Locale;

public class HelpActivity extends Activity implements View.OnClickListener, HttpHelper.OnHttpResponseListener{
    /**
     * Recipient used for the report e-mail built in onClick.
     */
    private final String supportEmail = "support@app-help.example";

    private View previous;
    private RelativeLayout update, notice, report, rate, share, appInfo;
    /**
     * Filled by initialize. The report mail reads its versionName and handleResponse reads its
     * versionCode.
     */
    private PackageInfo packageInfo;
    private Resources resources;
    private TextView updateGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The same check runs again in onResume, so the screen also closes if the condition
        // changes while it is in the background.
        if(!FileManager.isInstalledExternalStorage(this)) {
            finish();
            return;
        }

        // Order matters here: loadSubViews reads the resources that initialize sets, and the
        // version response relies on packageInfo and updateGuide being set by the first two calls.
        initialize();
        loadSubViews();
        checkVersion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());

        // A null list leaves the marker as the layout defines it. The loop stops at the first
        // active notice, since one is enough to show the marker.
        ArrayList<NoticeModel> noticelist = NoticeHelper.getInstance(this).getNoticeList();
        if(noticelist != null) {
            boolean isExistNewNotice = false;
            for(NoticeModel noticeItem : noticelist) {
                if(NoticeHelper.getInstance(this).isActiveNotice(noticeItem)) {
                    isExistNewNotice = true;
                    break;
                }
            }

            TextView textView = (TextView) notice.findViewById(R.id.ic_notice_new);
            if( isExistNewNotice ) {
                textView.setVisibility(TextView.VISIBLE );
            }
            else{
                textView.setVisibility(TextView.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!FileManager.isInstalledExternalStorage(this)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.endSession(this);
    }

    private void initialize() {
        resources = getResources();

        PackageManager packageManager = this.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadSubViews() {    	
        previous = findViewById(R.id.btn_previous_help);

        update = (RelativeLayout)findViewById(R.id.item_update);
        notice = (RelativeLayout)  findViewById(R.id.item_notice);
        report = (RelativeLayout)findViewById(R.id.item_report);
        rate = (RelativeLayout)findViewById(R.id.item_rate);
        share = (RelativeLayout)findViewById(R.id.item_share);

        updateGuide = (TextView) findViewById(R.id.update_guide);

        appInfo = (RelativeLayout) findViewById(R.id.item_appinfo);

        previous.setOnClickListener(this);
        update.setOnClickListener(this);
        notice.setOnClickListener(this);
        report.setOnClickListener(this);
        rate.setOnClickListener(this);
        share.setOnClickListener(this);
        appInfo.setOnClickListener(this);

        //번역 버튼은 한국어나 영어를 쓰지 않는 사용자에게만 보여줌
        RelativeLayout trans = (RelativeLayout) findViewById(R.id.item_trans);
        View transGuide = findViewById(R.id.trans_guide);
        View dividingLineUnderTrans = findViewById(R.id.dividing_line_under_item_trans);
        Locale userLocale = resources.getConfiguration().locale;

        // The translation entry is hidden for a missing locale or language, for exactly
        // Locale.KOREA (ko_KR), and for any English-language locale. For example, en_US and ko_KR
        // hide it, while plain ko or fr_FR show it with this activity as listener.
        if(userLocale == null) {
            trans.setVisibility(View.GONE);
            dividingLineUnderTrans.setVisibility(View.GONE);
        }
        else {
            String userLanguage = userLocale.getLanguage();

            if(userLanguage == null) {
                trans.setVisibility(View.GONE);
                dividingLineUnderTrans.setVisibility(View.GONE);
            }
            else {
                if(userLocale.equals(Locale.KOREA)) {
                    trans.setVisibility(View.GONE);
                    dividingLineUnderTrans.setVisibility(View.GONE);
                }
                else if(userLanguage.equals(Locale.ENGLISH.toString())) {
                    trans.setVisibility(View.GONE);
                    dividingLineUnderTrans.setVisibility(View.GONE);
                }
                else {
                    trans.setOnClickListener(this);
                    if(transGuide != null) {
                        transGuide.setSelected(true);
                    }
                }
            }
        }
    }

    private void checkVersion() {
    	HttpHelper hh = new HttpHelper(this);
    	// Sends an empty POST body. The reply comes back through handleResponse, which wraps every
    	// view change in runOnUiThread.
    	hh.requestPostAsync(UrlBuilder.getUrlString("appversion.nhn"), "", this);
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
        Intent intent;
		switch(v.getId()) {		
	    	case R.id.btn_previous_help:
	    		finish();
	    		break;
	    		
	    	case R.id.item_notice:
                intent = new Intent(this, NoticeActivity.class);
                startActivity(intent);
	    		break;
                
	    	case R.id.item_appinfo:
                intent = new Intent(this, AppInfoActivity.class);
                startActivity(intent);
	    		break;
	    		
	    	case R.id.item_update:
    		// Update and rate share one branch, which opens this package's details page through
    		// the market: scheme.
    		case R.id.item_rate:
    			intent = new Intent(Intent.ACTION_VIEW);
    			
    			Uri dodolPop = Uri.parse("market://details?id=" + this.getPackageName());
    			intent.setData(dodolPop);
    			startActivity(intent);
	    		break;
	    		
	    	case R.id.item_report:
	    		Uri email = Uri.parse("mailto:" + supportEmail);
	    		intent = new Intent(android.content.Intent.ACTION_SENDTO, email);
	    		
                // The mail body combines the phone number and operator name from TelephonyManager
                // with the device maker and model, the OS release and the app versionName. The
                // network and time labels get no value after their colon.
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                
                String mailTitle = resources.getString(R.string.user_info_mail_title);
                String phoneNumber = "\n" + resources.getString(R.string.user_info_phone_number) + ": " + tm.getLine1Number();           
                String device = "\n" + resources.getString(R.string.user_info_device) + ": " +  Build.MANUFACTURER + " " + Build.MODEL;
                String osVersion = "\n" + resources.getString(R.string.user_info_os_version) + ": " + Build.VERSION.RELEASE;
                String network = "\n"+ resources.getString(R.string.user_info_network) + ": ";                
                String networkOperator = "\n" + resources.getString(R.string.user_info_network_operator) + ": " + tm.getNetworkOperatorName();                
                String appVersion = "\n" + resources.getString(R.string.user_info_app_version) + ": " + packageInfo.versionName;   
                String time = "\n" + resources.getString(R.string.user_info_time) + ": ";

                // The details are preceded by two blank lines and followed by two more.
                String userInfo = "\n\n" + phoneNumber + device + osVersion + network + 
                		networkOperator + appVersion + time + "\n\n";
                
	    		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitle);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, userInfo);
	    		startActivity(intent);
	    		break;
	    		
	    	case R.id.item_share:
	    		intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("text/plain");
	    		String shareMsg = resources.getString(R.string.share_message_app) +
	    				" " +
                        "https://play.google.com/store/apps/details?id=" + this.getPackageName();
	    		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);

	    		String title = resources.getString(R.string.popup_title_share);
	    		// The chooser lets the user pick any app that handles text/plain sends, under the
	    		// localized share title.
	    		Intent chooser = Intent.createChooser(intent, title);

                FlurryLogger.sendLog("ShareApp");
	    		startActivity(chooser);
	    		break;

	    	case R.id.item_trans:
                CustomTitledInputDialog emailInputDialog = new CustomTitledInputDialog(this);
                // The listener is given both this activity and the dialog it will be attached to,
                // and is then set on that same dialog.
                EmailInputDialogClickListener emailInputDialogClickListener = new EmailInputDialogClickListener(this, emailInputDialog);

                emailInputDialog.setOnClickListener(emailInputDialogClickListener);
	    		emailInputDialog.show();
	    		break;
		}
	}
	
	@Override
	public void handleResponse(String requestUrl, String resultStr, Exception e) {
		// A null exception means the request itself succeeded and resultStr holds the server
		// reply.
		if(e == null) {
            Log.i("dodolpop", "No Received Exception.");
			try {
				int currentVersion = packageInfo.versionCode;
				// Integer.valueOf throws NumberFormatException for non-numeric text, and the catch
				// below turns that into the no-update message. For example, a reply of "42"
				// against versionCode 41 shows the update guide, while "41" or "abc" shows no
				// update.
				int latestVersion = Integer.valueOf(resultStr);
				Log.d("dodolpop", "Latest Version : " + resultStr);
				
				if(latestVersion > currentVersion) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateGuide.setText(R.string.help_guide_update);
							updateGuide.setTextColor(resources.getColor(R.color.help_guide_update_color));
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateGuide.setText(R.string.help_guide_no_update);
							updateGuide.setTextColor(resources.getColor(R.color.help_guide_no_update_color));
						}
					});
				}

                Log.i("dodolpop", "No Additional Exception.");
	    	} catch (Exception e2) {
	    		e2.printStackTrace();
	    		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateGuide.setText(R.string.help_guide_no_update);
						updateGuide.setTextColor(resources.getColor(R.color.help_guide_no_update_color));
					}
				});
	    		
	    		Log.i("dodolpop", "An Additional Exception Arises.");
	    	} finally {
	    		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateGuide.setSelected(true);
					}
				});
	    	}
		} else {
	    	Log.i("dodolpop", "A Received Exception Exists.");
	    	e.printStackTrace();
	    	// On a request error the guide shows the cannot-access-server string instead of a
	    	// version result, and it is selected in the same runnable.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateGuide.setText(R.string.intro_toast_cannot_access_server);
					updateGuide.setTextColor(resources.getColor(R.color.help_guide_no_update_color));
					updateGuide.setSelected(true);
				}
			});
	    }
	}
}
