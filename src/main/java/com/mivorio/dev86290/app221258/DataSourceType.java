/*
 * The kind of source last given to MediaPlayerWrapper; NONE until a source is set and again after
 * recreate.
 */
package com.mivorio.dev86290.app221258;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR, PATH_OR_URL,
    CONTENT_URI
}
