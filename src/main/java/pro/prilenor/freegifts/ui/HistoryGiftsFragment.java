/*
 * Loads gifts from RestApi's history call into a GiftsAdapter in history mode, both at start and
 * on each swipe-to-refresh. It reuses the new-gifts layout. The adapter's redraw loop runs while
 * the view exists and is stopped in onDestroyView.
 */
package pro.prilenor.freegifts.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.List;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.data.GiftDto;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.data.base.RestApi;
import pro.prilenor.ui.base.BaseFragment;

import retrofit2.Call;

public class HistoryGiftsFragment extends BaseFragment implements GiftsAdapter.Listener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private GiftsAdapter mAdapter;
    private View mFooter;

    @Override
    protected int getContainerView() {
        return R.layout.fragment_newgifts;
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) getAQ().id(R.id.srl).getView();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // true puts the adapter in history mode; its 500 ms redraw loop starts here and is ended
        // in onDestroyView.
        mAdapter = new GiftsAdapter(getContext(), true, this);
        getAQ().id(R.id.lv).adapter(mAdapter);
        loadData();
    }

    private void loadData() {
        // The spinner also shows for the first load, not only for swipes.
        swipeRefreshLayout.setRefreshing(true);
        RestApi.rest().history(0, 0).enqueue(new BaseCallback<Res<List<GiftDto>>>(getContext()) {
            @Override
            public void onSuccess(Res<List<GiftDto>> bean) {
                // Each successful load replaces the whole list rather than appending to it.
                mAdapter.clear();
                mAdapter.addAll(bean.getData().getContent());
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Res<List<GiftDto>>> call, Throwable t) {
                // BaseCallback handles the failure first, then the spinner is stopped so it does
                // not keep spinning.
                super.onFailure(call, t);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onMore(GiftDto gift) {

    }

    @Override
    public void onInstall(GiftDto gift) {

    }

    @Override
    public void onDestroyView() {
        // Without this the adapter's Handler would keep calling notifyDataSetChanged after the
        // view is gone.
        mAdapter.stop();
        super.onDestroyView();
    }
}
