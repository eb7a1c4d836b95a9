package ru.calvalin.model;

import org.json.JSONString;

/**
 * Request for the improvement list; its JSON holds only the base message fields.
 */
public class GetImprovementList extends Message implements JSONString {
    @Override
    public String toJSONString() {
        return "{" +
                super.toJSONString() + "}";
    }
}
