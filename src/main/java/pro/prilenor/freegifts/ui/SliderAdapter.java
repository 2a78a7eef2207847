/*
 * Shows one intro page per string of R.array.intro inside a ViewPager. Only the last page keeps
 * its yes button, which calls the listener. The page count is fixed when the adapter is built.
 */
package pro.prilenor.freegifts.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pro.prilenor.freegifts.R;

/**
 * Intro pages, one per text of the intro array; the last one asks "yes".
 */
public class SliderAdapter extends PagerAdapter {
    private Context mContext;
    private Listener mListener;
    private String[] mPages;

    public SliderAdapter(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        // Read once; getCount() and the last-page check both use this array's length.
        mPages = context.getResources().getStringArray(R.array.intro);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_slide, container, false);
        ((TextView) v.findViewById(R.id.tv_text)).setText(mPages[position]);
        View yes = v.findViewById(R.id.btn_yes);
        // Example: with three texts, only position 2 wires the button, and positions 0 and 1 hide
        // theirs.
        if (position == mPages.length - 1) {
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onYesClicked();
                }
            });
        } else {
            yes.setVisibility(View.GONE);
        }
        // The PagerAdapter contract: the view itself is the page key, so isViewFromObject compares
        // identity and destroyItem removes that same view.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface Listener {
        void onYesClicked();
    }
}
