package pro.prilenor.ui.util;

import android.support.v4.app.Fragment;

/**
 * One screen of the app: the fragment it opens, and the title it has in the navigation drawer.
 */
public class Screen {
    private final Class<? extends Fragment> mFragment;
    private final int mTitleId;

    /**
     * A title id of 0 means the screen has no drawer title, so it must not appear in a drawer
     * list.
     */
    public Screen(Class<? extends Fragment> fragment) {
        this(fragment, 0);
    }

    public Screen(Class<? extends Fragment> fragment, int titleId) {
        mFragment = fragment;
        mTitleId = titleId;
    }

    /**
     * Each call makes a new instance and needs a public no-argument constructor; any failure is
     * rethrown with the class name.
     */
    public Fragment create() {
        try {
            return mFragment.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open " + mFragment.getName(), e);
        }
    }

    public int getTitleId() {
        return mTitleId;
    }
}
