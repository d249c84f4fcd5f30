package com.lanvavik.watchfaces.common.wearable.facemaker.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes Component instances together with the name of their concrete class, so that the matching
 * sub-class can be instantiated again on deserialization.
 */
public class ComponentTypeAdapter implements JsonSerializer<Component>, JsonDeserializer<Component> {

    private static final String CLASS_META_KEY = "CLASS_META_KEY";

    @Override
    public JsonElement serialize(Component object, Type type, JsonSerializationContext jsonSerializationContext) {
        // Serializing by concrete class writes the sub-class fields, not only those declared on
        // Component.
        final JsonElement jsonEle = jsonSerializationContext.serialize(object, object.getClass());
        // Requires the component to serialize as a JSON object; the class name is stored alongside
        // its fields.
        jsonEle.getAsJsonObject().addProperty(CLASS_META_KEY, object.getClass().getCanonicalName());
        return jsonEle;
    }

    @Override
    public Component deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        final String className = jsonElement.getAsJsonObject().get(CLASS_META_KEY).getAsString();
        try {
            final Class<?> clz = Class.forName(className);
            // Only Component sub-classes may be instantiated from the stored class name.
            if (!Component.class.isAssignableFrom(clz)) {
                throw new JsonParseException("Not a Component class: " + className);
            }
            // Deserializing with the concrete class builds that sub-class instead of the abstract
            // Component.
            return jsonDeserializationContext.deserialize(jsonElement, clz);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
