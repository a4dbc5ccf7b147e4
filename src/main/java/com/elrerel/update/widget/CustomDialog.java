/*
 * Builds an update prompt dialog from the update_dialog layout. The Builder collects the title,
 * version, message and button texts with their listeners through chained setters. create() then
 * inflates the layout, fills it, wires the buttons and finally rescales margins and sizes to the
 * current screen. The scale factors come from dividing the display size by the static iconWidth
 * and iconHeight reference size, and they are fixed once, when the Builder is constructed.
 */
package com.elrerel.update.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.update.R;

public class CustomDialog extends Dialog{

    /**
     * Reference design size that the pixel constants in create() are written for; since setScreen
     * reads it only in the Builder constructor, changing it affects only Builders made afterwards.
     */
    public static int iconWidth = 3840;
    public static int iconHeight = 2160;
    
    /**
     * theme is a style resource id; create() passes R.style.DialogTheme here.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter only stores a value and returns the same Builder for chaining; no view is
     * touched until create().
     */
    public static class Builder {
        /**
         * Screen-to-reference scale factors; the value 1 holds only until the constructor's
         * setScreen call replaces it.
         */
        private float ratioH = 1;
        private float ratioW = 1;
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private View contentView;
        private Drawable titleDrawable;
        private String titleVersion;
    
        public Builder(Context context) {
            this.context = context;
            setScreen(context);
        }
        /**
         * Divides the default display's pixel size by the reference size; a 1920x1080 screen gives
         * ratioW 1920/3840 = 0.5 and ratioH 1080/2160 = 0.5.
         */
        private void setScreen(Context context){
            DisplayMetrics dm = new DisplayMetrics();
            android.view.WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            ratioH = (float)screenHeight/iconHeight;
            ratioW = (float)screenWidth/iconWidth;
        }
        /**
         * Scales a vertical reference length and truncates toward zero: with ratioH 0.5, getH(600)
         * is 300; on a 768-pixel-high screen ratioH is about 0.356, so getH(30) is 10.
         */
        private int getH(int h){
            return (int)(h*ratioH);
        }
        /**
         * Horizontal counterpart of getH, using ratioW.
         */
        private int getW(int w){
            return (int)(w*ratioW);
        }
        
        /**
         * Set the Dialog message from String
         * 
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * 
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast succeeds only for an unstyled string
            // resource and a styled one throws ClassCastException; the same holds for every
            // resource-id setter here.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        public Builder setTitleVersion(String version) {
            this.titleVersion = version;
            return this;
        }
        
        public Builder setTitleDrawable(Drawable imgDrawable) {
            this.titleDrawable = imgDrawable;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * 
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * 
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            // The listener may be null; create() then shows the button with its text but attaches
            // no click handler.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         * 
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         * 
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         * 
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // Texts and button visibility are set first; every layout-params change after that
            // assumes the inflated layout contains views with these ids.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.DialogTheme);
            View layout = inflater.inflate(R.layout.update_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title_version)).setText(titleVersion);
            if(titleDrawable != null){
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The click only forwards the dialog and BUTTON_POSITIVE to the
                            // caller's listener; the dialog is not dismissed here, so the listener
                            // has to do that itself.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same pattern as the positive button, reporting BUTTON_NEGATIVE.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                ((TextView) layout.findViewById(R.id.title_version)).setText(titleVersion);
            } else if (contentView != null) {
            }
            // ARGB colour: dark grey at alpha 0xd0, so the dialog backdrop is partly see-through.
            layout.setBackgroundColor(0xd037373d);
            
            TextView title = ((TextView)layout.findViewById(R.id.title));
            // This cast requires the title's parent in update_dialog to be a LinearLayout,
            // otherwise it throws ClassCastException; each cast below has the same requirement for
            // its view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)title.getLayoutParams();
            // On a 1920x1080 screen this puts the title 300 pixels down with 15 pixels below it.
            params.topMargin = getH(600);
            params.bottomMargin = getH(30);
            title.setLayoutParams(params);
            
            TextView message = ((TextView) layout.findViewById(R.id.message));
            params = (LinearLayout.LayoutParams)message.getLayoutParams();
            params.topMargin = getH(30);
            params.bottomMargin = getH( 30);
            // The message is indented and given a fixed height: 700 and 225 pixels on a 1920x1080
            // screen.
            params.leftMargin = getW(1400);
            params.height = getH(450);
            message.setLayoutParams(params);
            
            FrameLayout titleLayout = ((FrameLayout)layout.findViewById(R.id.upgrade_btns));
            params = (LinearLayout.LayoutParams)titleLayout.getLayoutParams();
            // The button row is inset 1000 reference pixels on each side (500 on a 1920x1080
            // screen) and is 140 reference pixels tall.
            params.leftMargin = getW(1000);
            params.rightMargin = getW(1000);
            params.height = getH(140);
            titleLayout.setLayoutParams(params);
            
            Button button = ((Button) layout.findViewById(R.id.positiveButton));
            LinearLayout.LayoutParams bparams = (LinearLayout.LayoutParams)button.getLayoutParams();
            // Both buttons get the same scaled width of 450 reference pixels, but only the
            // positive one gets a 200-reference-pixel right margin.
            bparams.width = getW(450);
            bparams.rightMargin = getW(200);
            button.setLayoutParams(bparams);
            
            button = ((Button) layout.findViewById(R.id.negativeButton));
            bparams = (LinearLayout.LayoutParams)button.getLayoutParams();
            bparams.width = getW(450);
            button.setLayoutParams(bparams);
            
            // Installs the filled layout as the dialog's content; the returned dialog is not yet
            // shown.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
