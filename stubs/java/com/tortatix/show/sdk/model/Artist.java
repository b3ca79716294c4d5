/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk.model;

public class Artist {
    private ArtistData data;

    public ArtistData getData() { return data; }
    public void setData(ArtistData data) { this.data = data; }
}
