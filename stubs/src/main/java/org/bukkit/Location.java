package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a position with the direction it faces (yaw and pitch in
 * degrees).
 */
public class Location {

    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return "location(" + x + ", " + y + ", " + z + ", " + yaw + ", " + pitch + ")";
    }
}
