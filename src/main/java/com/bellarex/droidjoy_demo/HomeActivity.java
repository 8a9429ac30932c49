package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.enumeration.ConnectionState.STATE_CONNECTED;
import static com.bellarex.droidjoy_demo.enumeration.ConnectionState.STATE_NONE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.gui.CircleButton;
import com.bellarex.droidjoy_demo.model.ServerModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import advertising.AdManager;
import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.bluetooth.WifiConnection;
import app.storage.ServerRepository;
import util.DisplayUtil;

/**
 * Home screen that owns the shared gamepad connection, shows the connect or gamepad button by
 * connection state, and starts the other screens. Each screen is started with an ActivityResult
 * ordinal as its request code.
 */
public class HomeActivity extends AppCompatActivity {

    //Attributes//////////////////////////////////////////////////////////////////////////////
	private int connectionPort = 0;									//internal variable for detecting changes in settings
	private int broadcastPort = 0;									//internal variable for detecting changes in settings
	/**
	 * Set false by each guarded open* call (and by help) so a second tap cannot start a second
	 * screen. Only onResume sets it back to true.
	 */
	private volatile boolean clickable = true;						//internal click synchronization for all bottoms of the activity
	/**
	 * Static, so it is shared by every instance and read by the static message handler. onCreate
	 * resets it because a previous instance's onDestroy leaves it true.
	 */
	private static volatile boolean destroyed = false;				//detect that activity will be destroyed
	/**
	 * Indexed by request code. This only works while every request code passed to
	 * startActivityForResult is an ActivityResult ordinal.
	 */
	private ActivityResult[] activityResults;						//enumerate results from other activities with buttons ID's
	
	//Components//////////////////////////////////////////////////////////////////////////////
	private PreferenceManager preferences;							//reference to application preferences
	private GamepadConnection connection;							//reference to connection manager for gamepad
	private CoordinatorLayout coordinatorLayout;					//main coordinator layout, waits for the first layout pass
	private ViewGroup adContainer;									//ad view container as view group
	private TextView searchingText;									//text view for detecting progress bar visibility
	private TextView serverProgressText;							//text view for detecting progress bar visibility
	private CircleButton gamepadButton;								//gamepad button (visible when connected to server)
	private CircleButton disconnectButton;							//disconnected button (visible when not connected to server)
	private CircleButton connectButton;								//connect with server button
	private CircleButton settingsButton;							//show application settings button
	private CircleButton customizeButton;							//customize Joystick button
	private AdView adView;											//reference to ad view
	private Runnable pendingPermissionAction;						//search or connect waiting for the permission answer
	
	//OnClickListeners/////////////////////////////////////////////////////////////////////////
	//Start the connect activity for the selected connection type and wait for results
	private final View.OnClickListener connectClickListener = view -> openConnectActivity(view);
	
	//OnClickListeners/////////////////////////////////////////////////////////////////////////
	//Start another activity for changing application settings and wait for results
	private final View.OnClickListener settingsClickListener = view -> openSettings(view);
	
	//OnClickListeners/////////////////////////////////////////////////////////////////////////
	//Start another activity for customizing the joystick and wait for results
	private final View.OnClickListener customizeClickListener = view -> openCustomizeJoystick(view);
	
	//OnClickListeners/////////////////////////////////////////////////////////////////////////
	//Start another activity and wait for results
	private final View.OnClickListener gamepadClickListener = view -> openGamepad(view);
	
	//OnClickListeners/////////////////////////////////////////////////////////////////////////
	//Show dialog that asks to try to reconnect to server if not connected
	private final View.OnClickListener noConnectionClickListener = view -> showConnectDialog(view);
	
	//Handler for messages////////////////////////////////////////////////////////////////////////
	//messages from connection manager will be handled in this handler, UI update
	@SuppressLint("HandlerLeak")
    private final HomeMessageHandler messageHandler = new HomeMessageHandler(this);
	
