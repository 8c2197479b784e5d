// Stand-in for the host protected store: an alias and its kind (1 = key, 2 = trusted certificate).
package org.garnetor.security.pstore;

public class AliasEntry {
    private final String alias;
    private final int entryType;

    public AliasEntry(String alias, int entryType) {
        this.alias = alias;
        this.entryType = entryType;
    }

    public String getAlias() { return alias; }
    public int getEntryType() { return entryType; }
}
