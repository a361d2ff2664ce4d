/*
 * Runnable posted by RetryCallback that re-sends the call once its delay has passed.
 */
package com.velrevio.voicemessage.download;

import retrofit2.Call;

class RetryTask implements Runnable {
  final RetryCallback callback;
  final Call call;

  RetryTask(RetryCallback callback, Call call) {
    this.callback = callback;
    this.call = call;
  }

  @Override public void run() {
    callback.retry(call);
  }
}
