/*
 * One-method callback carrying a StreamResult back to its requester.
 */
package com.mivorio.dev86290.app221258;

/**
 * Receives, on the main thread, the result of resolving or checking a stream URL.
 */
interface StreamCallback {
    void onStreamResolved(StreamResult streamResult);
}
