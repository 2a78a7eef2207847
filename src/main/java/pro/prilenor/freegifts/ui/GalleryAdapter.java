/*
 * Pages through a list of image URLs. Each page gets its own view, which shows a spinner until
 * Picasso finishes loading the image or fails. instantiateItem returns the page view itself as its
 * key, which isViewFromObject compares and destroyItem removes.
 */
package pro.prilenor.freegifts.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import pro.prilenor.freegifts.R;

public class GalleryAdapter extends PagerAdapter {
    private Context context;
    private List<String> mPhotos;

    public GalleryAdapter(Context context, List<String> photos) {
        this.context = context;
        mPhotos = photos;
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        final View v = LayoutInflater.from(context).inflate(R.layout.item_gallery, null, false);

        String url = mPhotos.get(position);
        // The spinner is hidden on both success and error, so a failed image does not leave it
        // spinning forever.
        v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Picasso.with(context).load(url).into(((ImageView) v.findViewById(R.id.iv)), new Callback() {
            @Override
            public void onSuccess() {
                v.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                v.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

        ((ViewPager) collection).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor each time it is called.
        return mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
