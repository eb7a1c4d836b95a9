/*
 * Retrofit declaration of the game lobby and in-game calls; paths under games/ cover opening,
 * listing, creating and inspecting games, and paths under game/ cover moves and leaving. Each
 * method returns a Call that must be executed or enqueued before any request goes out.
 */
package ru.evvalin.archmage.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.game.GameLeaveResponse;
import ru.evvalin.archmage.model.game.OpenGameRequest;
import ru.evvalin.archmage.model.game.OpenGameResponse;
import ru.evvalin.archmage.model.game.PlayerMove;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

public interface GamesService {

    @POST("games/open")
    Call<OpenGameResponse> open(@Body OpenGameRequest request);

    /**
     * The wins count is sent as a path segment, so the server filters the list by it.
     */
    @GET("games/list/{wins}")
    Call<List<GameInfo>> list(@Path("wins") int wins);

    @POST("games/create")
    Call<GameInfo> create(@Body CreateGameRequest request);

    @GET("games/info/{gid}")
    Call<GameInfo> getGameInfo(@Path("gid") String id);

    /**
     * Polls for the next move after lastMoveId; a null id makes Retrofit throw, because path
     * values must not be null.
     */
    @GET("game/move/{gid}/{lastMoveId}")
    Call<PlayerMoveResponse> move(@Path("gid") String gameId, @Path("lastMoveId") Integer lastMoveId);

    /**
     * Same path shape as the single-move poll but returns every move after lastMoveId as a list.
     */
    @GET("game/moves/{gid}/{lastMoveId}")
    Call<List<PlayerMoveResponse>> moves(@Path("gid") String gameId, @Path("lastMoveId") Integer lastMoveId);

    /**
     * PUT overload of move that submits a player's own move instead of polling.
     */
    @PUT("game/move")
    Call<PlayerMoveResponse> move(@Body PlayerMove move);

    @POST("game/leave")
    Call<Void> leaveAll();

    @POST("game/leave/{gid}")
    Call<GameLeaveResponse> leave(@Path("gid") String gameId);

    /**
     * Separate forced path so the server can tell an ordinary leave from a forced one.
     */
    @POST("game/leave/forced/{gid}")
    Call<GameLeaveResponse> leaveForced(@Path("gid") String gameId);

}
