/*
 * Contract for a yes/no check that takes two untyped objects.
 */
package com.oblator.smartTws.ota.bes.sdk.scan;

public interface ScanFilter {
    public boolean filter(Object paramObject1,Object paramObject2);
}
