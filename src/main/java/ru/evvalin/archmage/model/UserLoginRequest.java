/*
 * Carries the credentials and device details sent for a login; Lombok provides accessors plus an
 * all-fields and an empty constructor.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;
import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLoginRequest implements Serializable {

    private String email;
    private String login;
    private String password;
    private String accountId;
    private String deviceId;
    private String locale;
    /**
     * Starts empty under the no-argument constructor; the all-arguments constructor replaces it
     * with whatever map is passed, null included.
     */
    private HashMap<String, Object> info = new HashMap<>();

    @Override
    public String toString() {
        return "UserLoginRequest{email='" + email + "', login='" + login + "', password='" + password + "', accountId='"
                + accountId + "', deviceId='" + deviceId + "', locale='" + locale + "', info=" + info + "}";
    }

}
