/*
 * Stand-in for the alpha-tabs library, which no reachable registry serves: a LinearLayout whose
 * children are the tabs; a tab tap turns the pager, a page change selects its tab (setSelected).
 */
package com.yinglan.alphatabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AlphaTabsIndicator extends LinearLayout {

    private ViewPager mViewPager;

    public AlphaTabsIndicator(Context context) {
        super(context);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        for (int i = 0; i < getChildCount(); i++) {
            final int item = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabCurrenItem(item);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    public void setTabCurrenItem(int item) {
        selectTab(item);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item, false);
        }
    }

    /**
     * Only the selected state of each tab changes here. The alpha-tabs library also fades each
     * tab's icon and text with the ViewPager's scroll offset while pages move, and this stub never
     * does that.
     */
    private void selectTab(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }
}
