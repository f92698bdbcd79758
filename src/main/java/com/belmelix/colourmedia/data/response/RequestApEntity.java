/*
 * The wifi/ap reply type; it has no fields, so it carries no reply data.
 */
package com.belmelix.colourmedia.data.response;

public class RequestApEntity {
}
