/*
 * Lists the saved servers for the connection type named in the launching intent, and lets the user
 * search for new servers, add one by hand, delete one with a long press, or connect with a tap.
 * The connection object is created for that type and reports results back as ConnectHandler
 * messages whose what is a HandlerMsg ordinal. The handler updates the labels, shows dialogs,
 * opens ServerInfoActivity with the found servers, or on success returns the server address to the
 * caller and finishes. Servers chosen in ServerInfoActivity come back through onActivityResult and
 * are stored in ServerRepository and the list adapter. Bluetooth actions pass a location check
 * first, and banner and interstitial ads appear unless DisplayUtil.isAdFree says otherwise.
 */
package com.bellarex.droidjoy_demo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.model.ServerModel;

import adapter.ServerAdapter;
import advertising.AdManager;
import app.storage.ServerRepository;
import util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.bluetooth.WifiConnection;

public class ConnectActivity extends AppCompatActivity {

  /**
   * Turns connection events into UI changes. It holds the activity only weakly, so a message that
   * arrives after the activity has been collected is dropped instead of keeping the activity
   * alive.
   */
  private static class ConnectHandler extends Handler {

    private final WeakReference activityRef;

    ConnectHandler(ConnectActivity activity) {
      activityRef = new WeakReference(activity);
    }

    private static void dismissAlert(DialogInterface dialog, int id) {
      dialog.cancel();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
      dialog.cancel();
    }

    private static void openHelp(ConnectActivity activity, DialogInterface dialog, int id) {
      activity.startActivity(new Intent(activity, HelpActivity.class));
      dialog.cancel();
    }

    /**
     * Only closes the dialog and disconnects the current connection. It does not connect again by
     * itself, so the user has to tap a server again.
     */
    private static void reconnect(ConnectActivity activity, DialogInterface dialog, int id) {
      dialog.cancel();
      activity.connection.disconnect();
    }

    /**
     * Goes through requestSearch rather than startSearch, so for Bluetooth the location checks run
     * again before retrying.
     */
    private static void retrySearch(ConnectActivity activity, DialogInterface dialog, int id) {
      dialog.cancel();
      activity.requestSearch();
    }

