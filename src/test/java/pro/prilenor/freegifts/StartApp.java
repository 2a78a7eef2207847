/*
 * Runs the app as a scripted session rather than as a check. Its one test launches the main
 * intent, then plays the steps given in a system property and prints what the screen shows after
 * each one. settle() advances the main looper, prints the screen text only when it differs from
 * the last print held in mShown, and reports toasts, started activities and analytics events.
 * find() and texts() walk the view tree and skip hidden views, so each step acts only on what is
 * visible.
 */
package pro.prilenor.freegifts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import pro.prilenor.freegifts.fcm.MyFirebaseMessagingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of a phone. Launches ContainerActivity against the backend stand-in
 * and prints each screen; -Dlink=URI gives a deferred app link, -Dsteps="step;step" acts as the
 * user: "tap TEXT", "type TEXT", "swipe" (or "swipe back"), "back", "drawer", "push TYPE OFFER_ID",
 * "open" (the notification).
 */
@Config(qualifiers = "h1200dp")
public class StartApp extends AppTest {
    /**
     * The last screen text printed; a step that changes nothing prints nothing. It is cleared
     * after open so the relaunched screen always prints.
     */
    private String mShown = "";

    @Test
    public void start() {
        if (System.getProperty("link") != null) {
            AppLinkData.setDeferredLink(Uri.parse(System.getProperty("link")));
        }
        launch(new Intent(Intent.ACTION_MAIN));
        settle();
        // An unset property gives one empty step, which is skipped below.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                // The first word is the action and the rest, split at the first space, is its
                // argument. "tap New" gives tap with "New", and a step with no space gets an empty
                // argument.
                act(step.trim().split(" ", 2)[0], step.trim().contains(" ") ? step.trim().split(" ", 2)[1] : "");
                settle();
            }
        }
    }

    private void act(String action, String arg) {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        switch (action) {
            case "tap":
                // A text that isn't shown makes find return null, which tap reports instead of
                // clicking.
                tap(find(activity.getWindow().getDecorView(), arg));
                break;
            case "type":
                ((EditText) find(activity.getWindow().getDecorView(), null)).setText(arg);
                break;
            case "swipe":
                View screen = top().getView();
                // The gifts tabs use pager and the offer gallery uses vp, and pager is tried
                // first; with neither on screen the next line throws.
                ViewPager pager = (ViewPager) (screen.findViewById(R.id.pager) != null ? screen.findViewById(R.id.pager) : screen.findViewById(R.id.vp));
                // Moves one page without animation; ViewPager keeps the index within its pages, so
                // swiping past either end stays put.
                pager.setCurrentItem(pager.getCurrentItem() + (arg.equals("back") ? -1 : 1), false);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "drawer":
                DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                // The drawer is child 1 of the DrawerLayout; it opens only where it is unlocked,
                // so on a locked screen the step does nothing.
                if (drawer.getDrawerLockMode(drawer.getChildAt(1)) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    drawer.openDrawer(drawer.getChildAt(1));
                }
                break;
            case "push":
                // The argument is TYPE and OFFER_ID; without an id, push[1] throws.
                String[] push = arg.split(" ");
                HashMap<String, String> data = new HashMap<>();
                data.put("type", push[0]);
                data.put(MyFirebaseMessagingService.OFFER_ID, push[1]);
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                        data, new RemoteMessage.Notification("Offer", "Open offer " + push[1])));
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
                }
                break;
            case "open":
                // Takes the tap intent of the first posted notification, which throws if none was
                // posted. The current activity is finished before the intent is launched.
                Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
                activity.finish();
                launch(intent);
                mShown = "";
                break;
            default:
                System.out.println("unknown step " + action);
        }
    }

    /** The first shown view with that text, or the first shown text field when text is null. */
    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so the search skips that whole
        // subtree.
        if (!view.isShown()) {
            return null;
        }
        // With a null text only an EditText matches; otherwise any TextView, buttons and EditText
        // included, whose whole text equals the argument.
        if (text == null ? view instanceof EditText : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the row or parent that handles the tap. */
    private static void tap(View view) {
        if (view == null) {
            System.out.println("nothing shown to tap");
            return;
        }
        // Climbs from the matched text to the first ancestor with a click listener, so a label
        // inside a button or row can be tapped. If an AdapterView comes first, the tap goes to it
        // as an item click at that child's position.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                // view is now a direct child of the list, which getPositionForView maps to its
                // adapter position; the id passed is 0.
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            view = parent;
        }
        // If no ancestor up to the root had a listener, the root itself is clicked.
        view.performClick();
    }

    private void settle() {
        // 45 rounds of 20 ms real sleep plus 20 ms of looper time, about 0.9 s of each. This lets
        // replies from background threads arrive and lets posted main-thread work run.
        for (int i = 0; i < 45; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A phone draws a frame here, which moves the drawer as it slides.
            activity.findViewById(R.id.drawer_layout).computeScroll();
        }
        // Header: the top screen's class name, or closed when there is none, then the action-bar
        // title in brackets while the bar is showing.
        StringBuilder shown = new StringBuilder("== " + (top() == null ? "closed" : top().getClass().getSimpleName()));
        if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
            shown.append(" [").append(activity.getActionBar().getTitle()).append("]");
        }
        if (activity.isFinishing()) {
            shown.append(" (app closed)");
        }
        texts(activity.getWindow().getDecorView(), shown);
        if (!shown.toString().equals(mShown)) {
            System.out.println(shown);
            mShown = shown.toString();
        }
        // The reset stops the same toast from printing again after the next step.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Each settle takes at most one started activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("opens: " + started.getData());
        }
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("YandexMetrica")) {
            System.out.println("analytics: " + event.msg);
        }
        // Clearing the log prints each analytics event only once.
        ShadowLog.clear();
    }

    /** The texts on screen: the drawer only when open, a pager's current page only. */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Line breaks become spaces so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Child 1 of a DrawerLayout is the drawer, as in the drawer step; its texts count
                // only while it is open.
                boolean closedDrawer = view instanceof DrawerLayout && i == 1 && !((DrawerLayout) view).isDrawerOpen(child);
                // A page counts only if it spans the pager's scroll offset. With pages 1080 wide
                // and a scroll of 1080, the page at 0 to 1080 has right 1080 <= 1080 and is
                // skipped, while the page at 1080 to 2160 is kept.
                boolean otherPage = view instanceof ViewPager && (child.getLeft() > view.getScrollX() || child.getRight() <= view.getScrollX());
                if (!closedDrawer && !otherPage) {
                    texts(child, out);
                }
            }
        }
    }
}
