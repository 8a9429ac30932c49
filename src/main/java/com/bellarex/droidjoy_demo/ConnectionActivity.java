package com.bellarex.droidjoy_demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.bluetooth.WifiConnection;
import app.storage.ServerRepository;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import adapter.ServerAdapter;
import util.DisplayUtil;

/*
	Through this Activity it is possible to connect to a server. It can be started in Bluetooth or in network/ip mode.
	You can choose to search for a server, pick server information loaded from the ServerRepository or set it manually.
 */

public class ConnectionActivity extends Activity {
	// Static button where you can choose to search for a server or to set it manually.
	// TextViews have been added, in order to give a feedback whether the server is being searched
	// or a connection to a found server is being established.
	private ImageButton searchServerButton;
	private ImageButton enterManualButton;
	private TextView searchingText;
	private TextView connectingText;

	private ListView serverList; // View that contains loaded server information or found server.
	ArrayAdapter<ServerModel> serverAdapter; // Adapter used for loaded server information.
	GamepadConnection connector; // Connector of the current connection mode (Bluetooth or network)
	private ServerRepository serverStore; // Used to receive stored server information
	private ActivityResult[] activityResults; // Used to determine whether new a server has been saved .etc
	private PermissionRequest[] permissionRequests;

	boolean useBluetooth; // Holds the connection mode
	private boolean searching; // Set while a server search is running. Used to inform/prevent the user, that an action can't be performed.
	private boolean connecting; // Set while a connection attempt is running. Used to inform/prevent the user, that an action can't be performed.

	boolean permissionChecked;
	Vibrator vibrator;
	private final int vibrationDuration = 70;

	// ClickListener, LongClickListener and Handler
	private View.OnClickListener searchClickListener = new SearchClickListener(this);
	private View.OnClickListener manualClickListener = new ManualClickListener(this);
	private AdapterView.OnItemClickListener serverClickListener = new ServerClickListener(this);
	private AdapterView.OnItemLongClickListener serverLongClickListener = new ServerLongClickListener(this);
	/**
	 * Created during field initialization, which the framework does on the main thread, so the
	 * Handler binds to the main Looper and exists before onCreate() passes it to
	 * createConnector().
	 */
	private final Handler handler = new Handler(new ConnectionHandlerCallback(this));

	// ServerRepository is enquired to receive connection information depends on the connection mode.
	private void loadServers()
	{
		for (ServerModel serverItem : (List<ServerModel>) serverStore.listServers(useBluetooth ? ConnectionType.BLUETOOTH : ConnectionType.WiFi))
			serverAdapter.add(serverItem);
	}

	// Shows the connecting panel and starts a connection attempt to the given server.
	final void connectToServer(ServerModel server)
	{
		showConnectingPanel();
		connector.connect(server);
	}

	// Creates and returns a BluetoothConnection or a WifiConnection depending on the connection mode.
	private GamepadConnection createConnector()
	{
		// The connector type is fixed once, in onCreate(); useBluetooth must already be set, and
		// changing it later does not replace the connector.
		return useBluetooth ? BluetoothConnection.getInstance(handler, this) : WifiConnection.getInstance(handler, this);
	}

