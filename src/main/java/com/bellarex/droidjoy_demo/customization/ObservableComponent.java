package com.bellarex.droidjoy_demo.customization;

/**
 * A component view that reports its resizes to the drag surface.
 */
public interface ObservableComponent {
    void addListener(BaseComponentView.ComponentListener componentListener);
}
