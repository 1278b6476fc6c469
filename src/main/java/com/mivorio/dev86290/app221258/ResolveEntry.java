/*
 * Pairs a ResolveInfo with a float weight so that entries can be sorted with the highest weight
 * first. Ordering, equality and hashing all use the weight alone.
 */
package com.mivorio.dev86290.app221258;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveEntry implements Comparable {
    public final ResolveInfo resolveInfo;

    public float weight;

    final ResolveRanker ranker;

    public ResolveEntry(ResolveRanker ranker, ResolveInfo resolveInfo) {
        this.ranker = ranker;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object another) {
        ResolveEntry resolveEntry = (ResolveEntry) another;
        // Subtracts this entry's bit pattern from the other's, which sorts in descending order for
        // non-negative weights: 2.0 (0x40000000) comes before 1.0 (0x3F800000).
        return Float.floatToIntBits(resolveEntry.weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ResolveEntry resolveEntry = (ResolveEntry) obj;
        // Equality looks at the weight only, so two entries with different ResolveInfo but equal
        // weight are equal.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(resolveEntry.weight)) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Hashes the same weight bits that equals compares, which keeps the two consistent.
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal(this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
