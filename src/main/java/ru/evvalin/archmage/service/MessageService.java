/*
 * Retrofit declaration of the text endpoints: paging through messages by id, sending a message,
 * fetching one message, and private conversations.
 */
package ru.evvalin.archmage.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.message.Message;

public interface MessageService {

    /**
     * Shares its path with getMessagesBefore and differs only in the query name; Retrofit omits a
     * null query value, which requests the text list with no cursor.
     */
    @GET("text")
    Call<List<Message>> getMessagesAfter(@Query("after") Integer afterId);

    @GET("text")
    Call<List<Message>> getMessagesBefore(@Query("before") Integer beforeId);

    /**
     * Posts the message and returns the server's stored copy, from which fields such as id can be
     * read.
     */
    @POST("text")
    Call<Message> send(@Body Message message);

    @GET("text/{id}")
    Call<Message> getMessage(@Path("id") int id);

    /**
     * Path value, so a null playerId makes Retrofit throw instead of sending.
     */
    @GET("text/private/{playerId}")
    Call<List<Message>> getPrivateMessages(@Path("playerId") Integer playerId);

    @GET("text/privatePlayers")
    Call<List<PlayerInfo>> getPrivatePlayers();

}
