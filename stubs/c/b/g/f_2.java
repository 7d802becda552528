// Stand-in (networking library, minified name): listener for a JSON array reply.
package c.b.g;

import org.json.JSONArray;

public interface f_2 {
    void a(c.b.e.a_2 error);

    void b(JSONArray response);
}
