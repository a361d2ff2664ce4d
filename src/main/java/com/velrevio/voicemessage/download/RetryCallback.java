/*
 * Retrofit callback base that re-sends failed calls after growing delays and passes the last
 * failure to subclasses.
 */
package com.velrevio.voicemessage.download;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RetryCallback<T> implements Callback<T> {
  private int attempts = 0;

  // Retries up to three times, doubling the delay from 200 ms each time.
  @Override public void onFailure(Call<T> call, Throwable t) {
    attempts++;
    if (attempts <= 3) {
      // Attempts 1, 2 and 3 wait 200, 400 and 800 ms; the fourth failure goes to onFinalFailure.
      int delay = (int) (200 * Math.pow(2, Math.max(0, attempts - 1)));
      Handler retryHandler = new Handler();
      retryHandler.postDelayed(new RetryTask(this, call), delay);
    } else {
      onFinalFailure(t);
    }
  }

  void retry(Call<T> call) {
    // A Retrofit Call can run only once, so a clone is enqueued; reusing this callback keeps the
    // attempt count.
    call.clone().enqueue(this);
  }

  public abstract void onFinalFailure(Throwable t);
}
