package com.telrenix.ui.widgets;

/**
 * A control's view in one window; UDControl keeps one per view.
 */
public interface UDWidget {
}
