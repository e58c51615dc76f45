// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): a login method.
package com.anchorfree.partner.api.auth;

public class AuthMethod {

    private AuthMethod() {
    }

    public static AuthMethod anonymous() {
        return new AuthMethod();
    }
}
