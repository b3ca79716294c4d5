/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Rooms {
    private List<RoomData> rooms = new ArrayList<RoomData>();

    public List<RoomData> getRooms() { return rooms; }
    public void setRooms(List<RoomData> rooms) { this.rooms = rooms; }

    @Override
    public String toString() {
        return rooms.size() + " rooms";
    }
}
