/*
 * Hosts all screens in R.id.container inside a DrawerLayout. onCreate builds the drawer, then
 * calls the subclass's init(), then opens defaultScreen() on a fresh start. Screens are opened
 * through the ScreenOpener builder, which puts every opening on the back stack. Each top-level
 * BaseFragment then sets the drawer lock and the action bar through setDrawerEnabled and
 * setToolbar when it is shown.
 */
package pro.prilenor.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;

import pro.prilenor.freegifts.R;
import pro.prilenor.ui.util.Screen;

/**
 * Holds every screen in one container, each on the back stack, with the navigation drawer beside
 * it; screens opened with drawer() unlock the drawer, the others keep it closed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Package-private so BaseFragment can read the flag that drawer() puts into the arguments.
     */
    static final String ARG_DRAWER = "drawer";
    private DrawerLayout mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Builds the drawer before init() and before the first screen opens.
        initDrawer();
        init();
        // On recreation the FragmentManager restores the screens itself; opening the default
        // screen again would stack a second copy.
        if (savedInstanceState == null) {
            openScreen(defaultScreen()).apply();
        }
    }

    public abstract void init();

    protected abstract Screen defaultScreen();

    /**
     * The top-level screens that the drawer lists, each with a title.
     */
    protected Screen[] drawerScreens() {
        // With no screens the drawer list is empty.
        return new Screen[0];
    }

    public ScreenOpener openScreen(Screen screen) {
        return new ScreenOpener(screen);
    }

    private void initDrawer() {
        final Screen[] screens = drawerScreens();
        String[] titles = new String[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // getString throws Resources.NotFoundException for title id 0, so every drawer screen
            // needs a title.
            titles[i] = getString(screens[i].getTitleId());
        }
        ListView list = (ListView) findViewById(R.id.drawer_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawer.closeDrawers();
                // remove() pops the current screen first, so moving between drawer screens swaps
                // the top entry instead of growing the back stack; drawer() keeps the drawer
                // unlocked on the new screen.
                openScreen(screens[position]).remove().drawer().apply();
            }
        });
        // Starts locked; each top-level screen's onShown() sets the lock afterwards.
        setDrawerEnabled(false);
    }

    void setDrawerEnabled(boolean enabled) {
        mDrawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    void setToolbar(boolean visible, CharSequence title) {
        // getActionBar() is null when the theme has no action bar, and then setToolbar does
        // nothing.
        ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        if (visible) {
            bar.setTitle(title);
            bar.show();
        } else {
            bar.hide();
        }
    }

    /**
     * Opens a screen: on top of the current one with add(), in its place otherwise; remove() first
     * drops the current screen from the back stack.
     */
    public class ScreenOpener {
        private final Screen mScreen;
        /**
         * Handed to the new fragment as its arguments, including the drawer flag.
         */
        private final Bundle mArgs = new Bundle();
        private boolean mAdd;
        private boolean mRemove;

        private ScreenOpener(Screen screen) {
            mScreen = screen;
        }

        public ScreenOpener argSer(String key, Serializable value) {
            mArgs.putSerializable(key, value);
            return this;
        }

        public ScreenOpener add() {
            mAdd = true;
            return this;
        }

        public ScreenOpener remove() {
            mRemove = true;
            return this;
        }

        public ScreenOpener drawer() {
            mArgs.putBoolean(ARG_DRAWER, true);
            return this;
        }

        public void apply() {
            FragmentManager fm = getSupportFragmentManager();
            // Read before the pop, which FragmentManager runs later, not at once.
            Fragment current = fm.findFragmentById(R.id.container);
            if (mRemove) {
                fm.popBackStack();
            }
            Fragment fragment = mScreen.create();
            fragment.setArguments(mArgs);
            FragmentTransaction transaction = fm.beginTransaction();
            // With add() the current screen is only hidden and returns intact on back; with no
            // current screen the code falls back to replace.
            if (mAdd && current != null) {
                transaction.hide(current).add(R.id.container, fragment);
            } else {
                transaction.replace(R.id.container, fragment);
            }
            // Every apply() adds one back-stack entry, so back undoes each opening.
            transaction.addToBackStack(null).commit();
        }
    }
}
