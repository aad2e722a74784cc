/*
 * Turns the JSON text of the effects list into EffectObjects, one for each array item, in array
 * order. Any malformed item makes the whole result null rather than a partial list.
 */
package lanrotra.callvoicechnager.dataMng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import lanrotra.callvoicechnager.object.EffectObject;

public class JsonParsingUtils {

    /**
     * Reads the JSON array of effects.dat. Returns null when the text is missing or not valid.
     */
    public static ArrayList<EffectObject> parsingListEffectObject(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(jsonData);
            ArrayList<EffectObject> list = new ArrayList<EffectObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Only name is required, and when it is missing the whole list becomes null. The
                // other fields fall back to defaults: pitch 0, rate 0, false flags and null
                // arrays, so an item holding only a name and a pitch of 3 gets a pitch of 3 and a
                // rate of 0.
                list.add(new EffectObject(item.getString("name"), item.optInt("pitch"),
                        (float) item.optDouble("rate", 0), parsingFloats(item.optJSONArray("reverb")),
                        parsingFloats(item.optJSONArray("eq")), item.optBoolean("flanger"),
                        item.optBoolean("echo"), item.optBoolean("reverse")));
            }
            return list;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Converts every element to a float, so a JSON array of 1 and 0.5 gives 1.0f and 0.5f. An
     * element that is not a number throws, and the caller then returns null.
     */
    private static float[] parsingFloats(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
