/*
 * Shows an about screen whose list has two entries. Tapping the licenses entry opens a dialog with
 * a WebView that loads a bundled HTML asset. Tapping the other entry opens a dialog with the
 * changelog raw resource as text. onCreate builds the list, its adapter and the click listener,
 * and handleItemClick picks the dialog by comparing the tapped string with the licenses label. The
 * license dialog is built on the first tap and kept in a field, so later taps show the same dialog
 * again.
 */
package com.bellarex.droidjoy_demo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapters.ProfileListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity
{

	/**
	 * Sends list taps to handleItemClick through a lambda, so the handler can stay a private
	 * method.
	 */
	private final @NonNull AdapterView.OnItemClickListener itemClickListener =  (final @NonNull AdapterView<?> parent, final @NonNull View v, final int position, final long id) -> handleItemClick(parent, v, position, id);

	private ProfileListAdapter       adapter;
	/**
	 * Created on the first licenses tap and reused after that, so the WebView is inflated and its
	 * page loaded once per activity instance.
	 */
	private AlertDialog              licenseDialog;


	private void showLicenses()
	{
		// try to show legal information
		try
		{
			// On the second and later taps the existing dialog is shown again instead of inflating
			// a new WebView.
			if (licenseDialog != null)
			{
				licenseDialog.show();
			}
			else
			{
				final WebView webView;

				// Inflated with a null parent because the view becomes the dialog's content
				// through setView.
				webView = (WebView) LayoutInflater.from(this).inflate(R.layout.webview_layout, null, false);
				webView.loadUrl("file:///android_asset/open_source_licences.html");
				licenseDialog = new AlertDialog.Builder(this, R.style.App_DialogTheme)
								.setTitle(getString(R.string.lbl_licenses))
								.setView(webView)
								.setPositiveButton(android.R.string.ok, null)
								.show();
			}
		}
		catch (final Exception e)
		{
			// Any exception while inflating or building the dialog ends in a short toast instead
			// of a crash.
			final Toast toast = Toast.makeText(this, R.string.err_unknown, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	/**
	 * Returns the changelog raw resource as text. The abt_text string is kept if the resource
	 * cannot be opened, if read returns -1, or if available() reports 10000 bytes or more.
	 */
	private String readAboutText()
	{
		String text = getString(R.string.abt_text);
		try (InputStream inp = getResources().openRawResource(R.raw.changelog))
		{
			// available() sizes the buffer up front. For example, a 3000-byte changelog gets a
			// 3000-byte buffer that is read in a single call.
			final int avail = inp.available();
			if (avail < 10000)
			{
				final byte[] buffer = new byte[avail];
				final int readReturn = inp.read(buffer);
				if (readReturn != -1)
				{
					text = new String(buffer);
				}
			}
		}
		catch (final IOException e)
		{
			// file not found or read failed, so ignore
		}

		return text;
	}


	/**
	 * Close handler for the changelog dialog; the button index is ignored.
	 */
	private static void dismissDialog(final @NonNull DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}


	private void handleItemClick(final @NonNull AdapterView<?> parent, final @NonNull View v, final int position, final long id)
	{
		final String item = adapter.getItem(position);
		// Entries are told apart by their label text, so this string must match the one onCreate
		// adds to the adapter.
		if (getString(R.string.lbl_licenses).equals(item))
		{
			showLicenses();
		}
		else
		{
			// Any entry other than licenses shows the changelog.
			final String text = readAboutText();

			final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.App_BigTextDialogTheme);
			builder.setTitle(getString(R.string.abt_text)).setMessage(text).setCancelable(true).setPositiveButton(getString(R.string.close), AboutActivity::dismissDialog);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		final ListView list;
		// create the activity
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.about_view);

		// setup the main tool_bar (= ActionBar)
		final Toolbar toolbar = findViewById(R.id.toolbar);
		// Installs the toolbar as the action bar, so getSupportActionBar below returns it and the
		// home arrow's taps reach onOptionsItemSelected.
		setSupportActionBar(toolbar);

		// set navigation arrow to be a "back" button.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// find our widget
		list = findViewById(R.id.abouts_list);

		// create an adapter to describe how the items are displayed
		adapter = new ProfileListAdapter(this, R.layout.list_item, new ArrayList<>());

		// set the adapter on the class for later filling
		list.setAdapter(adapter);

		// register button interface
		list.setOnItemClickListener(itemClickListener);

		// add selection entries
		adapter.add(getString(R.string.lbl_licenses));
		// The order fixes the positions: licenses at 0 and the about title at 1.
		adapter.add(getString(R.string.abt_title));
	}


	@Override
	public boolean onOptionsItemSelected(final @NonNull MenuItem item)
	{
		// handle item selection
		if (item.getItemId() == android.R.id.home)
		{
			// The toolbar's up arrow acts like the back key and closes this screen.
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

}
