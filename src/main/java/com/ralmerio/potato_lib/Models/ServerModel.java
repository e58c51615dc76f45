/*
 * An immutable value for one server entry. It is compared by all three strings, so duplicates
 * collapse in sets and maps.
 */
package com.ralmerio.potato_lib.Models;

import java.util.Objects;

/**
 * One server file: the folder (country) it sits in, the folder's flag URL and the .ovpn file name.
 * Equal when all three fields are equal.
 */
public class ServerModel {

    private final String country;
    private final String flagUrl;
    private final String ovpn;

    public ServerModel(String country, String flagUrl, String ovpn) {
        this.country = country;
        this.flagUrl = flagUrl;
        this.ovpn = ovpn;
    }

    public String getCountry() {
        return country;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getOvpn() {
        return ovpn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerModel)) return false;
        ServerModel that = (ServerModel) o;
        // Null-tolerant: two models with null flag URLs and equal other fields are equal.
        return Objects.equals(country, that.country) && Objects.equals(flagUrl, that.flagUrl)
                && Objects.equals(ovpn, that.ovpn);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal models give equal hashes.
        return Objects.hash(country, flagUrl, ovpn);
    }
}
