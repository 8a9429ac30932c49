/*
 * Hosts the gamepad layout editor. After the first layout pass it launches CreateProfileActivity,
 * and that result decides whether the drag surface starts empty, is filled from a template, or is
 * filled from a saved profile. Component models come from the dock panel through findComponent and
 * consumeComponent, and releaseComponent hands them back. Each model is wrapped in a resize-handle
 * view that is added to the drag surface. Edit bar callbacks then save, delete, remove or switch
 * drag mode, and applyAction toggles between the idle and editing controls. When the account is
 * not ad-free, a billing client is requested in onCreate and connected a short delay after a
 * profile is chosen; billingCheckPending covers the case where the client has not arrived yet.
 */
package com.bellarex.droidjoy_demo;

import billing.BillingError;
import billing.BillingResult;
import billing.PurchaseCallback;

import billingclient.BillingCallback;
import billingclient.BillingClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.customization.CenterHandlesComponent;
import com.bellarex.droidjoy_demo.customization.DockPanel;
import com.bellarex.droidjoy_demo.customization.DragSurfaceLayout;
import com.bellarex.droidjoy_demo.customization.EditBar;
import com.bellarex.droidjoy_demo.customization.FramedComponentView;
import com.bellarex.droidjoy_demo.customization.GridOverlayView;
import com.bellarex.droidjoy_demo.customization.ResizeHandlesComponent;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.CustomizeAction;
import com.bellarex.droidjoy_demo.enumeration.DragMode;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.ProfileType;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import util.DisplayUtil;

import app.storage.ServerRepository;

import java.util.ArrayList;
import java.util.List;

import profile.ProfileStore;

import managers.BillingManager;

public class CustomizeActivity extends Activity implements EditBar.EditBarListener, DockPanel.ComponentSelectionListener {

    /**
     * Immersive sticky full-screen mode: status and navigation bars are hidden and content is laid
     * out as if they were absent. The flags are applied in onCreate and again each time the window
     * regains focus.
     */
    private final int systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private PreferenceManager preferenceManager;
    private DragSurfaceLayout dragSurface;
    private DockPanel dockPanel;
    private EditBar editBar;
    private Vibrator vibrator;
    private GridOverlayView gridOverlay;

    /**
     * Set from the create-profile result. NEW and TEMPLATE have their own branches, and any other
     * value is treated as an existing profile.
     */
    private ProfileType profileType;
    private String profileName, templateName;
    /**
     * Cached ActivityResult.values(), indexed by request code, because request codes are passed as
     * enum ordinals.
     */
    private ActivityResult[] activityResults;
    /**
     * Smallest screen width in dp, fed to DisplayUtil.getScaleFactor when sizing the handle-bar
     * components.
     */
    private int screenWidthDp;

    /**
     * True until openCreateProfile first runs. The one-shot global layout listener only launches
     * the profile screen while it is still set.
     */
    private boolean profileDialogPending = true;
    private RelativeLayout contentLayout;

    /**
     * Guards markInitialized so the dock and edit bar listeners are registered at most once, even
     * when the profile screen is reopened after a delete.
     */
    private boolean initialized = false;
    /**
     * Null until billingCallback.onSuccess delivers a client. It is reset to null on disconnect,
     * dismissal, error or cancellation.
     */
    private BillingClient billingClient;
    /**
     * Set when checkBillingStatus runs before a client exists; onSuccess then performs the
     * deferred connect and bind and clears it.
     */
    private boolean billingCheckPending = false;

