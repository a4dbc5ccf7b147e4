// Stand-in for the Boom Menu library (not served): a small working menu. Tapping it shows the added
// buttons with their images, in a row for Horizontal; tapping one calls its listener with its index and
// folds them away. Its face is the word "菜单".
package com.nightonke.boommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;

public class BoomMenuButton extends LinearLayout implements View.OnClickListener {

    public enum PiecePlaceEnum {
        Unknown(-1);

        private final int number;

        PiecePlaceEnum(int number) {
            this.number = number;
        }

        public int pieceNumber() {
            return number;
        }
    }

    private final TextView face;
    private int buttons = 0;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        face = new TextView(context);
        face.setText("菜单");
        face.setTextColor(0xFFFFFFFF);
        face.setBackgroundColor(0xFFD84315);
        face.setPadding(Util.dp2px(12), Util.dp2px(12), Util.dp2px(12), Util.dp2px(12));
        addView(face);
        setOnClickListener(this);
    }

    /**
     * In this stub the method always returns Unknown, whose pieceNumber() is -1, whereas the
     * library returns the piece place set on the button.
     */
    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.Unknown;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum place) {
        setOrientation(place == ButtonPlaceEnum.Horizontal ? HORIZONTAL : VERTICAL);
    }

    /**
     * In this stub each builder only becomes a hidden ImageView that is shown or hidden without
     * animation; the library animates its boom buttons out of the menu.
     */
    public void addBuilder(final SimpleCircleButton.Builder builder) {
        final int index = buttons++;
        ImageView button = new ImageView(getContext());
        button.setImageResource(builder.normalImageRes);
        int size = builder.imageRect != null ? builder.imageRect.width() : Util.dp2px(60);
        button.setLayoutParams(new LayoutParams(size, size));
        button.setVisibility(GONE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.onBoomButtonClick(index);
                }
                show(false);
            }
        });
        addView(button, index);
    }

    @Override
    public void onClick(View v) {
        show(true);
    }

    private void show(boolean boom) {
        for (int i = 0; i < buttons; i++) {
            getChildAt(i).setVisibility(boom ? VISIBLE : GONE);
        }
        face.setVisibility(boom ? GONE : VISIBLE);
    }
}
