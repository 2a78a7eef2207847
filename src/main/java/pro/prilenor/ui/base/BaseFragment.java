/*
 * Base of every screen. onCreateView inflates getContainerView() and wraps it in AQuery.
 * onViewCreated then calls initViews() and initProperties() in that order. Each time the fragment
 * is resumed or unhidden, onShown() sets the activity's drawer lock and toolbar. It does this only
 * for fragments without a parent fragment, so pager tabs leave both to their container.
 */
package pro.prilenor.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.Locale;

import pro.prilenor.ui.util.Screen;

/**
 * A screen: inflates its layout, then runs initViews() and initProperties(); a screen shown in
 * the activity's container sets the toolbar and the drawer for itself.
 */
public abstract class BaseFragment extends Fragment {
    private AQuery mAQ;
    private String mTitle;

    /**
     * By default fragment_ and the class name without Fragment, in lower case.
     */
    protected int getContainerView() {
        // Example: GiftsTabFragment becomes "fragment_giftstab", and SliderFragment becomes
        // "fragment_slider".
        String name = "fragment_" + getClass().getSimpleName().replace("Fragment", "").toLowerCase(Locale.US);
        // getIdentifier returns 0 when no such layout exists; screens with another layout name
        // override this, as BaseTabsFragment does.
        return getResources().getIdentifier(name, "layout", getActivity().getPackageName());
    }

    protected abstract void initViews();

    protected void initProperties() {
    }

    protected boolean hasToolbar() {
        return false;
    }

    protected int getTitleId() {
        return 0;
    }

    protected void setTitle(String title) {
        mTitle = title;
        // Before resume the title is only stored and read later by onShown(); once resumed it is
        // applied at once.
        if (isResumed()) {
            onShown();
        }
    }

    protected AQuery getAQ() {
        return mAQ;
    }

    protected BaseFragmentActivity.ScreenOpener openScreen(Screen screen) {
        return ((BaseFragmentActivity) getActivity()).openScreen(screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContainerView(), container, false);
        // getAQ() returns null until this has run.
        mAQ = new AQuery(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews() runs first, so initProperties() can use the views it set up.
        initProperties();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen hidden beneath one opened with add() does not take over the toolbar or drawer.
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShown();
        }
    }

    private void onShown() {
        // Child fragments, such as the tabs of BaseTabsFragment, stop here.
        if (getParentFragment() != null) {
            return;
        }
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        // The drawer unlocks only for screens opened with drawer(); with no arguments it stays
        // locked closed.
        activity.setDrawerEnabled(getArguments() != null && getArguments().getBoolean(BaseFragmentActivity.ARG_DRAWER));
        String title = mTitle;
        // The title comes from setTitle() first, then from getTitleId() when it is non-zero, and
        // is otherwise null.
        if (title == null && getTitleId() != 0) {
            title = getString(getTitleId());
        }
        activity.setToolbar(hasToolbar(), title);
    }
}
