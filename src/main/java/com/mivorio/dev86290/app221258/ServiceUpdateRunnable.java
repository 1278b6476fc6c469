/*
 * Runnable that calls AudioService.updateProgress; StreamErrorCallback posts it 100 ms after a
 * stream resolves as available.
 */
package com.mivorio.dev86290.app221258;

final class ServiceUpdateRunnable implements Runnable {
    final AudioService service;

    ServiceUpdateRunnable(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.updateProgress();
    }
}
