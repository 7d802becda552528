// Stand-in (camera image picker library, minified name): where the picture comes from.
package c.e.a;

public enum c_2 {
    CAMERA
}
