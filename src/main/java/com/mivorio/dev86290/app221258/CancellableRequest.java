/*
 * Marker type for requests; it adds nothing to Cancellable's cancel method.
 */
package com.mivorio.dev86290.app221258;

public interface CancellableRequest extends Cancellable {
}
