/*
 * Reply to the Wi-Fi safety check; WifiConnectPresenter treats a status of "fail" as unsafe.
 */
package com.belmelix.colourmedia.data.response;

public class WifiSafeInfo {

    private String status;

    public String getStatus() {
        return status;
    }
}
