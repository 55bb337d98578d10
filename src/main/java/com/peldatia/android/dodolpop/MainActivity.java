/*
 * Runs the app's start screen: a second launch is handed to SmPackageService and closed, while a
 * normal launch sets up the database helper, locale, config monitor service, storage checks and a
 * density-specific ViewHandler that builds the menu. On the first resume with storage present, a
 * background UpdateThread starts three server refreshes that share one counting listener. When the
 * third report arrives, duringUpdateProcess requests events, notices, the app version and an
 * account sync, and afterUpdateProcess hides the spinner and handles any URL-scheme or package-id
 * launch intent. If neither intent case applies, it runs the button animation and the event screen
 * instead. Replies come back through onNoticeDownloadEvent and handleResponse, and a static volume
 * stack is shared by callers of the volume methods.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.alarm.Alarm;
import com.peldatia.android.dodolpop.alarm.AlarmCellWidget;
import com.peldatia.android.dodolpop.alarm.AlarmListActivity;
import com.peldatia.android.dodolpop.alarm.AlarmSettingActivity;
import com.peldatia.android.dodolpop.alarm.Alarms;
import com.peldatia.android.dodolpop.control.AccountController;
import com.peldatia.android.dodolpop.control.ApplicationConfigHelper;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.EventController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.HttpHelper;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.MusicVolumeBackupStack;
import com.peldatia.android.dodolpop.control.NoticeHelper;
import com.peldatia.android.dodolpop.control.SysConfigMonitorService;
import com.peldatia.android.dodolpop.control.UpdateController;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.UrlSchemeHandler;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.logger.CountingTag;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.NoticeModel;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;
import com.peldatia.android.dodolpop.pkg.SmPackageService;
import com.peldatia.android.dodolpop.widget.AnimationButton;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity implements
        NoticeHelper.OnNoticeListDownloadEventListener, HttpHelper.OnHttpResponseListener {

    /**
     * Preference key, in the "dodolpop_pref" file, for the newest server version the update popup
     * has been counted against; handleResponse compares it with each new reply.
     */
    private static final String KEY_LASTEST_VERSION = "KEY_LASTEST_VERSION";
    /**
     * Preference key for how many more update popups may appear for the stored version;
     * handleResponse resets it when the version changes and lowers it toward zero otherwise.
     */
    private static final String KEY_LASTEST_VERSION_POPUP_COUNT = "KEY_LASTEST_VERSION_POPUP_COUNT";
    /**
     * Set to this activity in onCreate and used by the inner handlers, listeners and dialogs as
     * their Context.
     */
    private Context mContext;

    /**
     * Smallest number of cells the HDPI alarm strip shows. For example, 2 saved alarms plus the
     * one add cell make 3, so 2 more placeholder cells are added to reach 5.
     */
    private static final int MIN_ALARM_CELL_COUNT = 5;
    /**
     * Request code for editing an existing alarm; onActivityResult reacts only to this code and
     * REQUEST_NEW_ALARM.
     */
    private static final int REQUEST_MODIFY_ALARM = 0;
    private static final int REQUEST_NEW_ALARM = 1;
    /**
     * Popup budget stored when a new server version is first seen. With 2, the popup shows on that
     * reply (count 2), shows again on the next reply for the same version (count 1), and stops at
     * 0, so it appears twice per new version.
     */
    private static final int UPDATE_DIALOG_MAX_COUNT = 2;
    public static final int PROMOTION_CLOSE = 0x00000418;

    /**
     * Keeps the smpackage extra from being acted on more than once by this activity instance, even
     * if afterUpdateProcess runs again.
     */
    private boolean mIntentChecked = false;

    /**
     * Chosen in onCreate from the screen density; initializeView must run on it before any other
     * ViewHandler method.
     */
    private ViewHandler mViewHandler = null;

    private LocaleHelper mLocaleHelper = null;
    /**
     * Reset in onCreate and set on the first resume where storage is present, so the background
     * refresh and its progress dialog run once per instance.
     */
    private boolean mDatabaseInitialized = false;

    /**
     * Static flag set on every onCreate, so other classes in the process can tell that this
     * activity has been created at least once.
     */
    public static boolean started = false;

    /**
     * Static stack shared by all callers of changeMusicVolume and restoreMusicVolume; it is built
     * on the first push and set back to null when a restore leaves it empty.
     */
    private static MusicVolumeBackupStack mMusicVolumeBackupStack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the duplicate check, so it becomes true even when this instance only forwards
        // the launch and finishes.
        started = true;

        Log.d("dodolpop", "MainActivity In / smpackage:"
                + getIntent().getBooleanExtra("smpackage", false) + "/ packId:"
                + getIntent().getIntExtra("packId", -1));
        // Assigned early because both branches below store this activity into SmPackageService.
        mContext = this;

        // 수신받은 Intent가 URL Scheme 인 경우 앱 재실행 여부를 따지지 않으므로, 이 사항 예외처리
        Intent intent = getIntent();
        // Treats the launch as a duplicate when the intent is not a URL-scheme link, the service
        // already holds an activity context and no restart is in progress. URL-scheme intents
        // always take the normal path so their link is handled.
        if (!UrlSchemeHandler.isHandlingUrlIntent(intent) && SmPackageService.mContext != null && SmPackageService.status != SmPackageService.STATUS_RESTARTING) {
            Log.d("dodolpop", "MainActivity Dup - CLEAR_TOP");

            // Builds the hand-off intent for SmPackageService with CLEAR_TOP and copies the
            // smpackage and packId extras (default false and -1) so the package request is not
            // lost.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setClass(MainActivity.this, SmPackageService.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("smpackage", getIntent().getBooleanExtra("smpackage", false));
            i.putExtra("packId", getIntent().getIntExtra("packId", -1));

            // 서비스에 intent를 넘기고 현재 activity는 종료
            SmPackageService.status = SmPackageService.STATUS_RESTARTING;
            SmPackageService.mContext = this;
            startService(i);
            // This instance ends here; none of the setup in the else branch runs for it.
            finish();
        } else {

            // Registers this instance and clears the restart status, so a later second launch is
            // recognised as a duplicate.
            SmPackageService.mContext = this;
            SmPackageService.status = SmPackageService.STATUS_IDLE;

            // DB 초기화
            DataController dataController = DataController.getInstance(this);
            Log.d("dodolpop", "** DataController initialized:" + dataController);
            // Ensures onResume starts the initial server refresh for this new instance.
            mDatabaseInitialized = false;

            // Locale Helper instance 초기화
            mLocaleHelper = new LocaleHelper(mContext);
            Log.d("dodolpop", "** Device Locale: "
                    + mLocaleHelper.getCurrentDeviceLocale() + " / DB Locale:"
                    + mLocaleHelper.getCurrentDbLocale() + "("
                    + mLocaleHelper.getLocaleSettingState() + ")");

            // 시스템 정보 변경 감시 서비스 시작
            Intent startServiceIntent = new Intent(this,
                    SysConfigMonitorService.class);
            // Starts SysConfigMonitorService from every normal creation; starting an already
            // running service only delivers another start request to it.
            startService(startServiceIntent);

            // Screen DPI에 맞춰서 UI 관리할 ViewHandler 결정
            if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
                mViewHandler = new LDPIViewhandler();
            } else {
                mViewHandler = new HDPIViewHandler();
            }

            // Sets the content view and binds listeners; nothing else may touch the views before
            // this call.
            mViewHandler.initializeView();


            // 외부 저장장치가 설치되지 않은 경우 오류 메시지 표시 후 종료
            if (!FileManager.isInstalledExternalStorage(this)) {

                launchExternalStorageWarning();

            } else {

                FileManager fileManager = new FileManager(this);
                // A result of 0 from the path setup is treated like missing storage and shows the
                // same warning.
                if (fileManager.getPathInitializeSuccess() == 0) {

                    launchExternalStorageWarning();
                }
            }

            // 첫 실행 시 기본 Media 설치
            if (ApplicationConfigHelper.isFirstRun(this)) {
                // Installs bundled media only when ApplicationConfigHelper reports a first run.
                ApplicationConfigHelper.installDefaultMedia(this);
            }

            // 기본 Alarm이 구버전일때 업데이트 작업
            if (ApplicationConfigHelper.hasOldDefaultAlarm(this)) {
                ApplicationConfigHelper.updateDefaultAlarm(this);
            }

            // 이전 Media 경로가 남아있으면 이동
            if (ApplicationConfigHelper.hasOldMediaPath(mContext)) {
                ApplicationConfigHelper.moveMediaPaths(mContext);
            }

            // The alarm query is run and closed without reading any rows; onStart and
            // updateAlarmViews open their own cursors.
            Cursor dumbCursor = Alarms.getAlarmsCursor(getContentResolver());
            dumbCursor.close();

            // Lowers the launch-based banner counter once per normal creation; duplicate launches
            // return before reaching this.
            updateBannerCount();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Flurry session for each onStart; onStop ends it, so the two calls stay paired.
        FlurryLogger.setReportLocale(false);
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());

        // Adds one to the onStart counter, then loadAlarms adds the alarm totals and sends all
        // counts.
        CountingLogHelper.getInstance(this).addCount(CountingTag.COUNT_ONSTART, 1);
        // alarm count
        loadAlarms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Facebook app id comes from resources and is sent on every resume.
        String appId = getString(R.string.facebook_app_id);

        AppEventsLogger.activateApp(mContext, appId);

        // Checked again on each resume, so removing storage while the app is in the background
        // shows the warning instead of rebuilding views or starting the refresh.
        if (!FileManager.isInstalledExternalStorage(this)) {
            launchExternalStorageWarning();
        } else {
            // Rebuilds the alarm strip on every resume, so changes made in other screens appear;
            // for LDPI this call does nothing.
            mViewHandler.updateAlarmViews();

            // DB 초기화가 1회만 돌수 있도록 조정
            if (mDatabaseInitialized == false) {
                // The flag is set before the refresh starts, so a resume that arrives during the
                // refresh cannot start a second one.
                mDatabaseInitialized = true;
                initializeDatabase();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // stop media
        MediaPlayController pController = MediaPlayController
                .getInstance(mContext);

        // Releases the shared MediaPlayController's media whenever the screen leaves the
        // foreground, which also stops the start-up effect sound.
        pController.releaseMedia();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.endSession(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other request codes are ignored here; only the two alarm screens trigger a
        // redraw.
        if (requestCode != REQUEST_MODIFY_ALARM
                && requestCode != REQUEST_NEW_ALARM) {
            return;
        }
        // A cancelled alarm screen leaves the strip as it is; RESULT_OK rebuilds it from the
        // database.
        if (resultCode == RESULT_OK) {
            if (mViewHandler != null) {
                mViewHandler.updateAlarmViews();
            }
        }
    }

    /**
     * Shows the missing-storage alert; its OK button dismisses the dialog and finishes the
     * activity.
     */
    private void launchExternalStorageWarning() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getText(R.string.intro_popup_no_external_stroage_title));
        alert.setMessage(getText(R.string.intro_popup_no_external_storage_msg));

        alert.setPositiveButton(getText(R.string.popup_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        alert.create();
        alert.show();
    }

    /**
     * Shows the blocking spinner, then moves the network refreshes off the UI thread. The spinner
     * is hidden only in afterUpdateProcess, after all three refreshes have reported.
     */
    private void initializeDatabase() {
        if (mViewHandler != null) {
            mViewHandler.showProgressDialog();
        }

        Thread update = new Thread(new UpdateThread());
        update.start();
    }

    /**
     * Counts all alarms and the enabled ones and reports both. For example, 3 alarms with 2
     * enabled send total 3 and on 2; a null or empty cursor sends 0 and 0.
     */
    private void loadAlarms() {
        int totalAlarmCount = 0;
        int onAlarmCount = 0;

        Cursor alarms = Alarms.getAlarmsCursor(mContext.getContentResolver());
        if (alarms != null) {
            if (alarms.getCount() > 0) {
                alarms.moveToFirst();
                // A do-while is used after moveToFirst because getCount() has already shown at
                // least one row.
                do {
                    Alarm alarm = new Alarm(alarms);
                    totalAlarmCount++;
                    if (alarm.enabled) {
                        onAlarmCount++;
                    }
                } while (alarms.moveToNext());
            }
            alarms.close();
        }

        CountingLogHelper.getInstance(this).addCount(
                CountingTag.COUNT_CURRENT_TOTAL_ALARM, totalAlarmCount);
        CountingLogHelper.getInstance(this).addCount(
                CountingTag.COUNT_CURRENT_ON_ALARM, onAlarmCount);
        // Sends the counts gathered here together with the onStart count added earlier in onStart.
        CountingLogHelper.getInstance(this).sendCountInfo();
    }

    /**
     * Issues the media, package and banner refreshes in that order with the same listener, which
     * counts their reports; the DB locale is read at the moment each call is made.
     */
    private class UpdateThread implements Runnable {

        @Override
        public void run() {
            // Media, Package, Banner 목록 갱신
            UpdateController.getInstance(mContext).refreshMediaList(
                    mLocaleHelper.getCurrentDbLocale(), onUpdateEventListener);
            // Runs after refreshMediaList returns. Because the media report may update the DB
            // locale, this call can see a different locale than the first one.
            UpdateController.getInstance(mContext).refreshPackageList(
                    mLocaleHelper.getCurrentDbLocale(), onUpdateEventListener);
            UpdateController.getInstance(mContext).refreshBannerSimpleList(
                    mLocaleHelper.getCurrentDbLocale(), onUpdateEventListener);
        }
    }

    // Update 후 수행할 작업들을 수행하기 위해 UpdateEventListener 등록
    private UpdateController.OnUpdateEventListener onUpdateEventListener = new UpdateController.OnUpdateEventListener() {
        // Number of refresh reports received; it only ever grows within this activity instance.
        private int jobCount = 0;

        @Override
        public synchronized void updateDatabase(String sourceTag,
                boolean success, Exception e) {
            // Every report counts toward the threshold, whether it succeeded or failed.
            jobCount++;
            Log.d("dodolpop", "DB update:" + sourceTag + "/" + success + "/"
                    + jobCount);

            // After the media refresh reports, the DB locale is rechecked and partial media for
            // that locale is loaded. This happens whichever position the media report arrives in.
            if (sourceTag.equalsIgnoreCase("media") == true) {
                // Media 업데이트 이후 최근 Locale 확인
                mLocaleHelper.tryInitializeDBLocale();

                Log.d("dodolpop", "** Start Media Partial update");
                MediaController.getInstance(mContext).loadAllPartailMedia(
                        mLocaleHelper.getCurrentDbLocale());
            }

            // 세 가지 갱신 작업이 모두 끝나면 진행
            if (jobCount >= 3) {

                // Only the exception of the report that reaches the threshold is checked; failures
                // in the earlier reports do not raise this toast.
                if (e != null) {
                    // The toast is posted to the UI thread because this callback may arrive on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    MainActivity.this,
                                    getResources()
                                            .getText(
                                                    R.string.intro_toast_cannot_access_server),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Event, notice and version requests and the account sync go first;
                // afterUpdateProcess then ends the spinner and handles the launch intent.
                duringUpdateProcess();
                afterUpdateProcess();
            }
        }
    };

    /**
     * 초기 데이터 업데이트 후 수행할 일들 수행
     */
    private int duringUpdateProcess() {
        // DB Locale 정보 확인
        mLocaleHelper.tryInitializeDBLocale();
        // Event, Notice 요청과 버전 확인은 UI Thread에서 수행
        runOnUiThread(new Runnable() {
            // Runs on the UI thread. The notice list comes back through onNoticeDownloadEvent on
            // this activity, and the version reply comes back through handleResponse.
            @Override
            public void run() {
                // 최신 이벤트정보 확인
                EventController.getInstance(MainActivity.this)
                        .requestNewEventInfos(mLocaleHelper.getCurrentDbLocale());
                // 최신 공지사항 확인
                NoticeHelper.getInstance(MainActivity.this)
                        .requestRemoteNoticeList(mLocaleHelper.getCurrentDbLocale(), MainActivity.this);

                // Starts an asynchronous version request; any update popup is decided later in
                // handleResponse.
                checkVersion();
            }
        });

        // 계정 정보 동기화
        AccountController.getInstance(mContext).syncAccount(mLocaleHelper.getCurrentDbLocale());

        // The account sync above runs on the calling thread and can finish before or after the
        // posted UI work. The return value 0 is not read by the caller.
        return 0;
    }

    /**
     * Url scheme으로 넘어온 intent인 경우 Url scheme 에 포함된 액션을 수행.
     *
     * @param intent
     * @return Url scheme intent 였는지 여부
     */
    private boolean checkUrlScheme(Intent intent) {
        // Reports whether the intent was a URL-scheme link, not whether handling that link
        // succeeded.
        boolean isExistUrlScheme;

        // Any URL-scheme intent makes this return true, even when the handler returns an error
        // code; result codes other than the two cases below produce no dialog.
        if (intent != null && UrlSchemeHandler.isHandlingUrlIntent(intent)) {
            // Passes the activity's own intent, which is the same object the only caller passes
            // in.
            int runResult = UrlSchemeHandler.handleUrlScheme(mContext, getIntent(),
                    mLocaleHelper.getCurrentDbLocale());

            switch (runResult) {
            // A media link that could not be resolved shows an error dialog whose button opens the
            // list screen on the ringtone tab with KEY_OPEN_MEDIA_ID 0.
            case UrlSchemeHandler.HANDLE_ERROR_SHARE_MEDIA:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                        dialog.setMessage(mContext.getResources().getString(R.string.popup_msg_wrong_media_info));
                        dialog.setNeutralButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent startActivity = new Intent(mContext, MainListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tab_open", "ringtone");
                                bundle.putInt("KEY_OPEN_MEDIA_ID", 0);
                                startActivity.putExtras(bundle);
                                mContext.startActivity(startActivity);
                            }
                        });
                        dialog.show();
                    }
                });

                break;

            // A package link that could not be resolved shows the same kind of dialog, opening the
            // package tab instead.
            case UrlSchemeHandler.HANDLE_ERROR_SHARE_PACKAGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomAlertDialog dialog = new CustomAlertDialog(
                                mContext);
                        dialog.setMessage(mContext.getResources().getString(
                                R.string.popup_msg_wrong_package_info));
                        dialog.setNeutralButton(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent startActivity = new Intent(mContext,
                                        MainListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tab_open", "package");
                                bundle.putInt("KEY_OPEN_MEDIA_ID", 0);
                                startActivity.putExtras(bundle);
                                mContext.startActivity(startActivity);
                            }
                        });
                        dialog.show();

                    }
                });

                break;
            }

            // True stops afterUpdateProcess from going on to the package id, the animation and the
            // event screen.
            isExistUrlScheme = true;
        } else {
            isExistUrlScheme = false;
        }

        return isExistUrlScheme;
    }

    /**
     * DB Update 중 이벤트, 공지사항 등 모두 확인 된 이후에 진행할 작업들 수행
     */
    private int afterUpdateProcess() {
        // NOTE: 초기 업데이트 완료됨. 로딩 Indicator 종료
        Log.d("dodolpop", "after Update process(dismissed dialog)...");

        // Ends the spinner that initializeDatabase showed, whatever the outcome of the refreshes.
        if (mViewHandler != null) {
            mViewHandler.hideProgressDialog();
        }

        // Url scheme 또는 smartpkg 로부터 넘어온 intent 처리
        Intent intent = getIntent();
        // Intent handling has a fixed priority: a URL-scheme link first, then a package id from
        // the smpackage extra, and the normal start-up path only when neither applies.
        if (intent != null) {
            boolean checkIntentResult = checkUrlScheme(intent);

            // Returns 0 after a URL-scheme link, so the button animation and event screen are
            // skipped.
            if (checkIntentResult) {
                return 0;
            } else {
                // smartpkg로부터 넘어온 패키지 ID 있는지 여부(앱 초기 구동 시 1회만 체크)
                if (mIntentChecked == false
                        && intent.getBooleanExtra("smpackage", false) == true) {
                    // Set before the lookup, so a second run of this method ignores the extra even
                    // if this one failed.
                    mIntentChecked = true;
                    // -1 means no id was passed; the method then falls through to the normal
                    // animation and event check.
                    int packId = getIntent().getIntExtra("packId", -1);
                    if (packId != -1) {
                        DataController dataController = DataController
                                .getInstance(this);
                        // Looks the package up in the current DB locale, after the refreshes have
                        // finished.
                        SmPackage pkgInfo = dataController.findPackById(packId,
                                mLocaleHelper.getCurrentDbLocale());

                        // An unknown package id shows the wrong-package dialog leading to the
                        // package tab and skips the animation.
                        if (pkgInfo == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomAlertDialog dialog = new CustomAlertDialog(
                                            mContext);
                                    dialog.setMessage(mContext.getResources()
                                            .getString(
                                                    R.string.popup_msg_wrong_package_info));
                                    dialog.setNeutralButton(new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent startActivity = new Intent(
                                                    mContext,
                                                    MainListActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("tab_open",
                                                    "package");
                                            bundle.putInt("KEY_OPEN_MEDIA_ID",
                                                    0);
                                            startActivity.putExtras(bundle);
                                            mContext.startActivity(startActivity);
                                        }
                                    });
                                    dialog.show();

                                }
                            });

                            return 0;
                        }

                        // For a known package, the package menu click runs first and opens the
                        // list screen on its package tab, and the detail screen with packageId is
                        // then started on top of it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent;
                                findViewById(R.id.btn_package).performClick();
                                intent = new Intent(mContext,
                                        PackageDetailActivity.class);
                                intent.putExtra("packageId", packId);
                                // NEW_TASK is added to the detail intent before it is started.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        // 0 here, as in the other early exits, marks that the launch intent
                        // replaced the normal start-up path.
                        return 0;
                    }
                }
            }
        }

        // 버튼 애니메이션 시작
        if (mViewHandler != null) {
            // Reached only when no URL-scheme link or package id was acted on.
            mViewHandler.startButtonAnimation();
        }

        // The event screen opens after the animation has started, only when the event list is
        // non-empty.
        checkAvailableEvent();

        // 1 marks the normal path; no caller reads the result.
        return 1;
    }


    /**
     * Opens EventNotiActivity with the available events under KEY_EVENT_INFOS; a null or empty
     * list opens nothing.
     */
    private void checkAvailableEvent() {
        // 진행 가능한 이벤트가 있으면 이벤트 알림 화면 표시
        ArrayList<EventInfo> notiEvents = EventController.getInstance(this)
                .getAvailableEvents();
        if (notiEvents != null && notiEvents.size() > 0) {
            Intent intent = new Intent(mContext, EventNotiActivity.class);
            intent.putParcelableArrayListExtra(
                    "KEY_EVENT_INFOS", notiEvents);
            startActivity(intent);
        }

    }

    /**
     * Failed or null downloads are ignored. Otherwise only the first notice that NoticeHelper
     * marks as a popup notice is shown, and the loop stops there.
     */
    @Override
    public void onNoticeDownloadEvent(boolean success, ArrayList<NoticeModel> arrayList) {
        if (!success || arrayList == null) {
            return;
        }

        for (NoticeModel noticeInfo : arrayList) {
            // 팝업 공지 체크 및 공지사항 팝업 띄우기
            if (NoticeHelper.getInstance(mContext).isPopupNotice(noticeInfo)) {
                launchNoticePopup(noticeInfo);
                break;
            }
        }
    }

    /**
     * Shows the notice title in a dialog. Both buttons store the current time as the last read
     * time; the confirm button also opens NoticeDetailActivity with the title and URI.
     */
    private void launchNoticePopup(final NoticeModel targetPopupNotice) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setMessage(targetPopupNotice.mNoticeTitle);
                alertDialog.setPositiveButton(getResources().getText(R.string.intro_notice_ok_button).toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        NoticeHelper.getInstance(mContext).setLastReadTime(
                                new Date());
                        Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                        intent.putExtra("KEY_NOTICE_TITLE", targetPopupNotice.mNoticeTitle);
                        intent.putExtra("KEY_NOTICE_URI", targetPopupNotice.mNoticeUri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getResources().getText(R.string.intro_notice_not_ok_button).toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 마지막 읽은 시점을 현재로 세팅
                        NoticeHelper.getInstance(mContext).setLastReadTime(
                                new Date());
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        };

        // Posted to the UI thread because the notice callback's thread is not fixed by this class.
        runOnUiThread(runnable);
    }

    /**
     * POSTs an empty body to the appversion.nhn URL; this activity is the listener, so the reply
     * goes to handleResponse.
     */
    private void checkVersion() {
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.requestPostAsync(UrlBuilder.getUrlString("appversion.nhn"),
                "", this);
    }

    /**
     * 카운터 횟수가 0 이상인 경우에만 앱을 수행할때 1씩 줄인다.
     */
    private void updateBannerCount() {
        // The default count from Constants is used when the key has never been written. Each
        // launch with a counter of 0 or more stores it minus one; for example 0 becomes -1, and
        // after that nothing is written, so the stored value stays at -1.
        SharedPreferences pref = getSharedPreferences(
                "dodolpop_pref", Context.MODE_PRIVATE);
        int maxLaunchCount = Constants.BANNER_COUNT_LAUNCH_APP_DEFAULT;
        int bannerCounter = pref.getInt("bannerCounterLaunchApp",
                maxLaunchCount);
        if (bannerCounter >= 0) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("bannerCounterLaunchApp", --bannerCounter);
            editor.commit();
        }
    }

    /**
     * Handles the version reply. The result is parsed as an integer and compared with the
     * installed versionCode; a request error only prints its stack trace, and parse errors fall
     * into the outer catch without a popup.
     */
    @Override
    public void handleResponse(String resultUrl, String result, Exception e) {
        int versionCode = 0;
        int latestVersion = 0;
        if (e != null) {
            e.printStackTrace();
        } else {
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    // Flag 0 requests only the basic package info, which is enough to read
                    // versionCode.
                    packageInfo = packageManager.getPackageInfo(
                            getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                    latestVersion = Integer.valueOf(result);
                    Log.d("dodolpop", "Latest Version : " + result);
                    // Example: installed 10 and server 12 with stored 0 stores 12 and a count of
                    // 2, then shows the popup. A later reply of 12 lowers the count to 1 and shows
                    // it again. After that the count is 0, clamped at 0, and no popup appears
                    // until a different version such as 13 resets it to 2.
                    if (latestVersion > versionCode) {
                        // 앱 업데이트 정보가 있음 버전별 횟수를 관리함
                        SharedPreferences prefs = getSharedPreferences(
                                "dodolpop_pref",
                                Context.MODE_PRIVATE);
                        int storedLatestVersion = prefs.getInt(
                                KEY_LASTEST_VERSION, 0);
                        int lastestVersionPopupCount = prefs.getInt(
                                KEY_LASTEST_VERSION_POPUP_COUNT, 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (storedLatestVersion == latestVersion) {
                            lastestVersionPopupCount--;
                            if (lastestVersionPopupCount < 0) {
                                lastestVersionPopupCount = 0;
                            }
                            editor.putInt(KEY_LASTEST_VERSION_POPUP_COUNT,
                                    lastestVersionPopupCount);
                        } else {
                            editor.putInt(KEY_LASTEST_VERSION, latestVersion);
                            editor.putInt(KEY_LASTEST_VERSION_POPUP_COUNT,
                                    UPDATE_DIALOG_MAX_COUNT);
                        }
                        editor.commit();
                        // Reads back the value just committed, which is the count written in
                        // either branch above.
                        if (prefs
                                .getInt(KEY_LASTEST_VERSION_POPUP_COUNT, 0) <= 0) {
                            Log.d("dodolpop", "Update popup count is 0");
                        } else {
                            // The dialog is posted to the UI thread because the HTTP reply may
                            // arrive on another thread.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            mContext);
                                    alertDialog.setTitle(mContext.getText(R.string.update_dialog_title));
                                    alertDialog.setMessage(mContext.getText(R.string.update_dialog_message));
                                    alertDialog
                                            .setPositiveButton(
                                                    getResources()
                                                            .getText(
                                                                    R.string.update_dialog_update_button)
                                                            .toString(),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                            Intent intent = new Intent(
                                                                    Intent.ACTION_VIEW);
                                                            // Opens the store listing for this app's own package
                                                            // name through a market: URI.
                                                            Uri dodolPop = Uri
                                                                    .parse("market://details?id="
                                                                            + getPackageName());
                                                            intent.setData(dodolPop);
                                                            startActivity(intent);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    alertDialog
                                            .setNegativeButton(
                                                    getResources()
                                                            .getText(
                                                                    R.string.update_dialog_close)
                                                            .toString(),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    alertDialog.show();

                                }
                            };
                            runOnUiThread(runnable);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * bg music 설정값을 임시 push 하고 재설정 한다.
     * @param context
     * @param obj      push 하는 Object
     * @param volume
     */
    public static void changeMusicVolume(Context context, Object obj, int volume) {
        // Builds the shared stack lazily on the first call; both branches then push the current
        // setting under obj and apply the new volume.
        if (mMusicVolumeBackupStack == null) {
            mMusicVolumeBackupStack = new MusicVolumeBackupStack();
            mMusicVolumeBackupStack.pushAndChangeVolume(context, obj, volume);
        } else {
            mMusicVolumeBackupStack.pushAndChangeVolume(context, obj, volume);
        }
    }

    /**
     * obj 로 push 되었던 값이 있는 경우 해당 설정으로 bg music 설정값을 변경한다.
     * @param context
     * @param obj      설정하는 Object
     */
    public static void restoreMusicVolume(Context context, Object obj){
        // A restore with no stack only logs an error.
        if(mMusicVolumeBackupStack != null) {
            mMusicVolumeBackupStack.restoreVolume(context, obj);

            // Once every push has been restored the stack is dropped, so the next change builds a
            // new one.
            if(mMusicVolumeBackupStack.getStackSize() == 0) {
                mMusicVolumeBackupStack = null;
            }
        } else {
            Log.e("dodolpop","mMusicVolumeStack is null");
        }

    }

    /**
     * One object serves as the click, touch and alarm-cell listener for every menu view, so each
     * implementation maps view ids to actions in one place.
     */
    private interface ViewHandler extends View.OnClickListener,
            AlarmCellWidget.OnAlarmCellClickListener, View.OnTouchListener {
        /**
         * Sets the content view and binds views; it must run before the other methods.
         */
        void initializeView();

        void updateAlarmViews();

        void startButtonAnimation();

        void showProgressDialog();

        void hideProgressDialog();
    }

    /**
     * LDPI layout with six menu entries, ringtone, notification, package, edit, alarm and mybox,
     * each reachable through its menu area, button or label. The alarm strip and animation methods
     * do nothing here.
     */
    private class LDPIViewhandler implements ViewHandler {
        private ProgressDialog mProgressDialog = null;

        private AnimationButton mRingtoneButton = null;
        private AnimationButton mNotificationButton = null;
        private AnimationButton mPackageButton = null;
        private AnimationButton mEditButton = null;
        private AnimationButton mAlarmButton = null;
        private AnimationButton mMyboxButton = null;

        private TextView mRingtoneLabel = null;
        private TextView mNotificationLabel = null;
        private TextView mPackageLabel = null;
        private TextView mEditLabel = null;
        private TextView mAlarmLabel = null;
        private TextView mMyboxLabel = null;

        /**
         * Alarm cells are never created on LDPI, because updateAlarmViews is empty.
         */
        @Override
        public void onClick(AlarmCellWidget v) {
            // LDPI는 현재 막음
        }

        /**
         * The menu area, button and label of an entry share one case, so all three open the same
         * screen. An id not listed here leaves the intent null, and nothing starts.
         */
        @Override
        public void onClick(View v) {
            if (v != null) {
                Intent intent = null;

                switch (v.getId()) {
                case R.id.menu_ringtone:
                case R.id.btn_ringtone:
                case R.id.label_ringtone:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "ringtone");
                    break;

                case R.id.menu_notification:
                case R.id.btn_noti:
                case R.id.label_notification:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "notification");
                    break;

                case R.id.menu_package:
                case R.id.btn_package:
                case R.id.label_package:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "package");
                    break;

                case R.id.menu_edit:
                case R.id.btn_making:
                case R.id.label_edit:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "making");
                    break;

                case R.id.menu_alarm:
                case R.id.btn_alarm:
                case R.id.label_alarm:
                    intent = new Intent(mContext, AlarmListActivity.class);
                    break;

                case R.id.menu_mybox:
                case R.id.btn_mybox:
                case R.id.label_mybox:
                    intent = new Intent(mContext, MyBoxActivity.class);
                    break;
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

        /**
         * Swaps the entry's button image and label colour to the pressed look on DOWN and back on
         * UP or CANCEL, whichever of its three views was touched. Returning false lets the view
         * still process the touch into a click.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Resources resources = getResources();
            if (v == null || event == null || resources == null) {
                return false;
            }

            int eventAction = event.getAction();

            switch (v.getId()) {
            case R.id.menu_ringtone:
            case R.id.btn_ringtone:
            case R.id.label_ringtone:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mRingtoneButton != null) {
                        mRingtoneButton
                                .setImageResource(R.drawable.btn_intro_ringtone_press_default);
                    }
                    if (mRingtoneLabel != null) {
                        mRingtoneLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mRingtoneButton != null) {
                        mRingtoneButton
                                .setImageResource(R.drawable.btn_intro_ringtone_normal_default);
                    }
                    if (mRingtoneLabel != null) {
                        mRingtoneLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_notification:
            case R.id.btn_noti:
            case R.id.label_notification:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mNotificationButton != null) {
                        mNotificationButton
                                .setImageResource(R.drawable.btn_intro_notification_press_default);
                    }
                    if (mNotificationLabel != null) {
                        mNotificationLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mNotificationButton != null) {
                        mNotificationButton
                                .setImageResource(R.drawable.btn_intro_notification_normal_default);
                    }
                    if (mNotificationLabel != null) {
                        mNotificationLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_package:
            case R.id.btn_package:
            case R.id.label_package:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mPackageButton != null) {
                        mPackageButton
                                .setImageResource(R.drawable.btn_intro_package_press_default);
                    }
                    if (mPackageLabel != null) {
                        mPackageLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPackageButton != null) {
                        mPackageButton
                                .setImageResource(R.drawable.btn_intro_package_normal_default);
                    }
                    if (mPackageLabel != null) {
                        mPackageLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_edit:
            case R.id.btn_making:
            case R.id.label_edit:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mEditButton != null) {
                        mEditButton
                                .setImageResource(R.drawable.btn_intro_edit_press_default);
                    }
                    if (mEditLabel != null) {
                        mEditLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mEditButton != null) {
                        mEditButton
                                .setImageResource(R.drawable.btn_intro_edit_normal_default);
                    }
                    if (mEditLabel != null) {
                        mEditLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_alarm:
            case R.id.btn_alarm:
            case R.id.label_alarm:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mAlarmButton != null) {
                        mAlarmButton
                                .setImageResource(R.drawable.btn_intro_alarm_press_default);
                    }
                    if (mAlarmLabel != null) {
                        mAlarmLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mAlarmButton != null) {
                        mAlarmButton
                                .setImageResource(R.drawable.btn_intro_alarm_normal_default);
                    }
                    if (mAlarmLabel != null) {
                        mAlarmLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_mybox:
            case R.id.btn_mybox:
            case R.id.label_mybox:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mMyboxButton != null) {
                        mMyboxButton
                                .setImageResource(R.drawable.btn_intro_mybox_press_default);
                    }
                    if (mMyboxLabel != null) {
                        mMyboxLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mMyboxButton != null) {
                        mMyboxButton
                                .setImageResource(R.drawable.btn_intro_mybox_normal_default);
                    }
                    if (mMyboxLabel != null) {
                        mMyboxLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;
            }

            return false;
        }

        /**
         * Binds this handler as click and touch listener on each of the six areas, buttons and
         * labels; the null checks skip any view the layout lacks.
         */
        @Override
        public void initializeView() {
            // content view
            setContentView(R.layout.activity_main);

            View menuRingtone = findViewById(R.id.menu_ringtone);
            if (menuRingtone != null) {
                menuRingtone.setOnClickListener(this);
                menuRingtone.setOnTouchListener(this);
            }
            View menuNotification = findViewById(R.id.menu_notification);
            if (menuNotification != null) {
                menuNotification.setOnClickListener(this);
                menuNotification.setOnTouchListener(this);
            }

            View menuPackage = findViewById(R.id.menu_package);
            if (menuPackage != null) {
                menuPackage.setOnClickListener(this);
                menuPackage.setOnTouchListener(this);
            }

            View menuEdit = findViewById(R.id.menu_edit);
            if (menuEdit != null) {
                menuEdit.setOnClickListener(this);
                menuEdit.setOnTouchListener(this);
            }

            View menuAlarm = findViewById(R.id.menu_alarm);
            if (menuAlarm != null) {
                menuAlarm.setOnClickListener(this);
                menuAlarm.setOnTouchListener(this);
            }

            View menuMybox = findViewById(R.id.menu_mybox);
            if (menuMybox != null) {
                menuMybox.setOnClickListener(this);
                menuMybox.setOnTouchListener(this);
            }

            mRingtoneButton = (AnimationButton) findViewById(R.id.btn_ringtone);
            if (mRingtoneButton != null) {
                mRingtoneButton.setOnClickListener(this);
                mRingtoneButton.setOnTouchListener(this);
            }
            mNotificationButton = (AnimationButton) findViewById(R.id.btn_noti);
            if (mNotificationButton != null) {
                mNotificationButton.setOnClickListener(this);
                mNotificationButton.setOnTouchListener(this);
            }
            mPackageButton = (AnimationButton) findViewById(R.id.btn_package);
            if (mPackageButton != null) {
                mPackageButton.setOnClickListener(this);
                mPackageButton.setOnTouchListener(this);
            }
            mEditButton = (AnimationButton) findViewById(R.id.btn_making);
            if (mEditButton != null) {
                mEditButton.setOnClickListener(this);
                mEditButton.setOnTouchListener(this);
            }
            mAlarmButton = (AnimationButton) findViewById(R.id.btn_alarm);
            if (mAlarmButton != null) {
                mAlarmButton.setOnClickListener(this);
                mAlarmButton.setOnTouchListener(this);
            }
            mMyboxButton = (AnimationButton) findViewById(R.id.btn_mybox);
            if (mMyboxButton != null) {
                mMyboxButton.setOnClickListener(this);
                mMyboxButton.setOnTouchListener(this);
            }

            mRingtoneLabel = (TextView) findViewById(R.id.label_ringtone);
            if (mRingtoneLabel != null) {
                mRingtoneLabel.setOnClickListener(this);
                mRingtoneLabel.setOnTouchListener(this);
                // Labels are put into the selected state, which TextView needs for marquee
                // scrolling when the layout asks for it.
                mRingtoneLabel.setSelected(true);
            }
            mNotificationLabel = (TextView) findViewById(R.id.label_notification);
            if (mNotificationLabel != null) {
                mNotificationLabel.setOnClickListener(this);
                mNotificationLabel.setOnTouchListener(this);
                mNotificationLabel.setSelected(true);
            }
            mPackageLabel = (TextView) findViewById(R.id.label_package);
            if (mPackageLabel != null) {
                mPackageLabel.setOnClickListener(this);
                mPackageLabel.setOnTouchListener(this);
                mPackageLabel.setSelected(true);
            }
            mEditLabel = (TextView) findViewById(R.id.label_edit);
            if (mEditLabel != null) {
                mEditLabel.setOnClickListener(this);
                mEditLabel.setOnTouchListener(this);
                mEditLabel.setSelected(true);
            }
            mAlarmLabel = (TextView) findViewById(R.id.label_alarm);
            if (mAlarmLabel != null) {
                mAlarmLabel.setOnClickListener(this);
                mAlarmLabel.setOnTouchListener(this);
                mAlarmLabel.setSelected(true);
            }
            mMyboxLabel = (TextView) findViewById(R.id.label_mybox);
            if (mMyboxLabel != null) {
                mMyboxLabel.setOnClickListener(this);
                mMyboxLabel.setOnTouchListener(this);
                mMyboxLabel.setSelected(true);
            }
        }

        @Override
        public void updateAlarmViews() {
        }

        @Override
        public void startButtonAnimation() {
        }

        /**
         * Builds a new non-cancelable spinner on each call, so the user cannot dismiss it;
         * hideProgressDialog dismisses the most recent one.
         */
        @Override
        public void showProgressDialog() {
            mProgressDialog = new ProgressDialog(mContext);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog
                    .setMessage(getResources().getString(
                            R.string.intro_progress_dialog_dbloading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        public void hideProgressDialog() {
            // Does nothing when showProgressDialog has not run.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Default layout with four menu entries, a scrolling alarm strip and a start-up animation that
     * runs through the buttons one after another.
     */
    private class HDPIViewHandler implements ViewHandler {
        private ProgressDialog mProgressDialog = null;

        private AnimationButton mRingtoneButton = null;
        private AnimationButton mNotificationButton = null;
        private AnimationButton mPackageButton = null;
        private AnimationButton mEditButton = null;

        private TextView mRingtoneLabel = null;
        private TextView mNotificationLabel = null;
        private TextView mPackageLabel = null;
        private TextView mEditLabel = null;


        /**
         * A cell holding an alarm opens the settings screen with alarm_id for editing; an add or
         * placeholder cell opens it without an id to create a new alarm.
         */
        @Override
        public void onClick(AlarmCellWidget v) {
            if (v != null) {
                if (v.getAlarm() != null) {
                    // 알람 설정 화면으로 이동
                    Intent intent = new Intent(mContext,
                            AlarmSettingActivity.class);
                    intent.putExtra("alarm_id", v.getAlarm().id);
                    // The result comes back to onActivityResult, which redraws the strip on
                    // RESULT_OK.
                    startActivityForResult(intent, REQUEST_MODIFY_ALARM);
                } else {
                    Intent intent = new Intent(mContext,
                            AlarmSettingActivity.class);

                    startActivityForResult(intent, REQUEST_NEW_ALARM);
                }
            }
        }

        /**
         * Handles only the four menu entries of this layout; any other id starts nothing.
         */
        @Override
        public void onClick(View v) {
            if (v != null) {
                Intent intent = null;

                switch (v.getId()) {
                case R.id.menu_ringtone:
                case R.id.btn_ringtone:
                case R.id.label_ringtone:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "ringtone");
                    break;

                case R.id.menu_notification:
                case R.id.btn_noti:
                case R.id.label_notification:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "notification");
                    break;

                case R.id.menu_package:
                case R.id.btn_package:
                case R.id.label_package:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "package");
                    break;

                case R.id.menu_edit:
                case R.id.btn_making:
                case R.id.label_edit:
                    intent = new Intent(mContext, MainListActivity.class);
                    intent.putExtra("tab_open", "making");
                    break;
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

        /**
         * Same pressed/normal swap as the LDPI handler, limited to the four entries; it returns
         * false so clicks still fire.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Resources resources = getResources();
            if (v == null || event == null || resources == null) {
                return false;
            }

            int eventAction = event.getAction();

            switch (v.getId()) {
            case R.id.menu_ringtone:
            case R.id.btn_ringtone:
            case R.id.label_ringtone:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mRingtoneButton != null) {
                        mRingtoneButton
                                .setImageResource(R.drawable.btn_intro_ringtone_press_default);
                    }
                    if (mRingtoneLabel != null) {
                        mRingtoneLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mRingtoneButton != null) {
                        mRingtoneButton
                                .setImageResource(R.drawable.btn_intro_ringtone_normal_default);
                    }
                    if (mRingtoneLabel != null) {
                        mRingtoneLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_notification:
            case R.id.btn_noti:
            case R.id.label_notification:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mNotificationButton != null) {
                        mNotificationButton
                                .setImageResource(R.drawable.btn_intro_notification_press_default);
                    }
                    if (mNotificationLabel != null) {
                        mNotificationLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mNotificationButton != null) {
                        mNotificationButton
                                .setImageResource(R.drawable.btn_intro_notification_normal_default);
                    }
                    if (mNotificationLabel != null) {
                        mNotificationLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_package:
            case R.id.btn_package:
            case R.id.label_package:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mPackageButton != null) {
                        mPackageButton
                                .setImageResource(R.drawable.btn_intro_package_press_default);
                    }
                    if (mPackageLabel != null) {
                        mPackageLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPackageButton != null) {
                        mPackageButton
                                .setImageResource(R.drawable.btn_intro_package_normal_default);
                    }
                    if (mPackageLabel != null) {
                        mPackageLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;

            case R.id.menu_edit:
            case R.id.btn_making:
            case R.id.label_edit:
                switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    if (mEditButton != null) {
                        mEditButton
                                .setImageResource(R.drawable.btn_intro_edit_press_default);
                    }
                    if (mEditLabel != null) {
                        mEditLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_pressed_text_color));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mEditButton != null) {
                        mEditButton
                                .setImageResource(R.drawable.btn_intro_edit_normal_default);
                    }
                    if (mEditLabel != null) {
                        mEditLabel
                                .setTextColor(resources
                                        .getColor(R.color.menu_btn_intro_normal_text_color));
                    }
                    break;
                }
                break;
            }

            return false;
        }

        /**
         * Uses the same layout resource as the LDPI handler; the views it binds decide which
         * entries respond.
         */
        @Override
        public void initializeView() {
            // content view
            setContentView(R.layout.activity_main);

            View menuRingtone = findViewById(R.id.menu_ringtone);
            if (menuRingtone != null) {
                menuRingtone.setOnClickListener(this);
                menuRingtone.setOnTouchListener(this);
            }
            View menuNotification = findViewById(R.id.menu_notification);
            if (menuNotification != null) {
                menuNotification.setOnClickListener(this);
                menuNotification.setOnTouchListener(this);
            }

            View menuPackage = findViewById(R.id.menu_package);
            if (menuPackage != null) {
                menuPackage.setOnClickListener(this);
                menuPackage.setOnTouchListener(this);
            }

            View menuEdit = findViewById(R.id.menu_edit);
            if (menuEdit != null) {
                menuEdit.setOnClickListener(this);
                menuEdit.setOnTouchListener(this);
            }

            mRingtoneButton = (AnimationButton) findViewById(R.id.btn_ringtone);
            if (mRingtoneButton != null) {
                mRingtoneButton.setOnClickListener(this);
                mRingtoneButton.setOnTouchListener(this);
            }
            mNotificationButton = (AnimationButton) findViewById(R.id.btn_noti);
            if (mNotificationButton != null) {
                mNotificationButton.setOnClickListener(this);
                mNotificationButton.setOnTouchListener(this);
            }
            mPackageButton = (AnimationButton) findViewById(R.id.btn_package);
            if (mPackageButton != null) {
                mPackageButton.setOnClickListener(this);
                mPackageButton.setOnTouchListener(this);
            }
            mEditButton = (AnimationButton) findViewById(R.id.btn_making);
            if (mEditButton != null) {
                mEditButton.setOnClickListener(this);
                mEditButton.setOnTouchListener(this);
            }

            mRingtoneLabel = (TextView) findViewById(R.id.label_ringtone);
            if (mRingtoneLabel != null) {
                mRingtoneLabel.setOnClickListener(this);
                mRingtoneLabel.setOnTouchListener(this);
            }
            mNotificationLabel = (TextView) findViewById(R.id.label_notification);
            if (mNotificationLabel != null) {
                mNotificationLabel.setOnClickListener(this);
                mNotificationLabel.setOnTouchListener(this);
            }
            mPackageLabel = (TextView) findViewById(R.id.label_package);
            if (mPackageLabel != null) {
                mPackageLabel.setOnClickListener(this);
                mPackageLabel.setOnTouchListener(this);
            }
            mEditLabel = (TextView) findViewById(R.id.label_edit);
            if (mEditLabel != null) {
                mEditLabel.setOnClickListener(this);
                mEditLabel.setOnTouchListener(this);
            }
        }

        /**
         * Rebuilds the strip from scratch: one cell per saved alarm, then one add cell, then
         * placeholders up to the minimum. With 0 alarms that is 1 add cell and 4 placeholders;
         * with 7 alarms it is 8 cells and no placeholders.
         */
        @Override
        public void updateAlarmViews() {
            LinearLayout alarmContainer = (LinearLayout) findViewById(R.id.alarm_container);

            // remove cells
            alarmContainer.removeAllViews();

            AlarmCellWidget alarmCell = null;

            int enabledDrawable = R.drawable.ic_intro_alarm_box_default;
            int disabledDrawable = R.drawable.ic_intro_alarm_box2_default;
            int addDrawable = R.drawable.ic_intro_alarm_plus_default;

            int enabledColor = R.color.alarm_widget_enabled_default;
            int disabledColor = R.color.alarm_widget_disabled_default;

            // update saved cells
            int cellCount = 0;
            // Reads every alarm through the content resolver; a null cursor leaves only the add
            // cell and placeholders.
            Cursor alarms = Alarms.getAlarmsCursor(mContext.getContentResolver());
            if (alarms != null) {
                if (alarms.getCount() > 0) {
                    alarms.moveToFirst();
                    do {
                        Alarm alarm = new Alarm(alarms);

                        alarmCell = new AlarmCellWidget(mContext);

                        alarmCell.setImageDrawables(enabledDrawable,
                                disabledDrawable, addDrawable, enabledColor,
                                disabledColor);
                        alarmCell.setAlarm(alarm);
                        alarmCell.setOnAlarmCellClickListener(this);

                        alarmContainer.addView(alarmCell);

                        cellCount++;
                    } while (alarms.moveToNext());
                }
                alarms.close();
            }

            // add new add cell
            alarmCell = new AlarmCellWidget(mContext);
            alarmCell.setImageDrawables(enabledDrawable, disabledDrawable,
                    addDrawable, enabledColor, disabledColor);
            // A null alarm makes the cell act as an add cell; clicking it opens the new-alarm
            // screen.
            alarmCell.setAlarm(null);
            alarmCell.setOnAlarmCellClickListener(this);

            alarmContainer.addView(alarmCell);

            // The add cell counts toward the minimum, so it always sits right after the last saved
            // alarm.
            cellCount++;

            // 최소 5개가 되도록 채우기
            for (int i = cellCount; i < MIN_ALARM_CELL_COUNT; i++) {
                alarmCell = new AlarmCellWidget(mContext);
                alarmCell.setImageDrawables(enabledDrawable, disabledDrawable,
                        addDrawable, enabledColor, disabledColor);
                alarmCell.setAlarm(null);
                alarmCell.setOnAlarmCellClickListener(this);

                alarmContainer.addView(alarmCell);
            }

            HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
            // Resets the strip to its left edge after the rebuild.
            scrollView.scrollTo(0, 0);
        }

        /**
         * Plays the start effect sound, then animates the ringtone button; each finished animation
         * starts the next button.
         */
        @Override
        public void startButtonAnimation() {
            // Animation Effect
            MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_START);
            // 첫 버튼부터 순서대로 애니메이션
            int buttonNormalDrawable = R.drawable.btn_intro_ringtone_normal_default;
            int buttonSelectDrawable = R.drawable.btn_intro_ringtone_normal_default;

            // Posted to the UI thread because afterUpdateProcess can run on the refresh callback's
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startButtonAnimation(mRingtoneButton, buttonNormalDrawable, buttonSelectDrawable);
                }
            });
        }

        /**
         * Animates one button and, when its animation finishes, starts the next in the order
         * ringtone, notification, package, edit. A null button stops the chain there.
         */
        private void startButtonAnimation(AnimationButton targetButton,
                int normalDrawable, int pressedDrawable) {
            if (targetButton != null) {
                targetButton.startAnimation(
                        new AnimationButton.OnAnimationButtonEvent() {
                            @Override
                            public void onButtonAnimationFinish(
                                    AnimationButton button) {
                                // Compares the captured button with the handler's fields to find
                                // its place in the order; the edit button is the last and starts
                                // nothing.
                                if (targetButton.equals(mRingtoneButton)) {
                                    int buttonNormalDrawable = R.drawable.btn_intro_notification_normal_default;
                                    int buttonSelectDrawable = R.drawable.btn_intro_notification_normal_default;
                                    startButtonAnimation(mNotificationButton,
                                            buttonNormalDrawable,
                                            buttonSelectDrawable);
                                } else if (targetButton
                                        .equals(mNotificationButton)) {
                                    int buttonNormalDrawable = R.drawable.btn_intro_package_normal_default;
                                    int buttonSelectDrawable = R.drawable.btn_intro_package_normal_default;
                                    startButtonAnimation(mPackageButton,
                                            buttonNormalDrawable,
                                            buttonSelectDrawable);
                                } else if (targetButton
                                        .equals(mPackageButton)) {
                                    int buttonNormalDrawable = R.drawable.btn_intro_edit_normal_default;
                                    int buttonSelectDrawable = R.drawable.btn_intro_edit_normal_default;
                                    startButtonAnimation(mEditButton,
                                            buttonNormalDrawable,
                                            buttonSelectDrawable);
                                } else if (targetButton
                                        .equals(mEditButton)) {
                                    // 마지막 버튼, 애니메이션 종료
                                }
                            }
                        }, normalDrawable, pressedDrawable);
            }
        }

        /**
         * Same non-cancelable spinner as the LDPI handler; a new dialog is created on each call.
         */
        public void showProgressDialog() {
            mProgressDialog = new ProgressDialog(mContext);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog
                    .setMessage(getResources().getString(
                            R.string.intro_progress_dialog_dbloading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        /**
         * Dismisses the spinner made by the last showProgressDialog call, if there is one.
         */
        public void hideProgressDialog() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

}
