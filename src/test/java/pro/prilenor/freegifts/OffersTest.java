/*
 * Opens offer details from the new-gifts list and checks how each kind of offer reacts to its main
 * button. A promo offer reveals its code, lets you copy it, then opens a link. A web offer asks
 * for an email, an app offer opens its store link, and a contact offer asks for a phone number.
 * open() stores the details view in a field that tap() and line() then read, so open must run
 * first in every test. The backend's applications list confirms which contact value reached the
 * server.
 */
package pro.prilenor.freegifts;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pro.prilenor.freegifts.ui.GiftFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.HistoryGiftsFragment;
import pro.prilenor.freegifts.ui.NewGiftsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends AppTest {
    /**
     * Root view of the last details screen opened; it is kept after back is pressed so a test can
     * check it stops updating.
     */
    private View details;

    private void open(String name, String category) {
        launchKnown(main(), category);
        row(tab(NewGiftsFragment.class), name).findViewById(R.id.btn_more).performClick();
        details = waitForScreen(GiftFragment.class).getView();
    }

    private void tap(int id) {
        details.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private String opened() {
        // The data of the next activity the app started, that is, the link it opened; this throws
        // if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private int line() {
        // Colour of the line under the contact field: red after a rejected submit, and back to the
        // bg colour as soon as the text is edited.
        return ((ColorDrawable) details.findViewById(R.id.contact_line).getBackground()).getColor();
    }

    @Test
    public void detailsShowTheOfferAndBackReturnsToTheList() {
        open("Pizza for free", "2");
        assertEquals("Pizza for free", activity.getActionBar().getTitle());
        ViewPager gallery = (ViewPager) details.findViewById(R.id.vp);
        // The picture gallery has two pages.
        assertEquals(2, gallery.getAdapter().getCount());
        // The first page's progress bar turns GONE once its picture has loaded; BackendStub serves
        // pictures under img/.
        waitFor(() -> gallery.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("120", text(details, R.id.tv_count));
        assertEquals("Install the pizza app and enter the code at checkout.", text(details, R.id.more_desc));
        assertEquals("Show the code", text(details, R.id.btn));
        assertEquals(R.drawable.green_btn, shadowOf(details.findViewById(R.id.btn).getBackground()).getCreatedFromResId());
        // The timer reads hours:minutes:seconds, and only 04 or 05 hours are accepted as the time
        // left.
        assertTrue(text(details, R.id.tv_timer).matches("0[45]:\\d\\d:\\d\\d"));
        activity.onBackPressed();
        waitForScreen(GiftsTabFragment.class);
        assertEquals("Gifts", activity.getActionBar().getTitle());
        ((TextView) details.findViewById(R.id.tv_timer)).setText("closed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("closed", text(details, R.id.tv_timer));
    }

    @Test
    public void promoCodeIsRevealedCopiedAndThenOpensTheLink() {
        open("Pizza for free", "2");
        // Before the first press the code is masked after its first four characters, one star for
        // each hidden character: nine characters show as four plus five stars.
        assertEquals("PIZZ*****", text(details, R.id.et_code));
        // The first press reveals the code and relabels the button; the press after copying opens
        // the link.
        tap(R.id.btn);
        assertEquals("PIZZA2026", text(details, R.id.et_code));
        assertEquals("Open the app", text(details, R.id.btn));
        tap(R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PIZZA2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.lbl_copied), ShadowToast.getTextOfLatestToast());
        tap(R.id.btn);
        assertEquals("https://pizza.example/app", opened());
    }

    @Test
    public void webOfferSendsAValidEmailThenShowsTheLinkAndLandsInHistory() throws Exception {
        open("Cinema ticket", "2");
        tap(R.id.btn);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_contact).getVisibility());
        // The contact field is set up for an email address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) details.findViewById(R.id.et_contact)).getInputType());
        // Submitting the empty field turns the line red and shows the wrong-email toast.
        tap(R.id.btn);
        assertEquals(activity.getResources().getColor(R.color.red), line());
        assertEquals(activity.getString(R.string.lbl_wrong_email), ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.et_contact)).setText("me@");
        assertEquals(activity.getResources().getColor(R.color.bg), line());
        tap(R.id.btn);
        assertEquals(activity.getResources().getColor(R.color.red), line());
        ((EditText) details.findViewById(R.id.et_contact)).setText("me@example.com");
        tap(R.id.btn);
        // The button hides once the backend accepts the email, and the code field then shows the
        // link, with a copy button.
        waitFor(() -> details.findViewById(R.id.btn).getVisibility() == View.GONE);
        assertEquals("https://cinema.example/ticket", text(details, R.id.et_code));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_copy).getVisibility());
        // BackendStub adds applications at the front of the list, so index 0 is this submission.
        assertEquals("me@example.com", backend().device(DEVICE).applications.get(0).get("email").getAsString());
        activity.onBackPressed();
        HistoryGiftsFragment history = tab(HistoryGiftsFragment.class);
        // The history tab is refreshed before its row is looked for.
        pullToRefresh(history);
        row(history, "Cinema ticket");
    }

    @Test
    public void appOfferOpensItsLink() {
        open("Puzzle game", "1");
        tap(R.id.btn);
        assertEquals("https://store.example/puzzle", opened());
    }

    @Test
    public void contactOfferSendsAValidPhoneOfAtMost13Characters() {
        open("Free SIM card", "3");
        tap(R.id.btn);
        EditText phone = (EditText) details.findViewById(R.id.et_contact);
        phone.setText("abc");
        tap(R.id.btn);
        assertEquals(activity.getResources().getColor(R.color.red), line());
        assertEquals(activity.getString(R.string.lbl_wrong_phone), ShadowToast.getTextOfLatestToast());
        // The field keeps at most 13 characters: the 14-character input loses its last digit, and
        // the shortened number is what reaches the backend.
        phone.setText("+7999123456789");
        assertEquals("+799912345678", phone.getText().toString());
        tap(R.id.btn);
        waitFor(() -> details.findViewById(R.id.btn).getVisibility() == View.GONE);
        assertEquals("+799912345678", backend().device(DEVICE).applications.get(0).get("phone").getAsString());
    }
}
