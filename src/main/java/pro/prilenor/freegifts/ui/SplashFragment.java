package pro.prilenor.freegifts.ui;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.freegifts.data.auth.AuthDto;
import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.freegifts.data.auth.DeviceDto;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.ui.base.BaseFragment;

public class SplashFragment extends BaseFragment {

	@Override
	protected int getContainerView() {
		return R.layout.fragment_splash;
	}

	private boolean isNew;

	@Override
	protected void initViews() {
		// Device registration must succeed before auth runs; on failure the splash stays open.
		AuthManager.device(getActivity(), new BaseCallback<Res<DeviceDto>>(getContext()) {
			@Override
			public void onSuccess(Res<DeviceDto> bean) {
				isNew = bean.getData().getContent().isNew();
				SplashFragment.this.auth();
			}
		});
	}
	private void auth(){
		AuthManager.auth(getActivity(), new BaseCallback<Res<AuthDto>>(getContext()) {
			@Override
			public void onSuccess(Res<AuthDto> bean) {
				// The next screen opens only after a successful auth, and the app list is sent
				// first: the intro for a device the backend has just registered, else the gifts.
				AuthManager.sendMyApps(getActivity());
				if (isNew) {
					openScreen(Screens.SLIDER).remove().apply();
				} else {
					openScreen(Screens.GIFTS).remove().drawer().apply();
				}
			}
		});
	}
}
