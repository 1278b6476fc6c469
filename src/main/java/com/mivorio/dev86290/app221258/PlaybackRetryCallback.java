/*
 * Handles a pair of candidate URLs for retrying playback in AudioService. A usable primary URL
 * replaces the current item's URL and signals playback ready. Otherwise the alternate may replace
 * it, the retry count grows and a capped backoff delay is chosen. In both paths any pending retry
 * is cancelled, a new one is scheduled while the count stays under the network-dependent limit,
 * and onRetryComplete runs last.
 */
package com.mivorio.dev86290.app221258;

final class PlaybackRetryCallback implements PlaybackRetryListener {
    final AudioService service;

    PlaybackRetryCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onRetryUrls(String url, String alternateUrl) {
        boolean isWifiOrEthernetConnected = NetworkUtils.isWifiOrEthernetConnected(this.service);
        long delay = isWifiOrEthernetConnected ? AudioService.WIFI_RETRY_DELAY_MS : AudioService.MOBILE_RETRY_DELAY_MS;
        // The delay on the usable-URL path has a floor of 10 seconds.
        if (delay < 10000) {
            delay = 10000;
        }
        // A null, empty or "unspecified" URL, in any letter case, counts as no URL.
        if (url == null || "".equals(url) || "unspecified".equalsIgnoreCase(url)) {
            // The alternate is applied only when it is usable and differs from the current URL, so
            // the same value never triggers a rebuild.
            if (alternateUrl != null && !"".equals(alternateUrl) && !"unspecified".equalsIgnoreCase(alternateUrl) && (this.service.currentItem == null || !alternateUrl.equals(this.service.currentItem.getUrl()))) {
                AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.url = alternateUrl;
                this.service.currentItem = audioItemBuilder.build();
                this.service.applySnapshot(this.service.snapshot());
                this.service.updateMetadata();
            }
            ++this.service.retryCount;
            long backoff = isWifiOrEthernetConnected ? AudioService.WIFI_BACKOFF_MS : AudioService.MOBILE_BACKOFF_MS;
            // The backoff is capped at 60 seconds, so a 90000 ms backoff becomes 60000.
            if (backoff > 60000) {
                backoff = 60000;
            }
            delay = backoff;
        } else {
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
                AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.url = url;
                this.service.currentItem = audioItemBuilder.build();
                this.service.applySnapshot(this.service.snapshot());
                this.service.updateMetadata();
            }
            this.service.onPlaybackReady();
        }
        this.service.cancelPendingRetry();
        int maxRetries = isWifiOrEthernetConnected ? AudioService.WIFI_MAX_RETRIES : AudioService.MOBILE_MAX_RETRIES;
        // Retries stop once retryCount reaches the Wi-Fi or mobile maximum; only the no-URL branch
        // increments the count.
        if (this.service.retryCount < maxRetries) {
            // currentItem must be set by this point, since its stream URL is read.
            this.service.scheduleRetry(this.service.currentItem.getStreamUrl(), delay);
        }
        this.service.onRetryComplete();
    }
}
