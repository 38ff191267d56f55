/*
 * Hosts the whole app screen: a map fragment in one frame and one swappable fragment (nearby, sky
 * view, settings, about, favourites, search) in another, chosen by drawer position through
 * selectItem. onCreate sets global state (application context, device id, pro and free flags,
 * license check, HTTP manager, database) and ends by selecting the map. onResume starts the user
 * connection with the stored login. The map's timers start only once both onMapLoaded and
 * onUserInitialized have reported success, joined in canStartTimers. The activity also listens for
 * fragment and preference events and forwards most of them to the map fragment when it exists.
 */
package com.draritia.android.shiptrax;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.draritia.android.shiptrax.interfaces.IDrawerItemSelect;
import com.draritia.android.shiptrax.interfaces.IOnDialogClosed;
import com.draritia.android.shiptrax.interfaces.IPreferenceListener;
import com.draritia.android.shiptrax.interfaces.IProcessComplete;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.server.UserInitController;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.AppRater;
import com.draritia.android.shiptrax.utils.AppSettings;
import com.draritia.android.shiptrax.utils.Database;
import com.draritia.android.shiptrax.utils.DrawerHelper;
import com.draritia.android.shiptrax.utils.FeedbackDialog;
import com.draritia.android.shiptrax.utils.FreeHelper;
import com.draritia.android.shiptrax.utils.HttpManager;
import com.draritia.android.shiptrax.utils.LicenseHelper;
import com.draritia.android.shiptrax.utils.Logger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class MainActivity extends Activity implements IServerCallbackListener,
                                                      IDrawerItemSelect, 
                                                      IPreferenceListener {
  /**
   * Drawer titles indexed by drawer position. Besides labelling the action bar, they are compared
   * with mTitle to tell which screen is showing.
   */
  private String[] mActionTitles;

  /**
   * Request codes for the share chooser and sky view; onActivityResult sends both back to the map.
   */
  private static final int REQ_SHARE = 256;
  private static final int REQ_AUGMENTED = 512;

  /**
   * The last non-map fragment placed in the common frame. It stays set after returning to the map,
   * so it is removed again on each later map selection.
   */
  private Fragment currentFragment;
  /**
   * Created once, on the first map selection, and then kept. Callbacks that may arrive before that
   * check it for null.
   */
  private BasicMapActivity mapFragment = null;

  private FrameLayout frameMap, frameCommon;
  private DrawerHelper drawerHelper;

  private UserInitController userInitController;
  private LicenseHelper licenseHelper;

  /**
   * userConnected and mapLoaded must both be true before canStartTimers starts the map's work.
   */
  private boolean userConnected;
  private boolean mapLoaded;

  private Database db;
  private CharSequence mTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger.debug("RB24", "MainActivity onCreate");
    // The screens are built anew below, map first: the system restores none of their fragments,
    // which take their listener only through the constructor.
    super.onCreate(null);
    DraritiaApplication.setAppContext(getApplicationContext());

    // Locks the screen to the orientation current at launch, so turning the device does not rotate
    // the UI.
    setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
    // Window features must be requested before setContentView. This one enables the action-bar
    // spinner that setProgressBar toggles.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_main);

    // A maps initialisation failure is only logged; startup continues.
    try {
      MapsInitializer.initialize(getApplicationContext());
    } catch (GooglePlayServicesNotAvailableException e) {
      Logger.debug("MAP", "MapsInitializer error " + e.getMessage());
    }

    // The device id is kept in a global so other code can read it without a Context.
    AppConstants.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    Logger.debug("RB24", "DeviceId = " + AppConstants.deviceId);

    mTitle = getTitle();
    mActionTitles = getResources().getStringArray(R.array.action_array);

    FreeHelper.init(this);

    drawerHelper = new DrawerHelper(this);
    currentFragment = null;

    ActionBar actionBar = getActionBar();
    // The action bar stays hidden until closeSplash shows it.
    actionBar.hide();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);

    // Must run before the isPRO check below, because it sets that flag from the package name.
    initApplicationType();

    userConnected = false;
    mapLoaded = false;

    // License checking happens only in the pro build. Otherwise licenseHelper stays null, which
    // onDestroy checks.
    if (AppConstants.isPRO) {
      licenseHelper = new LicenseHelper(this);
      licenseHelper.doCheck();
    } else {
      licenseHelper = null;
    }

    HttpManager.initialize();
    db = new Database(this);

    frameMap = findViewById(R.id.content_frame_map);
    frameCommon = findViewById(R.id.content_frame);
    mapFragment = null;

    userInitController = new UserInitController(this);

    selectItem(AppConstants.FRAGMENT_MAP);
  }

  private void initApplicationType() {
    // For example, a package name ending in ".pro" sets isPRO only, ".free" sets isFREE only, and
    // any other name leaves both false.
    AppConstants.isPRO = getApplicationInfo().packageName.endsWith(".pro");
    AppConstants.isFREE = getApplicationInfo().packageName.endsWith(".free");
    Logger.debug("INIT", "PKG: " + getApplicationInfo().packageName);
  }

  @Override
  protected void onStop() {
    Logger.debug("RB24", "MainActivity onStop");
    // The HTTP manager is shut on every stop; onResume initialises it again when it finds it shut.
    HttpManager.shutdown();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    if (licenseHelper != null) {
      licenseHelper.doClose();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    Logger.debug("RB24", "MainActivity onPause");
    if (drawerHelper.isDrawerOpen()) {
      drawerHelper.closeDrawer();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.debug("RB24", "MainActivity onResume");
    if (HttpManager.isShut()) {
      HttpManager.initialize();
    }
    AppSettings appConfig = new AppSettings(this);
    // Runs on every resume, including the first one after onCreate, with the stored login email
    // and password.
    userInitController.initializeConnection(appConfig.getLoginEmail(), appConfig.getLoginPassword());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_search);
    
    // Search and favourites are hidden while their own screen is showing, as judged by the current
    // title.
    item.setVisible(!isSearchFragment());
    
    item = menu.findItem(R.id.action_favorites);
    
    item.setVisible(!isFavoritesFragment());

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;

    // Every menu selection first toggles the drawer open or closed. The item id then picks a
    // screen through the drawer helper.
    if(drawerHelper.isDrawerOpen()) {
      drawerHelper.closeDrawer();
    } else {
      drawerHelper.openDrawer();
    }

    int id = item.getItemId();
    if (id == R.id.action_search) {
      drawerHelper.selectDrawer(AppConstants.FRAGMENT_SEARCH);

    } else if (id == R.id.action_favorites) {
      drawerHelper.selectDrawer(AppConstants.FRAGMENT_FAVOURITES);

    } else if (id == android.R.id.home && !isMapFragment()) {
      drawerHelper.selectDrawer(AppConstants.FRAGMENT_MAP);

    } else {
      ret = super.onOptionsItemSelected(item);
    }

    return ret;
  }

  @Override
  public void showNoMoreFreeDialog(String featureName) {
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.popup);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dlg) {
        View v = dialog.findViewById(R.id.popupImageId);
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.draritia.android.shiptrax.pro"));
            startActivity(intent);
            dialog.dismiss();
          }
        });
      }
    });
    dialog.show();
  }

  @Override
  public void onOptionChangedFree() {
    showNoMoreFreeDialog(null);
  }

  /* Called when a drawer item is selected */
  private void selectItem(int position) {
    switch (position) {
      case AppConstants.FRAGMENT_NEARBY: {
        // FreeHelper.doUse decides whether the free build may open this feature. On false the
        // upgrade popup appears and the current screen stays.
        if (!FreeHelper.doUse(FreeHelper.FunctionEnum.NEARBY_AIRCRAFT)) {
          showNoMoreFreeDialog("Nearby Aircraft");
          return;
        }
        currentFragment = new NearbyFrame(this);
      } break;

      case AppConstants.FRAGMENT_AUGMENTED: {
        // Without a compass the selection is ignored.
        if (AugmentedFrame.checkCompass(this)) {
          if (!FreeHelper.doUse(FreeHelper.FunctionEnum.SKY_VIEW)) {
            showNoMoreFreeDialog("SkyView");
            return;
          }
          currentFragment = new AugmentedFrame();
        } else {
          return;
        }
      } break;

      case AppConstants.FRAGMENT_SHARE: {
        Intent intentShare = new Intent();
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The share text is the app name, a space, then app_url with the package name appended
        // directly.
        intentShare.putExtra(Intent.EXTRA_TEXT, new StringBuilder().append(getResources().getString(R.string.app_name)).append(" ")
            .append(getResources().getString(R.string.app_url)).append(getApplicationInfo().packageName).toString());
        startActivityForResult(Intent.createChooser(intentShare, getResources().getString(R.string.action_share)), REQ_SHARE);
        return;
      }

      case AppConstants.FRAGMENT_FEEDBACK: {
        FeedbackDialog feedbackDialog = new FeedbackDialog(MainActivity.this, new IOnDialogClosed() {
          @Override
          public void onDialogClosed() {
            drawerHelper.selectDrawer(AppConstants.FRAGMENT_MAP);
          }
        });
        feedbackDialog.showDialog();
        return;
      }

      case AppConstants.FRAGMENT_SETTINGS: {
        currentFragment = new SettingsFrame(this);
      } break;

      case AppConstants.FRAGMENT_ABOUT: {
        currentFragment = new AboutFrame(this);
      } break;

      case AppConstants.FRAGMENT_FAVOURITES: {
        currentFragment = new FavouritesFrame(this);
      } break;

      case AppConstants.FRAGMENT_SEARCH: {
        if (!FreeHelper.doUse(FreeHelper.FunctionEnum.SEARCH)) {
          showNoMoreFreeDialog("Search");
          return;
        }
        currentFragment = new SearchFrame(this);
      } break;

      case AppConstants.FRAGMENT_MAP: {
        // The map fragment is added only once; later map selections only toggle frame visibility,
        // so the map keeps its state.
        if (mapFragment == null) {
          mapFragment = new BasicMapActivity(this);
          mapFragment.setRetainInstance(false);
          getFragmentManager().beginTransaction().replace(R.id.content_frame_map, mapFragment).commit();
        }
      } break;
    }

    drawerHelper.setChecked(position);

    // Choosing the map shows its frame, hides the common frame and removes the previous common
    // fragment.
    if (position == AppConstants.FRAGMENT_MAP) {
      frameMap.setVisibility(View.VISIBLE);
      frameCommon.setVisibility(View.GONE);
      if (currentFragment != null) {
        // remove prev common fragment
        Logger.debug("POI", "Removing " + currentFragment);
        getFragmentManager().beginTransaction().remove(currentFragment).commit();
      }

    } else {
      // Any other screen replaces the common frame's content and hides the map frame without
      // destroying the map.
      if (currentFragment != null) {
        // change current common fragment
        getFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
      }
      frameCommon.setVisibility(View.VISIBLE);
      frameMap.setVisibility(View.GONE);
    }
    // The title also records the current screen for isMapFragment, isSearchFragment and
    // isFavoritesFragment.
    setTitle(mActionTitles[position]);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Keeps mTitle in step with the action bar, since the screen checks compare against it.
    mTitle = title;
    getActionBar().setTitle(mTitle);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the drawer toggle after the activity's state is restored.
    drawerHelper.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawerHelper.onConfigurationChanged(newConfig);
  }

  /**
   * Called by both onUserInitialized and onMapLoaded, so whichever arrives second triggers it. It
   * runs again whenever either callback repeats while both flags are true, for example after a
   * later resume reconnects the user.
   */
  private void canStartTimers() {
    if (mapLoaded && userConnected) {
      Logger.debug("RB24", "Initialization complete");
      mapFragment.initializationComplete();
      AppRater.app_launched(this);
    }
  }

  @Override
  public String getMapBoundary() throws Exception {
    return mapFragment.getMapBoundary();
  }

  @Override
  public void onUserInitialized(boolean result) {
    userConnected = result;
    Logger.debug("LOG", "User init = " + result);
    canStartTimers();
  }

  @Override
  public void onMapLoaded() {
    // Counts as loaded only if the fragment exists and reports its map ready.
    mapLoaded = mapFragment != null && mapFragment.isMapReady();
    canStartTimers();
  }

  @Override
  public void onAppendFavourite(String title, LatLng latlng, Float zoom) {
    Logger.debug("RB24", "Adding " + title + " at " + latlng.toString() + " zoom=" + zoom);
    // Stores the favourite as a profile row with latitude, longitude and zoom.
    db.insertProfile(title, latlng.latitude, latlng.longitude, zoom);
  }

  @Override
  public void navigateMap(LatLng pos, Float zoom, boolean useOffset) {
    mapFragment.navigateMap(pos, zoom, useOffset);
    // Moves the map first, then switches the screen to it.
    drawerHelper.selectDrawer(AppConstants.FRAGMENT_MAP);
  }

  @Override
  public void onDataReceived(JSONArray array, IProcessComplete listener) {
    mapFragment.updateFragmentView(array, listener);
  }

  private boolean isMapFragment() {
    // Identifies the screen by comparing the current title with the drawer title at that position.
    return mTitle.equals(mActionTitles[AppConstants.FRAGMENT_MAP]);
  }

  private boolean isSearchFragment() {
    return mTitle.equals(mActionTitles[AppConstants.FRAGMENT_SEARCH]);
  }

  private boolean isFavoritesFragment() {
    return mTitle.equals(mActionTitles[AppConstants.FRAGMENT_FAVOURITES]);
  }
  
  @Override
  public void onBackPressed() {
    // Back from any other screen returns to the map; on the map it asks before finishing.
    if (!isMapFragment()) {
      drawerHelper.selectDrawer(AppConstants.FRAGMENT_MAP);

    } else {
      new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.app_name)
      .setMessage("Do you really want to quit the app?")
      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      })
      .setNegativeButton("No", null)
      .show();
    }
  }

  /* Called by the drawer when an item is selected */
  @Override
  public void onItemSelected(int position) {
    selectItem(position);
  }

  @Override
  public void onTitleImageChange() {
    if (mapFragment != null) {
      mapFragment.doUpdateAllImages();
    }
  }

  @Override
  public void onLocationRequestChange() {
    if (mapFragment != null) {
      mapFragment.doLocationRequestChange();
    }
  }

  @Override
  public void onMapTypeChange() {
    if (mapFragment != null) {
      mapFragment.doMapTypeChange();
    }
  }

  @Override
  public void onDataRequestPeriodChange() {
    if (mapFragment != null) {
      mapFragment.onDataRequestPeriodChange();
    }
  }

  @Override
  public void onUnitsMeasureChange() {
    if (mapFragment != null) {
      mapFragment.doUnitsMeasureChange();
    }
  }

  @Override
  public void onTimeZoneChange() {
    if (mapFragment != null) {
      mapFragment.doTimeZoneChange();
    }
  }

  @Override
  public void onDeviceSleepOptionChange() {
    if (mapFragment != null) {
      mapFragment.setDeviceSleepOption();
    }
  }

  @Override
  public void closeSplash() {
    getActionBar().show();
  }

  @Override
  public void setProgressBar(final boolean value) {
    // Posts to the UI thread so network callbacks can toggle the spinner.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
          setProgressBarIndeterminateVisibility(value);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Both the share chooser and sky view return the user to the map when they finish.
    switch (requestCode) {
      case REQ_SHARE:
      case REQ_AUGMENTED: {
        drawerHelper.selectDrawer(AppConstants.FRAGMENT_MAP);
      } break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public Location getCurrentLocation() {
    // Returns null when there is no map fragment yet, or whatever the fragment returns for its
    // location.
    Location location = null;
    if (mapFragment != null) {
      location = mapFragment.getMyLocation();
    }
    return location;
  }

  @Override
  public void selectShipById(Integer uniqueId) {
    if (mapFragment != null) {
      mapFragment.selectShipById(uniqueId);
    }
  }

  @Override
  public void onImageScaleChange() {
  }

}
