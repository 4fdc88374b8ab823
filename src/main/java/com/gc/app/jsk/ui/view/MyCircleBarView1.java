/*
 * Draws a circular gauge: a full grey ring, a green progress arc when selected, and three
 * horizontally centered text lines inside it (name above, value in the middle, unit below).
 * Nothing is drawn until setProgress passes true for isStartDraw. After that, every onDraw clears
 * the canvas and runs drawCircle, drawArc and drawText in that order, because drawCircle computes
 * the center and radius the other two read. The text and state setters only store values. A redraw
 * comes from setTopText with redraw set, or from the background thread that setProgress starts,
 * which raises curProgress one step at a time.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gc.app.jsk.R;

public class MyCircleBarView1 extends View{

    private Paint paint;
    private int roundColor; // 圆环颜色
    private int roundProgressColor;  //进度颜色
    private int textGreyColor; //未选中字体颜色
    private int textOrangeColor; //选中字体颜色
    private int textRedColor;//红色字体颜色
    private float textSize10; // 10sp字体大小
    private float textSize12; // 12sp字体大小
    private float textSize14; // 14sp字体大小
    private float textSize16; // 16sp字体大小
    private float textSize20; // 30sp字体大小
    private float roundBigWidth; // 中等圆环宽度
    private float roundSmallWidth; // 中等圆环宽度
    private int max; //扫描最大值
    /**
     * Recomputed from the view width at the start of each drawCircle call and used for both x and
     * y, so the ring sits in the width-sized square at the top-left of the view.
     */
    private float center = 0; //中心点x=y坐标
    private float radius= 0; //半径
    /**
     * Gates onDraw: it stays false, and the view draws nothing, until setProgress is called with
     * true.
     */
    private boolean isStartDraw = false;
    private boolean isSelect = false;
    private String name = "";
    private boolean hasData = false;
    private String topText = "";
    private String bottomText = "";
    private String unitTxt = "";
    /**
     * Animated value shown by the arc; it only increases, by one per tick of the setProgress
     * thread, and is divided by max to get the sweep.
     */
    private int curProgress = 0;
    /**
     * Scratch rectangle reused by every getTextBounds call in drawText; each measurement
     * overwrites the last, so widths are read right after measuring.
     */
    private Rect bounds = new Rect();

    public MyCircleBarView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyCircleBarView1(Context context) {
        this(context, null);
    }
    public MyCircleBarView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        Log.i("初始化", "init");
        paint = new Paint();
        roundColor = context.getResources().getColor(R.color.bg_grey_01);
        roundProgressColor = context.getResources().getColor(R.color.bg_green_01);
        textGreyColor = context.getResources().getColor(R.color.text_color_grey_02);
        textOrangeColor = context.getResources().getColor(R.color.text_color_orange_01);
        textRedColor = context.getResources().getColor(R.color.text_color_red_01);
        textSize10 = context.getResources().getDimension(R.dimen.textsize_10sp);
        textSize12 = context.getResources().getDimension(R.dimen.textsize_12sp);
        textSize14 = context.getResources().getDimension(R.dimen.textsize_14sp);
        textSize16 = context.getResources().getDimension(R.dimen.textsize_16sp);
        textSize20 = context.getResources().getDimension(R.dimen.textsize_30sp);
        roundBigWidth = context.getResources().getDimension(R.dimen.padding_8dp);
        roundSmallWidth = context.getResources().getDimension(R.dimen.padding_8dp);
        // Divisor for the arc sweep: curProgress out of max maps to that fraction of a full turn.
        max = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isStartDraw){
            startDraw(canvas);
        }
    }

    private void startDraw(Canvas canvas){
        //清除画布
        paint = new Paint();
        // A fresh Paint with CLEAR erases the whole canvas first; SRC then makes later strokes
        // replace the pixels beneath them instead of blending.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // Order matters: drawCircle sets center and radius, which drawArc and drawText read.
        drawCircle(canvas);
        drawArc(canvas);
        drawText(canvas);

    }

    private void drawCircle(Canvas canvas){
        // The width is halved with integer division, and the radius is pulled in by half the wide
        // stroke so the stroke's outer edge meets the view edge: width 200 and a 16 px stroke give
        // center 100 and radius 92.
        center = this.getWidth() / 2; //中心点x=y坐标
        radius = (int) (center - roundBigWidth / 2); //半径
        // Stroke width follows the selected state, while the radius above is always based on the
        // wide stroke.
        if(isSelect){
            paint.setStrokeWidth(roundBigWidth); // 圆环的宽度
        }else{
            paint.setStrokeWidth(roundSmallWidth); // 圆环的宽度
        }
        paint.setColor(roundColor); // 圆环颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND); // 定义画笔填充方式
        paint.setAntiAlias(true); // 消除锯齿
        // 画出圆环
        canvas.drawCircle(center, center, radius, paint);
    }

    private void drawArc(Canvas canvas){
        //画进度条
        paint.setStrokeWidth(roundBigWidth); // 圆环的宽度
        // The arc is drawn only when selected, over the same bounds as the ring and with the wide
        // stroke set just above.
        if(isSelect){
            paint.setColor(roundProgressColor);  // 设置进度的颜色
            RectF oval = new RectF(center - radius, center - radius, center
                    + radius, center + radius);  // 用于定义的圆弧的形状和大小的界限
            // The arc starts at -90 degrees (the top) with a negative sweep, so progress grows
            // counter-clockwise; the sweep uses integer math, e.g. curProgress 25 with max 100
            // gives 25 * -360 / 100 = -90, a quarter turn.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND); // 定义画笔填充方式
            // 根据进度画圆弧
            canvas.drawArc(oval, -90, curProgress * -360 / max, false, paint);
        }
    }

    private void drawText(Canvas canvas){
        /* 字体 */
        paint.setStyle(Paint.Style.FILL);
        //0.center运行状态名称
        paint.setTextSize(textSize16);
        // The name baseline sits halfway between the ring's top and the center, pushed down by
        // half the 16sp size so the text straddles that point; it is centered horizontally by its
        // measured width.
        float nameTextY = center - radius / 2 + textSize16/2;
        if(isSelect){
            paint.setColor(textOrangeColor);
        }else{
            paint.setColor(textGreyColor);
        }
        // name, topText and unitTxt are measured through length(), so they must not be null; only
        // bottomText is null-checked.
        paint.getTextBounds(name,0,name.length(),bounds);
        canvas.drawText(name, center - bounds.width() / 2, nameTextY, paint);
        //1.center运行状态得值
        float topTextY;
        if(isSelect){
            if(hasData){
                // With a non-empty bottomText, the large topText and the small bottomText are
                // placed side by side and centered as one group.
                if(bottomText != null && bottomText.length() > 0){
                    int topStrLen,bottomStrLen;
                    paint.setTextSize(textSize20);
                    paint.getTextBounds(topText,0,topText.length(),bounds);
                    topStrLen = bounds.width();
                    paint.setTextSize(textSize12);
                    paint.getTextBounds(bottomText,0,bottomText.length(),bounds);
                    bottomStrLen = bounds.width();
                    paint.setTextSize(textSize20);
                    paint.setColor(textOrangeColor);
                    topTextY = center + textSize20/2;
                    // Pair layout example: top width 60 and bottom width 20 put topText at center
                    // - 40 and bottomText at center + 40 - 20 + 10 = center + 30, which leaves a
                    // 10 px gap after topText ends at center + 20.
                    canvas.drawText(topText, center - (topStrLen+bottomStrLen)/2, topTextY, paint);
                    paint.setTextSize(textSize12);
                    paint.setColor(textRedColor);
                    canvas.drawText(bottomText, center + (topStrLen+bottomStrLen)/2 - bottomStrLen + 10.0F, topTextY, paint);
                }else{
                    paint.setTextSize(textSize20);
                    paint.setColor(textOrangeColor);
                    topTextY = center + textSize20/2;
                    paint.getTextBounds(topText,0,topText.length(),bounds);
                    canvas.drawText(topText, center - bounds.width() / 2, topTextY, paint);
                }
            }else{
                // Selected but without data: topText is still drawn large and centered, but in
                // grey instead of orange.
                paint.setTextSize(textSize20);
                paint.setColor(textGreyColor);
                topTextY = center + textSize20/2;
                paint.getTextBounds(topText,0,topText.length(),bounds);
                canvas.drawText(topText, center - bounds.width() / 2, topTextY, paint);
            }
        }else{
            // Unselected: every middle line is grey, and its baseline uses half the 16sp size
            // instead of half the large size, so it sits higher than in the selected state.
            paint.setColor(textGreyColor);
            if(hasData){
                if(bottomText != null && bottomText.length() > 0){
                    int topStrLen,bottomStrLen;
                    paint.setTextSize(textSize20);
                    paint.getTextBounds(topText,0,topText.length(),bounds);
                    topStrLen = bounds.width();
                    paint.setTextSize(textSize12);
                    paint.getTextBounds(bottomText,0,bottomText.length(),bounds);
                    bottomStrLen = bounds.width();
                    paint.setTextSize(textSize20);
                    topTextY = center + textSize16/2;
                    canvas.drawText(topText, center - (topStrLen+bottomStrLen)/2, topTextY, paint);
                    paint.setTextSize(textSize12);
                    // Unselected pairs use a 5 px gap instead of the selected state's 10.
                    canvas.drawText(bottomText, center + (topStrLen+bottomStrLen)/2 - bottomStrLen + 5.0F, topTextY, paint);
                }else{
                    paint.setTextSize(textSize20);
                    topTextY = center + textSize16/2;
                    paint.getTextBounds(topText,0,topText.length(),bounds);
                    canvas.drawText(topText, center - bounds.width() / 2, topTextY, paint);
                }
            }else{
                paint.setTextSize(textSize20);
                topTextY = center + textSize16/2;
                paint.getTextBounds(topText,0,topText.length(),bounds);
                canvas.drawText(topText, center - bounds.width() / 2, topTextY, paint);
            }
        }
        //2.center运行状态的单位
        float bottomTextY = center + radius / 2 + textSize14/2;
        // The unit baseline sits halfway between the center and the ring's bottom, pushed down by
        // half the 14sp size.
        paint.setTextSize(textSize14);
        if(isSelect){
            paint.setColor(textOrangeColor);
        }else{
            paint.setColor(textGreyColor);
        }
        paint.getTextBounds(unitTxt,0,unitTxt.length(),bounds);
        canvas.drawText(unitTxt, center - bounds.width() / 2, bottomTextY, paint);
    }

    /**
     * This setter and the ones below only store values and request no redraw; a change shows on
     * the next invalidate.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setTopText(String topText){
        this.topText = topText;
    }

    /**
     * Same as setTopText(String), and with redraw true it also posts an invalidate, which may be
     * called from any thread.
     */
    public void setTopText(String topText,boolean redraw){
        this.topText = topText;
        if(redraw){
            this.postInvalidate();
        }
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setUnitTxt(String unitTxt){this.unitTxt = unitTxt;}

    /**
     * Enables drawing and starts a new thread that adds 1 to curProgress every 10 ms until it
     * reaches mProgress, posting a redraw after each step; e.g. 0 to 80 takes about 0.8 s and 80
     * redraws. If mProgress is not above curProgress the loop does nothing, so the value never
     * goes down, and each call starts its own thread.
     */
    public void setProgress(final int mProgress,final boolean isStartDraw) {
        this.isStartDraw = isStartDraw;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (curProgress < mProgress)  {
                    curProgress++;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MyCircleBarView1.this.postInvalidate();
                }
            }
        }).start();
    }
}
