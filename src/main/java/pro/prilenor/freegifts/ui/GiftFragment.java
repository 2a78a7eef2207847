/*
 * Shows one gift offer passed in the "gift" argument and runs the action flow for its type.
 * initViews finds the gallery pager and indicator and hooks the contact field. initProperties
 * reads the GiftDto and fills the screen through bind, and bind ends by choosing a flow in
 * bindType. The flows share the main button R.id.btn, and several of them swap its text and click
 * handler as the user advances. The contact flows post the entered phone or email to the server
 * with the offer id, and a Handler drives a once-a-second countdown that onDestroyView cancels.
 */
package pro.prilenor.freegifts.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.data.GiftDto;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.data.base.RestApi;
import pro.prilenor.ui.base.BaseFragment;

public class GiftFragment extends BaseFragment {
    private ViewPager mVP;
    private CirclePageIndicator mCpi;
    private GiftDto mGift;
    /**
     * Owns the countdown runnables posted by bindTimer; onDestroyView clears every message on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Copies whatever et_code shows at click time, so after showPromo it copies the full promo
     * code and after showLink the gift link.
     */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("code", getAQ().id(R.id.et_code).getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.lbl_copied, Toast.LENGTH_SHORT).show();
        }
    };
    private View.OnClickListener loadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception is swallowed, such as ActivityNotFoundException when no app handles
            // the URL, and the tap then does nothing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mGift.getLink())));
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void initViews() {
        mVP = (ViewPager) getAQ().id(R.id.vp).getView();
        mCpi = (CirclePageIndicator) getAQ().id(R.id.cpi).getView();
        // Any edit to the contact field clears the red highlight that a failed validation set.
        getAQ().id(R.id.et_contact).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bindError(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        // Requires a "gift" GiftDto in the arguments; every later bind step reads mGift, and mVP
        // and mCpi must already be set by initViews.
        mGift = (GiftDto) getArguments().getSerializable("gift");
        setTitle(mGift.getName());
        mVP.setAdapter(new GalleryAdapter(getContext(), mGift.getImage_list()));
        // The pager gets its adapter first because the indicator's setViewPager needs one already
        // attached.
        mCpi.setViewPager(mVP);
        bind();
    }

    private void bind() {
        getAQ().id(R.id.tv_name).text(mGift.getName());
        String avatar = mGift.getIcon();
        // Picasso rejects an empty path, so a missing icon is replaced by a non-empty string.
        if (TextUtils.isEmpty(avatar)) {
            avatar = "empty";
        }
        Picasso.with(getContext()).load(avatar).into(getAQ().id(R.id.iv_avatar).getImageView());
        // Only a show_timer of 1 starts the countdown; other values leave tv_timer as the layout
        // defines it.
        if (mGift.getShow_timer() == 1) {
            bindTimer();
        }
        // top == 1 gives a green timer and button and shows the top badge; any other value gives
        // red and an INVISIBLE badge that still keeps its space.
        getAQ().id(R.id.tv_timer).textColor(mGift.getTop() == 1 ? getContext().getResources().getColor(R.color.text_green) : getContext().getResources().getColor(R.color.red));
        getAQ().id(R.id.iv_top).visibility(mGift.getTop() == 1 ? View.VISIBLE : View.INVISIBLE);
        getAQ().id(R.id.tv_count).text(mGift.getTotal_action() + "");
        getAQ().id(R.id.tv_desc).text(mGift.getPreview_text());
        getAQ().id(R.id.more_desc).text(mGift.getDetail_first_text());
        getAQ().id(R.id.btn).text(mGift.getButton_first_text()).background(mGift.getTop() == 1 ? R.drawable.green_btn : R.drawable.red_btn);
        bindSale();
        getAQ().id(R.id.btn_copy).clicked(copyClickListener);
        // Runs last; the type flow attaches the main button's click handler, which bind itself
        // never sets.
        bindType();
    }

    private void bindSale() {
        // Each text is parsed as HTML with an ImageFetcher as the image getter for img tags; an
        // empty reward or new price leaves its view untouched, while an empty old price hides its
        // whole container.
        if (!TextUtils.isEmpty(mGift.getReward())) {
            getAQ().id(R.id.tv_sale).text(Html.fromHtml(mGift.getReward(), new ImageFetcher(getContext(), getAQ().id(R.id.tv_sale).getTextView(), mGift.getReward()), null));
        }
        if (!TextUtils.isEmpty(mGift.getPrice_old())) {
            getAQ().id(R.id.tv_old_price).text(Html.fromHtml(mGift.getPrice_old(), new ImageFetcher(getContext(), getAQ().id(R.id.tv_old_price).getTextView(), mGift.getPrice_old()), null));
            getAQ().id(R.id.old_price).visible();
        } else {
            getAQ().id(R.id.old_price).gone();
        }
        if (!TextUtils.isEmpty(mGift.getPrice_new())) {
            getAQ().id(R.id.tv_price).visible().text(Html.fromHtml(mGift.getPrice_new(), new ImageFetcher(getContext(), getAQ().id(R.id.tv_price).getTextView(), mGift.getPrice_new()), null));
        }
    }

    private void bindType() {
        // Types other than these four leave the main button without a handler from this class.
        switch (mGift.getType()) {
            case "ApplicationPromocode":
                bindPromocode();
                break;
            case "WebOffer":
                bindWebOffer();
                break;
            case "Application":
                bindApp();
                break;
            case "GetContact":
                bindContact();
                break;
        }
    }

    private void bindContact() {
        // The first tap only reveals the phone form; submitting happens through the handler that
        // askPhone installs.
        getAQ().id(R.id.btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPhone();
            }
        });
    }

    private void askPhone() {
        getAQ().id(R.id.ll_contact).visible();
        // Replacing the handler makes later taps submit the field instead of reopening the form.
        getAQ().id(R.id.btn).text(mGift.getButton_second_text()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getAQ().id(R.id.et_contact).getEditable().toString();
                if (validatePhone(phone)) {
                    sendMyPhone(phone);
                }
            }
        });
        getAQ().id(R.id.tv_contact).text(mGift.getDetail_second_text()).visible();
        getAQ().id(R.id.et_contact).getEditText().setHint(R.string.hnt_phone);
        getAQ().id(R.id.et_contact).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps input at 13 characters; setFilters replaces any filters the field already had.
        getAQ().id(R.id.et_contact).getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
    }

    private void sendMyPhone(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offer_id", mGift.getId());
        params.put("phone", phone);
        // Posts offer_id and phone through the apply call; an error code of 0 hides the main
        // button, leaving the form with no submit button.
        RestApi.rest().apply(params).enqueue(new BaseCallback<Res<Object>>(getContext()) {
            @Override
            public void onSuccess(Res<Object> bean) {
                if (bean.getError().getCode() == 0) {
                    getAQ().id(R.id.btn).gone();
                }
            }
        });
    }

    private void bindApp() {
        getAQ().id(R.id.btn).clicked(loadClickListener);
    }

    private void bindWebOffer() {
        getAQ().id(R.id.btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askEmail();
            }
        });
    }

    private void askEmail() {
        getAQ().id(R.id.ll_contact).visible();
        // Same swap as askPhone: later taps validate and send the email.
        getAQ().id(R.id.btn).text(mGift.getButton_second_text()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getAQ().id(R.id.et_contact).getEditable().toString();
                if (validateMail(email)) {
                    sendMyMail(email);
                }
            }
        });
        getAQ().id(R.id.tv_contact).text(mGift.getDetail_second_text()).visible();
        getAQ().id(R.id.et_contact).getEditText().setHint(R.string.htn_email);
        // Unlike the phone form, no length filter is set here.
        getAQ().id(R.id.et_contact).getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    private void sendMyMail(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offer_id", mGift.getId());
        params.put("email", email);
        // Same request as sendMyPhone with email in place of phone; success reveals the link
        // rather than only hiding the button.
        RestApi.rest().apply(params).enqueue(new BaseCallback<Res<Object>>(getContext()) {
            @Override
            public void onSuccess(Res<Object> bean) {
                if (bean.getError().getCode() == 0) {
                    showLink();
                }
            }
        });
    }

    private void showLink() {
        // Puts the gift link into et_code next to its copy button and removes the main button,
        // which ends the web-offer flow.
        getAQ().id(R.id.btn_copy).visible();
        getAQ().id(R.id.et_code).text(mGift.getLink()).visible();
        getAQ().id(R.id.btn).gone();
    }

    private boolean validateMail(String email) {
        // Empty input and any string that Patterns.EMAIL_ADDRESS does not fully match both fail; a
        // failure marks the field red and shows a toast.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            bindError(true);
            Toast.makeText(getContext(), R.string.lbl_wrong_email, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void bindError(boolean error) {
        // Red while an input is invalid, the normal bg colour otherwise.
        getAQ().id(R.id.contact_line).background(error ? R.color.red : R.color.bg);
    }

    private boolean validatePhone(String phone) {
        // Patterns.PHONE must match the whole string: "555-0100" passes while "12ab" fails.
        if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            bindError(true);
            Toast.makeText(getContext(), R.string.lbl_wrong_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Keeps the first half of the code visible and masks the rest with '*'
    private String getHalfCode(String code) {
        StringBuilder sb = new StringBuilder();
        // half is the length minus the rounded-up half, so the visible part is the shorter half: 5
        // characters give 5 - 3 = 2 shown and 3 stars, 4 give 2 and 2; an empty code yields an
        // empty string, and code must be non-null.
        int half = code.length() - Math.round(code.length() / 2.0f);
        for (int i = 0; i < code.length(); i++) {
            if (i < half) {
                sb.append(code.charAt(i));
            } else {
                sb.append("*");
            }
        }
        return sb.toString();
    }

    private void bindPromocode() {
        // The masked code is shown first; the full code and the copy button appear only after the
        // main button is tapped.
        getAQ().id(R.id.et_code).text(getHalfCode(mGift.getPromo_code())).visible();
        getAQ().id(R.id.btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromo();
            }
        });
    }

    private void showPromo() {
        getAQ().id(R.id.et_code).text(mGift.getPromo_code());
        getAQ().id(R.id.btn_copy).visible();
        // After the reveal, the button opens the gift link through loadClickListener.
        getAQ().id(R.id.btn).text(mGift.getButton_second_text()).clicked(loadClickListener);
    }

    // Updates the countdown once a second
    private void bindTimer() {
        // Reschedules itself every second until onDestroyView removes it; the catch keeps a
        // failure there from crashing the loop.
        getAQ().id(R.id.tv_timer).visible().text(GiftsAdapter.getDeadline(getContext(), mGift.getDate_end()));
        // Each run refreshes the text and posts the next one, so with bind calling this once, one
        // runnable is pending at a time.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bindTimer();
                } catch (Exception ignored) {
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending countdown run first, so the loop stops together with the views.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
