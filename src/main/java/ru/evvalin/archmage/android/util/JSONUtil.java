/*
 * Converts between JSON and objects in two ways: Jackson for whole-object serialize and
 * deserialize, and a reflective org.json walk that calls an object's public setters for matching
 * keys. The reflective path fills the passed object in place and recurses into nested objects and
 * into lists of objects. Errors are logged per key and never thrown, so an object can come back
 * partly filled.
 */
package ru.evvalin.archmage.android.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;

public class JSONUtil {

    /**
     * Uses default Jackson settings, so an unknown property makes deserialize fail and return
     * null.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static Object deserializeJSON(Object obj, String json) {
        try {
            // Invalid JSON is logged and obj comes back unchanged.
            deserializeJSON(obj, new JSONObject(json));
        } catch (JSONException e) {
            Log.e("JSONUtil", e.getMessage(), e);
        }
        return obj;
    }

    public static Object deserialize(final Class clazz, final String json) {
        try {
            return mapper.readValue(json, clazz);
        } catch (final IOException e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
            return null;
        }
    }

    public static String serialize(final Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (final JsonProcessingException e) {
            // A serialization failure returns null without logging.
            return null;
        }
    }

    /**
     * Each public one-argument method starting with "set" is matched against every key. The
     * property name is the rest of the method name, so setUserId gives "UserId".
     */
    public static void deserializeJSON(final Object obj, final JSONObject json) {
        final Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method objMethod = methods[i];
            if (objMethod.getName().startsWith("set") && objMethod.getParameterTypes().length == 1) {
                final String propertyName = objMethod.getName().substring(3);
                final Iterator<String> iterator = json.keys();
                JSONSynonym propAnnotation = objMethod.getAnnotation(JSONSynonym.class);
                while (iterator.hasNext()) {
                    try {
                        final String key = iterator.next();
                        // Underscores are removed and case is ignored, so the key "user_id"
                        // becomes "userid" and matches setUserId; a JSONSynonym name matches
                        // either the stripped key or the raw key.
                        String normalizedKey = key.replaceAll("\\_", "");
                        if (normalizedKey.equalsIgnoreCase(propertyName) ||
                                (propAnnotation != null &&
                                        (propAnnotation.name().equalsIgnoreCase(normalizedKey) || propAnnotation.name().equalsIgnoreCase
                                                (key)))) {
                            // The first matching key that is handled without error ends the search
                            // for this setter. A key whose conversion throws is logged, and the
                            // search continues with later keys.
                            final Object value = json.get(key);
                            if (value instanceof JSONArray) {
                                // Arrays are filled through the getter named "get" plus the
                                // property, so the setter is never called for them.
                                Method getter = obj.getClass().getMethod("get" + propertyName);
                                // element class is taken from the getter's generic return type, e.g. List<Foo>
                                String classGenericString = getter.getGenericReturnType().toString();
                                // For the return type string "java.util.List<com.x.Foo>" this
                                // takes "com.x.Foo". The element class needs a public no-argument
                                // constructor, and every array element must be a JSON object.
                                String name = classGenericString.substring(classGenericString.indexOf("<") + 1,
                                        classGenericString.length() - 1);
                                List targetVar = (List) getter.invoke(obj);
                                // If the getter returns a null list, the array is ignored;
                                // otherwise the existing elements are discarded before refilling.
                                if (targetVar != null) {
                                    targetVar.clear();
                                    final JSONArray array = (JSONArray) value;
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject jsonObject = array.getJSONObject(j);
                                        Object var = Class.forName(name).newInstance();
                                        deserializeJSON(var, jsonObject);
                                        targetVar.add(var);
                                    }
                                }
                                break;
                            } else {
                                Class paramClass = objMethod.getParameterTypes()[0];
                                // Primitive parameters are parsed from the value's text. Only
                                // long, int, boolean, float and double are handled; any other
                                // primitive gets no call but still ends the search.
                                if (paramClass.isPrimitive()) {
                                    if (paramClass.getName().equalsIgnoreCase("long")) {
                                        objMethod.invoke(obj, Long.parseLong(value.toString()));
                                    }
                                    if (paramClass.getName().equalsIgnoreCase("int")) {
                                        objMethod.invoke(obj, Integer.parseInt(value.toString()));
                                    }
                                    if (paramClass.getName().equalsIgnoreCase("boolean")) {
                                        objMethod.invoke(obj, Boolean.parseBoolean(value.toString()));
                                    }
                                    if (paramClass.getName().equalsIgnoreCase("float")) {
                                        objMethod.invoke(obj, Float.parseFloat(value.toString()));
                                    }
                                    if (paramClass.getName().equalsIgnoreCase("double")) {
                                        objMethod.invoke(obj, Double.parseDouble(value.toString()));
                                    }
                                } else if (Integer.class.isAssignableFrom(paramClass)) {
                                    objMethod.invoke(obj, Integer.valueOf(value.toString()));
                                } else if (Float.class.isAssignableFrom(paramClass)) {
                                    objMethod.invoke(obj, Float.valueOf(value.toString()));
                                } else if (Double.class.isAssignableFrom(paramClass)) {
                                    objMethod.invoke(obj, Double.valueOf(value.toString()));
                                } else if (Long.class.isAssignableFrom(paramClass)) {
                                    objMethod.invoke(obj, Long.valueOf(value.toString()));
                                } else if (Date.class.isAssignableFrom(paramClass)) {
                                    // Dates are read as a number of milliseconds since the epoch.
                                    objMethod.invoke(obj, new Date(Long.parseLong(value.toString())));
                                } else if (Boolean.class.isAssignableFrom(paramClass)) {
                                    objMethod.invoke(obj, new Boolean(value.toString()));
                                } else if (String.class.isAssignableFrom(paramClass)) {
                                    // The raw value is passed as is, so a non-string JSON value
                                    // such as a number makes invoke throw, and the exception is
                                    // logged.
                                    objMethod.invoke(obj, value);
                                } else if (JSONObject.class.getName().equals(value.getClass().getName())
                                        && !paramClass.isInstance(value)) {
                                    // A nested JSON object becomes a new instance of the parameter
                                    // class, filled recursively; that class needs a no-argument
                                    // constructor. This branch is skipped when the setter itself
                                    // accepts a JSONObject.
                                    Object var = paramClass.newInstance();
                                    deserializeJSON(var, (JSONObject) value);
                                    objMethod.invoke(obj, var);
                                } else {
                                    final Object valueObj = value;
                                    objMethod.invoke(obj, valueObj);
                                }
                                break;
                            }
                        }
                    } catch (final Exception e) {
                        Log.e(JSONUtil.class.getName(), e.getMessage(), e);
                    }
                }
            }
        }
    }
}
