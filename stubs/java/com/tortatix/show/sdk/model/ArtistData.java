/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk.model;

public class ArtistData {
    private String roomid;
    private String roomname;
    private String nick;
    private String uuid;

    public String getRoomid() { return roomid; }
    public void setRoomid(String roomid) { this.roomid = roomid; }
    public String getRoomname() { return roomname; }
    public void setRoomname(String roomname) { this.roomname = roomname; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
