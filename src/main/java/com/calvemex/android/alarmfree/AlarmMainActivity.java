/*
 * Hosts the alarm app's main screen, where a navigation drawer switches between the alarm list
 * (section 0) and settings (section 1), each shown as a tagged fragment after the back stack and
 * earlier fragments are cleared. On every resume it checks the notification, overlay, exact-alarm
 * and battery-optimization states and opens a guide screen when one is missing or the guide was
 * never acknowledged. The guide's result either finishes this activity or goes on to the
 * notification permission request. A banner ad is built in onCreate and destroyed in onDestroy,
 * and currentSection decides what the back button does.
 */
package com.calvemex.android.alarmfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvemex.android.alarmfree.frag.NavigationDrawerFragment;

import alarmui.AlarmListFragment;
import alarmui.SettingsFragment;
import app.alarm.DeviceUtils;
import app.alarm.PermissionUtils;
import permission.PermissionCallback;
import permission.PermissionRequest;

import java.util.List;

/**
 * 알람 메인 화면
 */
public class AlarmMainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
  private static final String logTag = AlarmMainActivity.class.getSimpleName();
  /**
   * Found and set up in onCreate; handleIntentPosition and onBackPressed change sections through
   * its selectItem.
   */
  private NavigationDrawerFragment drawerFragment;  // 네비게이션 드로우어 프레그먼트
  /**
   * Assigned to this activity in onCreate; checkPermissions and onActivityResult read preferences
   * through it, so they rely on onCreate having run.
   */
  private Context context;

  /**
   * Text of the navigation item for the current section, set in onSectionAttached.
   */
  public CharSequence title;
  private ActionBar actionBar;
  private AdView adView;
  private FrameLayout adContainer;
  protected String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; // banner

  /**
   * This activity only adds list and settings fragments; the detail and pending tags are only
   * looked up, for removal or for forwarding permission results.
   */
  private final String listTag = "TAG_LIST";
  private final String detailTag = "TAG_DETAIL";
  private final String pendingTag = "TAG_PENDING";
  private final String settingTag = "TAG_SETTING";

  /**
   * Matched in onActivityResult to recognise the guide's result; permissionRequestCode below
   * filters the results forwarded to fragments.
   */
  private final int permissionGuideRequestCode = 1001;
  private final int permissionRequestCode = 1002;

  public int currentSection = 0;  // 0: 알람리스트, 1: 설정, 화면 스택상의 현재 프레그먼트 간 이동 정책등을 결정거 위한 변수

  /**
   * Receives the POST_NOTIFICATIONS outcome; a grant is only logged, while a denial shows a
   * non-cancelable dialog whose OK button just dismisses it, so the app keeps running without
   * notifications.
   */
  private PermissionCallback notificationListener = new PermissionCallback() {
    @Override
    public void onPermissionGranted() {
      Log.d(logTag, "postNotificationListener onPermissionGranted()");
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissionList) {
      Log.d(logTag, "postNotificationListener onPermissionDenied()");

      AlertDialog.Builder builder = new AlertDialog.Builder(AlarmMainActivity.this, R.style.AppTheme_DialogSlide);

      builder.setTitle(getString(R.string.permission_check));
      builder.setMessage(getString(R.string.permission_denied_notification));
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.setCancelable(false);
      builder.show();
    }
  };

  /**
   * Adaptive banner size computed from the current screen width in dp, so it is recalculated from
   * the configuration each time the banner is built.
   */
  private AdSize buildAdSize() {
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
  }

  private void initOptionalExtras() {
    return;
  }

  /**
   * 알람 등록, 상세 설정 화면 등 알람 동작 관련 상태일 때의 포지션을 전달받아 화면을 이동한다
   */
  private void handleIntentPosition(Intent intent) {
    Bundle extras = intent.getExtras();
    // Defaults to 0, and getInt also returns 0 for a missing key, so an intent with no "position"
    // extra selects the alarm list.
    int position = 0;

    if (extras != null) {
      position = extras.getInt("position");
    }

    drawerFragment.selectItem(position);
  }

  /**
   * 현재 단말의 노티피케이션 사용가능 여부를 반환
   */
  private boolean isNotificationEnabled() {
    // Only a status of 0 counts as enabled; every other value is treated as disabled.
    if (PermissionUtils.getPermissionStatus(this) == 0) {
      return true;
    }

    return false;
  }

  /**
   * 베너 광고를 초기화 한다
   */
  private void loadBannerAd() {
    adContainer = findViewById(R.id.adViewContainer);
    // Built with the application context and destroyed in onDestroy.
    adView = new AdView(getApplicationContext());
    adView.setAdUnitId(adUnitId);
    adView.setAdSize(buildAdSize());

    // Clearing first keeps exactly one banner in the container if this runs again.
    adContainer.removeAllViews();
    adContainer.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * 앱 시작 시 필요한 권한 설정이 되었는지 체크한다
   * 필요한 경우 정보화면을 통해 처리하도록 유도한다
   *
   * @return true when the guide was opened
   */
  private boolean checkPermissions() {
    // Returning false here lets onResume still open the exact-alarm settings screen by itself.
    if (PermissionUtils.needsPermissionCheck(context) == false) return false;

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // Stays false until the guide has returned once (onActivityResult sets it), so the first
    // launch that needs a check always opens the guide.
    boolean showNotiPermission = pref.getBoolean("SHOW_NOTICE_PERMISSTION", false);
    boolean hasPermission = false;
    boolean isOverlayPermission = false;
    // Starts true so that below API 31, where this value is never queried, it cannot trigger the
    // guide.
    boolean isCanScheduleExactAlarms = true;
    boolean isIgnoringBatteryOptimizations = false;

    if (PermissionUtils.needsPermissionCheck(context) && isNotificationEnabled() == true) {
      hasPermission = true;
    }

    if (PermissionUtils.needsPermissionCheck(context) && Settings.canDrawOverlays(context) == true) {
      isOverlayPermission = true;
    }

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    if (Build.VERSION.SDK_INT >= 31) {
      isCanScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
    }

    isIgnoringBatteryOptimizations = DeviceUtils.isIgnoringBatteryOptimizations(this);

    Log.d(logTag, "permissionCheck() showNotiPermission : " + showNotiPermission);
    Log.d(logTag, "permissionCheck() hasPermission : " + hasPermission);
    Log.d(logTag, "permissionCheck() isOverlayPermission : " + isOverlayPermission);
    Log.d(logTag, "permissionCheck() isCanScheduleExactAlarms : " + isCanScheduleExactAlarms);

    // 배터리 최적화 모드 예외설정 체크
    if (!showNotiPermission || !isOverlayPermission || !hasPermission || !isCanScheduleExactAlarms || !isIgnoringBatteryOptimizations) {
      Intent i = new Intent(this, PermissionGuideActivity.class);
      // The result comes back to onActivityResult with this request code.
      startActivityForResult(i, permissionGuideRequestCode);
      return true;
    }
    return false;
  }

  /**
   * 안드로이드 버전 체크 후 노티피케이션 권한 요청한다
   */
  private void requestPostNotifications() {
    Log.d(logTag, "postNotificationCheck()");

    // Below API 33 nothing is requested.
    if (Build.VERSION.SDK_INT >= 33) {
      // 노티피케이션 권한설정 여부를 체크하고 필요시 체크지시를 전달한다
      PermissionRequest.with(this)
        .setPermissionListener(this.notificationListener)
        .setPermissions("android.permission.POST_NOTIFICATIONS")
        .check();
    }
  }

  /**
   * 스택상의 프레그먼트를 클리어한다
   */
  private void clearFragmentStack() {
    Log.d(logTag, "stackInit()");

    // The removals are collected on this transaction and committed only after the pops are
    // enqueued.
    FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();

    FragmentManager manager = getSupportFragmentManager();
    // popBackStack() only enqueues one pop, so the count is read once and one pop is enqueued for
    // every entry. For example, with 4 entries the loop runs four times.
    int entryCount = manager.getBackStackEntryCount();
    for (int i = 0; i < entryCount; i++) {
      manager.popBackStack();
    }

    // Each tagged fragment still present is removed, so the next add lands in an empty container.
    Fragment detailFragment = manager.findFragmentByTag(detailTag);
    if (detailFragment != null) trans.remove(detailFragment);

    Fragment listFragment = manager.findFragmentByTag(listTag);
    if (listFragment != null) trans.remove(listFragment);

    Fragment fragmentSettings = manager.findFragmentByTag(settingTag);
    if (fragmentSettings != null) trans.remove(fragmentSettings);

    Fragment fragmentPending = manager.findFragmentByTag(pendingTag);
    if (fragmentPending != null) trans.remove(fragmentPending);

    trans.commit();
  }

  protected void initAds() {
    Log.d(logTag, "initAds()");
    // Needs setContentView to have run, because loadBannerAd looks up the ad container in the
    // layout.
    loadBannerAd();
    initOptionalExtras();
  }

  public void onSectionAttached(int number) {
    Log.d(logTag, "onSectionAttached() number : " + number);

    this.currentSection = number;
    String[] menuItems = getResources().getStringArray(R.array.navigation_items);
    // number must be a valid index into navigation_items, or the array access throws.
    String item = menuItems[number];
    title = item;

    actionBar = this.getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.color4)));
    actionBar.setTitle(title);
  }

  @Override
  public void onNavigationDrawerItemSelected(int position) {
    // Runs first so the container ends up holding only the newly added fragment.
    clearFragmentStack();

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction trans = fragmentManager.beginTransaction();
    // A position other than 0 or 1 adds nothing, leaving the container empty and the title and
    // currentSection unchanged.
    switch (position) {
      case 0: {
        // Called before the add so currentSection and the action bar title already match the new
        // section.
        onSectionAttached(position);
        Fragment fragmentAlarmList = AlarmListFragment.newInstance(null);
        trans.add(R.id.container, fragmentAlarmList, listTag);
        break;
      }

      case 1: {
        onSectionAttached(position);
        Fragment fragmentSettings = SettingsFragment.newInstance(null);
        trans.add(R.id.container, fragmentSettings, settingTag);
        break;
      }
    }

    trans.commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(logTag, "onActivityResult() requestCode : " + requestCode + ", resultCode : " + resultCode);

    if (requestCode == permissionGuideRequestCode) {
      // The flag is stored whatever the result code, so later resumes reopen the guide only when a
      // permission is actually missing.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
      // 체크된 것으로 표시한다
      editor.putBoolean("SHOW_NOTICE_PERMISSTION", true);
      editor.commit();

      // Any result other than RESULT_OK closes the main screen.
      if (resultCode != Activity.RESULT_OK) {
        finish();
        return;
      }

      // The notification request is made only after the guide returns RESULT_OK.
      requestPostNotifications();
    }
  }

  @Override
  public void onBackPressed() {
    // From any section other than the alarm list, back returns to the list instead of leaving the
    // activity.
    if (this.currentSection != 0) {
      drawerFragment.selectItem(0);
      return;
    }

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alarm_main);

    context = this;

    initAds();

    // 네비게이션 드로우어 프레그먼트 초기화
    drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
  }

  @Override
  protected void onDestroy() {
    // adView is always created in onCreate, so it is set by the time this runs.
    adView.destroy();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return the new intent, whose "position" extra then selects the
    // section.
    setIntent(intent);
    handleIntentPosition(this.getIntent());
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only results carrying permissionRequestCode are forwarded, and only to the detail and
    // settings fragments that are currently present.
    if (requestCode == permissionRequestCode) {
      FragmentManager manager = getSupportFragmentManager();

      Fragment detailFragment = manager.findFragmentByTag(detailTag);
      if (detailFragment != null) {
        detailFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      Fragment fragmentSettings = manager.findFragmentByTag(settingTag);
      if (fragmentSettings != null) {
        fragmentSettings.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the return from the guide and from the settings screen
    // opened below.
    boolean guideOpened = checkPermissions();

    // The guide leads to the exact-alarm settings itself, so this screen opens only when no guide
    // was opened on this resume.
    if (!guideOpened && Build.VERSION.SDK_INT >= 31 && !DeviceUtils.canScheduleAlarms(this)) {
      // The package URI points the system screen at this app's own exact-alarm entry.
      Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + this.getPackageName()));
      startActivity(intent);
    }
  }
}
