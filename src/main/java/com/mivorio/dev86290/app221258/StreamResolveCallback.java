/*
 * Handles the resolved stream URL for AudioService. Pending checks are cancelled first. A
 * non-empty URL replaces the current item's URL when it differs, then a check of the stream URL is
 * scheduled after a Wi-Fi or mobile delay. A missing result or empty URL falls back to checking
 * the fallback item's URL, when there is one.
 */
package com.mivorio.dev86290.app221258;

final class StreamResolveCallback implements StreamCallback {
    final AudioService service;

    StreamResolveCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamResolved(StreamResult streamResult) {
        String streamUrl;
        // Cancelling first means that at most the check scheduled below stays pending.
        this.service.cancelPendingChecks();
        if (streamResult != null && streamResult != StreamResult.empty() && (streamUrl = streamResult.getStreamUrl()) != null && !"".equals(streamUrl)) {
            // The item is rebuilt and its snapshot reapplied only when the URL actually changes.
            if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
                AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.url = streamUrl;
                this.service.currentItem = audioItemBuilder.build();
                this.service.applySnapshot(this.service.snapshot());
                this.service.updateMetadata();
            }
            this.service.scheduleCheck(this.service.currentItem.getStreamUrl(), NetworkUtils.isWifiOrEthernetConnected(this.service) ? AudioService.WIFI_CHECK_DELAY_MS : AudioService.MOBILE_CHECK_DELAY_MS);
            return;
        }
        if (this.service.fallback != null) {
            this.service.checkUrl(this.service.fallback.getUrl());
        }
    }
}
