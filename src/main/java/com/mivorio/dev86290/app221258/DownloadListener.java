/*
 * Ties one transfer's source URI to its FileDownloader, so each progress report becomes a
 * broadcast. cancelled is volatile, so a flag set on another thread is seen by the downloading
 * thread.
 */
package com.mivorio.dev86290.app221258;

/**
 * Progress of one FileDownloader transfer. HttpDownloader reports through it and stops once
 * cancelled is set.
 */
final class DownloadListener {
    final FileDownloader downloader;
    final String fromUri;
    volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    final void onProgress(long progress, long max) {
        downloader.broadcastProgress(fromUri, progress, max);
    }
}
