package com.mivorio.dev86290.app221258;

/**
 * Ranks ResolveEntry items by how recently and often their activities were used
 * (RankerItemsListener does the work).
 */
public final class ResolveRanker {
}
