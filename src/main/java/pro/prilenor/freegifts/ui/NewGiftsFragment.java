/*
 * Shows the gift list from the REST API in an adapter, with pull-to-refresh reloading it. When the
 * view is built it loads the list, then opens the details of any pending referrer order and then
 * of any pending push order. Each pending value is cleared after use so it opens only once.
 */
package pro.prilenor.freegifts.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.List;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.freegifts.data.GiftDto;
import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.data.base.RestApi;
import pro.prilenor.ui.base.BaseFragment;

import retrofit2.Call;

public class NewGiftsFragment extends BaseFragment implements GiftsAdapter.Listener {
	private SwipeRefreshLayout swipeRefreshLayout;
	private GiftsAdapter mAdapter;
	private View mFooter;

	public static final int PAGE_SIZE = 10;
	@Override
	protected void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) getAQ().id(R.id.srl).getView();
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		mAdapter = new GiftsAdapter(getContext(), false, this);
		getAQ().id(R.id.lv).adapter(mAdapter);
		loadData();
		if (AuthManager.hasRef()){
			YandexMetrica.reportEvent("has_ref");
			// The from value in the analytics bundle is 0 for a referrer order and 1 for a push
			// order.
			openOrder(AuthManager.getRef(), 0);
			AuthManager.setReferrer(getContext(), null);
		}
		if (AuthManager.hasPushOrder()){
			openOrder(AuthManager.getPushOrder(), 1);
			AuthManager.setPushOrderId(null);
		}
	}

	/**
	 * Parses the order id, reports the attempt and on success opens the first returned gift in the
	 * details screen.
	 */
	private void openOrder(String order, final int from){
		final HashMap<String, Object> bundle = new HashMap<>();
		bundle.put("from", from);
		long o = 0;
		try {
			o = Long.valueOf(order);
		} catch (Exception e){
			// A failed parse leaves o at 0, so the message stored here is not sent: the check
			// below only reports "open_fault".
			bundle.put("ex", e.getMessage());
		}
		// An id of "0" and one that fails to parse, such as "abc", both end here.
		if (o == 0){
			YandexMetrica.reportEvent("open_fault");
			return;
		}
		YandexMetrica.reportEvent("open_try", bundle);
		RestApi.rest().offerById(o).enqueue(new BaseCallback<Res<List<GiftDto>>>(getContext()) {
			@Override
			public void onSuccess(Res<List<GiftDto>> bean) {
				YandexMetrica.reportEvent("open_success_count", bean.getData().getContent().size() + "");
				// An empty result opens nothing; only the first gift is used.
				if (bean.getData().getContent().size() > 0){
					onMore(bean.getData().getContent().get(0));
				}
			}
		});
	}
	private void loadData(){
		swipeRefreshLayout.setRefreshing(true);
		RestApi.rest().offer(0, 0).enqueue(new BaseCallback<Res<List<GiftDto>>>(getContext()) {
			@Override
			public void onSuccess(Res<List<GiftDto>> bean) {
				// The list is cleared before adding, so each refresh replaces the content rather
				// than appending to it.
				mAdapter.clear();
				mAdapter.addAll(bean.getData().getContent());
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(Call<Res<List<GiftDto>>> call, Throwable t) {
				super.onFailure(call, t);
				// The spinner is stopped on failure as well, so it does not keep spinning after an
				// error.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onMore(GiftDto giftDto) {
		openScreen(Screens.DETAILS).argSer("gift", giftDto).add().apply();
	}

	@Override
	public void onInstall(GiftDto giftDto) {
		// Any exception, such as there being no app to open the link, is caught and ignored.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(giftDto.getLink())));
		} catch (Exception e){

		}
	}

	@Override
	public void onDestroyView() {
		// The adapter is stopped before the view is torn down.
		mAdapter.stop();
		super.onDestroyView();
	}
}
