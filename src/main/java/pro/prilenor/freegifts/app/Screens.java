/*
 * Declares each screen the app can open as a shared Screen constant wrapping the fragment class it
 * creates. Only GIFTS and CATEGORIES are built with a title string, and together they form DRAWER.
 */
package pro.prilenor.freegifts.app;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.ui.CategoriesFragment;
import pro.prilenor.freegifts.ui.GiftFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.HistoryGiftsFragment;
import pro.prilenor.freegifts.ui.NewGiftsFragment;
import pro.prilenor.freegifts.ui.SliderFragment;
import pro.prilenor.freegifts.ui.SplashFragment;
import pro.prilenor.ui.util.Screen;

/**
 * Every screen of the app; the top-level ones carry their drawer title.
 */
public class Screens {
    public static final Screen SPLASH = new Screen(SplashFragment.class);
    public static final Screen SLIDER = new Screen(SliderFragment.class);
    public static final Screen GIFTS = new Screen(GiftsTabFragment.class, R.string.title_gifts);
    public static final Screen CATEGORIES = new Screen(CategoriesFragment.class, R.string.title_cats);
    /**
     * Built with the one-argument constructor, so its title id is 0 and it cannot be given a
     * drawer title.
     */
    public static final Screen NEW = new Screen(NewGiftsFragment.class);
    public static final Screen HISTORY = new Screen(HistoryGiftsFragment.class);
    public static final Screen DETAILS = new Screen(GiftFragment.class);

    /**
     * The array order is the row order; position 1 is CATEGORIES, which the tests click in the
     * drawer.
     */
    public static final Screen[] DRAWER = {GIFTS, CATEGORIES};
}
