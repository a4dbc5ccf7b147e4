/*
 * Shows a software update prompt in a PopupWindow whose views are all built in code. The
 * constructor assembles a RelativeLayout with a two-part card background, title, version and
 * message texts and two image buttons, and positions each one through LayoutUtils against a
 * 1920x1080 reference screen. Callers then fill in the version and message, attach click
 * listeners, optionally set the window size, and call show() last. show() creates the PopupWindow
 * lazily and dismiss() discards it, so mLayoutParams is read only when a new window is built.
 */
package com.elrerel.update.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.base.Utils;
import com.elrerel.base.uitools.LayoutUtils;

public class UpdatePopup {
	private static final String TAG = UpdatePopup.class.getName();

	/**
	 * Row 0 is passed with every other row to LayoutUtils.setViewLayout; rows 1 to 8 each belong
	 * to one view, in the order the constructor creates them.
	 */
	private static final int[][] RECT_POINT_LAYOUT = {
            {1920, 1080, 0, 0},                // reference screen
            {440, 180, 1550, 290},             // title background
            {440, 290, 1550, 730},             // msg background
            {440, 212, 1550, 258},             // title text
            {650, 350, 1270, 390},             // version label
            {650, 420, 1270, 460},             // msg label
            {650, 490, 1270, 700},             // msg text
            {725, 800, 975, 900},              // submit
            {1045, 800, 1295, 900},            // cancel
    };

	/**
	 * Null until show() and again after dismiss(); both isShowing and show branch on that.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Anchor for showAtLocation: the first child of the Activity's content frame.
	 */
	private View mParent;
	private RelativeLayout mRootLayout;
	private TextView verText=null;
	private TextView msgLabel=null;
	private TextView msgText=null;
	private Button submit=null;
	private Button cancel=null;
	/**
	 * Only its width and height are used; both start as FILL_PARENT and are read when show()
	 * builds the window.
	 */
	private LinearLayout.LayoutParams mLayoutParams;

