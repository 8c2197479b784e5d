/*
 * Holds the settings of an HTTP server transport on top of the common server-transport settings:
 * port, minimum and maximum thread counts, and maximum read time. Each of the three value-taking
 * constructors passes the four values through checkAllValues. Each setter runs the matching check
 * before storing, so a bad value is rejected with a PreferencesException. toTaggedStructure writes
 * the values under the same templates the TaggedStructure constructor reads, and equals and
 * hashCode extend the superclass versions with the four fields.
 */
package com.ixretia.wasp.admin.preferences.transport;

import com.ixretia.wasp.admin.preferences.ConfigurationHelper;

import org.garnetor.transport.config.HttpServerConfig;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class JettyPrefs extends ServerTransportPrefs
{
    /**
     * Each template is used by readValue in the TaggedStructure constructor and by writeValue in
     * toTaggedStructure, so one template change affects both directions.
     */
    final static public TaggedValueTempl tvPORT =
        new TaggedValueTempl("port", 3, "Port", true);
    final static public TaggedValueTempl tvMIN_THREADS =
        new TaggedValueTempl("minThreads", 3, "Minimal Number of Threads", true);
    final static public TaggedValueTempl tvMAX_THREADS =
        new TaggedValueTempl("maxThreads", 3, "Maximal Number of Threads", true);
    final static public TaggedValueTempl tvMAX_READ_TIME =
        new TaggedValueTempl("maxReadTime", 3, "Maximal Read Time", true);

    final static public String INV_VALUE_PREFIX="Http server transport - ";

    /**
     * Null means not supplied; these package-private fields can be assigned directly within the
     * package, skipping the setter checks.
     */
    Integer port            = null;
    Integer minThreads      = null;
    Integer maxThreads      = null;
    Integer maxReadTime     = null;

    // --------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------

    public JettyPrefs()
    {
        // Leaves all four values null and runs no checks.
        super();
    }

    /** Creates a new instance of JettyPrefs.
     *
     * @param prefs the provided TaggedStructure
     * @throws PreferencesException if provided preferences are not valid
     */
    public JettyPrefs(TaggedStructure prefs) throws PreferencesException
    {
        super(prefs);
        // The superclass reads its values first. A stored value that is not an Integer ends
        // construction with a ClassCastException.
        port = ( Integer ) prefs.readValue( tvPORT );
        minThreads = ( Integer ) prefs.readValue( tvMIN_THREADS );
        maxThreads = ( Integer ) prefs.readValue( tvMAX_THREADS );
        maxReadTime = ( Integer ) prefs.readValue( tvMAX_READ_TIME );

        checkAllValues(port, minThreads, maxThreads, maxReadTime);
    }

    public JettyPrefs(final String classKey,
                      final PrefsMetadata prefsMetadata,
                      final HttpServerConfig fakeHttpConfig,
                      final boolean isStarted)
        throws PreferencesException
    {
        super(classKey, prefsMetadata, fakeHttpConfig, isStarted);

        // Each getter has its own try block, so a failing getter leaves only its own field null
        // and the exception is discarded.
        try {
            port = new Integer(fakeHttpConfig.getPort());
        } catch (Exception ex) {}
        try {
            minThreads = new Integer(fakeHttpConfig.getMinThreads());
        } catch (Exception ex) {}
        try {
            maxThreads = new Integer(fakeHttpConfig.getMaxThreads());
        } catch (Exception ex) {}
        try {
            maxReadTime = new Integer(fakeHttpConfig.getMaxReadTime());
        } catch (Exception ex) {}

        checkAllValues(port, minThreads, maxThreads, maxReadTime);
    }

    public JettyPrefs(
            final String key,
            final String className,
            final String classSpace,
            final Integer port,
            final Integer minThreads,
            final Integer maxThreads,
            final Integer maxReadTime,
            final boolean isStarted)
        throws PreferencesException
    {
        // The superclass receives the fixed string "http". Here the arguments are checked before
        // any field is assigned, unlike the other constructors, which assign first.
        super(key, className, classSpace,
              "http", isStarted);
        checkAllValues(port, minThreads, maxThreads, maxReadTime);

        this.port = port;
        this.minThreads = minThreads;
        this.maxThreads = maxThreads;
        this.maxReadTime = maxReadTime;
    }

    // --------------------------------------------------------------------
    // Access methods
    // --------------------------------------------------------------------

    public Integer getPort()
    {
        return port;
    }

    /**
     * The check runs first, so a rejected port throws and leaves the old value; the thread and
     * read-time setters use the same order.
     */
    public void setPort(final Integer port) throws PreferencesException
    {
        checkPort(port);
        this.port=port;
    }

    public Integer getMinThreads()
    {
        return minThreads;
    }

    public void setMinThreads(final Integer minThreads) throws PreferencesException
    {
        checkMinThreads(minThreads);
        this.minThreads = minThreads;
    }

    public Integer getMaxThreads()
    {
        return maxThreads;
    }

    public void setMaxThreads(Integer maxThreads) throws PreferencesException
    {
        checkMaxThreads(maxThreads);
        this.maxThreads = maxThreads;
    }

    public Integer getMaxReadTime()
    {
        return maxReadTime;
    }

    public void setMaxReadTime(Integer maxReadTime) throws PreferencesException
    {
        checkMaxReadTime(maxReadTime);
        this.maxReadTime = maxReadTime;
    }

    /**
     * The superclass may return a different structure. The four values are written into the one it
     * returns, and that structure is returned.
     */
    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        prefs = super.toTaggedStructure(prefs);
        prefs.writeValue(tvPORT, port);
        prefs.writeValue(tvMIN_THREADS, minThreads);
        prefs.writeValue(tvMAX_THREADS, maxThreads);
        prefs.writeValue(tvMAX_READ_TIME, maxReadTime);

        return prefs;
    }

    public String toString()
    {
        return new StringBuffer("Jetty[").append(super.toString())
            .append(" port:").append(port)
            .append(" minT:").append(minThreads)
            .append(" maxT:").append(maxThreads)
            .append(" maxR:").append(maxReadTime)
            .append("]")
            .toString();
    }


    // --------------------------------------------------------------------
    // Object methods
    // --------------------------------------------------------------------

    /**
     * @return true if similar
     */
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof JettyPrefs))
            return false;
        if (!super.equals(o))
            return false;

        final JettyPrefs jettyPrefs = (JettyPrefs) o;

        // The four fields are compared null-safely after the superclass check: two nulls match,
        // and null against a value does not.
        if ( maxReadTime != null ? !maxReadTime.equals( jettyPrefs.maxReadTime ) : jettyPrefs.maxReadTime != null )
            return false;
        if ( maxThreads != null ? !maxThreads.equals( jettyPrefs.maxThreads ) : jettyPrefs.maxThreads != null )
            return false;
        if ( minThreads != null ? !minThreads.equals( jettyPrefs.minThreads ) : jettyPrefs.minThreads != null )
            return false;
        if ( port != null ? !port.equals( jettyPrefs.port ) : jettyPrefs.port != null )
            return false;

        return true;
    }

    public int hashCode()
    {
        // Sums the four int values onto the superclass hash, with null counting as 0. Port 8080,
        // minThreads 10, maxThreads 200 and a null maxReadTime give super.hashCode() + 8290.
        // equals compares all four fields, so equal objects get equal sums.
        return super.hashCode()
            + (port == null ? 0 : port.intValue())
            + (minThreads == null ? 0: minThreads.intValue())
            + (maxReadTime == null ? 0 : maxReadTime.intValue())
            + (maxThreads == null ? 0 : maxThreads.intValue()) ;
    }

    // --------------------------------------------------------------------
    // Value checking
    // --------------------------------------------------------------------

    protected void checkAllValues(
            final Integer port,
            final Integer minThreads,
            final Integer maxThreads,
            final Integer maxReadTime)
        throws PreferencesException
    {
        // The port is checked first, so with both a bad port and a bad thread count, only the port
        // error is reported.
        checkPort(port);
        checkMinThreads(minThreads);
        checkMaxThreads(maxThreads);
        checkMaxReadTime(maxReadTime);
    }

    protected void checkPort(final Integer toCheck) throws PreferencesException
    {
        // The range rule lives in ConfigurationHelper.portValueChecker; the message states the
        // accepted range as 0 to 65535.
        if (!ConfigurationHelper.portValueChecker.check(toCheck)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of server port must be between 0 and 65535: supplied value='")
                    .append(toCheck).append("'").toString());
        }
    }

    protected void checkMinThreads(final Integer minThreads) throws PreferencesException
    {
        // positiveValueChecker decides the result; the message reports the rejected value with the
        // transport prefix.
        if (!ConfigurationHelper.positiveValueChecker.check(minThreads)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of MinThreads must be positive: supplied value='")
                    .append(minThreads).append("'").toString());
        }
    }

    /**
     * Private, so the setter and checkAllValues in this class always apply this rule. Unlike
     * checkPort and checkMinThreads, a subclass cannot replace it.
     */
    private void checkMaxThreads(final Integer maxThreads) throws PreferencesException
    {
        if (!ConfigurationHelper.positiveValueChecker.check(maxThreads)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of MaxThreads must be positive: supplied value='")
                    .append(maxThreads).append("'").toString());
        }
    }

    private void checkMaxReadTime(final Integer maxReadTime) throws PreferencesException
    {
        if (!ConfigurationHelper.positiveValueChecker.check(maxReadTime)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of MaxReadTime must be positive: supplied value='")
                    .append(maxReadTime).append("'").toString());
        }
    }

    /**
     * Protected, so a subclass override changes the prefix of every message built with it.
     */
    protected String getInvalidValuePrefix()
    {
        return INV_VALUE_PREFIX;
    }
}
