/*
 * A single mode telling a feed screen to show an opened item's RSS content.
 */
package com.mivorio.dev86290.app221258;

/** What a feed screen shows for an item it opens. */
enum ContentMode {
    SHOW_RSS_CONTENT
}
