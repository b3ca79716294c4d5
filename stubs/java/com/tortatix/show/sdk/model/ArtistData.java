/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk.model;

/** An artist: the room that the artist plays in. */
public class ArtistData extends RoomData {
}
