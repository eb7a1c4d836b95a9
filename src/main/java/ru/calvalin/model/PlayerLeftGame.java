package ru.calvalin.model;

import java.io.Serializable;

/**
 * Message with no fields of its own; its JSON holds only base message fields.
 */
public class PlayerLeftGame extends Message implements Serializable {


    @Override
    public String toJSONString() {
        return "{" +
                super.toJSONString() +
                "}";
    }
}