    /**
     * Fills the dock with one model per component type, fifteen in all. loadSavedProfile,
     * loadTemplateProfile and removeDraggedComponent later look up these same models by type
     * through findComponent.
     */
    private void loadDefaultComponents() {
        List<GamepadComponentModel> defaultComponents = new ArrayList<>();

        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.JOYSTICK_MAIN, 1, R.drawable.joy_main_outer, R.drawable.joy_main_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.JOYSTICK_SECOND, 1, R.drawable.joy_second_outer, R.drawable.joy_second_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.POV, 1, R.drawable.dpad_background, R.drawable.dpad_middle, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.ACTION_BUTTONS_SIX, 1, R.drawable.six_button_background, R.drawable.six_button_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.ACTION_BUTTONS_FOUR, 1, R.drawable.four_button_background, R.drawable.four_button_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.ACTION_BUTTONS_TWO, 1, R.drawable.two_button_background, R.drawable.two_button_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.ACTION_BUTTONS_ONE, 1, R.drawable.one_button_background, R.drawable.one_button_inner, 1.45f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.START_BUTTON, 1, R.drawable.button_start, R.drawable.start_inner, 1.85f, 1.0f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.MENU_BUTTON, 1, R.drawable.button_menu, R.drawable.menu_inner, 1.85f, 1.0f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.TRIGGER_BUTTON_LEFT, 1, R.drawable.trigger_bg_left, R.drawable.trigger_inner_left, 1.85f, 1.0f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.TRIGGER_BUTTON_RIGHT, 1, R.drawable.trigger_bg_right, R.drawable.trigger_inner_right, 1.85f, 1.0f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.SHOULDER_BUTTON_LEFT, 1, R.drawable.shoulder_left_outer, R.drawable.shoulder_left_inner, 1.5f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.SHOULDER_BUTTON_RIGHT, 1, R.drawable.shoulder_right_outer, R.drawable.shoulder_right_inner, 1.5f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT, 1, R.drawable.volume_left_outer, R.drawable.volume_left_inner, 1.5f, 0.75f));
        defaultComponents.add(new GamepadComponentModel(GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT, 1, R.drawable.volume_right_outer, R.drawable.volume_right_inner, 1.5f, 0.75f));

        dockPanel.setComponents(defaultComponents);
    }

    /**
     * Picks the view class by type. Start, menu and trigger buttons get FramedComponentView,
     * shoulder and volume buttons get CenterHandlesComponent, and every other type gets the base
     * ResizeHandlesComponent. The width and height passed in are the type's default size, not its
     * placed size.
     */
    private ResizeHandlesComponent createComponentView(GamepadComponentModel gamepadComponent, int width, int height) {
        GamepadComponentType type = gamepadComponent.getComponentType();

        if (type == GamepadComponentType.START_BUTTON ||
                type == GamepadComponentType.MENU_BUTTON ||
                type == GamepadComponentType.TRIGGER_BUTTON_LEFT ||
                type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            return new FramedComponentView(getApplicationContext(), gamepadComponent, width, height);
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT ||
                type == GamepadComponentType.SHOULDER_BUTTON_RIGHT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            return new CenterHandlesComponent(getApplicationContext(), gamepadComponent, width, height);
        }

        return new ResizeHandlesComponent(getApplicationContext(), gamepadComponent, width, height);
    }

    /**
     * The image fills its parent and is scaled to fit inside while keeping its aspect ratio.
     * addComponentView sets the preview drawable as its background.
     */
    private ImageView createBackgroundImageView() {
        ImageView imageView = new ImageView(getApplicationContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    /**
     * Maps each of the fifteen dock types to its preview drawable; any other type gives -1.
     */
    private int getComponentBackgroundRes(GamepadComponentType type) {
        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            return R.drawable.joy_main_preview;
        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            return R.drawable.joy_second_preview;
        } else if (type == GamepadComponentType.POV) {
            return R.drawable.dpad_preview;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            return R.drawable.six_button_preview;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_FOUR) {
            return R.drawable.four_button_preview;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_TWO) {
            return R.drawable.two_button_preview;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE) {
            return R.drawable.one_button_preview;
        } else if (type == GamepadComponentType.START_BUTTON) {
            return R.drawable.start_preview;
        } else if (type == GamepadComponentType.MENU_BUTTON) {
            return R.drawable.menu_preview;
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            return R.drawable.trigger_left_preview;
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            return R.drawable.trigger_right_preview;
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT) {
            return R.drawable.qbutton_inner_left;
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {
            return R.drawable.qbutton_inner_right;
        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT) {
            return R.drawable.volume_button_inner_left;
        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            return R.drawable.volume_button_inner_right;
        }

        return -1;
    }

    private int getComponentWidth(GamepadComponentType type) {
        return getDefaultLayoutParams(type).width;
    }

    private int getComponentHeight(GamepadComponentType type) {
        return getDefaultLayoutParams(type).height;
    }

    /**
     * Copies only width and height into a new object. The reference view's margins and rules are
     * therefore not carried over, and later changes to the result leave that view untouched.
     */
    private RelativeLayout.LayoutParams getDefaultLayoutParams(GamepadComponentType type) {
        RelativeLayout.LayoutParams savedLayoutParams = getReferenceLayoutParams(type);

        return new RelativeLayout.LayoutParams(savedLayoutParams.width, savedLayoutParams.height);
    }

    /**
     * Chooses a size source per type. Joysticks and POV share dpad_container's params,
     * action-button groups use action_button_reference, and start, menu and triggers fall through
     * to button_reference. In those cases the returned object is the live params of a view in the
     * layout, which is why getDefaultLayoutParams copies it.
     */
    private RelativeLayout.LayoutParams getReferenceLayoutParams(GamepadComponentType type) {
        int id;

        if (type == GamepadComponentType.JOYSTICK_MAIN ||
                type == GamepadComponentType.JOYSTICK_SECOND ||
                type == GamepadComponentType.POV) {
            id = R.id.dpad_container;
            return (LayoutParams) findViewById(id).getLayoutParams();
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT ||
                type == GamepadComponentType.SHOULDER_BUTTON_RIGHT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            // Shoulder and volume buttons are sized from the handle-bar drawable scaled for the
            // screen. For example, a 40 px intrinsic width with a scale factor of 1.5 gives 60 px,
            // and the int cast drops any fraction.
            Drawable handleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_resize_handlebar);

            int width = (int) (handleDrawable.getIntrinsicWidth() * DisplayUtil.getScaleFactor(screenWidthDp));
            int height = (int) (handleDrawable.getIntrinsicHeight() * DisplayUtil.getScaleFactor(screenWidthDp));

            return new RelativeLayout.LayoutParams(width, height);
        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE ||
                type == GamepadComponentType.ACTION_BUTTONS_TWO ||
                type == GamepadComponentType.ACTION_BUTTONS_FOUR ||
                type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            id = R.id.action_button_reference;
        } else {
            id = R.id.button_reference;
        }

        return (LayoutParams) findViewById(id).getLayoutParams();
    }

    /**
     * Uses the saved width and height with no alignment rules, so the saved left and top margins
     * alone place the component inside its parent.
     */
    private RelativeLayout.LayoutParams createLayoutParams(GamepadComponentProfileModel gamepadComponentProfileModel) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gamepadComponentProfileModel.getWidth(), gamepadComponentProfileModel.getHeight());

        layoutParams.setMargins(gamepadComponentProfileModel.getMarginLeft(), gamepadComponentProfileModel.getMarginTop(), 0, 0);

        return layoutParams;
    }

    /**
     * Derives a template component's size from a matching view in the activity layout and its
     * position from that view's current getX/getY, turned into left and top margins. This depends
     * on layout having already run; it has by the time a template is loaded, because the profile
     * screen is only launched from the first global layout.
     */
    private RelativeLayout.LayoutParams getTemplateLayoutParams(GamepadComponentType type) {
        LayoutParams lp;
        View boundView;

        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            boundView = findViewById(R.id.left_joy_view);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            boundView = findViewById(R.id.right_joy_view);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.POV) {
            // The two full-joystick templates take the POV position from dpad_right; all other
            // templates take it from dpad.
            if (templateName.equals(getResources().getString(R.string.left_joy_full_template)) ||
                    templateName.equals(getResources().getString(R.string.right_joy_full_template))) {
                boundView = findViewById(R.id.dpad_right);
                lp = (LayoutParams) boundView.getLayoutParams();
            } else {
                boundView = findViewById(R.id.dpad);
                lp = (LayoutParams) boundView.getLayoutParams();
            }
        } else if (type == GamepadComponentType.START_BUTTON) {
            boundView = findViewById(R.id.button_start);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.MENU_BUTTON) {
            boundView = findViewById(R.id.button_back);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            boundView = findViewById(R.id.trigger_left);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            boundView = findViewById(R.id.trigger_right);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT ||
                type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {
            // A shoulder button becomes a handle-bar sized piece at the button's position. A
            // detached View is created only to hold the x and y values.
            Drawable handleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_resize_handlebar);

            int viewId = type == GamepadComponentType.SHOULDER_BUTTON_LEFT ? R.id.qbutton_left : R.id.qbutton_right;
            boundView = findViewById(viewId);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) boundView.getLayoutParams();

            View handle = new View(this);

            handle.setX(boundView.getX());
            handle.setY(boundView.getY());

            lp = new LayoutParams(layoutParams);

            lp.width = (int) (handleDrawable.getIntrinsicWidth() * DisplayUtil.getScaleFactor(screenWidthDp));
            lp.height = (int) (handleDrawable.getIntrinsicHeight() * DisplayUtil.getScaleFactor(screenWidthDp));

            // A handle that is not at x 0 is moved left by its own width so it ends where the
            // button begins. For example, a button at x 900 with a 60 px handle gives a left
            // margin of 840, while x 0 stays 0.
            if (handle.getX() > 0) {
                handle.setX(handle.getX() - lp.width);
            }

            boundView = handle;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE ||
                type == GamepadComponentType.ACTION_BUTTONS_TWO ||
                type == GamepadComponentType.ACTION_BUTTONS_FOUR ||
                type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            boundView = findViewById(R.id.action_button_container);
            lp = (LayoutParams) boundView.getLayoutParams();
        } else {
            boundView = findViewById(R.id.left_joy_view);
            lp = (LayoutParams) boundView.getLayoutParams();
        }

        // Fresh params, so only the width, height and derived left and top margins reach the
        // component.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp.width, lp.height);
        layoutParams.setMargins((int) boundView.getX(), (int) boundView.getY(), 0, 0);
        return layoutParams;
    }

    /**
     * Rebuilds a saved layout. Each stored entry gets its saved size and margins, its model is
     * consumed from the dock, and it is wrapped into a view on the surface. The dock list is
     * hidden only when at least one component was stored.
     */
    private void loadSavedProfile() {
        try {
            List<GamepadComponentProfileModel> loadedComponents = preferenceManager.loadProfilePreferences(profileName);

            if (loadedComponents.size() > 0) {
                dockPanel.hideList();
            }

            for (GamepadComponentProfileModel component : loadedComponents) {
                RelativeLayout.LayoutParams layoutParams = createLayoutParams(component);

                GamepadComponentModel gamepadComponent = dockPanel.findComponent(component.getGamepadComponentType());

                dockPanel.consumeComponent(gamepadComponent);
                addComponentView(gamepadComponent, layoutParams);
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.unable_to_load_message))
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Raised after all component views are added so the dock and edit bar stay above them.
        dockPanel.bringToFront();
        editBar.bringToFront();
    }

    /**
     * Places each template component at the position of its reference view in the layout. With no
     * template name, only the dock and edit bar are raised.
     */
    private void loadTemplateProfile() {
        if (templateName != null) {
            List<GamepadComponentType> templateComponents;

            dockPanel.hideList();

            templateComponents = ProfileStore.getTemplateComponents(templateName);

            for (GamepadComponentType component : templateComponents) {
                RelativeLayout.LayoutParams layoutParams = getTemplateLayoutParams(component);

                GamepadComponentModel gamepadComponent = dockPanel.findComponent(component);

                dockPanel.consumeComponent(gamepadComponent);

                addComponentView(gamepadComponent, layoutParams);
            }
        }

        dockPanel.bringToFront();
        editBar.bringToFront();
    }

    /**
     * Runs from the delayed handler after a profile is chosen. For accounts that are not ad-free,
     * it connects the purchase flow and binds this activity, or defers that until a client
     * arrives. Exceptions are swallowed, so a failure simply skips the check.
     */
    private void checkBillingStatus() {
        try {
            if (!DisplayUtil.isAdFree(ServerRepository.getInstance(getApplicationContext()))) {
                if (billingClient != null) {
                    billingClient.connect(purchaseCallback);
                    billingClient.bind(this);
                } else {
                    billingCheckPending = true;
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Receives the client requested in onCreate or after a dismissed purchase flow. onSuccess also
     * completes a check that checkBillingStatus had to defer, reading the ad-free state again at
     * that moment.
     */
    private final BillingCallback billingCallback = new BillingCallback() {
        @Override
        public void onDisconnected(BillingResult billingResult) {
            super.onDisconnected(billingResult);
            billingClient = null;
        }

        @Override
        public void onSuccess(BillingClient response) {
            super.onSuccess(response);
            billingClient = response;

            if (billingCheckPending) {
                billingCheckPending = false;

                boolean premium = DisplayUtil.isAdFree(ServerRepository.getInstance(getApplicationContext()));

                if (!premium) {
                    billingClient.connect(purchaseCallback);
                    billingClient.bind(CustomizeActivity.this);
                }
            }
        }
    };

    /**
     * Every outcome of the purchase flow drops the client, but only a dismissal requests a new
     * one. After an error or cancel, a later checkBillingStatus therefore just sets
     * billingCheckPending.
     */
    private final PurchaseCallback purchaseCallback = new PurchaseCallback() {
        @Override
        public void onDismissed() {
            super.onDismissed();
            billingClient = null;
            BillingManager.getInstance().connect(CustomizeActivity.this, billingCallback);
        }

        @Override
        public void onError(BillingError error) {
            super.onError(error);
            billingClient = null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            billingClient = null;
        }
    };

    /**
     * Stores the surface's current components under profileName, then clears the change flag so
     * the back-press prompt and onSecondAction see no pending edits.
     */
    private void saveCurrentProfile() {
        List<GamepadComponentProfileModel> gamepadComponents = dragSurface.getAllGamepadComponentsForProfile();
        preferenceManager.saveProfilePreferences(profileName, gamepadComponents);
        dragSurface.clearChanges();
    }

    /**
     * IDLE deselects, switches the edit bar to its secondary bar aligned right, and shows the
     * dock. EDITING shows the primary bar and hides the dock. onDragEnded enters EDITING;
     * onBottomAction and a successful removal return to IDLE.
     */
    private void applyAction(CustomizeAction action) {
        switch (action) {
            case IDLE:
                dragSurface.clearSelection();
                editBar.showSecondaryBar();
                editBar.alignToRight();
                dockPanel.show();
                break;
            case EDITING:
                editBar.showPrimaryBar();
                dockPanel.hide();
                break;
        }
    }

    private void setupDragListener() {
        dragSurface.addDragListener(new DragSurfaceLayout.DragListener() {
            @Override
            public void onIntersectionChanged(boolean hasIntersections) {
                // The edit bar's accept state mirrors whether any components overlap.
                editBar.setAcceptableStatus(!hasIntersections);
            }

            @Override
            public void onDragEnded() {
                applyAction(CustomizeAction.EDITING);
            }
        });
    }

    /**
     * Called on every successful profile choice, but the flag limits registration to the first
     * one.
     */
    private void markInitialized() {
        if (!initialized) {
            initialized = true;
            dockPanel.addSelectionListener(this);
            editBar.addListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code is mapped back through ActivityResult.values(), matching the ordinal
        // passed in openCreateProfile.
        if (activityResults[requestCode] == ActivityResult.CHOOSE_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // Listeners are attached and change tracking is reset before any components are
                // placed.
                markInitialized();
                dragSurface.clearChanges();
                profileType = (ProfileType) intent.getSerializableExtra(IntentMsg.PROFILE_TYPE.toString());
                profileName = intent.getStringExtra(IntentMsg.PROFILE_NAME.toString());
                templateName = intent.getStringExtra(IntentMsg.TEMPLATE_NAME.toString());

                if (profileType == ProfileType.NEW) {
                    preferenceManager.createProfile(profileName);
                } else if (profileType == ProfileType.TEMPLATE) {
                    preferenceManager.createProfile(profileName);
                    loadTemplateProfile();
                    saveCurrentProfile();
                } else {
                    // Any other type loads the stored profile and then resets the change flag, so
                    // the editor starts with nothing to save.
                    loadSavedProfile();
                    dragSurface.clearChanges();
                }

                // OLD profiles get the now-editing message, and new and template ones get the
                // set-as-editing message, both formatted with the profile name.
                DisplayUtil.showMessage(this, String.format(getString(profileType == ProfileType.OLD ? R.string.now_editing_template : R.string.set_as_editing_template), profileName), ContextCompat.getColor(this, R.color.theme_primary));

                // checkBillingStatus runs 50 ms later on the main-thread handler.
                handler.postDelayed(hideUiRunnable, 50L);
            } else {
                // Leaving the profile screen without a result closes the editor, since there is
                // then no profile to edit.
                finish();
            }
        }
    }

    /**
     * Clears the pending flag and any queued billing check before launching the profile screen.
     * Its result arrives in onActivityResult under the CHOOSE_PROFILE ordinal.
     */
    private void openCreateProfile() {
        profileDialogPending = false;

        handler.removeCallbacks(hideUiRunnable);

        Intent intent = new Intent(this, CreateProfileActivity.class);
        startActivityForResult(intent, ActivityResult.CHOOSE_PROFILE.ordinal());
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger a confirmation. The positive button leaves without saving, and the
        // negative one only closes the dialog.
        if (dragSurface.hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.exit_editor));
            builder.setMessage(getString(R.string.unsaved_changes_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.apply), (dialog, id) -> exitOnCancel(dialog, id))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissExitDialog(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            finish();
        }
    }

    private void exitOnCancel(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
    }

    private static void dismissExitDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_activity);

        // Billing is requested up front only when the account is not ad-free; the client arrives
        // later through billingCallback.
        if (!DisplayUtil.isAdFree(ServerRepository.getInstance(getApplicationContext()))) {
            BillingManager.getInstance().connect(this, billingCallback);
        }

        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        activityResults = ActivityResult.values();
        screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        contentLayout = findViewById(R.id.content_layout);
        gridOverlay = findViewById(R.id.grid_overlay);
        dragSurface = findViewById(R.id.drag_surface);

        // The drag surface receives the same cell size the grid overlay uses.
        dragSurface.setGridCellSize(new Point(gridOverlay.getGridCellWidth(), gridOverlay.getGridCellHeight()));

        dockPanel = findViewById(R.id.dock_panel);
        editBar = findViewById(R.id.edit_bar);

        // The dock panel must already be found here, because loadDefaultComponents fills it.
        loadDefaultComponents();
        setupDragListener();

        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlags);

        // The profile screen is launched from the first global layout, so the reference views have
        // positions by the time a template is placed.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Removes a queued billing check so it cannot run after the activity is destroyed.
     */
    protected void onDestroy() {
        preferenceManager = null;
        dragSurface.removeAllViews();
        handler.removeCallbacks(hideUiRunnable);
        super.onDestroy();
    }

    /**
     * Immersive flags are reapplied each time focus returns, for example after a dialog or the
     * profile screen closes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlags);
        }
    }

    /**
     * Deletes the stored profile, clears the editable components, returns every type to the dock
     * and shows its list, then reopens the profile screen. Backing out there finishes the
     * activity.
     */
    private void deleteCurrentProfile(DialogInterface dialog, int which) {
        preferenceManager.deleteProfile(profileName);
        dragSurface.removeAllEditable();
        dockPanel.resetAvailability();
        dockPanel.showList();
        dialog.cancel();
        openCreateProfile();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Returns the dragged component's type to the dock, removes its view and goes back to idle. If
     * the dock has no model for that type, nothing is removed.
     */
    private void removeDraggedComponent(DialogInterface dialog, int which) {
        DragSurfaceLayout.EditableComponent currentDraggedComponent = dragSurface.getCurrentDraggedItem();
        GamepadComponentModel componentModel = dockPanel.findComponent(currentDraggedComponent.getComponentType());

        if (componentModel != null) {
            dockPanel.releaseComponent(componentModel);
            dragSurface.removeCurrentEdited();
            applyAction(CustomizeAction.IDLE);
        }
    }

    private static void dismissRemoveDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Vibrates for 70 ms and adds the picked component at its type's default size, with no margins
     * set.
     */
    @Override
    public void onComponentSelected(GamepadComponentModel component) {
        vibrator.vibrate(70L);
        dockPanel.hideList();
        addComponentView(component, getDefaultLayoutParams(component.getComponentType()));
    }

    /**
     * The inner view always gets the type's default size, while layoutParams may carry a saved or
     * template size and position.
     */
    private void addComponentView(GamepadComponentModel model, RelativeLayout.LayoutParams layoutParams) {
        int backgroundRes = getComponentBackgroundRes(model.getComponentType());
        int width = getComponentWidth(model.getComponentType());
        int height = getComponentHeight(model.getComponentType());

        ImageView imageView = createBackgroundImageView();
        imageView.setBackgroundResource(backgroundRes);

        ResizeHandlesComponent componentView = createComponentView(model, width, height);
        componentView.setLayoutParams(layoutParams);
        componentView.setContentView(imageView);

        dragSurface.addView(componentView);
    }

    /**
     * Handler created on the thread that constructs the activity; it carries the delayed billing
     * check.
     */
    final Handler handler = new Handler();

    /**
     * Runs checkBillingStatus. It is posted after a profile is chosen and removed in
     * openCreateProfile and onDestroy.
     */
    Runnable hideUiRunnable = () -> checkBillingStatus();

    /**
     * Removes itself on its first call, so the profile screen is launched at most once from layout
     * per activity instance.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (profileDialogPending) {
                openCreateProfile();
            }
        }
    };

    /**
     * Asks before deleting the current profile; confirming runs deleteCurrentProfile.
     */
    @Override
    public void onFirstAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_profile));
        builder.setMessage(getString(R.string.delete_profile_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.apply), (dialog, id) -> deleteCurrentProfile(dialog, id))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDeleteDialog(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDragModeChanged(DragMode mode) {
        dragSurface.setDragMode(mode);
    }

    /**
     * Asks before removing the component currently being dragged; confirming runs
     * removeDraggedComponent.
     */
    @Override
    public void onTopAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.remove_component_dialog_title));
        builder.setMessage(getString(R.string.remove_component_dialog_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.remove_component), (dialog, id) -> removeDraggedComponent(dialog, id))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissRemoveDialog(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBottomAction() {
        applyAction(CustomizeAction.IDLE);
    }

    /**
     * Overlapping components block saving and show an accent-coloured warning. Otherwise pending
     * changes are saved with a 250 ms vibration and a confirmation naming the profile. With no
     * changes, nothing is shown.
     */
    @Override
    public void onSecondAction() {
        String message;
        int colorRes;

        if (dragSurface.hasIntersections()) { // Has intersection between components
            message = getString(R.string.intersect_message);
            colorRes = R.color.theme_accent;
        } else if (dragSurface.hasChanges()) { // Save
            saveCurrentProfile();
            vibrator.vibrate(250L);
            message = String.format(getString(R.string.save_profile_message), profileName);
            colorRes = R.color.theme_primary;
        } else {
            return;
        }

        DisplayUtil.showMessage(this, message, ContextCompat.getColor(this, colorRes));
    }
}
