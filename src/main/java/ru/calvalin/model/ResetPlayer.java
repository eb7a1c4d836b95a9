/*
 * Adds no fields; toJSONString only wraps the parent's text in braces.
 */
package ru.calvalin.model;

import org.json.JSONString;

public class ResetPlayer extends Message implements JSONString {
    @Override
    public String toJSONString() {
        return "{"+super.toJSONString()+"}";
    }
}
