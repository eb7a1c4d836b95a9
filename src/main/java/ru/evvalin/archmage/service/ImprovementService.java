/*
 * Retrofit declaration of the improvement calls, addressing each improvement by its int id in the
 * path.
 */
package ru.evvalin.archmage.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.evvalin.archmage.model.PlayerProfile;

public interface ImprovementService {

    /**
     * Buying goes through a GET and returns the player's profile, letting the caller refresh coins
     * and improvements.
     */
    @GET("improvement/buy/{id}")
    Call<PlayerProfile> buy(@Path("id") int id);

    @POST("improvement/activate/{id}")
    Call<Void> activate(@Path("id") int id);

}
