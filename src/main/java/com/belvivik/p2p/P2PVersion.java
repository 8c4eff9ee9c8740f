/*
 * Two version constants; all() returns a new array holding both on each call.
 */
package com.belvivik.p2p;

public enum  P2PVersion {V1, V2;public static final P2PVersion[] all(){return new P2PVersion[]{V1,V2};}}
