/*
 * Lets the user pick a profile, then returns its name to the calling activity as a RESULT_OK
 * intent extra and finishes. The list holds two shop entries, then five preset entries, then the
 * saved profile names, and handleItemClick sorts each tap into shop, preset or other. Preset names
 * return at once. Other names return only when DisplayUtil reports profiles unlocked; otherwise a
 * dialog offers the shop. Shop entries go through BillingManager.tryUnlock, whose reward callback
 * returns the name. After failed unlocks the shop dialog is offered twice, and later failures load
 * an interstitial through ProfileSelectCallback, which returns the name.
 */
package com.bellarex.droidjoy_demo;

import app.storage.ServerRepository;

import util.DisplayUtil;

import adapters.ProfileListAdapter;

import com.google.android.gms.ads.FullScreenContentCallback;

import managers.BillingManager;

import com.google.android.gms.ads.rewarded.RewardItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import java.util.ArrayList;

import base.ProfileDialogActivity;

public class ChooseProfileActivity extends ProfileDialogActivity
{

	private final @NonNull AdapterView.OnItemClickListener itemClickListener = (final @NonNull AdapterView<?> parent, final @NonNull View v, final int position, final long id) -> handleItemClick(parent, v, position, id);

	private BillingManager				billing;
	private ProfileListAdapter			profileAdapter;
	/**
	 * Counts the shop dialogs shown after failed unlocks in this activity instance;
	 * tryUnlockProfile checks it against 2.
	 */
	private int							retryCount	= 0;


	private void loadProfileNames()
	{
		final PreferenceManager preferenceManager;

		// Get the preference manager to reach the profile name model
		preferenceManager = PreferenceManager.getInstance(getApplicationContext());

		// Saved names land after the shop and preset entries, because onCreate calls addMenuItems
		// first.
		profileAdapter.addAll(preferenceManager.profileNameModel.getProfileNameList());
	}


	private void addMenuItems()
	{
		String lockedSuffix;

		if (DisplayUtil.areProfilesUnlocked(ServerRepository.getInstance(getApplicationContext())))
		{
			lockedSuffix = "";
		}
		else
		{
			// The locked suffix is a newline plus the locked label, added to both shop entries.
			// isShopEntry and returnSelectedProfile strip it again.
			lockedSuffix = "\n" + getResources().getString(R.string.lbl_locked);
		}

		profileAdapter.add(getResources().getString(R.string.menu_unlock_profiles) + lockedSuffix);

		profileAdapter.add(getResources().getString(R.string.menu_unlock_action_pack) + lockedSuffix);

		// The five preset entries carry no suffix and must match isPresetEntry's list exactly.
		profileAdapter.add(getResources().getString(R.string.menu_12_language_p));

		profileAdapter.add(getResources().getString(R.string.menu_ddr_p));

		profileAdapter.add(getResources().getString(R.string.menu_mouse_p));

		profileAdapter.add(getResources().getString(R.string.menu_keyboard_p));

		profileAdapter.add(getResources().getString(R.string.menu_game_controller_p));
	}


