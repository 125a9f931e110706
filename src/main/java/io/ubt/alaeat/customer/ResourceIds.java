/*
 * Exposes a fixed array of four integer resource identifiers as a shared constant.
 */
package io.ubt.alaeat.customer;

public final class ResourceIds {
    public static final int[] resourceIds = {2130903514, 2130903515, 2130903519, 2130903534};
}
