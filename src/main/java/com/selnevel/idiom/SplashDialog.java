/*
 * A non-cancellable dialog in the Splash style whose layout holds a background view, a tip text
 * and a progress bar. Callers show or dismiss it and set the colours, a random tip, the progress
 * value and the tip's visibility.
 */
package com.selnevel.idiom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.chengyu.zjgt.R;

import java.util.Random;

/**
 * The loading screen that the game controls through JSBridge.
 */
public class SplashDialog extends Dialog {
    private final View mLayout;
    private final TextView mTipsView;
    private final ProgressBar mBar;
    private final Random mRandom = new Random();

    public SplashDialog(Context context) {
        super(context, R.style.Splash);
        setContentView(R.layout.splash_dialog);
        // Back presses and outside taps can't close it; it goes away only through dismiss.
        setCancelable(false);
        mLayout = findViewById(R.id.layout);
        mTipsView = (TextView) findViewById(R.id.tipsView);
        mBar = (ProgressBar) findViewById(R.id.bar);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setFontColor(int color) {
        mTipsView.setTextColor(color);
    }

    /**
     * Shows one of the tips, chosen at random.
     */
    public void setTips(String[] tips) {
        if (tips.length > 0) {
            // nextInt(length) gives 0 to length-1, so three tips pick index 0, 1 or 2; an empty
            // array keeps the current text.
            mTipsView.setText(tips[mRandom.nextInt(tips.length)]);
        }
    }

    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        mBar.setProgress(percent);
    }

    public void showTextInfo(boolean show) {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout around it does not
        // shift.
        mTipsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
