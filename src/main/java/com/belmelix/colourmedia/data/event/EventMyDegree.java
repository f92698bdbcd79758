/*
 * An empty event class: subscribers react to its type alone, because it carries no data.
 */
package com.belmelix.colourmedia.data.event;

public class EventMyDegree {
}
