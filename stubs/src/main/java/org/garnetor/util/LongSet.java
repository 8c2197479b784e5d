// Stand-in for the host runtime's set of long numbers kept as disjoint closed ranges
// [lower, upper], ordered and merged when they touch.
package org.garnetor.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LongSet implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One range of the set. */
    public static final class LongPoint implements Serializable {
        private static final long serialVersionUID = 1L;
        private final long lower;
        private final long upper;

        LongPoint(long lower, long upper) {
            this.lower = lower;
            this.upper = upper;
        }

        public long getLower() {
            return lower;
        }

        public long getUpper() {
            return upper;
        }

        public String toString() {
            return lower == upper ? String.valueOf(lower) : lower + "-" + upper;
        }
    }

    /** lower -> upper of each range. */
    private final TreeMap ranges = new TreeMap();

    public LongSet() {
    }

    public LongSet(long value) {
        add(value);
    }

    public LongSet(LongSet other) {
        ranges.putAll(other.ranges);
    }

    public void add(long value) {
        add(value, value);
    }

    /** Adds every number from lower to upper, both included. */
    public void add(long lower, long upper) {
        if (lower > upper)
            throw new IllegalArgumentException(lower + " > " + upper);
        Map.Entry before = ranges.floorEntry(Long.valueOf(lower));
        if (before != null && ((Long) before.getValue()).longValue() >= lower - 1 && lower != Long.MIN_VALUE) {
            lower = ((Long) before.getKey()).longValue();
            upper = Math.max(upper, ((Long) before.getValue()).longValue());
        }
        while (true) {
            Map.Entry next = ranges.ceilingEntry(Long.valueOf(lower));
            if (next == null || (upper != Long.MAX_VALUE && ((Long) next.getKey()).longValue() > upper + 1))
                break;
            upper = Math.max(upper, ((Long) next.getValue()).longValue());
            ranges.remove(next.getKey());
        }
        ranges.put(Long.valueOf(lower), Long.valueOf(upper));
    }

    public boolean contains(long value) {
        return contains(value, value);
    }

    /** Whether every number from lower to upper is in the set. */
    public boolean contains(long lower, long upper) {
        Map.Entry e = ranges.floorEntry(Long.valueOf(lower));
        return e != null && ((Long) e.getValue()).longValue() >= upper;
    }

    public void remove(long value) {
        remove(value, value);
    }

    private void remove(long lower, long upper) {
        List points = points();
        for (int i = 0; i < points.size(); i++) {
            LongPoint p = (LongPoint) points.get(i);
            if (p.upper < lower || p.lower > upper)
                continue;
            ranges.remove(Long.valueOf(p.lower));
            if (p.lower < lower)
                ranges.put(Long.valueOf(p.lower), Long.valueOf(lower - 1));
            if (p.upper > upper)
                ranges.put(Long.valueOf(upper + 1), Long.valueOf(p.upper));
        }
    }

    /** Adds the numbers of other to this set. */
    public void union(LongSet other) {
        List points = other.points();
        for (int i = 0; i < points.size(); i++)
            add(((LongPoint) points.get(i)).lower, ((LongPoint) points.get(i)).upper);
    }

    /** Removes the numbers of other from this set. */
    public void difference(LongSet other) {
        List points = other.points();
        for (int i = 0; i < points.size(); i++)
            remove(((LongPoint) points.get(i)).lower, ((LongPoint) points.get(i)).upper);
    }

    /** The numbers in both sets. */
    public static LongSet intersection(LongSet a, LongSet b) {
        LongSet result = new LongSet();
        List pa = a.points(), pb = b.points();
        for (int i = 0; i < pa.size(); i++) {
            LongPoint x = (LongPoint) pa.get(i);
            for (int j = 0; j < pb.size(); j++) {
                LongPoint y = (LongPoint) pb.get(j);
                long lo = Math.max(x.lower, y.lower), hi = Math.min(x.upper, y.upper);
                if (lo <= hi)
                    result.add(lo, hi);
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    /** The greatest number in the set. */
    public long getMax() {
        if (ranges.isEmpty())
            throw new IllegalStateException("The set is empty");
        return ((Long) ranges.lastEntry().getValue()).longValue();
    }

    /** The ranges (LongPoint), in ascending order. */
    public Iterator getPoints() {
        return points().iterator();
    }

    private List points() {
        List list = new ArrayList();
        for (Iterator i = ranges.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            list.add(new LongPoint(((Long) e.getKey()).longValue(), ((Long) e.getValue()).longValue()));
        }
        return list;
    }

    public boolean equals(Object o) {
        return o instanceof LongSet && ((LongSet) o).ranges.equals(ranges);
    }

    public int hashCode() {
        return ranges.hashCode();
    }

    public String toString() {
        return points().toString();
    }
}
