package com.ixretia.wasp.admin.interceptor;

/** Configuration view of the message-size limits kept in the "config"/"main" section. */
public interface MsgSizeCheckerInterceptorConfigHelper {
    MsgSizeCheckerInterceptorConfig getMsgSizeCheckerInterceptorConfig();

    void setMsgSizeCheckerInterceptorConfig(MsgSizeCheckerInterceptorConfig config);

    MsgSizeCheckerInterceptorConfig newMsgSizeCheckerInterceptorConfig();

    /** The limits, one per endpoint path. */
    interface MsgSizeCheckerInterceptorConfig {
        Limit[] getLimit();

        void setLimit(Limit[] limits);

        Limit newLimit();

        /** One limit: the endpoint path (binding) and the largest request in bytes. */
        interface Limit {
            String getValue();

            void setValue(String value);

            String getBinding();

            void setBinding(String binding);
        }
    }
}
