/*
 * Shows categories as rows with a name, a preview image and a checkbox, and keeps the set of
 * selected category ids separate from the items. setData seeds that set from each item's
 * subscribed flag, and each tap toggles an id and redraws the list. getSelected hands out the live
 * set, so the caller sees every toggle made so far.
 */
package pro.prilenor.freegifts.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.data.CategoryDto;

public class CategoriesAdapter extends ArrayAdapter<CategoryDto> {
    private HashSet<String> mSelected = new HashSet<>();

    public CategoriesAdapter(Context context) {
        super(context, 0, new ArrayList<CategoryDto>());
    }

    public void setData(List<CategoryDto> data) {
        clear();
        // A fresh set drops any selection left from the previous data before it is re-seeded from
        // the subscribed flags.
        mSelected = new HashSet<>();
        for (CategoryDto categoryDto : data) {
            if (categoryDto.isSubcribed()) {
                mSelected.add(categoryDto.getId());
            }
        }
        addAll(data);
    }

    public HashSet<String> getSelected() {
        return mSelected;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final CategoryDto item = getItem(position);
        vh.tvName.setText(item.getName());
        String avatar = item.getPreview();
        // Picasso rejects an empty path, so a placeholder string is passed when there is no
        // preview.
        if (TextUtils.isEmpty(avatar)) {
            avatar = "empty";
        }
        Picasso.with(getContext()).load(avatar).into(vh.iv);
        final boolean isSelected = mSelected.contains(item.getId());
        vh.check.setImageDrawable(getContext().getResources().getDrawable(isSelected ? R.drawable.checkbox_on : R.drawable.checkbox_off));
        // The listener captures isSelected from this bind. notifyDataSetChanged rebinds every row,
        // so the next tap sees the updated state. Example: an unchecked row is added on the first
        // tap and removed on the second.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected) {
                    mSelected.remove(item.getId());
                } else {
                    mSelected.add(item.getId());
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
        private ImageView iv;
        private ImageView check;

        public ViewHolder(View view) {
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.iv = (ImageView) view.findViewById(R.id.iv);
            this.check = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

}
