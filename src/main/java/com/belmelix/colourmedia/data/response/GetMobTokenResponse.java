/*
 * Five public String fields, including uid, mobile and token, with no behaviour.
 */
package com.belmelix.colourmedia.data.response;

public class GetMobTokenResponse {

    public String result;
    public String detail;
    public String uid;
    public String mobile;
    public String token;
}
