/*
 * Holds one integer demo gamepad index, which is 0 until setDemoGamepadIndex writes another value.
 */
package com.bellarex.droidjoy_demo.preference;

public class DemoGamepadModel {
    private int demoGamepadIndex;

    public int getDemoGamepadIndex() {
        return demoGamepadIndex;
    }

    public void setDemoGamepadIndex(int demoGamepadIndex) {
        this.demoGamepadIndex = demoGamepadIndex;
    }
}
