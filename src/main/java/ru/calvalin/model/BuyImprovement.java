/*
 * Message asking to buy an improvement, or to sell it when the sell flag is non-zero, identified
 * by improvement id.
 */
package ru.calvalin.model;

import org.json.JSONString;

public class BuyImprovement extends Message implements JSONString {
    private int improvementId;
    private int message;
    private int isSell = 0;

    public int getImprovementId() {
        return improvementId;
    }

    public void setImprovementId(int improvementId) {
        this.improvementId = improvementId;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }


    @Override
    public String toJSONString() {
        // Uses '=' separators; the key sell lets Message.unSerializable call setSell when this
        // text is decoded.
        return "{" +
                super.toJSONString() + ", message=" + message +
                ", improvementId=" + improvementId + " ,sell=" + this.getSell() + "}";
    }

    public int getSell() {
        return isSell;
    }

    public void setSell(int sell) {
        isSell = sell;
    }
}
