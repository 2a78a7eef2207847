/*
 * Checks the first-run intro and the categories screen. A fresh device sees the intro pager with
 * the drawer locked, and yes on the last page opens categories as the only back-stack entry. A
 * known device opens categories from the drawer and sees its saved category marked. It toggles
 * rows and subscribes, which sends the marked set to the server and returns to gifts. Reopening
 * then shows the saved marks.
 */
package pro.prilenor.freegifts;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import pro.prilenor.freegifts.ui.CategoriesFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.SliderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroCategoriesTest extends AppTest {
    @Test
    public void introYesOpensCategoriesWithoutTheIntroBehind() {
        // launch() without a stored device id, so the intro appears.
        launch(main());
        SliderFragment intro = waitForScreen(SliderFragment.class);
        ViewPager pager = (ViewPager) intro.getView().findViewById(R.id.vp);
        // At least two pages, so the last page, the only one with yes, is not the first one.
        assertTrue(pager.getAdapter().getCount() >= 2);
        assertEquals(View.VISIBLE, intro.getView().findViewById(R.id.cpi).getVisibility());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The intro is not opened with drawer(), so the drawer stays locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(activity.findViewById(R.id.drawer_list)));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs the looper once so the pager lays out the last page.
        waitFor(() -> true);
        // The pager keeps neighboring pages as children; only the last page's yes button is
        // visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.btn_yes).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).findViewById(R.id.btn_yes).performClick();
            }
        }
        waitForScreen(CategoriesFragment.class);
        // A single entry means the intro is not left beneath categories.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void subscribeSavesTheMarkedCategoriesAndOpensGifts() {
        launchKnown(main(), "2");
        waitForScreen(GiftsTabFragment.class);
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        CategoriesFragment categories = waitForScreen(CategoriesFragment.class);
        // The title comes from the screen's title resource, set when the screen is shown.
        assertEquals("Categories", activity.getActionBar().getTitle());
        ListView list = (ListView) categories.getView().findViewById(R.id.lv);
        assertEquals(1, list.getHeaderViewsCount());
        // The device starts in category "2", which this row shows as marked.
        assertTrue(marked(row(categories, "Shopping")));
        row(categories, "Games").performClick();
        // Waits because the check image changes only after the click is handled.
        waitFor(() -> marked(row(categories, "Games")));
        row(categories, "Shopping").performClick();
        waitFor(() -> !marked(row(categories, "Shopping")));
        row(categories, "Services").performClick();
        categories.getView().findViewById(R.id.btn_subscribe).performClick();
        waitForScreen(GiftsTabFragment.class);
        // Sorted because the server's category order is not fixed.
        assertEquals(Arrays.asList("1", "3"), backend().device(DEVICE).categories.stream().sorted().toList());
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        CategoriesFragment again = waitForScreen(CategoriesFragment.class);
        assertTrue(marked(row(again, "Games")) && marked(row(again, "Services")) && !marked(row(again, "Shopping")));
    }

    private static boolean marked(View row) {
        // A row counts as marked when its iv_check drawable was created from
        // R.drawable.checkbox_on.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_on;
    }
}
