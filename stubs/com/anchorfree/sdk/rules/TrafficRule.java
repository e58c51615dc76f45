// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a DNS traffic rule;
// no tunnel is built, so it is not kept.
package com.anchorfree.sdk.rules;

import java.util.List;

public class TrafficRule {

    private TrafficRule() {
    }

    public static class Builder {

        private Builder() {
        }

        public static Builder bypass() {
            return new Builder();
        }

        /**
         * The domains are dropped; the SDK's rule keeps them.
         */
        public TrafficRule fromDomains(List<String> domains) {
            return new TrafficRule();
        }
    }
}
