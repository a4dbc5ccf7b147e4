/*
 * Maps views laid out on a 1920x1080 design canvas onto the real screen. The constructor reads
 * orientation and display size from ScreenBaseData and, in landscape only, computes one uniform
 * divisor (the static multiple) plus leftover band space. Every setViewLayout overload turns
 * design coordinates into RelativeLayout margins through setRelativeLayoutMargins, and the
 * TextView overloads also divide a design text size by the same divisor. Because multiple is
 * static, the last landscape instance built sets it for all instances.
 */
package com.elrerel.base.uitools;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * Android当中布局元素坐标位置设置的工具类</br>
 * 设置大小的同时设置坐标位置
 * 
 */
public class LayoutUtils {

    /**
     * Design pixels per screen pixel; all design values are divided by it. It is static, so it is
     * shared by every instance. When the landscape branch is skipped it keeps its previous value,
     * which is 1.0 until some landscape instance has been built.
     */
    public static float multiple = 1.0f;

    /**
     * Positions inside a rectPoint array: left edge, top edge, right edge and bottom edge, all in
     * design pixels.
     */
    protected final static int INDEX_INDEX_LEFT = 0;
    protected final static int INDEX_INDEX_TOP = 1;
    protected final static int INDEX_INDEX_RIGHT = 2;
    protected final static int INDEX_INDEX_BUTTOM = 3;
    
    protected static final int DESING_FIX_VALUE = 420;

    protected static final int DESIGN_WIDTH = 1920;
    protected static final int DESIGN_HEIGHT = 1080;

    protected float width;
    protected float height;
    /**
     * Screen pixels left over on each axis after uniform scaling. Half of the value is added to
     * every margin so the design area is centred. At most one of the two is non-zero after the
     * landscape branch runs.
     */
    protected float d_width = 0;
    protected float d_height = 0;

    protected Context mContext = null;
    protected int orientation = 0;
    protected float dis_width = 0;
    protected float dis_height = 0;

    /**
     * Takes a one-time snapshot of orientation and size, so a later rotation is only picked up by
     * building a new instance.
     */
    public LayoutUtils(Context context) {
        this.mContext = context;
        ScreenBaseData device = new ScreenBaseData(context);
        orientation = device.getOrientation();
        dis_width = device.getDisplayScreenWidth();
        dis_height = device.getDisplayScreenHeight();

        getDiswh(context);
    }

    /**
     * Picks the larger design-to-screen ratio so the whole canvas fits, and puts the unused space
     * on the other axis into d_width or d_height. Example on a 1280x800 landscape screen:
     * 1920/1280 = 1.5 and 1080/800 = 1.35, so multiple = 1.5 and d_height = 800 - 1080/1.5 = 80,
     * which leaves 40-pixel bands above and below.
     */
    private void getDiswh(Context context) {
        // ScreenBaseData reports 0 for landscape
        if (orientation == 0) {
            float scale_width = (float) DESIGN_WIDTH / dis_width;
            float scale_height = (float) DESIGN_HEIGHT / dis_height;
            
            if(scale_width > scale_height){
                multiple = scale_width;
                d_width = 0;
                d_height = dis_height - DESIGN_HEIGHT / multiple;
            }else if(scale_width < scale_height){
                multiple = scale_height;
                d_width = dis_width - DESIGN_WIDTH / multiple;
                d_height = 0;
            }else{
                // Equal ratios mean the aspect matches exactly; for example, 1280x720 gives 1.5 on
                // both axes and no bands.
                multiple = scale_height;
                d_width = 0;
                d_height = 0;
            }
        }
    }

    /**
     * 设置元素的布局</p></br>
     * 缩放，位置，大小
     */
    public void setRelativeLayoutMargins(LayoutParams param, int left, int top,
	    int right, int buttom) {

	// Right and bottom are edge coordinates on the design canvas, not margins. Each margin is the
	// scaled distance from that edge to the canvas border, plus the half-band offset. With
	// multiple 1.5 and d_height 80, rect {100, 200, 300, 400} gives margins 66, 173, 1080, 493,
	// because the int casts truncate the fractions.
	float tleft = left / multiple + d_width/2;
	float ttop = top / multiple + d_height/2;
	float tright = (DESIGN_WIDTH - right) / multiple + d_width/2;
	float tbuttom = (DESIGN_HEIGHT - buttom) / multiple + d_height/2;

	param.setMargins((int) tleft, (int) ttop, (int) tright,
		(int) tbuttom);
    }

    /**
     * 设置元素的布局</p></br>
     * 缩放，位置，大小
     * 
     * @param act
     *            Activity
     * @param resId
     *            要设置元素的调用R.id.***
     * @param rectPoint
     *            元素四周的边距</p> 左:INDEX_INDEX_LEFT=0 上：INDEX_INDEX_TOP=1
     *            右：INDEX_INDEX_RIGHT=2 下：INDEX_INDEX_BUTTOM=3
     */
    public void setViewLayout(Activity act, int resId, int[] rectPoint) {
	View view = act.findViewById(resId);
	// The view's current params must be RelativeLayout.LayoutParams, or this cast throws.
	LayoutParams params = (LayoutParams) view.getLayoutParams();
	setRelativeLayoutMargins(params, rectPoint[INDEX_INDEX_LEFT],
		rectPoint[INDEX_INDEX_TOP], rectPoint[INDEX_INDEX_RIGHT],
		rectPoint[INDEX_INDEX_BUTTOM]);

	// The params are edited in place and then set back, which makes the view request a new layout.
	view.setLayoutParams(params);
    }

