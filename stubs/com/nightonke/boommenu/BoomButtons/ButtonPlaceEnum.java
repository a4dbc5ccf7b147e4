// Stand-in for the Boom Menu library (not served): how the boom buttons are laid out.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    Horizontal,
    Vertical
}
