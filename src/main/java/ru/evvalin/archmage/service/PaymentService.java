/*
 * Retrofit declaration that posts a billing Purchase to the market endpoint and gets back an
 * Integer.
 */
package ru.evvalin.archmage.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.evvalin.archmage.android.util.billing.Purchase;

public interface PaymentService {

    @POST("user/market")
    Call<Integer> buyCoins(@Body Purchase purchase);
}
