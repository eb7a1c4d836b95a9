/*
 * Serializable message record exchanged with the text endpoints; Jackson skips unknown JSON
 * fields, and Lombok generates accessors, equals, hashCode and both constructors.
 */
package ru.evvalin.archmage.model.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Message implements Serializable {

    /**
     * Jackson builds through the no-args constructor, so active stays 1 when the JSON omits it;
     * the all-args constructor overwrites it with its argument.
     */
    private Integer id, active = 1;
    private Date lastModify;
    private Integer userId, recipientId;
    private String message, image, title;
    private boolean popup;

}
