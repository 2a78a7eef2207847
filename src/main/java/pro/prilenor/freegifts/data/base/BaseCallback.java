/*
 * Wraps Retrofit's callback so callers only implement onSuccess. A Res body is routed by its error
 * code: code 0 goes to onSuccess, code 4 starts a re-authentication that re-runs the same request,
 * and any other code or any exception goes to onFailure. The context is kept only to start that
 * re-authentication.
 */
package pro.prilenor.freegifts.data.base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import pro.prilenor.freegifts.data.auth.AuthDto;
import pro.prilenor.freegifts.data.auth.AuthManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<T> {

    private Context context;

    public BaseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // A body that is null or not a Res falls through both branches, so neither onSuccess
            // nor onFailure runs.
            if (response.body() instanceof Res) {
                if (((Res) response.body()).getError().getCode() == 0) {
                    onSuccess(response.body());
                } else if (((Res) response.body()).getError().getCode() == 4) {
                    reauth(call);
                } else {
                    onFailure(call, new Throwable("no success"));
                }
            }
        } catch (Exception e){
            // A malformed response, or a failure in onSuccess, is reported as a failure
            onFailure(call, e);
        }
    }

    /**
     * Runs the auth request with its own BaseCallback. Only a successful auth leads to
     * afterReauth, so a failed re-authentication never retries the original call.
     */
    protected void reauth(final Call call) {
        AuthManager.auth(context, new BaseCallback<Res<AuthDto>>(context) {
            @Override
            public void onSuccess(Res<AuthDto> bean) {
                BaseCallback.this.afterReauth(call);
            }
        });
    }

    protected void afterReauth(Call call){
        // A Retrofit call runs only once, so a clone is enqueued. Because this same callback is
        // reused, another code 4 on the retry starts another round.
        call.clone().enqueue(this);
    }

    public abstract void onSuccess(T bean);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.v("basecallback",""+t.getMessage());
        HashMap<String, Object> params = new HashMap<>();
        params.put("error", ""+t.getMessage());
    }
}