	//AdCallback//////////////////////////////////////////////////////////////////////////////
	//Show the loaded interstitial ad unless ads are disabled
	private final InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback(){
		
		@Override
		public void onAdLoaded(@NonNull InterstitialAd ad) {
			super.onAdLoaded(ad);
			// Ad-free is checked again when the ad arrives because a purchase can complete between
			// the load request and this callback.
			ServerRepository serverRepository = ServerRepository.getInstance(getApplicationContext());
		
			if(!DisplayUtil.isAdFree(serverRepository)){
				// The content callback is attached before show so it receives every full screen
				// event from this ad.
				ad.setFullScreenContentCallback(adListener);
				ad.show(HomeActivity.this);
			}
		}
		
		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError adError) {
			super.onAdFailedToLoad(adError);
		}
	};
	
	//AdListener//////////////////////////////////////////////////////////////////////////////
	//callbacks of the full screen ad
	private final FullScreenContentCallback adListener = new FullScreenContentCallback() {
		//This method called, if ad has failed to show
		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			super.onAdFailedToShowFullScreenContent(adError);
		}
		
		@Override
		public void onAdDismissedFullScreenContent() {
			super.onAdDismissedFullScreenContent();
		}
		
		@Override
		public void onAdShowedFullScreenContent() {
			super.onAdShowedFullScreenContent();
		}
	};
	
	//LayoutListener//////////////////////////////////////////////////////////////////////////
	//add on global layout listener to start auto connection and first run dialog after configuration changes
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			// Removed first so the work below runs once per creation, even though layout passes
			// repeat.
			coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			// Must run before showFirstRunDialogs. That method clears the first-time flag, and
			// shouldAutoConnect then skips auto connect on the very first launch.
			autoConnectIfEnabled();
			showFirstRunDialogs();
			showServerUpdateNotice();
		}
	};
	
	//Activity callbacks//////////////////////////////////////////////////////////////////////
	public HomeActivity(){
		super();
	}
	
	//ActivityResult//////////////////////////////////////////////////////////////////////////
	//handle the results of the started activities, set the message handler to connection manager again
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// An unknown request code throws ArrayIndexOutOfBoundsException. CUSTOMIZE_JOYSTICK has no
		// case, so it does nothing here.
		switch (activityResults[requestCode]) {
			case SETTINGS_RESULT:
				// Must run before the connection is replaced below. isConnectionTypeChanged
				// compares the preference with the type of the current connection object, so after
				// replacement both would match.
				promptReconnect();
				updateConnectionIcons();
				// Picks up a connection type changed in settings. The icons above are already
				// updated from the same preference.
				connection = createConnectionManager();
				// The ports this connection will use become the baseline, also when they changed
				// while not connected and promptReconnect did not compare them.
				loadPorts();
				break;
			case CONNECT_TO_SERVER:
				if(connection.getState() != STATE_CONNECTED){
					//show disconnect button for standard view of home activity
					showDisconnectButton();
					
				} else {
					//if connection has been successful show connect button
					showConnectButton();
					
					if(resultCode == Activity.RESULT_OK){
						//Show short toast message
						String serverAddress = data.getStringExtra(IntentMsg.SERVER_ADDRESS.toString());
						Toast.makeText(this, getString(R.string.toast_connected) + " " + serverAddress, Toast.LENGTH_LONG).show();
					}
				}
				
				// Rebinds the connection's messages to this activity's handler after the connect
				// screen.
				connection.setHandler(messageHandler);
				break;
			case CHOOSE_SERVER:
				if ( resultCode == Activity.RESULT_OK) {
					//Get connection type for detecting the operations
					ConnectionType connectionType = preferences.connectModel.getConnectionType();
					ServerModel server = data.getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT.toString());
					
					// For Bluetooth the selected server is connected only once the location
					// permission is granted, at once or when the grant arrives.
					if(connectionType == ConnectionType.BLUETOOTH){
						//bluetooth needs the location permission before connecting
						requireLocationPermission(()-> onServerSelected(server));
						
					} else {
						//connect to the selected server
						showServerProgress();
						connection.connect(server);
					}
				}
				
				break;
			case GAMEPAD_RESULT:
				// RESULT_OK from the gamepad screen is treated as the connection having ended.
				if(resultCode == Activity.RESULT_OK){
					//show disconnect button for standard view of home activity
					showDisconnectButton();
					Toast.makeText(this, getString(R.string.toast_not_connected), Toast.LENGTH_SHORT).show();
				}
				
				//Set back the message handler to listen for server responses
				connection.setHandler(messageHandler);
					
				//Remove add container
				if (DisplayUtil.isAdFree(ServerRepository.getInstance(getApplication()))) {
					//no ads needed
					adContainer.removeView(findViewById(R.id.adScreenView));
					// A null adView makes onPause, onResume, onDestroy and reloadAd skip the ad.
					adView = null;
				}
				
				break;
			case SHOP_RESULT:
				//Remove add container
				if(DisplayUtil.isAdFree(ServerRepository.getInstance(getApplication()))) {
					//no ads needed
					adContainer.removeView(findViewById(R.id.adScreenView));
					adView = null;
				}
		}
	}
	
	//Back Click//////////////////////////////////////////////////////////////////////////////
	//when back is clicked and additionally the status is not state connected
	@Override
	public void onBackPressed(){
		handleBack();
	}
	
	//onConfigurationChanged//////////////////////////////////////////////////////////////
	//when the configuration of the application changes (for example rotation), reload the ad with the right size
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// reloadAd also does nothing when adView is null, for example after the ad was removed.
		if(!DisplayUtil.isAdFree(ServerRepository.getInstance(getApplication()))) {
			reloadAd();
		}
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//create the activity and open last opened server automatically if auto connect enabled
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		//Initialize attributes//////////////////////////////////////////////////////////////
		destroyed = false;
		// Cached so onActivityResult can map a request code back to its enum constant by index.
		activityResults = ActivityResult.values();
		
		//Initialize components//////////////////////////////////////////////////////////////
		coordinatorLayout = findViewById(R.id.home);
		adContainer = findViewById(R.id.adContainer);
		gamepadButton = findViewById(R.id.gamepadButton);
		gamepadButton.setOnClickListener(gamepadClickListener);
		disconnectButton = findViewById(R.id.disconnectButton);
		disconnectButton.setOnClickListener(noConnectionClickListener);
		connectButton = findViewById(R.id.connectButton);
		connectButton.setOnClickListener(connectClickListener);
		settingsButton = findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(settingsClickListener);
		customizeButton = findViewById(R.id.customizeButton);
		customizeButton.setOnClickListener(customizeClickListener);
		searchingText = findViewById(R.id.searchingText);
		serverProgressText = findViewById(R.id.serverProgressText);
		
		ServerRepository serverRepository = ServerRepository.getInstance(getApplication());
		
		//Remove the ad if ads are disabled, otherwise load it
		if(DisplayUtil.isAdFree(serverRepository)) {
			//Remove add container
			adContainer.removeView(findViewById(R.id.adScreenView));
		} else {
			adView = findViewById(R.id.adScreenView);
			adView.loadAd(AdManager.getInstance().createAdRequest());
		}
		
		//Initialize preferences and load settings for communication and keep the port numbers for comparison etc.
		preferences = PreferenceManager.getInstance(getApplicationContext());
		// Needs preferences from the line above and the messageHandler field, which is initialised
		// before onCreate runs.
		connection = createConnectionManager();
		// Snapshot of the ports. isPortChanged compares the settings against it after the settings
		// screen closes.
		loadPorts();
		updateConnectionIcons();
		
        //Run auto connect and the first run dialogs once the layout is ready
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        //Check the initial connection status and buttons visibility
        if (connection.getState() == STATE_CONNECTED) {

            showConnectButton();
        } else {
            showDisconnectButton();
        }
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//create the menu of the activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//close the connection and the ad view when the activity is finishing
	@Override
	protected void onDestroy(){
		// Set before closing so handler messages arriving during teardown are ignored.
		destroyed = true;
		
		try{
			// The connection and ad are released only when the activity is really finishing. A
			// destroy without finishing keeps the connection open.
			if (isFinishing()) {
				connection.close();
				
				//Destroy ad view
				if (adView != null) {
					adView.destroy();
				}
			}
			
		} catch(Exception ignored){
			//Do nothing
		}
		
		super.onDestroy();
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//handles the behaviour of start up of another activity
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//////////////////////////////////////////////////////////////////////
		if (id == R.id.action_help) {
			onHelpClicked();
			
		} else if(id == R.id.action_shop) {
			onShopClicked();
		}
		
		// The super result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//go on with the search or connect that waited for the permission, once it is granted
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Runnable action = pendingPermissionAction;
		
		if (requestCode == PermissionRequest.BLUETOOTH_PERMISSIONS_REQUEST.ordinal() && action != null) {
			pendingPermissionAction = null;
			
			// If the request is cancelled, the result arrays are empty and a permission is still missing.
			if (!DisplayUtil.isLocationPermissionMissing(this)) {
				action.run();
			}
		}
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//pause the ad when the activity pauses
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}
	
	//Lifecycle//////////////////////////////////////////////////////////////////////////////
	//allow clicks again and resume the ad
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the buttons locked by the open* calls once the user returns to this screen.
		clickable = true;
		
		if (adView != null) {
			adView.resume();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//open the customize Joystick fragment
	private void openCustomizeJoystick(View view) {
		// Lock before starting, so a repeated tap before onResume is ignored.
		if(clickable) {
			clickable = false;
			Intent customizePageIntent = new Intent(view.getContext(), CustomizeActivity.class);
			startActivityForResult(customizePageIntent, ActivityResult.CUSTOMIZE_JOYSTICK.ordinal());
		}
	}
	
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//open the gamepad communication
	private void openGamepad(View view){
		if(clickable) {
			clickable = false;
			Intent gamepadPageIntent = new Intent(view.getContext(), GamepadActivity.class);
			startActivityForResult(gamepadPageIntent, ActivityResult.GAMEPAD_RESULT.ordinal());
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//this behaviour handles the dialog if no connection has been created (user can reconnect to the server)
	private void retryConnectClicked(DialogInterface dialog, int id){
		dialog.cancel();
		startConnection();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//dismiss dialog (action canceled)
	private static void dismissDialogCancel(DialogInterface dialog, int id){
		dialog.cancel();
	}
	
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//creates a dialog that asks the user for connect
	private void showConnectDialog(View view){
		// The dialog is offered only when idle. While searching or connecting, a tap does nothing.
		if(connection.getState() == STATE_NONE) {
			//ask for connecting if not connected
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_title_connect));
			builder.setMessage(getString(R.string.alert_message_connect))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.alert_yes), (dialog, id) -> retryConnectClicked(dialog, id))
					.setNegativeButton(getString(R.string.alert_no), (dialog, id) -> dismissDialogCancel(dialog, id));
			builder.create().show();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//if server selected from list show progress
	private void onServerSelected(ServerModel selectedServer) {
		showServerProgress();
		connection.connect(selectedServer);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//replace the ad view with a new one and load the ad again
	private void reloadAd() {
		try {
			if(adView != null) {
				//Store layout params
				AdView view = findViewById(R.id.adScreenView);
				// The old params are kept so the new view takes the same position inside the
				// RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				RelativeLayout parent = (RelativeLayout) view.getParent();
				parent.removeView(view);
				adView.destroy();
				// A new AdView is created because an AdView's ad size can only be set once.
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getString(R.string.unity_id_ad_home));
				// The same id is reused so later findViewById(R.id.adScreenView) calls find this
				// new view.
				adView.setId(R.id.adScreenView);
				adView.setLayoutParams(params);
				parent.addView(adView);
				adView.loadAd(AdManager.getInstance().createAdRequest());
			}
			
		} catch(Exception ignored) {
			
		}
	}
	
	//Private Methods////////////////////////////////////////////////////////////////////////
	//method called on startup and in case of settings changes, get the connection manager for the selected type
	private GamepadConnection createConnectionManager(){
		ConnectionType connectionType = preferences.connectModel.getConnectionType();
		
		switch (connectionType) {
			case BLUETOOTH:
				return BluetoothConnection.getInstance(messageHandler, getApplicationContext());
			case WiFi:
				return WifiConnection.getInstance(messageHandler, getApplicationContext());
			// Any type other than BLUETOOTH falls back to WiFi.
			default:
				return WifiConnection.getInstance(messageHandler, getApplicationContext());
		}
	}
	
	//Private Methods /////////////////////////////////////////////////////////////////////////
	//method for starting search for server after connection has been lost
	private void startConnection(){
		// Dialog callbacks can arrive after teardown or before preferences exist. Both cases do
		// nothing.
		if(!destroyed && preferences != null) {
			//bluetooth search needs the location permission
			if(preferences.connectModel.getConnectionType() == ConnectionType.BLUETOOTH){
				requireLocationPermission(this::startSearch);
			} else {
				startSearch();
			}
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//load only ports from preference manager
	private void loadPorts() {
		connectionPort = preferences.connectModel.getConnectionPort();
		broadcastPort = preferences.connectModel.getBroadcastPort();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//check if WiFi is the selected connection type
	private boolean isWifiConnection(){
		return preferences.connectModel.getConnectionType() == ConnectionType.WiFi;
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show a message that the connection manager is busy
	private void showBusyMessage(){
		String messageString = getString(R.string.toast_busy_message_connect);
		
		if(connection.getState() == ConnectionState.STATE_DISCOVERING){
			//ConnectionState is discovering
			messageString = getString(R.string.toast_busy_message_discover);
		}
		
		DisplayUtil.showMessage(this, messageString, ContextCompat.getColor(this, R.color.color_primary));
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//start searching for servers
	private void startSearch() {
		showSearchingProgress();
		ServerRepository serverRepository = ServerRepository.getInstance(getApplication());
		
		// The interstitial loads in parallel with the search. onAdLoaded shows it whenever it
		// arrives.
		if(!DisplayUtil.isAdFree(serverRepository)) {
			//Load an interstitial ad
			AdManager.getInstance().loadInterstitialAd(this, adLoadCallback);
		}
		
		connection.searchServers();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//change the icons for connecting button with wifi and bluetooth images
	private void updateConnectionIcons(){
		ConnectionType connectionType = preferences.connectModel.getConnectionType();
		// Every type other than WiFi gets the Bluetooth icons.
		int drawable = connectionType == ConnectionType.WiFi ? R.drawable.wifi : R.drawable.bluetooth;
		int drawableDisable = connectionType == ConnectionType.WiFi ? R.drawable.wifi_disable : R.drawable.bluetooth_disable;
		
		connectButton.setInnerResources(drawable, drawableDisable);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//getter for enabling or disabling auto connect feature of Droid Joy
	private boolean shouldAutoConnect(){
		// Auto connect is off on the first launch and while an update notice is pending.
		// onUpdateDismissed retries once the notice is closed.
		return !preferences.applicationInfoModel.getWasOpenedForTheFirstTime() &&
		       !preferences.applicationInfoModel.getShowServerUpdateNotification() &&
		       preferences.connectModel.getAutoConnect();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//check if settings have changed and show reconnect dialog
	private void promptReconnect(){
		// A port change only forces a reconnect for WiFi. isPortChanged refreshes the stored ports
		// as a side effect, so it runs only when connected and the type is unchanged.
		if (!destroyed && connection.getState() == STATE_CONNECTED &&
		    (isConnectionTypeChanged() || (isPortChanged() && isWifiConnection()))) {
			//if connected and connection type have been changed, ask for reconnect
			connection.disconnect();
			showDisconnectButton();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_title_disconnect_changed));
			builder.setMessage(getResources().getString(R.string.alert_connection_changed))
					.setCancelable(false)
					.setPositiveButton("OK", (dialog, id) -> dismissDialogOk(dialog, id));
			builder.create().show();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show a notice dialog if the server was updated
	private void showServerUpdateNotice(){
		if (preferences.applicationInfoModel.getShowServerUpdateNotification()){
			// The flag is cleared before showing, so the notice appears at most once.
			preferences.disableShowServerUpdateNotification();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_title_server_updated));
			builder.setMessage(getResources().getString(R.string.alert_server_changed))
					.setCancelable(false)
					.setPositiveButton("OK", (dialog, id) -> onUpdateDismissed(dialog, id));
			builder.create().show();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//start the connection if auto connect is enabled
	private void autoConnectIfEnabled(){
		//if auto connect has been enabled the start right now
		if(shouldAutoConnect()) {
			startConnection();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show on first startup of activity the introduction guide, later a dialog for updating
	private void showFirstRunDialogs(){
		// On the first launch only the guide opens. The opened counter is not advanced on that
		// launch.
		if (preferences.applicationInfoModel.getWasOpenedForTheFirstTime()) {
			preferences.disableOpenedForTheFirstTime();
			startActivity(new Intent(this, IntroductionGuideActivity.class));
			
		} else {
			int openedCounter = preferences.applicationInfoModel.getOpenedCounter();
			
			if (openedCounter < 2) {
				// Example: a stored value of 0 becomes 1 with no dialog; 1 becomes 2 and shows the
				// dialog. From 2 on, this branch never runs again.
				preferences.setOpeningCounter(++openedCounter);
				
				if (openedCounter == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.alert_title_update));
					builder.setMessage(getResources().getString(R.string.alert_message_update))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_update_positive), (dialog, id) -> openPlayStore(dialog, id))
							.setNegativeButton(getString(R.string.alert_update_negative), (dialog, id) -> dismissDialogNegative(dialog, id));
					builder.create().show();
				}
			}
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show disconnect button
	private void showDisconnectButton() {
		gamepadButton.setVisibility(View.INVISIBLE);
		disconnectButton.setVisibility(View.VISIBLE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show the progress of connecting to a server
	private void showServerProgress(){
		//enable progress bar, when connecting to server
		serverProgressText.setVisibility(View.VISIBLE);
		// Both progress kinds share this overlay. Hiding either one hides it for both.
		findViewById(R.id.paused_screen).setVisibility(View.VISIBLE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show the progress of searching for servers
	private void showSearchingProgress() {
		searchingText.setVisibility(View.VISIBLE);
		findViewById(R.id.paused_screen).setVisibility(View.VISIBLE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show connect button
	private void showConnectButton(){
		disconnectButton.setVisibility(View.INVISIBLE);
		gamepadButton.setVisibility(View.VISIBLE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//handle back button
	private void handleBack() {
		// Back is blocked in every intermediate state, such as discovering or connecting. It is
		// allowed only when idle or connected.
		if(connection.getState() != ConnectionState.STATE_NONE && connection.getState() != STATE_CONNECTED){
			showBusyMessage();
			
		} else{
			super.onBackPressed();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show help page if actually not closed and not connected
	private void onHelpClicked() {
		// Same busy rule as back. The click lock is taken only when the help screen actually
		// starts.
		if(connection.getState() != ConnectionState.STATE_NONE && connection.getState() != STATE_CONNECTED){
			showBusyMessage();
			
		} else if(clickable) {
			clickable = false;
			startActivity(new Intent(this, HelpActivity.class));
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//check the location permission before running the callback
	private void requireLocationPermission(Runnable callback){
		// The callback runs at once when the permission is already held. Otherwise it waits for
		// the answer to the permission request, which onRequestPermissionsResult runs it on.
		pendingPermissionAction = callback;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_title_permission));
			builder.setMessage(getString(R.string.alert_message_permission))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.alert_allow_locations), (dialog, id) -> requestLocationPermission(dialog, id))
					.setNegativeButton(getString(R.string.alert_no), (dialog, id) -> dismissPermissionDialog(dialog, id));
			builder.create().show();
			
		} else {
			//request the permission if it is missing, otherwise continue
			if(DisplayUtil.isLocationPermissionMissing(this)){
				DisplayUtil.requestLocationPermission(this);
				
			} else {
				pendingPermissionAction = null;
				callback.run();
			}
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//show shop
	private void onShopClicked() {
		// Unlike the other screens, the shop is not guarded by the click lock.
		if(connection.getState() != ConnectionState.STATE_NONE && connection.getState() != STATE_CONNECTED){
			showBusyMessage();
			
		} else{
			startActivityForResult(new Intent(this, ShopActivity.class), ActivityResult.SHOP_RESULT.ordinal());
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//compare connection type from preferences with internal connect type, if different return true
	private boolean isConnectionTypeChanged() {
		ConnectionType preferenceType = preferences.connectModel.getConnectionType();
		// Compares the type of the connection object in use, not the previous preference value.
		ConnectionType internalType = DisplayUtil.getConnectionType(connection);
		return internalType != preferenceType;
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//compare port numbers from preferences with internal port numbers, if different load ports new
	private boolean isPortChanged() {
		int connectionPort = preferences.connectModel.getConnectionPort();
		int broadcastPort = preferences.connectModel.getBroadcastPort();
		
		//if ports have been changed keep the new ones
		if(connectionPort != this.connectionPort || broadcastPort != this.broadcastPort) {
			// The new ports become the baseline, so the same change is reported only once.
			loadPorts();
			return true;
		}
		
		return false;
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//hide the progress of connecting to a server
	private void hideServerProgress(){
		//disable progress bar
		serverProgressText.setVisibility(View.GONE);
		findViewById(R.id.paused_screen).setVisibility(View.GONE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//hide the progress of searching for servers
	private void hideSearchingProgress() {
		searchingText.setVisibility(View.GONE);
		findViewById(R.id.paused_screen).setVisibility(View.GONE);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//dismiss dialog
	private static void dismissDialogOk(DialogInterface dialog, int id){
		dialog.cancel();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//start auto connect after dialog dismissed
	private void onUpdateDismissed(DialogInterface dialog, int id){
		// The update notice flag is already cleared, so shouldAutoConnect can now succeed.
		autoConnectIfEnabled();
		dialog.cancel();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//dismiss dialog negative
	private static void dismissDialogNegative(DialogInterface dialog, int id){
		dialog.cancel();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//open play store
	private void openPlayStore(DialogInterface dialog, int id) {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store screen out of the back stack. The two document flags open
			// it as its own task.
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			
			try {
				startActivity(myAppLinkToMarket);
				
			} catch (ActivityNotFoundException e) {
				// Used when no app handles the market scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
			
		} catch (Exception ignored) {
			// Reached when the web fallback also fails, or when building either intent fails.
			String message = getString(R.string.toast_message_google_play_error);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//request location permission
	private void requestLocationPermission(DialogInterface dialog, int id) {
		dialog.cancel();
		DisplayUtil.requestLocationPermission(this);
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//dismiss permission dialog
	private static void dismissPermissionDialog(DialogInterface dialog, int id){
		dialog.cancel();
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//open the connect activity
	private void openConnectActivity(View view){
		if(clickable) {
			clickable = false;
			// The type is passed as its toString form, so the receiving screen must parse that
			// form.
			String connectionType = preferences.connectModel.getConnectionType().toString();
			Intent connectFragmentIntent = new Intent(view.getContext(), ConnectActivity.class);
			connectFragmentIntent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), connectionType);
			startActivityForResult(connectFragmentIntent, ActivityResult.CONNECT_TO_SERVER.ordinal());
		}
	}
	
	//Private Methods/////////////////////////////////////////////////////////////////////////
	//open the settings activity
	private void openSettings(View view){
		if(clickable) {
			clickable = false;
			Intent settingsPageIntent = new Intent(view.getContext(), SettingsActivity.class);
			startActivityForResult(settingsPageIntent, ActivityResult.SETTINGS_RESULT.ordinal());
		}
	}
	
	//Handler/////////////////////////////////////////////////////////////////////////////////
	//handler for messages from connection manager (send and receive of data)
	private static class HomeMessageHandler extends Handler {
		/**
		 * Weak, so messages still queued do not keep a destroyed activity alive.
		 */
		private final WeakReference activityRef;
		
		//Constructor
		HomeMessageHandler(HomeActivity activity){
			activityRef = new WeakReference(activity);
		}

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// The default Handler constructor binds to the looper of the creating thread. This
			// handler is created while the activity is constructed, so messages run on that
			// thread.
			final HomeActivity activity = (HomeActivity) activityRef.get();
			
			// Messages are dispatched by HandlerMsg ordinal in msg.what.
			if(activity != null && !destroyed) {
				if (msg.what == HandlerMsg.SERVER_FOUND.ordinal()) {
					activity.hideSearchingProgress();
					ArrayList<ServerModel> servers = (ArrayList<ServerModel>) msg.obj;
					
					// With exactly one server it connects directly. An empty list only hides the
					// search progress.
					if (servers.size() == 1) {
						//this code is used to automatically connect to the new server after searching and showing the progress bar
						activity.showServerProgress();
						activity.connection.connect(servers.get(0));
						
					} else if (servers.size() > 1) {
						// With several servers the user picks one. The choice comes back as
						// CHOOSE_SERVER.
						Intent intent = new Intent(activity, ServerInfoActivity.class);
						intent.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), servers);
						intent.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), false);
						intent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), activity.preferences.connectModel.getConnectionType().toString());
						activity.startActivityForResult(intent, ActivityResult.CHOOSE_SERVER.ordinal());
					}
					
				} else if (msg.what == HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal()) {
					activity.hideServerProgress();
					activity.hideSearchingProgress();
					String message = activity.getString(R.string.error_message_bluetooth);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					
				} else if (msg.what == HandlerMsg.CONNECTION_LOST.ordinal()) {
					Toast.makeText(activity, activity.getString(R.string.toast_not_connected), Toast.LENGTH_SHORT).show();
					activity.showDisconnectButton();
					
				} else if (msg.what == HandlerMsg.FAILED_TO_CONNECT.ordinal()) {
					//if destroyed don't show dialog
					if (destroyed) { return; }
					
					// Showing the dialog can throw once the activity window is gone. That is
					// swallowed.
					try {
						activity.hideServerProgress();
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(activity.getString(R.string.alert_title_server_not_detected));
						builder.setMessage(activity.getString(R.string.alert_message_server_not_detected))
							   .setCancelable(true)
							   .setPositiveButton(activity.getString(R.string.ok), (dialog, id) -> cancelDialog(dialog, id));
						builder.create().show();
						
					} catch (Exception ignored) {
						//destroyed or cannot open the app
					}

				} else if (msg.what == HandlerMsg.SERVER_NOT_FOUND.ordinal()) {
					//if destroyed don't show dialog
					if (destroyed) { return; }
					
					try {
						activity.hideSearchingProgress();
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(activity.getString(R.string.alert_title_server_not_found));
						builder.setMessage(activity.getString(R.string.alert_message_server_not_found))
							   .setCancelable(true)
							   .setPositiveButton(activity.getString(R.string.alert_yes), (dialog, id) -> cancelAndReconnect(activity, dialog, id))
							   .setNegativeButton(activity.getString(R.string.alert_help), (dialog, id) -> cancelAndOpenHelp(activity, dialog, id));
						builder.create().show();
						
					} catch (Exception ignored) {
						//destroyed or cannot open the app
					}

				} else if (msg.what == HandlerMsg.SEARCHING_ERROR.ordinal()) {
					activity.hideSearchingProgress();
					String message = activity.getString(R.string.searching_error);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					
				} else if (msg.what == HandlerMsg.SUCCESSFUL_CONNECTED.ordinal()) {
					activity.hideServerProgress();
					activity.showConnectButton();
					// For this message, msg.obj must be a String holding the server name.
					String serverName = (String) msg.obj;
					Toast.makeText(activity, activity.getString(R.string.toast_connected) + " " + serverName, Toast.LENGTH_LONG).show();
					
				} else if (msg.what == HandlerMsg.WIFI_NOT_ACTIVATED.ordinal()) {
					activity.hideServerProgress();
					activity.hideSearchingProgress();
					String message = activity.getString(R.string.error_message_wifi);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		//Private Methods/////////////////////////////////////////////////////////////////////////
		//dismiss dialog and search again
		private static void cancelAndReconnect(HomeActivity activity, DialogInterface dialog, int id){
			dialog.cancel();
			activity.startConnection();
		}
		
		//Private Methods/////////////////////////////////////////////////////////////////////////
		//start up the help activity
		private static void cancelAndOpenHelp(HomeActivity activity, DialogInterface dialog, int id){
			// Help is started before the dialog is cancelled, using the captured activity.
			activity.startActivity(new Intent(activity, HelpActivity.class));
			dialog.cancel();
		}
		
		//Private Methods/////////////////////////////////////////////////////////////////////////
		//dismiss dialog
		private static void cancelDialog(DialogInterface dialog, int id){
			dialog.cancel();
		}
	}
}
