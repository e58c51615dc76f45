// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): the settings of a
// VPN session; no tunnel is built, so they are not kept.
package com.anchorfree.sdk;

import com.anchorfree.sdk.rules.TrafficRule;

import java.util.List;

public class SessionConfig {

    private SessionConfig() {
    }

    public static class Builder {

        /**
         * Every setter here ignores its argument; the SDK's builder stores them in the config.
         */
        public Builder withReason(String reason) {
            return this;
        }

        public Builder withTransportFallback(List<String> transports) {
            return this;
        }

        public Builder withTransport(String transport) {
            return this;
        }

        public Builder withVirtualLocation(String location) {
            return this;
        }

        public Builder addDnsRule(TrafficRule rule) {
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig();
        }
    }
}
