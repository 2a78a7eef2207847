/*
 * Loads remote images for HTML shown in a TextView and returns each one scaled to a fixed height.
 * A cached icon is returned at once; on a miss it returns null, starts an asynchronous Picasso
 * load and keeps that load's Target in a shared static set. When the bitmap arrives it is sized,
 * put in IconCache and the whole source is parsed again with this getter, so the second pass finds
 * the icon in the cache.
 */
package pro.prilenor.freegifts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

import pro.prilenor.utils.Utils;

public class ImageFetcher implements Html.ImageGetter {
	/** Picasso holds a Target only weakly, so each pending one is kept here until it is done. */
	private static final Set<Target> sTargets = new HashSet<>();
	private TextView textView;
	private Context context;
	private String source;
	public ImageFetcher(Context context, TextView textView, String source) {
		this.textView = textView;
		this.context = context;
		this.source = source;
	}

	@Override
	public Drawable getDrawable(final String url) {
		Drawable icon = null;
		// Each call that misses starts its own load, so a URL that appears twice before its first
		// load ends is fetched twice.
		if (IconCache.contains(url)) {
			icon = IconCache.get(url);
		}
		else {
			// Not cached yet: load it, cache it and re-render the text so the cached icon gets picked up
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					sTargets.remove(this);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
					// Intrinsic size of the bitmap in pixels, used only for its aspect ratio.
					int w = bd.getIntrinsicWidth();
					int h = bd.getIntrinsicHeight();
					int padding = (int) Utils.pxFromDp(context, 10);
					int height = (int) Utils.pxFromDp(context, 16);
					// Width keeps the aspect ratio at a 16dp height: a 64x32 bitmap at a 32px
					// height gives 1F*32/32*64 = 64px.
					int width = (int) (1F * height / h * w);
					bd.setBounds(0, 0, width, height);
					IconCache.put(url, bd);
					textView.setCompoundDrawablePadding(padding);
					// Parsing the source again calls getDrawable for every image, which now
					// returns the icon cached just above.
					textView.setText(Html.fromHtml(source, ImageFetcher.this, null));
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					sTargets.remove(this);
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			};
			sTargets.add(target);
			Picasso.with(context).load(url).into(target);
		}
		return icon;
	}
}
