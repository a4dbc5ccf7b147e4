/*
 * Demo screen that inflates a layout holding a BoomMenuButton and fills it with five
 * square-cornered circle buttons. onCreate reads the menu's piece count and logs it, switches the
 * button placement to horizontal, then adds five builders that share one image and corner style.
 * Each builder's click listener shows a long toast with its own label. Only bmb1 is looked up and
 * configured; the other declared fields are never assigned in this class.
 */
package com.nightonke;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Util;
import com.elrerel.chengyu.zjgt.R;

public class ThreeDAnimationActivity extends Activity {

    private TextView durationTextView;
    private BoomMenuButton bmb1;
    private BoomMenuButton bmb2;
    private BoomMenuButton bmb3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_d_animation);

        bmb1 = (BoomMenuButton) findViewById(R.id.bmb1);

        // The count comes from the piece placement already set on the view, presumably from the
        // layout, and is used here only for the debug log.
        final int count = bmb1.getPiecePlaceEnum().pieceNumber();
        Log.d("aaa", count + "");

        // Placement is set before any builder is added, so all five buttons are laid out in a row.
        bmb1.setButtonPlaceEnum(ButtonPlaceEnum.Horizontal);

        // isRound(false) lets the two 20 dp radii, converted to pixels by dp2px, round the corners
        // of both the button and its shadow.
        SimpleCircleButton.Builder builder1 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(R.drawable.bat)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        Toast.makeText(ThreeDAnimationActivity.this, "111", Toast.LENGTH_LONG).show();
                    }
                });
        // Builders are added in creation order, so builder1 through builder5 make up the menu's
        // buttons in that sequence.
        bmb1.addBuilder(builder1);
        SimpleCircleButton.Builder builder2 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(R.drawable.bat)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        Toast.makeText(ThreeDAnimationActivity.this, "222", Toast.LENGTH_LONG).show();
                    }
                });
        bmb1.addBuilder(builder2);
        SimpleCircleButton.Builder builder3 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(R.drawable.bat)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        Toast.makeText(ThreeDAnimationActivity.this, "333", Toast.LENGTH_LONG).show();
                    }
                });
        bmb1.addBuilder(builder3);
        SimpleCircleButton.Builder builder4 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(R.drawable.bat)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        Toast.makeText(ThreeDAnimationActivity.this, "444", Toast.LENGTH_LONG).show();
                    }
                });
        bmb1.addBuilder(builder4);
        SimpleCircleButton.Builder builder5 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(R.drawable.bat)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        Toast.makeText(ThreeDAnimationActivity.this, "555", Toast.LENGTH_LONG).show();
                    }
                });
        // Five builders are added in total; the number that appears depends on the piece placement
        // read above, which is only logged.
        bmb1.addBuilder(builder5);

    }
}
