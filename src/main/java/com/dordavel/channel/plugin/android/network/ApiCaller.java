/*
 * A builder around one Rx observable. retryIf wraps the observable, and onError and onComplete
 * store handlers. call subscribes, with the work done on the I/O scheduler and results observed on
 * the main thread. retryIf only has an effect before call, because call subscribes to the
 * observable as it stands at that moment. The handler fields are read when each event arrives.
 * isRunning checks the subscription that call keeps, and unbind cancels it.
 */
package com.dordavel.channel.plugin.android.network;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.functions.Func1;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * One API call: configured with its handlers, started by {@code call}, and bindable so that it is cancelled with
 * its controller. Handlers run on the main thread; the complete handler runs after success and after failure.
 */
public class ApiCaller<T> extends Binder {

  private Observable<T> observable;
  @Nullable
  private ErrorFunction errorFunction;
  @Nullable
  private CompleteFunction completeFunction;
  @Nullable
  private Subscription subscription;

  public ApiCaller(Observable<T> observable) {
    this.observable = observable;
  }

  /**
   * Retries up to {@code count} times, {@code delaySeconds} apart, while {@code predicate} accepts the error.
   */
  public ApiCaller<T> retryIf(int count, int delaySeconds, Func1<Throwable, Boolean> predicate) {
    // Each error is zipped with its attempt number, starting at 1. A timer tick makes retryWhen
    // resubscribe, while an error ends the stream. With count 2, the first two accepted errors
    // each retry after delaySeconds and the third error is passed on. An error the predicate
    // rejects is passed on at once.
    observable = observable.retryWhen(errors -> errors
        .zipWith(Observable.range(1, Integer.MAX_VALUE), (error, attempt) ->
            attempt <= count && predicate.call(error)
                ? Observable.timer(delaySeconds, TimeUnit.SECONDS)
                : Observable.<Long>error(error))
        .flatMap(it -> it));
    return this;
  }

  public ApiCaller<T> onError(ErrorFunction errorFunction) {
    this.errorFunction = errorFunction;
    return this;
  }

  public ApiCaller<T> onComplete(CompleteFunction completeFunction) {
    this.completeFunction = completeFunction;
    return this;
  }

  public ApiCaller<T> call() {
    return call(null);
  }

  public ApiCaller<T> callWithoutResult(CompleteFunction function) {
    // Runs function for each result and ignores the result's value; nothing runs if the observable
    // completes without emitting a result.
    return call(it -> function.call());
  }

  public ApiCaller<T> call(@Nullable SuccessFunction<T> successFunction) {
    subscription = observable
        .onBackpressureBuffer()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            result -> {
              if (successFunction != null) {
                successFunction.call(result);
              }
            },
            throwable -> {
              L.e(throwable.getMessage());
              if (errorFunction != null) {
                // The handler receives the error converted by RetrofitException.from. The complete
                // handler then runs here too, because an Rx stream ends with either an error or a
                // completion, never both.
                errorFunction.call(RetrofitException.from(throwable));
              }
              if (completeFunction != null) {
                completeFunction.call();
              }
            },
            () -> {
              if (completeFunction != null) {
                completeFunction.call();
              }
            });
    return this;
  }

  @Override
  public boolean isRunning() {
    // False before call, after the stream ends, and after unbind.
    return subscription != null && !subscription.isUnsubscribed();
  }

  @Override
  public void unbind() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  public interface SuccessFunction<T> {
    void call(T t);
  }

  public interface CompleteFunction {
    void call();
  }

  public interface ErrorFunction {
    void call(RetrofitException e);
  }
}