    @Override
    public void handleMessage(Message msg) {
      // A null here means the activity is gone, and the message is silently ignored.
      ConnectActivity activity = (ConnectActivity) activityRef.get();
      if (activity != null) {
        // msg.obj must be an ArrayList of parcelable servers. The list is passed to
        // ServerInfoActivity under the CHOOSE_SERVER request code, so the user's pick comes back
        // through onActivityResult.
        if (msg.what == HandlerMsg.SERVER_FOUND.ordinal()) {
          activity.hideSearchLabel();
          ArrayList foundServers = (ArrayList) msg.obj;
          Intent newServerIntent = new Intent(activity, ServerInfoActivity.class);
          newServerIntent.putParcelableArrayListExtra(
            IntentMsg.FOUND_SERVERS.toString(),
            foundServers
          );
          newServerIntent.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
          newServerIntent.putExtra(
            IntentMsg.CONNECTION_TYPE.toString(),
            activity.connectionType.toString()
          );
          activity.startActivityForResult(
            newServerIntent,
            ActivityResult.CHOOSE_SERVER.ordinal()
          );
        } else {
          AlertDialog.Builder builder;
          AlertDialog alert;
          int toast;
          // Search finished without results. The retry button searches again and the help button
          // opens HelpActivity.
          if (msg.what == HandlerMsg.SERVER_NOT_FOUND.ordinal()) {
            activity.hideSearchLabel();
            builder = new AlertDialog.Builder(activity);
            builder
              .setTitle(activity.getString(R.string.no_server_found_message))
              .setMessage(activity.getString(R.string.no_server_found_submessage))
              .setCancelable(true)
              .setPositiveButton(
                activity.getString(R.string.retry),
                (dialog, id) -> retrySearch(activity, dialog, id)
              )
              .setNegativeButton(
                activity.getString(R.string.help),
                (dialog, id) -> openHelp(activity, dialog, id)
              );
            alert = builder.create();
            alert.show();
          } else if (msg.what == HandlerMsg.ALREADY_CONNECTED.ordinal()) {
            activity.hideConnectLabel();
            activity.hideSearchLabel();
            builder = new AlertDialog.Builder(activity);
            builder
              .setTitle(activity.getString(R.string.already_connected_message))
              .setMessage(activity.getString(R.string.already_connected_submessage))
              .setCancelable(true)
              .setPositiveButton(
                activity.getString(R.string.reconnect),
                (dialog, id) -> reconnect(activity, dialog, id)
              )
              .setNegativeButton(
                activity.getString(R.string.cancel),
                (dialog, id) -> dismissDialog(dialog, id)
              );
            alert = builder.create();
            alert.show();
          } else if (msg.what == HandlerMsg.SEARCHING_ERROR.ordinal()) {
            activity.hideSearchLabel();
            Toast
              .makeText(activity, activity.getString(R.string.searching_error), Toast.LENGTH_SHORT)
              .show();
          } else if (msg.what == HandlerMsg.FAILED_TO_CONNECT.ordinal()) {
            try {
              activity.hideConnectLabel();
              builder = new AlertDialog.Builder(activity);
              builder
                .setTitle(activity.getString(R.string.connection_failed_message))
                .setMessage(activity.getString(R.string.connection_failed_submessage))
                .setCancelable(true)
                .setPositiveButton(
                  activity.getString(R.string.ok),
                  (dialog, id) -> dismissAlert(dialog, id)
                );
              alert = builder.create();
              alert.show();
            } catch (Exception ignored) {
            }
          } else if (msg.what == HandlerMsg.SUCCESSFUL_CONNECTED.ordinal()) {
            activity.hideConnectLabel();
            String serverInetAddress = (String) msg.obj;
            Intent data = new Intent();
            data.putExtra(IntentMsg.SERVER_ADDRESS.toString(), serverInetAddress);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
          } else if (msg.what == HandlerMsg.CONNECTION_LOST.ordinal()) {
            toast = R.string.connection_lost_message;
            Toast.makeText(activity, activity.getString(toast), Toast.LENGTH_SHORT).show();
          } else if (msg.what == HandlerMsg.WIFI_NOT_ACTIVATED.ordinal()) {
            activity.hideConnectLabel();
            activity.hideSearchLabel();
            toast = R.string.wifi_not_activated;
            Toast.makeText(activity, activity.getString(toast), Toast.LENGTH_SHORT).show();
          } else if (msg.what == HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal()) {
            activity.hideConnectLabel();
            activity.hideSearchLabel();
            toast = R.string.need_to_activate_bluetooth;
            Toast.makeText(activity, activity.getString(toast), Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
  }

  private static void onDeleteCancel(
    DialogInterface dialog,
    int id
  ) {
    dialog.cancel();
  }

  private static void onDialogCancel(DialogInterface dialog, int id) {
    dialog.cancel();
  }

  /**
   * Tracks whether the menu should be open. It flips before the animation runs, so a second tap in
   * mid-animation reverses it.
   */
  private boolean menuOpen = false;

  private FrameLayout adContainer;
  private ViewGroup adParent;
  private TextView searchLabel;
  private TextView connectLabel;
  private FloatingActionButton menuButton;
  private FloatingActionButton searchButton;
  private FloatingActionButton addButton;

  private LinearLayout firstMenuGroup;
  private LinearLayout secondMenuGroup;
  private ImageView searchImage;
  private ListView serverListView;

  private ServerAdapter serverAdapter;
  private AnimatorSet showAnimator;
  private AnimatorSet hideAnimator;

  private ServerRepository serverStore;
  /**
   * Indexed by request code: request codes are ActivityResult ordinals, so values()[code] maps a
   * code back to its constant.
   */
  private ActivityResult[] activityResults;
  private ConnectionType connectionType;
  private AdView adView;
  /**
   * Obtained through getInstance with this activity's handler, so its events reach ConnectHandler.
   */
  private GamepadConnection connection;

  /**
   * Every callback only forwards to the default implementation.
   */
  private final FullScreenContentCallback adListener = new FullScreenContentCallback() {

    @Override
    public void onAdDismissedFullScreenContent() {
      super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
      super.onAdFailedToShowFullScreenContent(error);
    }

    @Override
    public void onAdShowedFullScreenContent() {
      super.onAdShowedFullScreenContent();
    }
  };

  /**
   * Runs when the interstitial requested in startSearch finishes loading. The ad-free check is
   * repeated at that moment, so the ad is shown only if the app is still not ad-free.
   */
  private final InterstitialAdLoadCallback connectCallback = new InterstitialAdLoadCallback() {

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
      super.onAdFailedToLoad(error);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitial) {
      super.onAdLoaded(interstitial);
      if (!DisplayUtil.isAdFree(ServerRepository.getInstance(getApplicationContext()))) {
        interstitial.setFullScreenContentCallback(adListener);
        interstitial.show(ConnectActivity.this);
      }
    }
  };

  private final View.OnClickListener menuClickListener = view -> onMenuClick(view);
  private final View.OnClickListener searchClickListener = view -> onSearchClick(view);
  private final View.OnClickListener addClickListener = view -> onAddClick(view);
  private final AdapterView.OnItemClickListener itemClickListener = (
    a,
    v,
    position,
    id
  ) -> onItemClick(a, v, position, id);
  private final AdapterView.OnItemLongClickListener itemLongClickListener = (
    a,
    v,
    pos,
    id
  ) -> onItemLongClick(a, v, pos, id);
  /**
   * Created in the constructor, before onCreate, so createConnection can already pass it to the
   * connection.
   */
  private final ConnectHandler handler;

  public ConnectActivity() {
    handler = new ConnectHandler(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only CHOOSE_SERVER results are handled, and those come from both a search result and the add
    // button.
    if (
      activityResults[requestCode] == ActivityResult.CHOOSE_SERVER
    ) {
      if (resultCode == Activity.RESULT_OK) {
        // The chosen server is saved to the repository and appended to the adapter, then the
        // empty-state views are refreshed. hideMenu closes the floating menu in case the add
        // button opened the chooser.
        ServerModel selectedServer = data.getParcelableExtra(
          IntentMsg.NEW_SERVER_OBJECT.toString()
        );
        serverStore.addServer(
          selectedServer
        );
        serverAdapter.add(selectedServer);
        updateEmptyState();
        hideMenu();
        Toast
          .makeText(
            ConnectActivity.this,
            ConnectActivity.this.getString(R.string.added_new_server),
            Toast.LENGTH_SHORT
          )
          .show();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Leaving is routed through handleBack, which blocks it while a search or connection is in
    // progress.
    handleBack();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // With ads on, the banner is rebuilt for the new size. The container's bottom margin becomes
    // 90 dp in portrait and 60 dp in landscape. Any other orientation value leaves the margin
    // unchanged.
    if (!DisplayUtil.isAdFree(serverStore)) {
      refreshAd();
      RelativeLayout.LayoutParams lp;
      switch (newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          lp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
          lp.bottomMargin = DisplayUtil.dpToPx(ConnectActivity.this, 90);
          adContainer.setLayoutParams(lp);
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          lp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
          lp.bottomMargin = DisplayUtil.dpToPx(ConnectActivity.this, 60);
          adContainer.setLayoutParams(lp);
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.connect_activity);
    activityResults = ActivityResult.values();

    // Enum.valueOf throws if the extra is missing or does not match a constant name, so the caller
    // must always supply CONNECTION_TYPE.
    connectionType = ConnectionType.valueOf(
      getIntent().getStringExtra(IntentMsg.CONNECTION_TYPE.toString())
    );

    // Must follow the connectionType assignment, because createConnection switches on it.
    connection = createConnection();
    serverStore = ServerRepository.getInstance(getApplicationContext());

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    adContainer =
      (FrameLayout) findViewById(R.id.googleAdContainer);
    adParent =
      (ViewGroup) findViewById(R.id.addButtonContainer);
    searchLabel =
      (TextView) findViewById(R.id.searchingLabel);
    connectLabel =
      (TextView) findViewById(R.id.connectingLabel);
    menuButton =
      (FloatingActionButton) findViewById(R.id.menuButton);
    menuButton.setOnClickListener(menuClickListener);
    searchButton =
      (FloatingActionButton) findViewById(
        R.id.searchButton
      );
    searchButton.setOnClickListener(searchClickListener);
    addButton =
      (FloatingActionButton) findViewById(R.id.addButton);
    addButton.setOnClickListener(addClickListener);
    firstMenuGroup =
      (LinearLayout) findViewById(R.id.firstMenuGroup);
    secondMenuGroup =
      (LinearLayout) findViewById(R.id.secondMenuGroup);
    searchImage =
      (ImageView) findViewById(
        R.id.searching
      );
    searchImage.setOnClickListener(searchClickListener);
    serverListView =
      (ListView) findViewById(R.id.serverList);
    // The adapter starts empty, and loadServers fills it after the views are set up.
    serverAdapter = new ServerAdapter(this, R.layout.server_list_cell, new ArrayList());
    serverListView.setAdapter(serverAdapter);
    serverListView.setOnItemClickListener(itemClickListener);
    serverListView.setOnItemLongClickListener(itemLongClickListener);

    // In ad-free mode the banner view is removed and adView stays null. That null is what makes
    // onPause, onResume, onDestroy and refreshAd skip the banner.
    if (DisplayUtil.isAdFree(serverStore)) {
      RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
      lp.bottomMargin = 0;
      adContainer.setLayoutParams(lp);
      adParent.removeView(findViewById(R.id.adView));
    } else {
      adView = (AdView) findViewById(R.id.adView);
      adView.loadAd(
        AdManager.getInstance().createAdRequest()
      );
    }
    // Animations must exist before the first menu tap. updateEmptyState runs after loadServers so
    // it sees the real item count.
    initAnimations();
    loadServers();
    updateEmptyState();
  }

  @Override
  protected void onDestroy() {
    // Null in ad-free mode, where no banner was loaded.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow behaves like back, and the superclass result is still returned afterwards.
    if (item.getItemId() == android.R.id.home) {
      handleBack();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    String permissions[],
    int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (
      requestCode ==
      PermissionRequest.BLUETOOTH_PERMISSIONS_REQUEST.ordinal()
    ) {
      // Only the first result is checked. An empty array, as from a cancelled request, counts as
      // denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
      ) {
        this.startSearch();
      } else {
        Toast
          .makeText(
            this,
            this.getString(R.string.bluetooth_permission_not_granted),
            Toast.LENGTH_SHORT
          )
          .show();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Any type other than BLUETOOTH or WiFi falls through to a Wi-Fi connection.
   */
  private GamepadConnection createConnection() {
    switch (connectionType) {
      case BLUETOOTH:
        return BluetoothConnection.getInstance(
          handler,
          getApplicationContext()
        );
      case WiFi:
        return WifiConnection.getInstance(
          handler,
          getApplicationContext()
        );
    }

    return WifiConnection.getInstance(handler, getApplicationContext());
  }

  /**
   * Leaving is allowed only when the connection is idle or connected. STATE_DISCOVERING shows the
   * searching notice, and any other state shows the connecting notice instead.
   */
  private void handleBack() {
    if (
      connection.getState() == ConnectionState.STATE_NONE ||
      connection.getState() == ConnectionState.STATE_CONNECTED
    ) {
      ConnectActivity.super.onBackPressed();
    } else {
      int msg = connection.getState() ==
      ConnectionState.STATE_DISCOVERING
        ? R.string.notifyOnSearching
        : R.string.notifyOnConnecting;
      DisplayUtil.showMessage(
        ConnectActivity.this,
        getString(msg),
        ContextCompat.getColor(
          ConnectActivity.this,
          R.color.color_accent_material_light
        )
      );
    }
  }

  /**
   * The progress bar is shared by both labels, so hiding either label also hides it.
   */
  private void hideConnectLabel() {
    connectLabel.setVisibility(View.GONE);
    findViewById(R.id.progressBar).setVisibility(View.GONE);
  }

  /**
   * The show animation is cancelled before the hide one starts, so a menu still opening reverses
   * from where it is.
   */
  private void hideMenu() {
    if (menuOpen) {
      menuOpen = false;
      showAnimator.cancel();
      hideAnimator.start();
    }
  }

  private void hideSearchLabel() {
    searchLabel.setVisibility(View.GONE);
    findViewById(R.id.progressBar).setVisibility(View.GONE);
  }

  /**
   * The "first" animators move the menu button, the "second" ones the second group, and the
   * "third" ones the first group, each played together as one show set and one hide set. The
   * groups become visible when showing starts and invisible only when hiding ends.
   */
  private void initAnimations() {
    AnimatorSet firstIn = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.first_in
    );
    firstIn.setTarget(menuButton);

    AnimatorSet firstOut = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.first_out
    );
    firstOut.setTarget(menuButton);

    AnimatorSet secondIn = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.second_in
    );
    secondIn.setTarget(secondMenuGroup);

    AnimatorSet secondOut = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.second_out
    );
    secondOut.setTarget(secondMenuGroup);

    AnimatorSet thirdIn = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.third_in
    );
    thirdIn.setTarget(firstMenuGroup);

    AnimatorSet thirdOut = (AnimatorSet) AnimatorInflater.loadAnimator(
      this,
      R.animator.third_out
    );
    thirdOut.setTarget(firstMenuGroup);

    showAnimator = new AnimatorSet();
    showAnimator.playTogether(firstIn, secondIn, thirdIn);

    hideAnimator = new AnimatorSet();
    hideAnimator.playTogether(firstOut, secondOut, thirdOut);

    showAnimator.addListener(
      new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(
          android.animation.Animator animation
        ) {
          // Made visible at the start so the groups are seen while they animate in.
          firstMenuGroup.setVisibility(View.VISIBLE);
          secondMenuGroup.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(
          android.animation.Animator animation
        ) {

          }

        @Override
        public void onAnimationEnd(
          android.animation.Animator animation
        ) {

          }

        @Override
        public void onAnimationCancel(
          android.animation.Animator animation
        ) {

          }
      }
    );
    hideAnimator.addListener(
      new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(
          android.animation.Animator animation
        ) {

          }

        @Override
        public void onAnimationEnd(
          android.animation.Animator animation
        ) {
          // Hidden only on end. A hide cancelled by showMenu leaves the groups visible for the
          // show animation.
          firstMenuGroup.setVisibility(View.INVISIBLE);
          secondMenuGroup.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(
          android.animation.Animator animation
        ) {

          }

        @Override
        public void onAnimationRepeat(
          android.animation.Animator animation
        ) {

          }
      }
    );
  }

  /**
   * Only servers stored for the current connection type are listed.
   */
  private void loadServers() {
    List servers = serverStore.listServers(connectionType);
    Iterator it = servers.iterator();
    while (it.hasNext()) {
      ServerModel sm = (ServerModel) it.next();
      serverAdapter.add(sm);
    }
  }

  /**
   * An empty found-server list lets ServerInfoActivity be used for manual entry. The same request
   * code means the result is handled exactly like a picked search result.
   */
  private void onAddClick(View v) {
    Intent i = new Intent(this, ServerInfoActivity.class);
    i.putParcelableArrayListExtra(
      IntentMsg.FOUND_SERVERS.toString(),
      new ArrayList()
    );
    i.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
    i.putExtra(
      IntentMsg.CONNECTION_TYPE.toString(),
      connectionType.toString()
    );
    this.startActivityForResult(i, ActivityResult.CHOOSE_SERVER.ordinal());
  }

  private void connectToServer(ServerModel server) {
    showConnectLabel();
    connection.connect(server);
  }

  /**
   * For Bluetooth the connect runs only if requestLocationPermission reaches its final branch.
   * Other types connect at once.
   */
  private void onItemClick(
    AdapterView a,
    View v,
    int pos,
    long id
  ) {
    final ServerModel server = serverAdapter.getItem(pos);

    if (connectionType == ConnectionType.BLUETOOTH) {
      this.requestLocationPermission(() -> connectToServer(server));
    } else {
      showConnectLabel();
      connection.connect(server);
    }
  }

  private void onMenuClick(View v) {
    toggleMenu();
  }

  private void onSearchClick(View v) {
    this.requestSearch();
  }

  /**
   * Opens the location settings screen rather than requesting the permission directly.
   */
  private void onPermissionDialogOk(
    DialogInterface dialog,
    int id
  ) {
    dialog.cancel();
    DisplayUtil.openLocationSettings(ConnectActivity.this);
  }

  /**
   * Replaces the banner with a new AdView that has the same id, layout params and parent, then
   * loads a fresh ad. This does nothing when adView is null.
   */
  private void refreshAd() {
    try {
      if (adView != null) {
        AdView toRemoveAdView = (AdView) findViewById(R.id.adView);
        RelativeLayout.LayoutParams lParams =
          (RelativeLayout.LayoutParams) toRemoveAdView.getLayoutParams();
        RelativeLayout parent = (RelativeLayout) toRemoveAdView.getParent();
        parent.removeView(toRemoveAdView);
        adView.destroy();
        adView = new AdView(ConnectActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setId(R.id.adView);
        adView.setLayoutParams(lParams);
        parent.addView(adView);
        adView.loadAd(
          AdManager.getInstance().createAdRequest()
        );
      }
    } catch (Exception ignored) {}
  }

  /**
   * The server is removed from storage by id and from the adapter, and the empty state is updated,
   * so an emptied list shows the search image.
   */
  private void deleteServer(ServerModel server, DialogInterface dialog, int id) {
    serverStore.removeServer(server.getId());
    serverAdapter.remove(server);
    updateEmptyState();
    Toast
      .makeText(
        ConnectActivity.this,
        ConnectActivity.this.getString(R.string.server_deleted),
        Toast.LENGTH_SHORT
      )
      .show();
    dialog.cancel();
  }

  /**
   * Returning true consumes the long press, so the item's click handler does not also fire.
   */
  private boolean onItemLongClick(
    AdapterView a,
    View v,
    int pos,
    long id
  ) {
    final ServerModel serverModel = serverAdapter.getItem(pos);
    if (serverModel != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
      builder
        .setTitle(getString(R.string.title_remove_server))
        .setMessage(
          String.format(
            getString(R.string.message_remove_server),
            serverModel.getServerName()
          )
        )
        .setCancelable(true)
        .setPositiveButton(
          getString(R.string.button_remove),
          (dialog, which) -> deleteServer(serverModel, dialog, which)
        )
        .setNegativeButton(
          getString(R.string.button_cancel),
          (dialog, which) -> onDeleteCancel(dialog, which)
        );
      AlertDialog alert = builder.create();
      alert.show();
    }
    return true;
  }

  /**
   * onGranted runs only on the last branch. The dialog and settings paths never run it, so the
   * user has to start the action again; a granted permission request starts a search
   * (onRequestPermissionsResult).
   */
  private void requestLocationPermission(Runnable onGranted) {
    // Checks run in order: rationale dialog, location services enabled, permission held. Only when
    // all pass is the action run.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
      builder
        .setTitle(getString(R.string.bluetooth_locationservice_title))
        .setMessage(getString(R.string.bluetooth_locationservice))
        .setCancelable(true)
        .setPositiveButton(
          getString(R.string.ok),
          (dialog, id) -> onPermissionDialogOk(dialog, id)
        )
        .setNegativeButton(
          getString(R.string.cancel),
          (dialog, id) -> ConnectActivity.onDialogCancel(dialog, id)
        );
      AlertDialog alert = builder.create();
      alert.show();
    } else if (!DisplayUtil.isLocationEnabled(this)) {
      DisplayUtil.openLocationSettings(this);
    } else if (DisplayUtil.isLocationPermissionMissing(this)) {
      DisplayUtil.requestLocationPermission(this);
    } else {
      onGranted.run();
    }
  }

  /**
   * Bluetooth searches wait for the location checks, and other types search at once.
   */
  private void requestSearch() {
    if (connectionType == ConnectionType.BLUETOOTH) {
      this.requestLocationPermission(() -> startSearch());
    } else {
      this.startSearch();
    }
  }

  private void showConnectLabel() {
    connectLabel.setVisibility(View.VISIBLE);
    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
  }

  private void showMenu() {
    if (!menuOpen) {
      menuOpen = true;
      hideAnimator.cancel();
      showAnimator.start();
    }
  }

  private void showSearchLabel() {
    searchLabel.setVisibility(View.VISIBLE);
    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
  }

  /**
   * The search label is shown and the interstitial is requested without waiting. Search results
   * arrive later as handler messages.
   */
  private void startSearch() {
    showSearchLabel();
    if (!DisplayUtil.isAdFree(ServerRepository.getInstance(getApplication()))) {
      AdManager
        .getInstance()
        .loadInterstitialAd(
          ConnectActivity.this,
          connectCallback
        );
    }
    connection.searchServers();
  }

  private void toggleMenu() {
    if (menuOpen) {
      hideMenu();
    } else {
      showMenu();
    }
  }

  /**
   * Exactly one of the list and the search image is visible. With zero servers the list is gone
   * and the image shows, and tapping the image starts a search.
   */
  private void updateEmptyState() {
    serverListView.setVisibility(
      (serverAdapter.getCount() > 0) ? View.VISIBLE : View.GONE
    );
    searchImage.setVisibility(
      ((serverAdapter.getCount() < 1) ? View.VISIBLE : View.GONE)
    );
  }
}
