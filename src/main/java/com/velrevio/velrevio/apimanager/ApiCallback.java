/*
 * Wraps a Retrofit callback so that results can be dropped: once cancel() has run, neither success
 * nor failure reaches the subclass handlers.
 */
package com.velrevio.velrevio.apimanager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * One-way flag with no reset, so a cancelled callback stays silent for good.
     */
    private boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!cancelled)
            handleSuccess(t, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (!cancelled)
            handleFailure(retrofitError);
    }

    protected abstract void handleSuccess(T t, Response response);

    protected abstract void handleFailure(RetrofitError retrofitError);
}
