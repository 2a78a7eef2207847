/*
 * Checks navigation in the main activity: the gifts screen's title and its New and History tabs,
 * the two-press rule for back at the root, and the side drawer's lock mode and entries. Each test
 * launches as a known device and waits for every screen before it acts on it. The last test also
 * watches the new-gifts list's adapter after that screen is left, to show the list stops
 * refreshing.
 */
package pro.prilenor.freegifts;

import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pro.prilenor.freegifts.ui.CategoriesFragment;
import pro.prilenor.freegifts.ui.GiftFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.HistoryGiftsFragment;
import pro.prilenor.freegifts.ui.NewGiftsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {
    @Test
    public void giftsScreenHasTitleAndNewAndHistoryTabs() {
        launchKnown(main(), "1");
        GiftsTabFragment gifts = waitForScreen(GiftsTabFragment.class);
        assertEquals("Gifts", activity.getActionBar().getTitle());
        ViewPager pager = (ViewPager) gifts.getView().findViewById(R.id.pager);
        assertEquals("New", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertNotNull(tab(NewGiftsFragment.class).getView());
        assertNotNull(tab(HistoryGiftsFragment.class).getView());
    }

    @Test
    public void backAtTheRootClosesOnlyOnASecondPressWithin1500ms() throws Exception {
        launchKnown(main(), "1");
        // btn_more inside the row opens that offer's details.
        row(tab(NewGiftsFragment.class), "Puzzle game").findViewById(R.id.btn_more).performClick();
        waitForScreen(GiftFragment.class);
        activity.onBackPressed();
        waitForScreen(GiftsTabFragment.class);
        // The first back at the root only shows the exit toast; it doesn't finish the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.lbl_exit), ShadowToast.getTextOfLatestToast());
        // 1600 ms is past the 1500 ms window, so the next press counts as a first press again and
        // must not finish. Only the press after it, made within the window, closes the activity.
        Thread.sleep(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerListsTopScreensOnlyWhereOpenedWithDrawer() {
        launchKnown(main(), "1");
        waitForScreen(GiftsTabFragment.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(list));
        assertEquals("Gifts", list.getAdapter().getItem(0));
        assertEquals("Categories", list.getAdapter().getItem(1));
        // Tapping the row itself, not btn_more, also opens the details, and there the drawer is
        // locked closed.
        row(tab(NewGiftsFragment.class), "Puzzle game").performClick();
        waitForScreen(GiftFragment.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(list));
        activity.onBackPressed();
        waitForScreen(GiftsTabFragment.class);
        // Counts onChanged calls on the new-gifts list's adapter, to see whether it keeps
        // redrawing once that screen is hidden.
        final int[] redraws = new int[1];
        ((ListView) tab(NewGiftsFragment.class).getView().findViewById(R.id.lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        drawer.openDrawer(list);
        list.performItemClick(null, 1, 1);
        waitForScreen(CategoriesFragment.class);
        // Opening Categories from the drawer leaves a single back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The count is reset after the switch, then two seconds of looper time pass; the hidden
        // list's adapter must not be notified, so a periodic refresh on it must stop when its
        // screen is left.
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, redraws[0]);
    }
}
