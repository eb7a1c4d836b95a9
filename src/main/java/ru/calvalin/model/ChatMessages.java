package ru.calvalin.model;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Chat message carrying a sender name, message text, a gmt value, a show value and the id of the
 * last message seen. Its JSON adds only the fields that are set to the base message fields.
 */
public class ChatMessages extends Message implements JSONString {

    private String name;
    private String messages;
    private String gmt;
    private String show;
    private int lastMessageId;
    private int number;

    @Override
    public String toJSONString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append(super.toJSONString());
        // getName maps null to an empty string, so this check always passes and name is always
        // written, as "" when unset.
        if (getName()!=null){
            sb.append(",name:");
            // JSONObject.quote escapes quotes and control characters, so any sender name fits in
            // the output.
            sb.append(JSONObject.quote(getName()));
        }
        if (gmt!=null){
            // gmt and show are inserted as-is inside single quotes, unlike name and messages,
            // which go through quoting.
            sb.append(",gmt:'");
            sb.append(gmt);
            sb.append("'");
        }
        // Zero, the default, means no id and is left out.
        if (lastMessageId>0){
            sb.append(",lastMessageId:'");
            sb.append(lastMessageId);
            sb.append("'");
        }
        // An empty text is left out, so after decoding such a message its text stays null.
        if (messages!=null && messages.length()>0){
            sb.append(",messages:");
            sb.append(JSONObject.quote(messages));
        }
        if (show!=null){
            sb.append(",show:'");
            sb.append(show);
            sb.append("'");
        }
        sb.append("}");
        return sb.toString();
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }


    public String getName() {
        return name==null?"": name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }
}