	@SuppressWarnings("deprecation")
	public UpdatePopup(Context context) {
		// layout root view
		mParent = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0);
		mRootLayout = new RelativeLayout(context);
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// ARGB black at alpha 0x4d, a translucent dim behind the card.
		mRootLayout.setBackgroundColor(0x4d000000);
        LayoutUtils abstractLayout = new LayoutUtils(context);
        /**
         * title label background init.
         */
        ImageView titleBackGround = new ImageView(context);
        GradientDrawable backGroundDrawable = new GradientDrawable();
        backGroundDrawable.setColor(Color.parseColor("#fef8b8"));
        // The eight values are radius pairs for top-left, top-right, bottom-right and bottom-left.
        // Rounding only the top here and only the bottom on the message background makes the two
        // stacked shapes look like one card with four rounded corners.
        backGroundDrawable.setCornerRadii(new float[]{25, 25, 25, 25, 0, 0, 0, 0});
        titleBackGround.setImageDrawable(backGroundDrawable);
        // Each view is first added with FILL_PARENT params; setViewLayout then gives it its real
        // position from its table row.
        mRootLayout.addView(titleBackGround, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(titleBackGround, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[1]);

        /**
         * message background init.
         */
        ImageView msgBackGround = new ImageView(context);
        GradientDrawable msgBackGroundDrawable = new GradientDrawable();
        msgBackGroundDrawable.setColor(0xd9ffffff);
        msgBackGroundDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 25, 25, 25, 25});
        msgBackGround.setImageDrawable(msgBackGroundDrawable);
        mRootLayout.addView(msgBackGround, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(msgBackGround, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[2]);
		/**
		 * add title label view init.
		 * */
        TextView titleText = new TextView(context);
        titleText.setText("发现新版本");
        titleText.setTextColor(0xffe38d6c);
        titleText.setIncludeFontPadding(false);
        titleText.setGravity(Gravity.CENTER);
        mRootLayout.addView(titleText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(titleText, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[3], 46);

		/**
		 * add version view init.
		 * */
		verText = new TextView(context);
		verText.setText("软件版本：");
		verText.setTextColor(0xff7b7c7e);
		verText.setIncludeFontPadding(false);
		verText.setGravity(Gravity.LEFT);
		mRootLayout.addView(verText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(verText, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[4], 40);

		/**
		 * add msgLabel init.
		 * */
		msgLabel = new TextView(context);
		msgLabel.setText("更新内容：");
        msgLabel.setTextColor(0xff7b7c7e);
		msgLabel.setIncludeFontPadding(false);
		msgLabel.setGravity(Gravity.LEFT);
        mRootLayout.addView(msgLabel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(msgLabel, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[5], 40);

		/**
		 * add msgText init.
		 * */
		msgText = new TextView(context);
        msgText.setTextColor(0xff7b7c7e);
        msgText.setIncludeFontPadding(false);
        msgText.setGravity(Gravity.LEFT);
        // Allows wrapping and fixes the view at four lines tall whatever the message length.
        msgText.setSingleLine(false);
        msgText.setLines(4);
        mRootLayout.addView(msgText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(msgText, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[6], 40);

        /**
		 * add submit init.
		 * */
		submit = new Button(context);
		// The buttons carry no text; their look comes from the two asset images handed to
		// Utils.getSelectorDrawable.
		submit.setBackgroundDrawable(Utils.getSelectorDrawable(context, "update/btn_submit1.png", "update/btn_submit.png"));
		submit.setIncludeFontPadding(false);
		mRootLayout.addView(submit, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(submit, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[7], 38);


		/**
		 * add cancel init.
		 * */
		cancel = new Button(context);
		cancel.setBackgroundDrawable(Utils.getSelectorDrawable(context, "update/btn_cancel1.png", "update/btn_cancel.png"));
		cancel.setIncludeFontPadding(false);
		mRootLayout.addView(cancel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        abstractLayout.setViewLayout(cancel, RECT_POINT_LAYOUT[0], RECT_POINT_LAYOUT[8], 38);
	}

	public void setprogress(int progress){
	}

	public void setTitle(String title){

	}

	public void setVersion(String version){
		// The fixed prefix is rebuilt on each call, so a new version replaces the previous one
		// rather than being appended.
		verText.setText("软件版本："+version);
	}

	public void setMessage(String message){
		// Null or empty hides the label but keeps its space (INVISIBLE, not GONE), and msgText
		// keeps whatever it held, blank unless set earlier.
		if(message!=null&&!message.equals("")){
			msgText.setText(message);
			msgLabel.setVisibility(View.VISIBLE);
		}else{
			msgLabel.setVisibility(View.INVISIBLE);
		}	
	}

	/**  
	 * 设置对话框的ok按钮监听器  
	 * @param text 未使用  
	 * @param onClick 按钮点击事件监听器  
	 */
	public void setPositiveButton(String text, View.OnClickListener onClick) {
		// Only the click listener changes; any dismissing is left to that listener.
		submit.setOnClickListener(onClick);
	}

	/**  
	 * 设置对话框的no按钮监听器  
	 * @param text 未使用  
	 * @param onClick 按钮点击事件监听器  
	 */
	public void setNegativeButton(String text, View.OnClickListener onClick) {
		cancel.setOnClickListener(onClick);
	}

	public void setContentLayout(View layout){
	}	

	/**  
	 * 设置弹出窗体的宽度和高度，必须在show()方法调用前调用  
	 * @param width  int 整数类型  
	 * @param height int 整数类型  
	 */
	public void setLayoutParams(int width, int height){
        // Must come before the first show(), or before a show() that follows dismiss(); a window
        // that already exists keeps the size it was built with.
        mLayoutParams.width = width;
        mLayoutParams.height = height;
	}

	@SuppressWarnings("deprecation")
	public boolean isShowing() {
		// False before the first show() and after dismiss(), since both leave no window.
		return (mPopupWindow != null) ? mPopupWindow.isShowing() : false;
	}

	/**  
	 * 展示弹出窗口，在其他函数调用后，最后调用本函数，完成对话框弹出显示  
	 */
	@SuppressWarnings("deprecation")
	public void show() {
		if (mPopupWindow == null) {
			// The window is built once and reused across show() calls until dismiss() drops it.
			mPopupWindow = new PopupWindow(mRootLayout, mLayoutParams.width, mLayoutParams.height);
			mPopupWindow.setFocusable(true);
			// Focus starts on the submit button so that key navigation begins there; this relies
			// on the window being focusable, as set just above.
			submit.requestFocus();
			ColorDrawable dw = new ColorDrawable(0x4d000000);
			mPopupWindow.setBackgroundDrawable(dw);
		}
		// Centres the popup over the window that holds mParent, with zero offsets.
		mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
	}

	/**  
	 * 关闭弹出窗口  
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			// Clearing the reference makes the next show() build a fresh window with the current
			// mLayoutParams.
			mPopupWindow = null;
		}
	}
}
