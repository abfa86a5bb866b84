// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.util;

/** A direction; the stand-in only carries it from one location to another. */
public class Vector {

    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
