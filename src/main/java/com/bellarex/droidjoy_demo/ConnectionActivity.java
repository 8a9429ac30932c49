package com.bellarex.droidjoy_demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.a.BluetoothConnection;
import com.bellarex.droidjoy_demo.a.Connection;
import com.bellarex.droidjoy_demo.a.NetworkConnector;
import com.bellarex.droidjoy_demo.e.ParcelableServer;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.g.ConnectRequest;
import com.bellarex.droidjoy_demo.g.ServerStore;

import java.util.ArrayList;

/*
	Through this Activity it is possible to connect to a server. It can be started in Bluetooth or in network/ip mode.
	You can choose to search for a server, pick server information loaded from the ServerStore or set it manually.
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
	ArrayAdapter<ConnectRequest> serverAdapter; // Adapter used for loaded server information.
	Connection connector; // Connector of the current connection mode (Bluetooth or network)
	private ServerStore serverStore; // Used to receive stored server information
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

	// ServerStore is enquired to receive connection information depends on the connection mode.
	private void loadServers()
	{
		for (ConnectRequest serverItem : serverStore.a(useBluetooth))
			serverAdapter.add(serverItem);
	}

	// Shows the connecting panel and starts a connection attempt to the given server.
	final void connectToServer(ConnectRequest server)
	{
		showConnectingPanel();
		connector.a(server);
	}

	// Creates and returns a BluetoothConnection or a NetworkConnector depending on the connection mode.
	private Connection createConnector()
	{
		// The connector type is fixed once, in onCreate(); useBluetooth must already be set, and
		// changing it later does not replace the connector.
		return (Connection) (useBluetooth ? BluetoothConnection.a(handler, this) : NetworkConnector.a(handler, this));
	}

	// If BluetoothMode is used, it checks whether all needed permissions got granted and if not, it requests them.
	// and performs a server search if needed permission got granted.
	// If TcpMode is used, search will be started immediately.
	final void checkPermissionAndSearch() {
		if (useBluetooth) {
			// If a rationale should be shown, an informative dialog is displayed first.
			if (android.support.v4.a.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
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
				if (android.support.v4.b.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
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
		connector.b();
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

	// Requests the user to grant ACCESS_COARSE_LOCATION.
	final void requestLocationPermission() {
		// The enum ordinal is the request code so onRequestPermissionsResult() can map it back
		// through permissionRequests; both sides must keep using ordinal().
		android.support.v4.a.a.a(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionRequest.ACCESS_COARSE_LOCATION_REQUEST.ordinal());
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
			case ADD_SERVER:
				// If a server has been saved then receive and save its information and display save success message.
				if (resultCode == Activity.RESULT_OK) {
					// data is only read on RESULT_OK and must then carry a SAVE_SERVER_OBJECT
					// extra.
					ParcelableServer server = data.getParcelableExtra(IntentMsg.SAVE_SERVER_OBJECT.toString());
					// A missing USE_BLUETOOTH extra counts as a Bluetooth server.
					boolean bluetooth = data.getBooleanExtra(IntentMsg.USE_BLUETOOTH.toString(), true);
					// The new id is one above the value of serverStore.a(); for example 4 gives id
					// 5.
					ConnectRequest savedServer = new ConnectRequest(serverStore.a() + 1, server.a(), server.b(), bluetooth);
					serverStore.a(savedServer);
					serverAdapter.add(savedServer);
					Toast.makeText(this, this.getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE_SERVER:
				// If a server has been deleted receive its properties and delete it and display delete success message.
				if (resultCode == Activity.RESULT_OK)
				{
					ArrayList<Integer> serverIdAndListIndex = data.getIntegerArrayListExtra(IntentMsg.DELETE_SERVER_INFO.toString());
					// First value is the id in the ServerStore and second value is List position
					if (serverIdAndListIndex.get(0).intValue() != -1) {
						serverStore.a(serverIdAndListIndex.get(0).intValue());
						serverAdapter.remove(serverAdapter.getItem(serverIdAndListIndex.get(1).intValue()));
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
		serverStore = ServerStore.a(this);

		// get references of the buttons and TextViews and assign the ClickListeners.
		searchServerButton = (ImageButton)findViewById(R.id.btnSearchServer);
		searchServerButton.setOnClickListener(searchClickListener);
		enterManualButton = (ImageButton)findViewById(R.id.btnEnterManual);
		enterManualButton.setOnClickListener(manualClickListener);
		searchingText = (TextView)findViewById(R.id.txtSearching);
		connectingText = (TextView)findViewById(R.id.txtConnecting);

		// get references of the server list and set its items Adapter and ClickListener.
		serverAdapter = new ArrayAdapter<ConnectRequest>(this, R.layout.single_text_list_item);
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
			case ACCESS_COARSE_LOCATION_REQUEST:
				// An empty grantResults counts as not granted; on denial nothing is shown and no
				// search starts.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSearch();
				}
				break;
		}
	}
}
