/*
 * Checks TaskDetailTitleView's toggle. The view starts expanded, each click on the title content
 * view flips isExpand(), and the listener hears onViewHide on a collapse and onViewShow on an
 * expand. All calls go into one string, so the last assert checks both their order and that each
 * click gave exactly one call.
 */
package com.welnolor.shark.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welnolor.shark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTitleViewTest {

    @Test
    public void clickCollapsesThenExpandsAndTellsTheListener() {
        TaskDetailTitleView view = new TaskDetailTitleView(RuntimeEnvironment.getApplication());
        final StringBuilder calls = new StringBuilder();
        view.setOnTitleClickListener(new TaskDetailTitleView.OnTitleClickListener() {
            @Override
            public void onViewShow() {
                calls.append("show;");
            }

            @Override
            public void onViewHide() {
                calls.append("hide;");
            }
        });
        assertTrue(view.isExpand());
        View title = view.findViewById(R.id.task_detail_title_content_ll);
        title.performClick();
        assertFalse(view.isExpand());
        title.performClick();
        assertTrue(view.isExpand());
        assertEquals("hide;show;", calls.toString());
    }
}
