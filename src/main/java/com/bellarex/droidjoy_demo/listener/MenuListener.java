package com.bellarex.droidjoy_demo.listener;

/**
 * Receives the button events of the editor's menu bars: toggle, cancel and accept from
 * EditMenuComponent, save and delete from SaveMenuComponent.
 */
public interface MenuListener {

    void onToggle(boolean isChecked);

    void onCancel();

    void onAccept();

    void onSave();

    void onDelete();
}
