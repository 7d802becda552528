// Stand-in (networking library, minified name): listener for a JSON object reply.
package c.b.g;

import org.json.JSONObject;

public interface g_2 {
    void a(c.b.e.a_2 error);

    void b(JSONObject response);
}
