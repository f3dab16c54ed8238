package com.dalriria.soundboard.utilities;

/**
 * Callback for home button presses; short and long presses arrive on separate methods.
 */
public interface OnHomePressedListener
{

    // homebutton tapped
    void onHomePressed();

    // homebutton long tapped
    void onHomeLongPressed();
}
