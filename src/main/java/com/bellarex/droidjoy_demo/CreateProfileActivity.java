/*
 * Shows a dialog where the user picks a saved profile, starts from a template, or creates a blank
 * profile, and hands the choice back to the caller as an activity result. The list starts with
 * seven built-in entries from string resources, followed by saved names from the preference
 * manager. Picking a non-template entry returns at once. Picking a template, or pressing the new
 * button, switches the dialog to a name-entry view, and confirm checks the typed name before
 * returning. The profileType and templateName fields carry the pending choice between these steps,
 * and cancel resets them.
 */
package com.bellarex.droidjoy_demo;

import adapters.ProfileListAdapter;

import util.DisplayUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.ProfileType;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import java.util.ArrayList;

import base.ProfileDialogActivity;

public class CreateProfileActivity extends ProfileDialogActivity {
    private ListView profileList;
    private ProfileListAdapter profileAdapter;

    private LinearLayout listLayout;
    private LinearLayout nameLayout;
    private TextView titleText;
    private EditText nameInput;
    private Button newButton;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Stays NEW unless a list click sets it to TEMPLATE or OLD; resetSelection restores NEW when
     * the user cancels name entry.
     */
    private ProfileType profileType = ProfileType.NEW;
    /**
     * Holds the chosen template entry only after a template click, and is always put into the
     * result intent.
     */
    private String templateName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        // Tapping outside the dialog does not close it, so the user must choose an entry or
        // confirm a name to produce a result.
        this.setFinishOnTouchOutside(false);

        profileList = (ListView) findViewById(R.id.profileList);
        // The adapter starts empty; the calls at the end of onCreate fill it, built-in entries
        // first and saved names after.
        profileAdapter = new ProfileListAdapter(this, R.layout.profile_list_item, new ArrayList<>());
        profileList.setAdapter(profileAdapter);
        profileList.setOnItemClickListener(itemClickListener);

        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
        titleText = (TextView) findViewById(R.id.profileTitle);
        nameInput = (EditText) findViewById(R.id.profileName);
        newButton = (Button) findViewById(R.id.profileNew);
        newButton.setOnClickListener(newClickListener);
        cancelButton = (Button) findViewById(R.id.profileCancel);
        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton = (Button) findViewById(R.id.profileConfirm);
        confirmButton.setOnClickListener(confirmClickListener);

        // Defaults must be added before the saved names to keep them at the top, and sizing runs
        // last, after the content view is set.
        addDefaultEntries();
        loadProfileNames();
        sizeDialogWindow();
    }

    private void loadProfileNames() {
        PreferenceManager prefManager = PreferenceManager.getInstance(this.getApplicationContext());

        profileAdapter.addAll(prefManager.profileNameModel.getProfileNameList());
    }

    private void addDefaultEntries() {
        profileAdapter.add(getResources().getString(R.string.profile_general));
        profileAdapter.add(getResources().getString(R.string.profile_extended));
        profileAdapter.add(getResources().getString(R.string.standardjoy_large_title));
        profileAdapter.add(getResources().getString(R.string.profile_mouse_care));
        profileAdapter.add(getResources().getString(R.string.xbox_controller));
        profileAdapter.add(getResources().getString(R.string.xbox360_controller_left));
        profileAdapter.add(getResources().getString(R.string.xbox360_controller_right));
    }

    private void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Compares against every entry in the list, built-in ones included, ignoring case, so "Racing"
     * is rejected if "racing" is already listed.
     */
    private boolean isUniqueName(String name) {
        for (int i = 0; i < profileAdapter.getCount(); i++) {
            if (name.equalsIgnoreCase(profileAdapter.getItemName(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null item is ignored. A template keeps its entry as templateName and asks for a new name,
     * while any other entry is returned straight away as OLD.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        String profileName = profileAdapter.getItem(position);

        if (profileName != null) {
            // Entries containing "Template:" are templates that need a new profile name
            profileType = (profileName.contains("Template:")) ? ProfileType.TEMPLATE : ProfileType.OLD;

            if (profileType == ProfileType.TEMPLATE) {
                templateName = profileName;
                setTitleText(getResources().getString(R.string.create_profile));
                showNameEntry();
            }
            else {
                returnResult(profileName, profileType);
            }
        }
    };

    private final View.OnClickListener newClickListener = view -> {
        setTitleText(getResources().getString(R.string.create_new_profile));
        profileType = ProfileType.NEW;
        showNameEntry();
    };

    private final View.OnClickListener cancelClickListener = view -> {
        resetSelection();
        showProfileList();
    };

    /**
     * Validity is checked before uniqueness, so an empty name gets the invalid-name message. A
     * good name returns early, so the toast is only shown for a rejected name.
     */
    private final View.OnClickListener confirmClickListener = view -> {
        String profileName = nameInput.getText().toString();
        int toastTextId;

        if (isValidName(profileName)) {
            if (isUniqueName(profileName)) {
                returnResult(profileName, profileType);
                return;
            }
            else {
                toastTextId = R.string.profile_already_exists;
            }
        }
        else {
            toastTextId = R.string.invalid_profile_name;
        }

        DisplayUtil.showMessage(this, getString(toastTextId), ContextCompat.getColor(this, R.color.mainRed));
    };

    /**
     * For a template, profileName is the newly typed name and templateName is the chosen entry.
     * For NEW and OLD, templateName is whatever the field holds. The result carries RESULT_OK and
     * the dialog closes.
     */
    private void returnResult(String profileName, ProfileType type) {
        Intent result = new Intent();

        result.putExtra(IntentMsg.PROFILE_TYPE.toString(), type);
        result.putExtra(IntentMsg.PROFILE_NAME.toString(), profileName);
        result.putExtra(IntentMsg.TEMPLATE_NAME.toString(), templateName);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Clears any template chosen earlier, so a later blank profile does not send a stale template
     * name.
     */
    private void resetSelection() {
        profileType = ProfileType.NEW;
        templateName = "";
    }

    private void showProfileList() {
        nameLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }

    private void showNameEntry() {
        listLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.VISIBLE);
    }

    // A profile name must be non-empty and at most 15 characters long
    private boolean isValidName(String name) {
        // For example, an empty name and a 16-character name both fail, while "MyProfile" (9
        // characters) passes.
        return !name.isEmpty() && name.length() <= 15;
    }
}