    /**
     * 设置元素的布局</p></br>
     * 缩放，位置，大小
     * 
     * @param act
     *            Activity
     * @param resId
     *            要设置元素的调用R.id.***
     * @param rectPoint
     *            元素四周的边距</p> 左:INDEX_INDEX_LEFT=0 上：INDEX_INDEX_TOP=1
     *            右：INDEX_INDEX_RIGHT=2 下：INDEX_INDEX_BUTTOM=3
     */
    public void setViewLayout(Activity act, int resId, int[] rectPoint, int viewSizeValue) {
	TextView view = (TextView) act.findViewById(resId);
	// Text size is given in design pixels and applied in raw screen pixels, so 48 at multiple 1.5
	// becomes 32 px whatever the screen density.
	float wh = viewSizeValue / multiple;
	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, wh);

	LayoutParams params = (LayoutParams) view.getLayoutParams();
	setRelativeLayoutMargins(params, rectPoint[INDEX_INDEX_LEFT],
		rectPoint[INDEX_INDEX_TOP], rectPoint[INDEX_INDEX_RIGHT],
		rectPoint[INDEX_INDEX_BUTTOM]);
	view.setLayoutParams(params);

    }

    /**
     * 设置元素的布局</p></br>
     * 缩放，位置，大小
     */
    public void setRelativeLayoutMargins(LayoutParams param, int p_width,
	    int p_height, int left, int top, int right, int buttom) {

	// Right and bottom are measured against a parent of p_width by p_height design pixels instead
	// of the full canvas, and the band offsets are still added. For p_width 800, right 600 and
	// multiple 1.5, the right margin is 200/1.5 = 133 plus d_width/2.
	float tleft = left / multiple + d_width/2;
	float ttop = top / multiple + d_height/2;
	float tright = (p_width - right) / multiple + d_width/2;
	float tbuttom = (p_height - buttom) / multiple + d_height/2;

	param.setMargins((int) tleft, (int) ttop, (int) tright,
		(int) tbuttom);
    }

    /**
     * 设置元素的布局</p></br>
     * 
     * @param act
     *            Activity
     * @param resId
     *            要设置元素的调用R.id.***
     * @param perentPoint
     *            基准点</p> 宽：0 高：1
     * @param rectPoint
     *            元素四周的边距</p> 左:INDEX_INDEX_LEFT=0 上：INDEX_INDEX_TOP=1
     *            右：INDEX_INDEX_RIGHT=2 下：INDEX_INDEX_BUTTOM=3
     */
    public void setViewLayout(Activity act, int resId, int[] perentPoint,
	    int[] rectPoint) {
	View view = act.findViewById(resId);
	LayoutParams params = (LayoutParams) view.getLayoutParams();
	// perentPoint holds the parent width at index 0 and the parent height at index 1.
	setRelativeLayoutMargins(params, perentPoint[0], perentPoint[1],
		rectPoint[INDEX_INDEX_LEFT], rectPoint[INDEX_INDEX_TOP],
		rectPoint[INDEX_INDEX_RIGHT], rectPoint[INDEX_INDEX_BUTTOM]);

	view.setLayoutParams(params);
    }

    /**
     * Same conversion for a view reference that is already at hand, so no id lookup is done.
     */
    public void setViewLayout(View view, int[] perentPoint,
	    int[] rectPoint) {
	LayoutParams params = (LayoutParams) view.getLayoutParams();
	setRelativeLayoutMargins(params, perentPoint[0], perentPoint[1],
		rectPoint[INDEX_INDEX_LEFT], rectPoint[INDEX_INDEX_TOP],
		rectPoint[INDEX_INDEX_RIGHT], rectPoint[INDEX_INDEX_BUTTOM]);

	view.setLayoutParams(params);
    }

    /**
     * 设置TextView元素的布局</p></br>
     * 缩放，位置，大小
     * 
     * @param act
     *            Activity
     * @param resId
     *            要设置元素的调用R.id.***
     * @param perentPoint
     *            基准点</p> 宽：0 高：1
     * @param rectPoint
     *            元素四周的边距</p> 左:INDEX_INDEX_LEFT=0 上：INDEX_INDEX_TOP=1
     *            右：INDEX_INDEX_RIGHT=2 下：INDEX_INDEX_BUTTOM=3
     */
    public void setViewLayout(Activity act, int resId, int[] perentPoint,
	    int[] rectPoint, int viewSizeValue) {

	TextView view = (TextView) act.findViewById(resId);

	float wh = viewSizeValue / multiple;
	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, wh);

	LayoutParams params = (LayoutParams) view.getLayoutParams();
	setRelativeLayoutMargins(params, perentPoint[0], perentPoint[1],
		rectPoint[INDEX_INDEX_LEFT], rectPoint[INDEX_INDEX_TOP],
		rectPoint[INDEX_INDEX_RIGHT], rectPoint[INDEX_INDEX_BUTTOM]);

	view.setLayoutParams(params);
    }

    /**
     * Text size is scaled before the margins are set, and both steps use the current static
     * multiple.
     */
    public void setViewLayout(TextView view, int[] perentPoint,
	    int[] rectPoint, int viewSizeValue) {

	float wh = viewSizeValue / multiple;
	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, wh);

	LayoutParams params = (LayoutParams) view.getLayoutParams();
	setRelativeLayoutMargins(params, perentPoint[0], perentPoint[1],
		rectPoint[INDEX_INDEX_LEFT], rectPoint[INDEX_INDEX_TOP],
		rectPoint[INDEX_INDEX_RIGHT], rectPoint[INDEX_INDEX_BUTTOM]);

	view.setLayoutParams(params);
    }

}
