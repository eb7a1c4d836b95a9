/*
 * Response of the name-update call; Jackson fills the two string fields through the Lombok setters
 * and ignores unknown properties.
 */
package ru.evvalin.archmage.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
public class UpdateNameResponse {

    private String customDialogue, name;

}
