/*
 * Outgoing message that adds name, password, card and version strings and two integer options to
 * Message, and renders itself as text in toJSONString. Callers fill it through the setters, while
 * toJSONString reads every value back through the getters, so the getters' null handling and
 * line-break cleanup decide what is written. The result is the parent's text followed by key:value
 * pairs inside braces, with unquoted keys.
 */
package ru.calvalin.model;

import org.json.JSONObject;
import org.json.JSONString;

public class ReadyForBattle extends Message implements JSONString {
    private String name;
    private String password;
    private String allowedCards;
    private String version;
    /**
     * Defaults to 0, which passes the >= 0 test in toJSONString, so gameType is written unless it
     * was set negative.
     */
    private int gameType;
    /**
     * Defaults to 0, the one value toJSONString leaves out.
     */
    private int power ;

    public ReadyForBattle() {
    }

    public ReadyForBattle(int userId, int gameId) {
        super(userId, gameId);
    }

    public ReadyForBattle(int id, int userId, int gameId) {
        super(id, userId, gameId);
    }

    @Override
    public String toJSONString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append(super.toJSONString());
        // Name is the only string that can be left out. getName returns null for a null name, but
        // the other string getters turn null into "", so password, allowedCards and version are
        // always written, e.g. ,allowedCards:''.
        if(getName()!=null){
            sb.append(",name:")
                    .append(JSONObject.quote(getName()));
        }

        if(getPassword()!=null){
            // Only the name and password go through JSONObject.quote. AllowedCards and version are
            // placed between single quotes as they are.
            sb.append(",password:")
                    .append(JSONObject.quote(getPassword()));
        }

        if(getAllowedCards()!=null){
            sb.append(",allowedCards:'")
                    .append(getAllowedCards())
                    .append("'");
        }

        if(getVersion()!=null){
            sb.append(",version:'")
                    .append(getVersion())
                    .append("'");
        }

        if(getGameType()>=0){
            sb.append(",gameType:'")
                    .append(getGameType())
                    .append("'");
        }
        // Written as a quoted string: power 5 gives ,power:'5', and power 0 adds nothing.
        if(getPower()!=0){
            sb.append(",power:'")
                    .append(getPower())
                    .append("'");
        }

        sb.append("}");
        return sb.toString();
    }

    public String getName() {
        // CR LF is replaced before lone CR and LF, so a Windows line break becomes one space
        // rather than two; e.g. " Bob\r\nJr " becomes "Bob Jr".
        return (name==null)?null:name.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ").trim();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return (password==null)?"":password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAllowedCards() {
        return (allowedCards ==null)?"":allowedCards;
    }

    public void setAllowedCards(String allowedCards) {
        this.allowedCards = allowedCards;
    }

    public String getVersion() {
        return (version==null)?"":version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
