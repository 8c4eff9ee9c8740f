/*
 * Three player states, IDLE, PLAY and STOP, with no transition logic attached.
 */
package com.belvivik.media.player;

public enum WKPlayerStatus { IDLE, PLAY, STOP }
