/*
 * Retrofit declaration of the card purchase and toggle calls, both posting a CardInfo body.
 */
package ru.evvalin.archmage.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.evvalin.archmage.model.CardInfo;

public interface CardsService {

    /**
     * Call<Void> drops the response body, so the caller learns the outcome only from the HTTP
     * status.
     */
    @POST("cards/buy")
    Call<Void> buyCard(@Body CardInfo cardInfo);

    @POST("cards/toggle")
    Call<Void> toggle(@Body CardInfo cardInfo);

}
