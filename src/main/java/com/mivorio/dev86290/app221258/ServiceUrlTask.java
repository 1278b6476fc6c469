/*
 * Runnable that defers AudioService.checkUrl, using a URL fixed at construction, for running
 * later.
 */
package com.mivorio.dev86290.app221258;

final class ServiceUrlTask implements Runnable {
    final String url;
    final AudioService service;

    ServiceUrlTask(AudioService audioService, String url) {
        this.service = audioService;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.checkUrl(this.url);
    }
}
