// Stand-in for the host server runtime: configuration view of a protected store kept in the
// XML configuration (section "PStore"): encrypted key records and user records.
package com.garnetor.wasp.config;

public interface PStoreConfig {
    void setName(String name);
    void setSalt(byte[] salt);
    KeyStoreConfig getKeyStore();
    void setKeyStore(KeyStoreConfig keyStore);
    KeyStoreConfig newKeyStore();
    UserStoreConfig getUserStore();
    void setUserStore(UserStoreConfig userStore);
    UserStoreConfig newUserStore();

    interface KeyStoreConfig {
        Record[] getRecords();
        void setRecords(Record[] records);
        Record newRecord();
    }

    interface Record {
        String getAlias();
        void setAlias(String alias);
        Cert[] getCertificates();
        void setCertificates(Cert[] certificates);
        Cert newCertificate();
        Key getKey();
        void setKey(Key key);
        Key newKey();

        interface Cert {
            String getType();
            void setType(String type);
            byte[] getEncoded();
            void setEncoded(byte[] encoded);
        }

        interface Key {
            byte[] getAlgorithm();
            void setAlgorithm(byte[] algorithm);
            byte[] getEncoded();
            void setEncoded(byte[] encoded);
            byte[] getFormat();
            void setFormat(byte[] format);
            byte[] getSalt();
            void setSalt(byte[] salt);
        }
    }

    interface UserStoreConfig {
        UserRecord[] getUserRecords();
        void setUserRecords(UserRecord[] records);
        UserRecord newUserRecord();
    }

    interface UserRecord {
        String getAlias();
        void setAlias(String alias);
        Property[] getProperties();
        void setProperties(Property[] properties);
        Property newProperty();

        interface Property {
            String getKey();
            void setKey(String key);
            byte[] getValue();
            void setValue(byte[] value);
        }
    }
}
