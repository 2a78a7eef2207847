/*
 * Shows listScreens() as pages of a ViewPager in R.layout.fragment_tabs, with the page titles
 * taken from listTitles() at the same index. The pages are child fragments, so their own onShown()
 * leaves the toolbar and drawer to this fragment.
 */
package pro.prilenor.ui.fragments.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import pro.prilenor.freegifts.R;
import pro.prilenor.ui.base.BaseFragment;
import pro.prilenor.ui.util.Screen;

/**
 * A pager of listScreens(), one tab each, titled by listTitles() in the same order.
 */
public abstract class BaseTabsFragment extends BaseFragment {

    protected abstract String[] listTitles();

    protected abstract Screen[] listScreens();

    @Override
    protected int getContainerView() {
        // Fixed layout, because the name-derived default would differ for each subclass.
        return R.layout.fragment_tabs;
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        final Screen[] screens = listScreens();
        final String[] titles = listTitles();
        ViewPager pager = (ViewPager) getAQ().id(R.id.pager).getView();
        // The child manager makes the tabs children, which is what the tests search through
        // getChildFragmentManager().
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment exists yet for the
                // position, so each call makes a new instance.
                return screens[position].create();
            }

            @Override
            public int getCount() {
                return screens.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles must have at least as many entries as screens, or this throws
                // ArrayIndexOutOfBoundsException.
                return titles[position];
            }
        });
    }
}
