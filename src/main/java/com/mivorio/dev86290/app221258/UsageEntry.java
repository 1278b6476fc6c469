/*
 * Pairs an activity's ComponentName with a float weight; both fields are set directly.
 */
package com.mivorio.dev86290.app221258;

import android.content.ComponentName;

/**
 * One use of an activity, as RankerItemsListener reads it from the history.
 */
final class UsageEntry {
    ComponentName activity;
    float weight;
}
