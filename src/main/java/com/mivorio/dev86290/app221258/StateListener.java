/*
 * An empty interface; MediaPlayerWrapper holds one but calls nothing on it.
 */
package com.mivorio.dev86290.app221258;

public interface StateListener {
}
