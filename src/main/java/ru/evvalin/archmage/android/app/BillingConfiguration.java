/*
 * Supplies the billing library with the public key and salt given to the constructor.
 */
package ru.evvalin.archmage.android.app;

import net.robotmedia.billing.BillingController;

public class BillingConfiguration implements BillingController.IConfiguration {

    private String key;
    private byte[] salt;

    public BillingConfiguration(String key, String salt){
        this.key = key;
        // getBytes uses the platform's default charset to turn the salt string into bytes.
        this.salt = salt.getBytes();
    }
    @Override
    public byte[] getObfuscationSalt() {
        return salt;
    }

    @Override
    public String getPublicKey() {
        return key;
    }

}
