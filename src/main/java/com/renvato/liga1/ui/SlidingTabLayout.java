/*
 * A tab strip for a ViewPager. setViewPager inflates one clickable tab per adapter page, and a
 * page listener keeps the selected tab and a coloured bar under it in step with the pager. The tab
 * layout, the text view id and the even-spacing flag must be set before setViewPager, because tabs
 * are built only there.
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.liga1.activities.BasePagerAdapter;

public class SlidingTabLayout extends LinearLayout
{
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The indicator bar is three density-independent pixels tall, for example 6 px at density
        // 2.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        // LinearLayout skips onDraw by default; this turns it on so that the indicator gets
        // painted.
        setWillNotDraw(false);
    }

    public void setDistributeEvenly(boolean distributeEvenly)
    {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId)
    {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors)
    {
        // Only the first colour is used.
        indicatorPaint.setColor(colors[0]);
    }

    public void setViewPager(ViewPager pager)
    {
        // Old tabs are removed so that a repeated call rebuilds the strip instead of adding to it.
        removeAllViews();
        viewPager = pager;
        BasePagerAdapter adapter = (BasePagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            // The adapter's page icon is placed above the title.
            title.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getPageIcon(i), 0, 0);
            if (distributeEvenly)
                tabView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tabView);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                markSelected(position);
            }
        });
        // Marks the pager's current page at once, because the listener fires only on later page
        // changes.
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position)
    {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
        // Forces a redraw so that onDraw moves the indicator under the newly selected tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // No bar is drawn before a pager is set, or when the current index has no tab.
        View selected = viewPager == null ? null : getChildAt(viewPager.getCurrentItem());
        if (selected != null)
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
    }
}
