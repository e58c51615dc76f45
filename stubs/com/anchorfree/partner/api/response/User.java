// Stand-in for the commercial VPN SDK (com.anchorfree, not served by any registry): the user a login
// answers with.
package com.anchorfree.partner.api.response;

public class User {
}
