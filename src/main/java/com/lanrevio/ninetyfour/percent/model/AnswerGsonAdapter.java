/*
 * Gson deserializer that chooses the concrete Answer subclass from the JSON: an object with key p
 * becomes an AnswerPrimary, and any other object becomes an AnswerSynonymous. It then hands the
 * same JSON back to Gson typed as that class, so Gson's normal field mapping fills in the
 * subclass.
 */
package com.lanrevio.ninetyfour.percent.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AnswerGsonAdapter implements JsonDeserializer<Answer> {

    private static final String KEY_PERCENT_ANSWER = "p";

    @Override
    public Answer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Gson throws IllegalStateException here if the element is not a JSON object, for example
        // an array or a JSON null.
        JsonObject answerObject = json.getAsJsonObject();

        Class<?> clazz;
        try {
            if (answerObject.has(KEY_PERCENT_ANSWER)) {
                clazz = Class.forName("com.lanrevio.ninetyfour.percent.model.AnswerPrimary");
            } else {
                clazz = Class.forName("com.lanrevio.ninetyfour.percent.model.AnswerSynonymous");
            }
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new JsonParseException(cnfe.getMessage());

        }

        // Asking for the concrete class rather than Answer keeps Gson from calling this adapter
        // again when it is registered for Answer.
        return context.deserialize(json, clazz);
    }
}
