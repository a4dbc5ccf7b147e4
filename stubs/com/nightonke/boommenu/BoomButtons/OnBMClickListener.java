// Stand-in for the Boom Menu library (not served): called with the index of the tapped boom button.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
