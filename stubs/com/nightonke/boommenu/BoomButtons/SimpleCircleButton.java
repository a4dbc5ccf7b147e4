// Stand-in for the Boom Menu library (not served): the builder of one boom button. Only the image, its
// size and the listener are used; the shape settings are taken and not drawn.
package com.nightonke.boommenu.BoomButtons;

import android.graphics.Rect;

public class SimpleCircleButton {

    public static class Builder {
        public int normalImageRes = 0;
        public Rect imageRect = null;
        public OnBMClickListener listener = null;

        public Builder isRound(boolean round) {
            return this;
        }

        public Builder shadowCornerRadius(int radius) {
            return this;
        }

        public Builder buttonCornerRadius(int radius) {
            return this;
        }

        public Builder imageRect(Rect rect) {
            imageRect = rect;
            return this;
        }

        public Builder normalImageRes(int res) {
            normalImageRes = res;
            return this;
        }

        public Builder listener(OnBMClickListener l) {
            listener = l;
            return this;
        }
    }
}
