package com.belmelix.colourmedia.ui.base;

import f.b_2;
import f.h_2;

/**
 * Starts the scheme-load chain. It hands the subscriber and the stored link to
 * MainActivity.dispatchScheme.
 */
final class SchemeLoadAction implements b_2.a_2 {

  private final MainActivity activity;
  private final String url;

  private SchemeLoadAction(MainActivity activity, String hash) {

    this.activity = activity;
    this.url = hash;
  }

  public static b_2.a_2 create(MainActivity activity, String hash) {
    return new SchemeLoadAction(activity, hash);
  }

  @Override public void a(Object p) {

    // The subscriber must be an h_2; any other type fails the cast.
    activity.dispatchScheme(url, (h_2) p);
  }
}
