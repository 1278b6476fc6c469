/*
 * Applies a fetched metadata result to AudioService. A non-empty result rebuilds the current item
 * with the result's URL, reapplies the service snapshot and refreshes metadata. onMetadataComplete
 * runs in every case, including a null or empty result.
 */
package com.mivorio.dev86290.app221258;

final class MetadataCallback implements MetadataResultListener {
    final AudioService service;

    MetadataCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onFetchResult(MetadataResult metadataResult) {
        // The empty sentinel is compared by identity, so only the instance returned by empty()
        // counts as empty.
        if (metadataResult != null && metadataResult != MetadataResult.empty()) {
            AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
            audioItemBuilder.url = metadataResult.getUrl();
            this.service.currentItem = audioItemBuilder.build();
            this.service.applySnapshot(this.service.snapshot());
            this.service.updateMetadata();
        }
        this.service.onMetadataComplete();
    }
}
