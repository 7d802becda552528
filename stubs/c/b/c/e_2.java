// Stand-in (networking library, minified name): request priority. OkHttp has no priorities, so it
// is only carried.
package c.b.c;

public enum e_2 {
    HIGH
}
