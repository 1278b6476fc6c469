/*
 * Runnable that defers AudioService.playUrl, using a URL captured at construction, so it can be
 * posted to a handler for later.
 */
package com.mivorio.dev86290.app221258;

final class ServiceUrlRunnable implements Runnable {
    final String url;
    final AudioService service;

    ServiceUrlRunnable(AudioService audioService, String url) {
        this.service = audioService;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.playUrl(this.url);
    }
}
