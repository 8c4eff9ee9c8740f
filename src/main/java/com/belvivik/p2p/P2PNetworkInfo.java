/*
 * Immutable holder for three int flags, an int NAT type, and LAN and WAN address strings, set once
 * by the constructor and read through getters.
 */
package com.belvivik.p2p;

import androidx.annotation.Keep;

@Keep

public class P2PNetworkInfo {
    private final int internetFlag;
    private final int HostResolvedFlag;
    private final int serverHelloFlag;
    private final int natType;
    private final String lanIP;
    private final String wanIP;

    /**
     * Stores the six arguments in declaration order without checks, so null strings and any int
     * values are kept as given.
     */
    public P2PNetworkInfo(int internetFlag, int HostResolvedFlag, int serverHelloFlag, int natType, String lanIP, String wanIP) {
        this.internetFlag = internetFlag;
        this.HostResolvedFlag = HostResolvedFlag;
        this.serverHelloFlag = serverHelloFlag;
        this.natType = natType;
        this.lanIP = lanIP;
        this.wanIP = wanIP;
    }

    public int getHostResolvedFlag() {
        return HostResolvedFlag;
    }

    public int getInternetFlag() {
        return internetFlag;
    }

    public String getLanIP() {
        return lanIP;
    }

    public int getNatType() {
        return natType;
    }

    public int getServerHelloFlag() {
        return serverHelloFlag;
    }

    public String getWanIP() {
        return wanIP;
    }

    @Override
    public String toString() {
        // A null address prints as 'null' inside the quotes.
        return "P2PNetworkInfo{" +
                "internetFlag=" + internetFlag +
                ", HostResolvedFlag=" + HostResolvedFlag +
                ", serverHelloFlag=" + serverHelloFlag +
                ", natType=" + natType +
                ", lanIP='" + lanIP + '\'' +
                ", wanIP='" + wanIP + '\'' +
                '}';
    }
}
