/*
 * MoveEffect is a name/value string pair; Lombok generates accessors, equals and hashCode, and
 * unknown JSON properties are ignored on read.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class MoveEffect implements Serializable {
    private String name;
    private String value;

    @Override
    public String toString() {
        return "MoveEffect{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
