/*
 * Lists categories under a header and loads them from the backend when the views are built. The
 * subscribe button sends the ids the user has checked. A successful save opens the gifts screen;
 * failures go to BaseCallback's default handling.
 */
package pro.prilenor.freegifts.ui;

import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.freegifts.data.CategoryDto;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.data.base.RestApi;
import pro.prilenor.ui.base.BaseFragment;

public class CategoriesFragment extends BaseFragment {
    private CategoriesAdapter mAdapter;
    private View mHeader;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getTitleId() {
        return R.string.title_cats;
    }

    @Override
    protected void initViews() {
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_cats, null, false);
        mAdapter = new CategoriesAdapter(getContext());
        // The header is added before the adapter is set, which older ListView versions require.
        getAQ().id(R.id.lv).getListView().addHeaderView(mHeader);
        getAQ().id(R.id.lv).adapter(mAdapter);

        getAQ().id(R.id.btn_subscribe).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribe();
            }
        });
        loadData();
    }

    private void subscribe() {
        HashMap<String, Object> params = new HashMap<>();
        // The adapter's live selection set is sent as category_id_list, and Gson serializes it as
        // a JSON array.
        params.put("category_id_list",mAdapter.getSelected());
        RestApi.rest().setCategories(params).enqueue(new BaseCallback<Res<Object>>(getContext()) {
            @Override
            public void onSuccess(Res<Object> bean) {
                openScreen(Screens.GIFTS).remove().drawer().apply();
            }
        });
    }

    private void loadData() {
        RestApi.rest().categories().enqueue(new BaseCallback<Res<List<CategoryDto>>>(getContext()) {
            @Override
            public void onSuccess(Res<List<CategoryDto>> bean) {
                // Replaces the list and resets the checked ids from each category's subscribed
                // flag.
                mAdapter.setData(bean.getData().getContent());
            }
        });
    }
}
