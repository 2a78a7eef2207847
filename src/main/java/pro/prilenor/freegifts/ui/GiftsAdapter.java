/*
 * List adapter for gift rows that also formats the countdown text used by the detail screen. Rows
 * are inflated once and cached in a ViewHolder, then fully rebound on each getView because
 * recycled rows keep old values. The constructor starts a Handler loop that calls
 * notifyDataSetChanged every 500 ms so the row timers tick, and the owning screen must call stop()
 * to end it. In history mode the timer and both buttons are hidden; otherwise the button taps and
 * row taps are forwarded to the Listener.
 */
package pro.prilenor.freegifts.ui;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.data.GiftDto;

public class GiftsAdapter extends ArrayAdapter<GiftDto> {
    /**
     * Shared day.month.year format for deadlines three or more days away; it uses the device's
     * default locale and time zone.
     */
    public static SimpleDateFormat sFormat = new SimpleDateFormat("dd.MM.yyyy");
    private Listener mListener;
    /**
     * true for the history list, where rows show no timer and no buttons.
     */
    private boolean mHistory;
    private Handler mHandler = new Handler();

    public GiftsAdapter(Context context, boolean isHistory, Listener listener) {
        // Resource id 0 is enough because getView inflates item_gift itself instead of relying on
        // ArrayAdapter's default views.
        super(context, 0, new ArrayList<GiftDto>());
        mListener = listener;
        mHistory = isHistory;
        // Redrawing starts at once, even before any items are added.
        reloader();
    }

    // Redraws the list every half second so the countdowns stay current
    private void reloader() {
        // Reposts itself every 500 ms until stop(), refreshing all visible rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    notifyDataSetChanged();
                    reloader();
                } catch (Exception ignored) {
                }
            }
        }, 500);

    }

    /** Stops the redraws; the screen calls it when its views are destroyed. */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * seconds is an end time in Unix epoch seconds, compared against the current clock; three or
     * more days left give a date, two or one day a fixed label, and less than a day hh:mm:ss.
     */
    public static String getDeadline(Context context, long seconds) {
        String deadline;
        // A past deadline counts as 0, which gives 00:00:00.
        long mills = Math.max(0, seconds * 1000 - System.currentTimeMillis());
        // 86400000 is one day in milliseconds; 3 * 86400000 still fits in an int.
        if (mills >= 3 * 86400000) {
            deadline = context.getString(R.string.before) + sFormat.format(new Date(seconds * 1000));
        } else if (mills >= 2 * 86400000) {
            deadline = context.getString(R.string.lbl_2_day);
        } else if (mills >= 86400000) {
            deadline = context.getString(R.string.lbl_1_day);
        } else {
            // Example: 5,025,000 ms left gives hours 1, leaving 1,425,000; then mins 23, leaving
            // 45,000; then secs 45, so the result is "01:23:45".
            int hours = 0;
            if (mills >= 3600000) {
                // Hours stay under 24 here because a day or more took an earlier branch.
                hours = (int) (mills / 1000 / 60 / 60f);
                mills -= hours * 1000 * 60 * 60;
            }
            int mins = 0;
            if (mills >= 60000) {
                mins = (int) (mills / 1000 / 60f);
                mills -= mins * 1000 * 60;
            }
            int secs = (int) (mills / 1000);
            deadline = String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);
        }
        return deadline;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and given a ViewHolder; recycled rows reuse the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        final GiftDto item = getItem(position);
        vh.tvName.setText(item.getName());
        vh.tvDesc.setText(item.getPreview_text());
        vh.tvUsers.setText(item.getTotal_action() + "");
        String avatar = item.getIcon();
        if (TextUtils.isEmpty(avatar)) {
            avatar = "empty";
        }
        Picasso.with(getContext()).load(avatar).into(vh.ivAvatar);
        if (!mHistory) {
            // Visibility, text, colours and listeners are all set on every bind so a recycled row
            // never keeps the previous gift's state.
            vh.tvTimer.setVisibility(item.getShow_timer() == 1 ? View.VISIBLE : View.GONE);
            vh.tvTimer.setText(getDeadline(getContext(), item.getDate_end()));
            vh.tvTimer.setTextColor(item.getTop() == 1 ? getContext().getResources().getColor(R.color.text_green) : getContext().getResources().getColor(R.color.red));
            vh.ivTop.setVisibility(item.getTop() == 1 ? View.VISIBLE : View.INVISIBLE);
            vh.btnInstall.setBackgroundResource(item.getTop() == 1 ? R.drawable.green_btn : R.drawable.red_btn);
            vh.btnMore.setTextColor(item.getTop() == 1 ? getContext().getResources().getColor(R.color.text_green) : getContext().getResources().getColor(R.color.red));
            // Listeners are recreated on each bind so they capture this position's item.
            vh.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMore(item);
                }
            });
            vh.btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onInstall(item);
                }
            });
            // GetContact gifts hide install but keep its space with INVISIBLE; getType must be
            // non-null.
            if (item.getType().equals("GetContact")) {
                vh.btnInstall.setVisibility(View.INVISIBLE);
            } else {
                vh.btnInstall.setVisibility(View.VISIBLE);
            }
        } else {
            vh.tvTimer.setVisibility(View.GONE);
            vh.btnInstall.setVisibility(View.GONE);
            vh.btnMore.setVisibility(View.GONE);
        }
        bindDetails(vh, item);
        // Tapping anywhere on the row also calls onMore, in both modes.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMore(item);
            }
        });
        return convertView;
    }

    private void bindDetails(ViewHolder vh, GiftDto item) {
        // Each branch also resets its view for empty values, which recycled rows need.
        if (!TextUtils.isEmpty(item.getReward())) {
            vh.tvSale.setText(Html.fromHtml(item.getReward(), new ImageFetcher(getContext(), vh.tvSale, item.getReward()), null));
        } else {
            vh.tvSale.setText("");
        }
        if (!TextUtils.isEmpty(item.getPrice_old())) {
            vh.tvOldPrice.setText(Html.fromHtml(item.getPrice_old(), new ImageFetcher(getContext(), vh.tvOldPrice, item.getPrice_old()), null));
            vh.oldPriceContainer.setVisibility(View.VISIBLE);
        } else {
            vh.oldPriceContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getPrice_new())) {
            vh.tvPrice.setText(Html.fromHtml(item.getPrice_new(), new ImageFetcher(getContext(), vh.tvPrice, item.getPrice_new()), null));
            vh.tvPrice.setVisibility(View.VISIBLE);
        } else {
            vh.tvPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvTimer;
        private TextView tvUsers;
        private TextView tvSale;
        private TextView tvPrice;
        private TextView tvOldPrice;
        private TextView btnMore;
        private TextView btnInstall;
        private ImageView ivAvatar;
        private ImageView ivTop;
        private FrameLayout oldPriceContainer;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvTimer = (TextView) view.findViewById(R.id.tv_timer);
            tvUsers = (TextView) view.findViewById(R.id.tv_count);
            tvSale = (TextView) view.findViewById(R.id.tv_sale);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);
            btnMore = (TextView) view.findViewById(R.id.btn_more);
            btnInstall = (TextView) view.findViewById(R.id.btn_install);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            ivTop = (ImageView) view.findViewById(R.id.iv_top);
            oldPriceContainer = (FrameLayout) view.findViewById(R.id.old_price);
        }
    }

    /**
     * Receives row actions: onMore from the more button or a row tap, onInstall from the install
     * button.
     */
    public interface Listener {
        void onMore(GiftDto gift);

        void onInstall(GiftDto gift);

    }
}
