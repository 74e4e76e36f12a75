/*
 * Robolectric checks on four pieces of UI. They cover the test screen's tabs, the popup menu's
 * rows and checkbox, the grid spacing decoration's cell geometry, and the BaseActivity intent
 * check, which gates layout and flow. The nested Screen subclass lets the last two tests steer
 * that check with an intent extra.
 */
package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetor.gif.video.test.TestUIActivity;
import com.telmetor.gif.video.ui.Main2Activity;
import com.telmetor.gif.video.ui.base.BaseActivity;
import com.telmetor.gif.video.widget.GridAlbumItemDecoration;
import com.telmetor.gif.video.widget.PopMenuView;
import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void uiTestScreenTitlesItsFourTabsFromThePager() {
        TestUIActivity activity = Robolectric.buildActivity(TestUIActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The pager gives the tab layout four pages, titled title0 to title3.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("title" + i, tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void popMenuShowsSevenRowsAndACheckboxTogglesItsRow() throws Exception {
        Main2Activity host = Robolectric.buildActivity(Main2Activity.class).setup().get();
        PopMenuView menu = new PopMenuView(host);
        // Without an anchor view the menu does not appear.
        menu.showMenu(null);
        assertFalse(menu.isShowing());
        // Every row is made with a null check (checkbox hidden, and a click would unbox null),
        // so one row gets a value here to reach the toggle.
        Field field = PopMenuView.class.getDeclaredField("mMenuList");
        field.setAccessible(true);
        // Index 2 is the third row, and it is reached through reflection because the list is
        // private.
        PopMenuView.PopMenuInfo row = ((List<PopMenuView.PopMenuInfo>) field.get(menu)).get(2);
        row.check = false;

        menu.showMenu(host.findViewById(R.id.toolbar));
        // Idling the main looper lets the popup's RecyclerView lay out its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isShowing());
        RecyclerView rows = menu.getContentView().findViewById(R.id.recyclerView);
        assertEquals(7, rows.getChildCount());
        assertEquals("条目⑦", ((TextView) rows.getChildAt(6).findViewById(R.id.title)).getText().toString());
        // Row 0 keeps its null check, so its checkbox stays invisible.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        View box = rows.getChildAt(2).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Each click flips the row's check value, from false to true and back to false.
        box.performClick();
        assertTrue(row.check);
        box.performClick();
        assertFalse(row.check);
    }

    @Test
    public void gridSpacingKeepsEveryColumnTheSameWidth() {
        // Two grids are checked: 3 columns with 30 px gaps, and 4 columns with 32 px gaps.
        int[][] columnsAndSpacing = {{3, 30}, {4, 32}};
        for (int[] grid : columnsAndSpacing) {
            final int columns = grid[0];
            int spacing = grid[1];
            RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
            list.setLayoutManager(new GridLayoutManager(list.getContext(), columns));
            list.addItemDecoration(new GridAlbumItemDecoration(spacing, columns));
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View cell = new View(parent.getContext());
                    cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    return new RecyclerView.ViewHolder(cell) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    // Two full rows of cells are used, so both horizontal and vertical gaps are
                    // measured.
                    return 2 * columns;
                }
            });
            // An exact 960 by 1000 size fits both rows, 100 + 32 + 100 = 232 px at most, so every
            // cell is laid out as a child.
            list.measure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
            list.layout(0, 0, 960, 1000);

            // For 3 columns, (960 - 2 × 30) / 3 = 300, giving lefts 0, 330 and 660. For 4 columns,
            // (960 - 3 × 32) / 4 = 216, giving lefts 0, 248, 496 and 744, with the last cell
            // ending at 960.
            int width = (960 - spacing * (columns - 1)) / columns;
            assertEquals(2 * columns, list.getChildCount());
            for (int i = 0; i < 2 * columns; i++) {
                View cell = list.getChildAt(i);
                assertEquals(width, cell.getWidth());
                assertEquals(i % columns * (width + spacing), cell.getLeft());
                // The first row sits at 0 with no gap above it, and the second row starts at 100
                // plus the spacing.
                assertEquals(i / columns * (100 + spacing), cell.getTop());
            }
        }
    }

    /**
     * Screen is a BaseActivity that accepts only intents with an "ok" extra and records whether
     * its flow started.
     */
    public static class Screen extends BaseActivity {
        boolean started;

        @Override
        protected boolean checkIntent(Intent intent) {
            return intent.hasExtra("ok");
        }

        @Override
        protected void startFlow() {
            started = true;
        }

        @Override
        protected int setLayoutId() {
            return R.layout.activity_ui_test;
        }
    }

    @Test
    public void baseActivityWithAnAcceptedIntentSetsItsLayoutAndStartsTheFlow() {
        // setup runs the full lifecycle, so the layout from setLayoutId is inflated and the flow
        // starts.
        Screen screen = Robolectric.buildActivity(Screen.class, new Intent().putExtra("ok", true)).setup().get();
        assertNotNull(screen.findViewById(R.id.tabLayout));
        assertTrue(screen.started);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void baseActivityWithARejectedIntentFinishes() {
        // Only create is run, because a rejected intent makes the screen finish. The checks show
        // that neither the layout nor the flow was reached.
        Screen screen = Robolectric.buildActivity(Screen.class, new Intent()).create().get();
        assertTrue(screen.isFinishing());
        assertFalse(screen.started);
        assertNull(screen.findViewById(R.id.tabLayout));
    }
}
