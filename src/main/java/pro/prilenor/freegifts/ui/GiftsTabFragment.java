/*
 * Sets up the two-tab gifts screen, with a toolbar and title, holding new gifts and history.
 * listTitles and listScreens are kept in the same order, so each title sits at the same index as
 * its screen.
 */
package pro.prilenor.freegifts.ui;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.ui.fragments.base.BaseTabsFragment;
import pro.prilenor.ui.util.Screen;

public class GiftsTabFragment extends BaseTabsFragment {
    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getTitleId() {
        return R.string.title_gifts;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String[] listTitles() {
        return new String[]{
                getString(R.string.title_new),
                getString(R.string.title_history)
        };
    }

    @Override
    protected Screen[] listScreens() {
        return new Screen[]{
                Screens.NEW,
                Screens.HISTORY
        };
    }
}
