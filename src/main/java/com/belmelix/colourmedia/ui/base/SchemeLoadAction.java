package com.belmelix.colourmedia.ui.base;

import rx.Observable;
import rx.Subscriber;

/**
 * Starts the scheme-load chain. It hands the subscriber and the stored link to
 * MainActivity.dispatchScheme.
 */
final class SchemeLoadAction implements Observable.OnSubscribe {

  private final MainActivity activity;
  private final String url;

  private SchemeLoadAction(MainActivity activity, String url) {

    this.activity = activity;
    this.url = url;
  }

  public static Observable.OnSubscribe create(MainActivity activity, String url) {
    return new SchemeLoadAction(activity, url);
  }

  @Override public void call(Object subscriber) {

    // The subscriber must be a Subscriber; any other type fails the cast.
    activity.dispatchScheme(url, (Subscriber) subscriber);
  }
}
