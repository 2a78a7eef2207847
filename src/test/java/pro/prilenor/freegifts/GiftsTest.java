/*
 * Checks the gift lists and the details screen against the stub server's data. The new-gifts tab
 * is checked for row texts, a ticking countdown and its colors, the install button's link, the
 * rows for added categories, and view recycling. The history tab is refreshed after an application
 * is added and must show the offer without timer or buttons. Also checked: a reward image loaded
 * into IconCache and drawn 16 dp high, and the three forms of GiftsAdapter.getDeadline.
 */
package pro.prilenor.freegifts;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import pro.prilenor.freegifts.ui.GiftFragment;
import pro.prilenor.freegifts.ui.GiftsAdapter;
import pro.prilenor.freegifts.ui.HistoryGiftsFragment;
import pro.prilenor.freegifts.ui.IconCache;
import pro.prilenor.freegifts.ui.ImageFetcher;
import pro.prilenor.freegifts.ui.NewGiftsFragment;
import pro.prilenor.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftsTest extends AppTest {
    /**
     * Expected timer colors, read from the same resources the app uses.
     */
    private final int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_green);
    private final int red = RuntimeEnvironment.getApplication().getResources().getColor(R.color.red);

    @Test
    public void newGiftsListTheOffersOfTheDeviceCategories() throws Exception {
        // The device starts subscribed to category "2" only.
        launchKnown(main(), "2");
        NewGiftsFragment gifts = tab(NewGiftsFragment.class);
        View pizza = row(gifts, "Pizza for free");
        assertEquals("A promo code for a free pizza", text(pizza, R.id.tv_desc));
        assertEquals("120", text(pizza, R.id.tv_count));
        TextView timer = (TextView) pizza.findViewById(R.id.tv_timer);
        // The hours part may be 04 or 05, so the check passes on either side of an hour boundary.
        assertTrue(timer.getText().toString().matches("0[45]:\\d\\d:\\d\\d"));
        assertEquals(green, timer.getCurrentTextColor());
        String before = timer.getText().toString();
        // Sleeping over a second makes the countdown tick at least once.
        Thread.sleep(1100);
        // The row is looked up again because the list may have bound a different view to it.
        waitFor(() -> !before.equals(((TextView) row(gifts, "Pizza for free").findViewById(R.id.tv_timer)).getText().toString()));
        View cinema = row(gifts, "Cinema ticket");
        assertEquals("1 day left", text(cinema, R.id.tv_timer));
        assertEquals(red, ((TextView) cinema.findViewById(R.id.tv_timer)).getCurrentTextColor());
        // The click must start an activity whose data is the offer's link.
        cinema.findViewById(R.id.btn_install).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cinema.example/ticket", opened.getDataString());
        backend().device(DEVICE).categories.add("3");
        backend().device(DEVICE).categories.add("1");
        // Categories "3" and "1" are added on the server and reach the list only through this
        // refresh.
        pullToRefresh(gifts);
        // INVISIBLE keeps the button's space, while GONE removes the timer from the layout.
        assertEquals(View.INVISIBLE, row(gifts, "Free SIM card").findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.GONE, row(gifts, "Free SIM card").findViewById(R.id.tv_timer).getVisibility());
        GiftsAdapter adapter = (GiftsAdapter) ((ListView) gifts.getView().findViewById(R.id.lv)).getAdapter();
        View recycled = adapter.getView(0, null, null);
        // Reuses row 0's view for the last offer, so an empty tv_sale shows the adapter clears
        // text left by an earlier offer.
        adapter.getView(adapter.getCount() - 1, recycled, null);
        assertEquals("Racing game", text(recycled, R.id.tv_name));
        assertEquals("", text(recycled, R.id.tv_sale));
    }

    @Test
    public void historyListsTheAppliedOffersWithoutTimerOrButtons() throws Exception {
        JsonObject application = new JsonObject();
        application.addProperty("offer_id", 3);
        // No categories; the application is added after launch, so only the refresh can bring the
        // history row.
        launchKnown(main());
        HistoryGiftsFragment history = tab(HistoryGiftsFragment.class);
        backend().device(DEVICE).applications.add(application);
        pullToRefresh(history);
        View row = row(history, "Puzzle game");
        assertEquals(View.GONE, row.findViewById(R.id.tv_timer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_more).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_install).getVisibility());
    }

    @Test
    public void imageInTheRewardIsLoadedCachedAndShown16dpHigh() {
        launchKnown(main(), "2");
        final String icon = backend().url() + "img/coin.png?collected";
        String source = "<img src=\"" + icon + "\">";
        TextView text = new TextView(activity);
        // ImageFetcher is the Html ImageGetter that starts loading the icon for this text.
        text.setText(Html.fromHtml(source, new ImageFetcher(activity, text, source), null));
        // A collection runs while the load is in flight; the wait below still needs the icon to
        // reach IconCache.
        System.gc();
        waitFor(() -> IconCache.contains(icon));
        row(tab(NewGiftsFragment.class), "Pizza for free").performClick();
        final TextView sale = (TextView) waitForScreen(GiftFragment.class).getView().findViewById(R.id.tv_sale);
        // Waits until the icon named by the first ImageSpan of the sale text is cached.
        waitFor(() -> IconCache.contains(((Spanned) sale.getText()).getSpans(0, sale.length(), ImageSpan.class)[0].getSource()));
        ImageSpan image = ((Spanned) sale.getText()).getSpans(0, sale.length(), ImageSpan.class)[0];
        // The span draws the very drawable the cache holds.
        assertEquals(IconCache.get(image.getSource()), image.getDrawable());
        // Example: at density 1.0, 16 dp is 16 px high.
        assertEquals((int) Utils.pxFromDp(activity, 16), image.getDrawable().getBounds().height());
    }

    @Test
    public void deadlineShowsDateDaysOrTime() {
        // Deadlines are given in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        long inFourDays = now + 4 * 86400;
        assertEquals("Until " + GiftsAdapter.sFormat.format(new Date(inFourDays * 1000)), GiftsAdapter.getDeadline(context(), inFourDays));
        // The extra 60 seconds keeps the value above two days even if some time passes before the
        // call.
        assertEquals("2 days left", GiftsAdapter.getDeadline(context(), now + 2 * 86400 + 60));
        assertEquals("1 day left", GiftsAdapter.getDeadline(context(), now + 86400 + 60));
        // Example: 5025 s is 1 h 23 min 45 s, so "01:23:45", or ":44" if a second passes first.
        assertTrue(GiftsAdapter.getDeadline(context(), now + 5025).matches("01:23:4[45]"));
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
