// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): the client
// settings; the in-memory stand-in contacts no backend, so they are not kept.
package com.anchorfree.partner.api;

public class ClientInfo {

    private ClientInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Ignored here, as is carrierId; the SDK keeps both.
         */
        public Builder baseUrl(String baseUrl) {
            return this;
        }

        public Builder carrierId(String carrierId) {
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo();
        }
    }
}
