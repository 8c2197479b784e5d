/*
 * Base for a reusable per-interval statistics record. It is tagged with its interval number,
 * cleared by reset and copied shallowly by clone.
 */
package com.ixretia.wsm.monitoring.runtime.data;

public abstract class StatisticItem implements Cloneable
{
    public long   intervalNumber = 0l;

    public abstract void reset();

    public Object clone()
    {
        Object retVal = null;

        try {
            retVal = super.clone();
        } catch (CloneNotSupportedException e) {
            // IGNORE
        }

        return retVal;
    }
}
