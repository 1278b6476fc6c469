/*
 * Recomputes each resolve entry's weight from usage history and sorts the entries by their natural
 * ordering, matching history records to entries by package name.
 */
package com.mivorio.dev86290.app221258;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankerItemsListener implements ItemsListener {
    final ResolveRanker ranker;
    private final Map entriesByPackage = new HashMap();

    RankerItemsListener(ResolveRanker ranker) {
        this.ranker = ranker;
    }

    @Override
    public final void update(List entries, List history) {
        entriesByPackage.clear();

        for (int i = 0, l = entries.size(); i < l; i++) {
            ResolveEntry entry = (ResolveEntry) entries.get(i);
            // Weights restart at zero. Entries sharing a package name overwrite each other in the
            // map, so only the last such entry collects history weight.
            entry.weight = 0.0F;
            entriesByPackage.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        // History is walked from its end, and each matched record decays the factor by 0.95. For
        // example, two matched records of weight 1 add 1 + 0.95 = 1.95 to their entries.
        int i = history.size() - 1;
        float factor = 1;
        while (i >= 0) {
            UsageEntry entry = (UsageEntry) history.get(i);
            ResolveEntry resolveEntry = (ResolveEntry) entriesByPackage.get(entry.activity.getPackageName());
            if (resolveEntry != null) {
                resolveEntry.weight = entry.weight * factor + resolveEntry.weight;
                factor *= 0.95f;
            }
            i--;
        }

        Collections.sort(entries);
    }
}