	/**
	 * Handles saved profile names. They are returned directly when profiles are unlocked;
	 * otherwise a premium dialog offers the shop, and its "no" button only closes the dialog.
	 */
	private void handleLockedProfile(final String profileName)
	{
		// Check if custom profiles are unlocked
		if (DisplayUtil.areProfilesUnlocked(ServerRepository.getInstance(getApplicationContext())))
		{
			// Yes, everything is unlocked
			returnSelectedProfile(profileName);
		}
		else
		{
			// Offer to open the ShopActivity
			final AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.lbl_premium));
			builder.setMessage(getString(R.string.text_choose_profile_activity_purchase))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.menu_upgade), this::openShopFromPurchase)
					.setNegativeButton(getString(R.string.no), ChooseProfileActivity::dismissPurchaseDialog);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	/**
	 * Handles shop entries. They return directly when unlocked; otherwise tryUnlock is attempted,
	 * and its reward callback returns the entry name.
	 */
	private void tryUnlockProfile(final String profileName)
	{
		// Check if the shop is unlocked
		if (DisplayUtil.areProfilesUnlocked(ServerRepository.getInstance(getApplicationContext())))
		{
			// Yes, everything is unlocked
			returnSelectedProfile(profileName);
		}
		else
		{
			// try unlocking the profiles
			boolean unlockSuccess = billing.tryUnlock(this, (final RewardItem result) -> onProfileUnlocked(profileName, result));
			// offer the shop at most twice before falling back to loading
			if ((!unlockSuccess) && (retryCount < 2))
			{
				// Trace of the counter: the first failure moves it from 0 to 1 and shows the
				// dialog, the second from 1 to 2 and shows it again, and the third skips the
				// dialog and loads an ad.
				retryCount++;

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.text_choose_profile_activity_pack_dialog_title));
				builder.setMessage(getString(R.string.text_choose_profile_activity_pack_dialog_message))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.text_choose_profile_activity_pack_dialog_open_shop), this::openShopFromUnlock)
						.setNegativeButton(getString(R.string.no), ChooseProfileActivity::dismissRetryDialog);

				final AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				// if the unlock did not succeed, load through the manager
				if (!unlockSuccess) {
					// The load callback returns profileName both when loading fails and on the
					// ad's full-screen events.
					billing.load(this, new ProfileSelectCallback(this, profileName));
				}
			}
		}
	}


	/**
	 * Compares the item exactly against the five preset labels.
	 */
	private boolean isPresetEntry(final String item)
	{
		return item.equals(getResources().getString(R.string.menu_ddr_p)) || item.equals(
				getResources().getString(R.string.menu_keyboard_p)) || item.equals(
				getResources().getString(R.string.menu_mouse_p)) || item.equals(
				getResources().getString(R.string.menu_game_controller_p)) || item.equals(
				getResources().getString(R.string.menu_12_language_p));
	}


	private boolean isShopEntry(final String item)
	{
		// a shop entry may carry the locked suffix; strip it before checking the value
		final String compareString = item.replace(getResources().getString(R.string.lbl_locked), "").trim();

		return compareString.equals(getResources().getString(R.string.menu_unlock_profiles)) || compareString.equals(
				getResources().getString(R.string.menu_unlock_action_pack));
	}


	/**
	 * Starts ShopActivity and closes the dialog. This activity does not finish, so it stays
	 * underneath.
	 */
	private void openShopFromPurchase(final DialogInterface dialog, final int which)
	{
		final Intent i = new Intent(ChooseProfileActivity.this, ShopActivity.class);
		startActivity(i);
		dialog.cancel();
	}


	private static void dismissPurchaseDialog(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}


	/**
	 * The reward contents are not inspected; any reward callback returns the profile.
	 */
	private void onProfileUnlocked(final String profileName, final RewardItem result)
	{
		returnSelectedProfile(profileName);
	}


	private void openShopFromUnlock(final DialogInterface dialog, final int which)
	{
		Intent i;

		i = new Intent(ChooseProfileActivity.this, ShopActivity.class);
		startActivity(i);
		dialog.cancel();
	}


	private static void dismissRetryDialog(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}


	private void handleItemClick(final @NonNull AdapterView<?> parent, final @NonNull View v, final int position, final long id)
	{
		final String profileName;

		// Check the selected item
		profileName = profileAdapter.getItem(position);
		// Null or empty entries are ignored.
		if ((profileName == null) || (profileName.isEmpty()))
		{
			return;
		}

		// Shop entries are checked first and presets next. Everything else, including saved
		// profile names, goes to handleLockedProfile.
		if (isShopEntry(profileName))
		{
			tryUnlockProfile(profileName);
		}
		else if (isPresetEntry(profileName))
		{
			returnSelectedProfile(profileName);
		}
		else
		{
			handleLockedProfile(profileName);
		}
	}


	/**
	 * Package-private so the ad callbacks can end the selection. Null or empty names do nothing;
	 * otherwise the name, minus any locked label, is set as the SELECTED_PROFILE extra and the
	 * activity finishes.
	 */
	final void returnSelectedProfile(final String profileName)
	{
		Intent i;
		String retProfileName;

		if ((profileName == null) || profileName.isEmpty())
		{
			return;
		}
		// remove the "Locked" suffix (note that the suffix may not be present)
		retProfileName = profileName
				.replace(getResources().getString(R.string.lbl_locked), "").trim();

		i = new Intent();
		i.putExtra(IntentMsg.SELECTED_PROFILE.toString(), retProfileName);
		setResult(Activity.RESULT_OK, i);
		finish();
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		ListView profileList;

		// Inherited init
		super.onCreate(savedInstanceState);

		// Connects billing before the layout is set. The listener calls connect again with an
		// empty callback when an ad is shown or dismissed.
		billing = BillingManager.getInstance();
		final FullScreenContentCallback listener = new FullScreenContentCallback() {

			@Override
			public void onAdDismissedFullScreenContent()
			{
				billing.connect(ChooseProfileActivity.this, new FullScreenContentCallback() {});
			}


			@Override
			public void onAdShowedFullScreenContent()
			{
				billing.connect(ChooseProfileActivity.this, new FullScreenContentCallback() {});
			}
		};
		billing.connect(this, listener);
		setContentView(R.layout.choose_profile_activity);
		// Touches outside the dialog-styled window do not close it.
		setFinishOnTouchOutside(false);
		// Get a reference for the choose profile list
		profileList = findViewById(R.id.create_detailed_profile_list);

		// Create a new ProfileListAdapter for this ListView
		profileAdapter = new ProfileListAdapter(
				this,
				R.layout.profile_list_item,
				new ArrayList<>());

		// set adapter
		profileList.setAdapter(profileAdapter);

		// set listener
		profileList.setOnItemClickListener(itemClickListener);

		// Add all Shop Menu Items
		addMenuItems();

		// Runs after addMenuItems, so the fixed entries stay at the top of the list.
		loadProfileNames();

		// Inherited from ProfileDialogActivity; it is called after the content is set and the list
		// is filled.
		sizeDialogWindow();
	}
}
