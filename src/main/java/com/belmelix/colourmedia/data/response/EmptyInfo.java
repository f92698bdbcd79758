/*
 * Has no fields or methods, so an instance carries no data at all.
 */
package com.belmelix.colourmedia.data.response;

public class EmptyInfo {
}
