package com.p2p.pppp_api;

/** Stand-in for the PPCS SDK's session info, filled by PPCS_APIs.PPCS_Check. */
public class st_PPCS_Session {
    public int Skt;
    public String DID = "";
    /** 0 p2p, 1 relay, 2 tcp */
    public byte bMode;
    public int ConnectTime;

    public int getSkt() {
        return Skt;
    }

    public String getDID() {
        return DID;
    }

    public int getMode() {
        return bMode;
    }

    public int getConnectTime() {
        return ConnectTime;
    }
}
