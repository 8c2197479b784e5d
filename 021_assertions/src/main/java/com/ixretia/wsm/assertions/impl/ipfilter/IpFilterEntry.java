package com.ixretia.wsm.assertions.impl.ipfilter;

import com.ixretia.schemas.ws.x2005.x04.policy.IPAddress;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilterAction;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilterEntry;

public class IpFilterEntry {

    /**
     * Cached string representation of address.
     */
    private String strAddress;

    /**
     * Address.
     */
    private final int address;

    /**
     * Cached string representation of netmask.
     */
    private String strNetmask;

    /**
     * Netmask.
     */
    private final int netmask;

    /**
     * Allowed/denied flag.
     */
    private final boolean allow;

    /**
     * Copy CTOR
     * @param base to copy
     */
    public IpFilterEntry(IpFilterEntry base) {
        // Only the numeric fields are copied; the cached strings are rebuilt lazily.
        this(base.address, base.netmask, base.allow);
    }

    /**
     * CTOR
     */
    public IpFilterEntry(IPFilterEntry xmlBeanEntry) {
        this.address = getAddress(xmlBeanEntry.getAddress());
        this.netmask = getAddress(xmlBeanEntry.getNetmask());
        this.allow = xmlBeanEntry.getAction() == IPFilterAction.ALLOW;
    }

    /**
     * CTOR
     */
    public IpFilterEntry(int address, int netmask, boolean allow) {
        this.address = address;
        this.netmask = netmask;
        this.allow = allow;
    }

    /**
     * Convert beany address representation to int representation.
     * @param beanyAddress address in beany representation
     * @return int address
     */
    public static int getAddress(IPAddress beanyAddress) {
        return beanyAddress.getOctet1() << 24
                | beanyAddress.getOctet2() << 16
                | beanyAddress.getOctet3() << 8
                | beanyAddress.getOctet4();
    }

    /**
     * @return address in dotted string representation
     */
    public static String getAddress(int address) {
        // >> keeps the sign, and & 255 strips it: 0xC0A8010A gives 192.168.1.10.
        return "" + (address >> 24 & 255) + '.'
                + (address >> 16 & 255) + '.'
                + (address >> 8 & 255) + '.'
                + (address & 255);
    }

    /**
     * @return address in string representation
     */
    public String getStrAddress() {
        // The lazy cache is unsynchronized. A race only computes the same string twice.
        if (strAddress == null) {
            strAddress = getAddress(address);
        }
        return strAddress;
    }

    /**
     * @return address in int
     */
    public int getAddress() {
        return address;
    }

    /**
     * @return netmask in string representation
     */
    public String getStrNetmask() {
        if (strNetmask == null) {
            strNetmask = getAddress(netmask);
        }
        return strNetmask;
    }

    /**
     * @return netmask in int
     */
    public int getNetmask() {
        return netmask;
    }

    /**
     * @return allow/deny flag
     */
    public boolean isAllow() {
        return allow;
    }

    /**
     * @param o object to compare to
     * @return true if o is an entry with the same address, netmask and flag
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IpFilterEntry)) return false;

        final IpFilterEntry ipFilterAssertion = (IpFilterEntry)o;

        if (allow != ipFilterAssertion.allow) return false;
        if (address != ipFilterAssertion.address) return false;
        if (netmask != ipFilterAssertion.netmask) return false;

        return true;
    }

    /**
     * @return hash code value of this object
     */
    public int hashCode() {
        // Uses the same three fields as equals, so equal entries hash alike.
        int result = address;
        result = 29 * result + netmask;
        result = 29 * result + (allow ? 1 : 0);
        return result;
    }

    /**
     * @return string representation of entry
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName()).append("[address=").append(getStrAddress()).append(',');
        sb.append("netmask=").append(getStrNetmask()).append(',');
        sb.append("allow=").append(allow);
        sb.append(']');
        return sb.toString();
    }
}
