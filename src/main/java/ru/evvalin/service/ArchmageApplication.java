/*
 * Application-wide holder for the user id, the current network game and the chat messages, shared
 * by activities through the application context.
 */
package ru.evvalin.service;

import android.app.Application;

import ru.calvalin.model.ChatMessages;

public class ArchmageApplication extends Application {

    private int userId;
    private NetworkGame networkGame = null;
    private ChatMessages chatMessages;

    public int getUserId() {
        return userId;
    }

    /**
     * The id can be set once: it is accepted only while the current id is at most zero and the new
     * one is positive. For example, 0 to 7 is accepted, then 7 to 9 is ignored.
     */
    public void setUserId(int userId) {
        if (this.userId <= 0 && userId > 0) {
            this.userId = userId;
        }
    }

    public void recycle() {
        networkGame = null;
    }

    public NetworkGame getNetworkGame() {
        return networkGame;
    }

    public void setNetworkGame(NetworkGame networkGame) {
        this.networkGame = networkGame;
    }

    public ChatMessages getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(ChatMessages chatMessages) {
        this.chatMessages = chatMessages;
    }
}
