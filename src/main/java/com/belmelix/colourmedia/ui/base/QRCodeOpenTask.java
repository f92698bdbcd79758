package com.belmelix.colourmedia.ui.base;

/**
 * Deferred call that opens the QR code screen for the link when it runs.
 */
final class QRCodeOpenTask implements Runnable {

  private final MainActivity activity;
  private final String url;

  private QRCodeOpenTask(MainActivity activity, String url) {

    this.activity = activity;
    this.url = url;
  }

  public static Runnable create(MainActivity activity, String url) {
    return new QRCodeOpenTask(activity, url);
  }

  @Override public void run() {

    activity.openQRCode(url);
  }
}
