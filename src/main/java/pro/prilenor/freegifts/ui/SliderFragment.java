/*
 * Shows intro pages in a ViewPager with a dot indicator and moves to the categories screen when
 * the user confirms.
 */
package pro.prilenor.freegifts.ui;

import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.ui.base.BaseFragment;

public class SliderFragment extends BaseFragment implements SliderAdapter.Listener {
	private ViewPager mVP;
	private CirclePageIndicator mCpi;
	@Override
	protected void initViews() {
		mVP = (ViewPager) getAQ().id(R.id.vp).getView();
		mCpi = (CirclePageIndicator) getAQ().id(R.id.cpi).getView();
		SliderAdapter adapter = new SliderAdapter(getContext(), this);
		mVP.setAdapter(adapter);
		// The indicator is bound after the adapter is set, as it reads its page count from the
		// pager's adapter.
		mCpi.setViewPager(mVP);
	}

	@Override
	public void onYesClicked() {
		openScreen(Screens.CATEGORIES).remove().apply();
	}
}
