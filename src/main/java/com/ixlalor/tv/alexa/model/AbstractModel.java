package com.ixlalor.tv.alexa.model;

/**
 * Base for the JSON models; each subclass defines its own serialization.
 */
public abstract class AbstractModel {

    /**
     * Formatting Json with Gson
     *
     * @return json string
     */
    public abstract String toJson();
}