	// If BluetoothMode is used, it checks whether all needed permissions got granted and if not, it requests them.
	// and performs a server search if needed permission got granted.
	// If TcpMode is used, search will be started immediately.
	final void checkPermissionAndSearch() {
		if (useBluetooth) {
			// If a rationale should be shown, an informative dialog is displayed first.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				AlertDialog.Builder requestNewLocationPermissionDialog = new AlertDialog.Builder(this);
				requestNewLocationPermissionDialog.setTitle(getString(R.string.newBluetoothPermission));
				requestNewLocationPermissionDialog.setMessage(getString(R.string.newBluetoothPermissionText))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.ok), new GrantPermissionListener(this))
						.setNegativeButton(getString(R.string.cancel), new CancelPermissionListener(this));
				AlertDialog permissionDialog = requestNewLocationPermissionDialog.create();
				permissionDialog.show();
			} else {
				// If user did not grant the permission then request for it, otherwise search for server immediately
				if (DisplayUtil.isLocationPermissionMissing(this))
					requestLocationPermission();
				else
					startSearch();
			}
		}
		else
			startSearch();
	}

	// sets required preferences for searching for server and starts the search.
	private void startSearch()
	{
		showSearchingPanel();
		connector.searchServers();
	}

	// Sets the searching text and loading panel.
	// 'searching' is used to prevent the user from performing some actions until server search stopped.
	private void showSearchingPanel()
	{
		searching = true;
		searchingText.setVisibility(View.VISIBLE);
		// loadingPanel is the same view the connecting panel uses, so whichever show or hide call
		// runs last decides whether it is visible.
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
	}

	// Removes the searching text and loading panel.
	// 'searching' is used to prevent the user from performing some actions until server search stopped.
	final void hideSearchingPanel()
	{
		searching = false;
		searchingText.setVisibility(View.GONE);
		findViewById(R.id.loadingPanel).setVisibility(View.GONE);
	}

	// Sets the connecting text and loading panel.
	// 'connecting' is used to prevent the user from performing some actions until a connection attempt has succeeded or stopped.
	private void showConnectingPanel()
	{
		connecting = true;
		connectingText.setVisibility(View.VISIBLE);
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
	}

	// Removes the connecting text and loading panel.
	// 'connecting' is used to prevent the user from performing some actions until a connection attempt has succeeded or stopped.
	final void hideConnectingPanel()
	{
		connecting = false;
		connectingText.setVisibility(View.GONE);
		findViewById(R.id.loadingPanel).setVisibility(View.GONE);
	}

	// Requests the user to grant the Bluetooth permissions (location, and scan and connect on API 31+).
	final void requestLocationPermission() {
		// The enum ordinal is the request code so onRequestPermissionsResult() can map it back
		// through permissionRequests; both sides must keep using ordinal().
		DisplayUtil.requestLocationPermission(this);
	}

	// Called when an Activity launched with necessary data to communicate with ConnectionActivity has finished.
	// It differs between the different Activity types and the results they have sent.
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		// requestCode indexes ActivityResult.values(), so every Activity started for a result must
		// pass an ActivityResult ordinal; any other code throws ArrayIndexOutOfBoundsException.
		switch (activityResults[requestCode])
		{
			case CHOOSE_SERVER:
				// If a server has been saved then receive and save its information and display save success message.
				if (resultCode == Activity.RESULT_OK) {
					// data is only read on RESULT_OK and must then carry a NEW_SERVER_OBJECT
					// extra.
					ServerModel server = data.getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT.toString());
					// A missing USE_BLUETOOTH extra counts as a Bluetooth server.
					boolean bluetooth = data.getBooleanExtra(IntentMsg.USE_BLUETOOTH.toString(), true);
					// The store keys servers by a String id, so each saved server gets a new random one.
					ServerModel savedServer = new ServerModel(UUID.randomUUID().toString(), server.getServerName(), server.getServerAddress(), bluetooth ? ConnectionType.BLUETOOTH : ConnectionType.WiFi);
					serverStore.addServer(savedServer);
					serverAdapter.add(savedServer);
					Toast.makeText(this, this.getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE_SERVER:
				// If a server has been deleted receive its properties and delete it and display delete success message.
				if (resultCode == Activity.RESULT_OK)
				{
					// The id in the ServerRepository and the List position of the deleted server
					String serverId = data.getStringExtra(IntentMsg.SERVER_ID.toString());
					if (serverId != null) {
						serverStore.removeServer(serverId);
						serverAdapter.remove(serverAdapter.getItem(data.getIntExtra(IntentMsg.SERVER_LIST_INDEX.toString(), -1)));
						Toast.makeText(this, this.getString(R.string.deleteSuccessfully), Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(this, this.getString(R.string.deleteFailed), Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	// Prevents leaving the Activity while a server search or connection attempt is running.
	@Override
	public void onBackPressed()
	{
		// When both flags are set, the searching message is the one shown.
		boolean canExit = !searching && !connecting;
		if (canExit) super.onBackPressed();
		else if (searching)
			Toast.makeText(this, this.getString(R.string.waitWhileSearching), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, this.getString(R.string.waitWhileConnecting), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection);

		activityResults = ActivityResult.values();
		permissionRequests = PermissionRequest.values();
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// Must be read before createConnector() below; without the extra the Activity runs in
		// Bluetooth mode.
		useBluetooth = getIntent().getBooleanExtra(IntentMsg.USE_BLUETOOTH.toString(), true);
		connector = createConnector();
		// serverStore and serverAdapter must both exist before loadServers() runs at the end of
		// onCreate().
		serverStore = ServerRepository.getInstance(this);

		// get references of the buttons and TextViews and assign the ClickListeners.
		searchServerButton = (ImageButton)findViewById(R.id.btnSearchServer);
		searchServerButton.setOnClickListener(searchClickListener);
		enterManualButton = (ImageButton)findViewById(R.id.btnEnterManual);
		enterManualButton.setOnClickListener(manualClickListener);
		searchingText = (TextView)findViewById(R.id.txtSearching);
		connectingText = (TextView)findViewById(R.id.txtConnecting);

		// get references of the server list and set its items Adapter and ClickListener.
		serverAdapter = new ServerAdapter(this, R.layout.single_text_list_item, new ArrayList<>());
		serverList = (ListView)findViewById(R.id.list_Server);
		serverList.setAdapter(serverAdapter);
		serverList.setOnItemClickListener(serverClickListener);
		serverList.setOnItemLongClickListener(serverLongClickListener);
		loadServers();
	}

	// released the connection mode module and server data source.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		serverStore = null;
		connector = null;
	}

	// Called when the user has responded to the permission request.
	// Starts the server search if the permission has been granted.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (permissionRequests[requestCode]) {
			case BLUETOOTH_PERMISSIONS_REQUEST:
				// An empty grantResults counts as not granted; on denial nothing is shown and no
				// search starts.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSearch();
				}
				break;
		}
	}

	// Opens FoundServerActivity to edit and save one of the given servers; the saved server comes
	// back as CHOOSE_SERVER.
	final void showFoundServers(ArrayList<ServerModel> servers)
	{
		Intent intent = new Intent(this, FoundServerActivity.class);
		intent.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), servers);
		intent.putExtra(IntentMsg.USE_BLUETOOTH.toString(), useBluetooth);
		startActivityForResult(intent, ActivityResult.CHOOSE_SERVER.ordinal());
	}

	// Starts a server search.
	static class SearchClickListener implements View.OnClickListener {
		private final ConnectionActivity activity;

		SearchClickListener(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.checkPermissionAndSearch();
		}
	}

	// Opens the edit panel with one empty server, to enter a server by hand.
	static class ManualClickListener implements View.OnClickListener {
		private final ConnectionActivity activity;

		ManualClickListener(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			ArrayList<ServerModel> servers = new ArrayList<ServerModel>();
			servers.add(new ServerModel("", "", "", activity.useBluetooth ? ConnectionType.BLUETOOTH : ConnectionType.WiFi));
			activity.showFoundServers(servers);
		}
	}

	// Connects to the tapped server.
	static class ServerClickListener implements AdapterView.OnItemClickListener {
		private final ConnectionActivity activity;

		ServerClickListener(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.connectToServer(activity.serverAdapter.getItem(position));
		}
	}

	// Vibrates and asks DeleteServerActivity to confirm deleting the held server; the answer comes
	// back as DELETE_SERVER.
	static class ServerLongClickListener implements AdapterView.OnItemLongClickListener {
		private final ConnectionActivity activity;

		ServerLongClickListener(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ServerModel server = activity.serverAdapter.getItem(position);
			activity.vibrator.vibrate(activity.vibrationDuration);
			Intent intent = new Intent(activity, DeleteServerActivity.class);
			intent.putExtra(IntentMsg.SERVER_NAME.toString(), server.getServerName());
			intent.putExtra(IntentMsg.SERVER_ID.toString(), server.getId());
			intent.putExtra(IntentMsg.SERVER_LIST_INDEX.toString(), position);
			activity.startActivityForResult(intent, ActivityResult.DELETE_SERVER.ordinal());
			return true;
		}
	}

	// Asks for the location permission after the rationale dialog.
	static class GrantPermissionListener implements DialogInterface.OnClickListener {
		private final ConnectionActivity activity;

		GrantPermissionListener(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			activity.requestLocationPermission();
		}
	}

	// Closes the rationale dialog without asking.
	static class CancelPermissionListener implements DialogInterface.OnClickListener {
		CancelPermissionListener(ConnectionActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	// Handles the connector's messages (msg.what is a HandlerMsg ordinal): found servers go to
	// FoundServerActivity, a connection returns its address to the caller, the rest end the
	// search or connection attempt with a toast.
	static class ConnectionHandlerCallback implements Handler.Callback {
		private final ConnectionActivity activity;

		ConnectionHandlerCallback(ConnectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean handleMessage(Message msg) {
			int text;
			switch (HandlerMsg.values()[msg.what]) {
				case SERVER_FOUND:
					activity.hideSearchingPanel();
					activity.showFoundServers((ArrayList<ServerModel>) msg.obj);
					return true;
				case SUCCESSFUL_CONNECTED:
					activity.hideConnectingPanel();
					Intent data = new Intent();
					data.putExtra(IntentMsg.SERVER_ADDRESS.toString(), (String) msg.obj);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
					return true;
				case CONNECTION_LOST:
					Toast.makeText(activity, activity.getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
					return true;
				case SERVER_NOT_FOUND:
					text = R.string.serverNotFound;
					break;
				case FAILED_TO_CONNECT:
					text = R.string.failedToConnect;
					break;
				case ALREADY_CONNECTED:
					text = R.string.alreadyConnected;
					break;
				case WIFI_NOT_ACTIVATED:
					text = R.string.wifiNotActivated;
					break;
				case BLUETOOTH_NOT_ACTIVATED:
					text = R.string.bluetoothNotActivated;
					break;
				default:
					text = R.string.searchingError;
			}
			activity.hideSearchingPanel();
			activity.hideConnectingPanel();
			Toast.makeText(activity, activity.getString(text), Toast.LENGTH_SHORT).show();
			return true;
		}
	}
}
