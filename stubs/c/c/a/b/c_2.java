// Stand-in (view animator library, minified name): called when an animation stops.
package c.c.a.b;

public interface c_2 {
    void b();
}
