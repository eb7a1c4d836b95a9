package ru.evvalin.archmage.android.network;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;

import ru.evvalin.archmage.android.AppTest;
import server.GameServer;

/**
 * A network job's test: the stand-in game server runs on this machine for each test.
 */
public abstract class ServerTest extends AppTest {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
        server.start(18080);
    }

    @After
    public void stopServer() throws Exception {
        BillingClient.setTestPurchases(Collections.emptyList());
        Hub.close();
        server.shutdown();
    }
}
