/*
 * Handles a coin-purchase reply whose body is the number of coins, passing a Purchase with sku
 * "coins" plus that number to the activity's coin UI update.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.util.billing.Purchase;

public class BuyCoinsListener<T> extends BaseListener<Integer> {
    public BuyCoinsListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<Integer> call, Response<Integer> response) {
        Integer result = response.body();
        // A null, zero or negative count leaves the UI unchanged; a count of 100 gives sku
        // "coins100".
        if (result != null && result > 0) {
            Purchase purchase = new Purchase();
            purchase.setSku("coins" + result);
            context.updateUIForCoins(purchase);
        }

    }
}
