/*
 * Builds a horizontally scrolling row of equal-width radio-button tabs from a title array and
 * keeps it in step with a ViewPager. setSomeParam must be called first. It inflates the content
 * layout, stores the pager and the edge arrow images, computes the tab width, and then builds the
 * buttons and their checked-change listener. Checking a tab recolours every button, switches the
 * pager page and scrolls the strip so the chosen tab sits near the left. onScrollChanged shows or
 * hides the left and right arrow images according to the scroll offset.
 */
package com.gc.app.jsk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gc.app.jsk.R;

public class HorizontalScrollDayDetectView extends HorizontalScrollView
{
    private Activity mContext;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    private View view;
    private RadioGroup rg_nav_content;
    private int count;
    private int indicatorWidth;
    protected int mScreenWidth;
    private int tabPosition;
    private ImageView leftImage;
    private ImageView rightImage;
    private int windowWitdh = 0;
    private int currentIndicatorLeft = 0;

    public HorizontalScrollDayDetectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public HorizontalScrollDayDetectView(Context context)
    {
        this(context, null);
    }

    public HorizontalScrollDayDetectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void init()
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        // Cached once at construction; indicatorWidth is derived from it.
        mScreenWidth = outMetrics.widthPixels;
    }

    public void setSomeParam(ViewPager mViewPager, ImageView leftImage, ImageView rightImage, String[] tabTitle, int count, Activity context)
    {
        Log.i(getClass().getSimpleName(), "setSomeParam");
        mContext = context;
        this.mViewPager = mViewPager;
        mInflater = LayoutInflater.from(context);
        // Call setSomeParam only once: a HorizontalScrollView accepts a single direct child, and
        // addView throws on a second one.
        view = mInflater.inflate(R.layout.sync_hsv_item_day_detect, null);
        addView(view);
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.count = count;
        // Screen width minus a 10dp padding on each side, split evenly among count tabs with
        // integer division; e.g. a 1080px screen, 30px padding and 4 tabs give (1080 - 60) / 4 =
        // 255px. A count of 0 throws ArithmeticException.
        indicatorWidth = (mScreenWidth - getResources().getDimensionPixelOffset(R.dimen.padding_10dp) * 2) / count;
        init(tabTitle);
    }

    private void init(String[] tabTitle)
    {
        rg_nav_content = (RadioGroup) view.findViewById(R.id.rg_nav_content);

        initNavigationHSV(tabTitle);

        setListener();

    }

    private void initNavigationHSV(String[] tabTitle)
    {
        // Clears earlier buttons so the group holds exactly one button per title.
        rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++)
        {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.sync_nav_radiogroup_item, null);
            // Ids equal the index, which the listener relies on to compare checkedId with child
            // positions and to pass it straight to the pager.
            rb.setId(i);
            rb.setLayoutParams(new FrameLayout.LayoutParams(indicatorWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // The first and last tabs get rounded-end backgrounds; with a single title only the
            // left one applies, since the index-0 check wins.
            if (i == 0)
                rb.setBackgroundResource(R.drawable.selector_detect_tab_left_bg);
            else if (i == tabTitle.length - 1)
                rb.setBackgroundResource(R.drawable.selector_detect_tab_right_bg);
            else
                rb.setBackgroundResource(R.drawable.selector_detect_tab_bg);
            rb.setText(tabTitle[i]);
            rg_nav_content.addView(rb);
        }
    }

    private void setListener()
    {

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Walks count children, so count is expected to match the number of titles; the
                // checked button turns white and the rest turn green.
                for (int i = 0; i < count; i++)
                {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (i == checkedId)
                        rb.setTextColor(getResources().getColor(R.color.text_color_white));
                    else
                    {
                        rb.setTextColor(getResources().getColor(R.color.text_color_green_01));
                    }
                }

                // tabPosition starts at 0, so checking the first tab before any other does not
                // move the pager; rechecking the current tab only recolours.
                if (tabPosition != checkedId)
                {
                    tabPosition = checkedId;
                    mViewPager.setCurrentItem(checkedId);
                    moveAnimation(checkedId);
                }

            }
        });
    }

    private void moveAnimation(int checkedId)
    {
        TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, indicatorWidth * checkedId, 0f, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(true);
        // Records the checked tab's left edge as the start for the next move.
        currentIndicatorLeft = indicatorWidth * checkedId;
        // Target scroll keeps the chosen tab two widths from the left edge: with a width of 100,
        // tab 3 gives 300 - 200 = 100, while tabs 0 and 1 give 0 - 200 = -200.
        scrollX = checkedId > 1 ? currentIndicatorLeft : 0;
        scrollX = scrollX - indicatorWidth * (2);
        // Posted rather than run directly, so the scroll happens on a later pass of the UI
        // thread's message queue.
        post(runnable);
    }

    /**
     * Shared between moveAnimation, which sets it, and runnable, which reads it when the posted
     * scroll runs.
     */
    private int scrollX;
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            smoothScrollTo(scrollX, 0);
        }
    };

    public void performLabelClick(int position)
    {
        // Ignores calls made before setSomeParam or with a position beyond the last button.
        if (rg_nav_content != null && rg_nav_content.getChildCount() > position)
        {
            RadioButton rb = (RadioButton) rg_nav_content.getChildAt(position);
            // Clicking a radio button checks it, which fires the checked-change listener and so
            // drives the pager and scroll just as a user tap would.
            rb.performClick();

        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // mContext is set by setSomeParam, which must therefore run before any scroll event
        // reaches here.
        if (mContext.isFinishing())
            return;
        if (view != null && rightImage != null && leftImage != null)
        {
            // Compares the content width and the right-hand remainder with windowWitdh: content no
            // wider than it hides both arrows, offset 0 shows only the right one, a remainder
            // equal to it shows only the left one, and anything between shows both.
            if (view.getWidth() <= windowWitdh)
            {
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
            }
            else
            {
                if (l == 0)
                {
                    leftImage.setVisibility(View.GONE);
                    rightImage.setVisibility(View.VISIBLE);
                }
                else if (view.getWidth() - l == windowWitdh)
                {
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                }
                else
                {
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public int getIndicatorWidth()
    {
        return indicatorWidth;
    }

    public int getTabPosition()
    {
        return tabPosition;
    }
}
