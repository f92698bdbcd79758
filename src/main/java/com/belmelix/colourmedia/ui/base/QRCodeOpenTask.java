package com.belmelix.colourmedia.ui.base;

/**
 * Deferred call that opens the QR code screen for the link when it runs.
 */
final class QRCodeOpenTask implements Runnable {

  private final MainActivity activity;
  private final String url;

  private QRCodeOpenTask(MainActivity activity, String hash) {

    this.activity = activity;
    this.url = hash;
  }

  public static Runnable create(MainActivity activity, String hash) {
    return new QRCodeOpenTask(activity, hash);
  }

  @Override public void run() {

    activity.openQRCode(url);
  }
}
