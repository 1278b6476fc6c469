/*
 * Turns a stream lookup result into an AudioService action. A null or empty result shows the
 * access error, and an unavailable stream shows the offline message. An available stream posts the
 * progress update after 100 ms, abandons audio focus and starts stream watching, unless
 * streamFailed is set, which also shows the access error.
 */
package com.mivorio.dev86290.app221258;

final class StreamErrorCallback implements StreamCallback {
    final AudioService service;

    StreamErrorCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamResolved(StreamResult streamResult) {
        if (streamResult != null && streamResult != StreamResult.empty()) {
            if (!streamResult.isAvailable()) {
                this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
            } else if (!this.service.streamFailed) {
                this.service.handler.postDelayed(this.service.updateRunnable, 100L);
                this.service.focusHelper.abandonFocus();
                this.service.startStreamWatch();
            } else {
                this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
            }
        } else {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        }
    }
}
