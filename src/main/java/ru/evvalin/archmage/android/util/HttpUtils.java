/*
 * Builds and caches one Retrofit instance for the server at the "app.url" property. It runs on an
 * OkHttp client that adds the app's token header, uses 15-second connect and read timeouts, and
 * trusts an embedded root certificate alongside the system CAs. The first getClient call does all
 * setup in the static fields; later calls return the cached instance, and the context is used only
 * to update the security provider. Failures in TLS setup or optional logging fall back to OkHttp
 * defaults. A Retrofit build failure leaves null, which is returned and retried on the next call.
 */
package ru.evvalin.archmage.android.util;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.security.ProviderInstaller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;

public class HttpUtils {
    private static OkHttpClient client;

    private static Retrofit retrofit;

    /**
     * The converter factory below is built from this same mapper instance, so settings applied to
     * it in getClient affect how Retrofit parses responses.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final JacksonConverterFactory converterFactory = JacksonConverterFactory.create(objectMapper);

    /**
     * Seconds, used for both the connect and the read timeout.
     */
    private static final Integer TIMEOUT = 15;

    public static Retrofit getClient(final Context context) {
        // Everything below runs only while no Retrofit instance exists.
        if (retrofit == null) {
            final ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
            final Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(final Interceptor.Chain chain) throws IOException {
                    final Request newRequest;
                    // The token is read on every request, so a token set or changed after the
                    // client is built is still sent; with no token the request passes through
                    // unchanged.
                    if(application.getToken() != null) {
                        newRequest = chain.request().newBuilder()
                                .addHeader("Authorization", "Server " + application.getToken())
                                .build();
                    } else {
                        newRequest = chain.request();
                    }
                    Log.d(ArchmageApplication.APPLICATION_TAG, "proceed HTTP request to " + newRequest.url());
                    return chain.proceed(newRequest);
                }
            };
            // This interceptor is registered before the logging one, so the logged request already
            // carries the Authorization header, which is then redacted where supported.
            final  OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(interceptor);
            try {
                // Updates the platform security provider through Google Play services before
                // creating the TLS 1.2 context. Any exception here, including from this call,
                // skips the custom trust setup, and the client keeps OkHttp's default socket
                // factory.
                ProviderInstaller.installIfNeeded(context);
                final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // trust the bundled ISRG root together with the system CAs
                final X509TrustManager trustManager = (X509TrustManager) getTrustManagerFactory().getTrustManagers()[0];
                // Only the first trust manager from the factory is used, both for the SSL context
                // and for OkHttp's certificate checks.
                sslContext.init(null, new TrustManager[] {trustManager}, null);
                okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (final Exception e) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "getClient: Can't properly configure SSL Trust manager");
            }
            try {
                // logging interceptor is optional and loaded by reflection
                Class<?> loggingInterceptorClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor");
                // Reflection keeps the logging dependency optional: if the class is absent, the
                // catch below skips logging entirely.
                Interceptor loggingInterceptor = (Interceptor) loggingInterceptorClass.newInstance();
                setLevel(loggingInterceptor, "BODY");
                try {
                    // Authorization values are hidden from logs where the logging class has
                    // redactHeader; otherwise logging still proceeds.
                    loggingInterceptorClass.getMethod("redactHeader", String.class)
                            .invoke(loggingInterceptor, "Authorization");
                } catch (Exception ignored) {
                    //do nothing
                }
                okHttpBuilder.addInterceptor(loggingInterceptor);
            } catch (Exception exception) {
                //do nothing
            }
            // connectTimeout is set again with the same value, then the read timeout.
            client = okHttpBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Dates are written and parsed as day-month-year, a literal T, 24-hour time and a
            // numeric zone offset, in the English locale.
            objectMapper.setDateFormat(new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss Z", Locale.ENGLISH));
            try {
                // A null or malformed "app.url" makes the builder throw, and retrofit stays null.
                retrofit = new Retrofit.Builder()
                        .baseUrl(application.getProperty("app.url"))
                        .addConverterFactory(converterFactory)
                        .client(client)
                        .build();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return retrofit;
    }

    public static X509TrustManager getTrustManagerTrustAll() throws Exception {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
    }

    /**
     * Builds a trust manager factory whose keystore holds the embedded PEM certificate plus every
     * issuer the platform's default trust manager accepts, so servers chaining to either are
     * accepted.
     */
    public static TrustManagerFactory getTrustManagerFactory() throws Exception {
        // lets load up our certificate
        String stringCert = "-----BEGIN CERTIFICATE-----\n" +
                "MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\n" +
                "TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\n" +
                "cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\n" +
                "WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\n" +
                "ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\n" +
                "MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\n" +
                "h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\n" +
                "0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\n" +
                "A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\n" +
                "T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\n" +
                "B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\n" +
                "B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\n" +
                "KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\n" +
                "OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\n" +
                "jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\n" +
                "qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\n" +
                "rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\n" +
                "HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\n" +
                "hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\n" +
                "ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\n" +
                "3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\n" +
                "NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\n" +
                "ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\n" +
                "TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\n" +
                "jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\n" +
                "oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\n" +
                "4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\n" +
                "mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\n" +
                "emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\n" +
                "-----END CERTIFICATE-----";
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new ByteArrayInputStream(stringCert.getBytes(StandardCharsets.UTF_8));
        Certificate ca = cf.generateCertificate(caInput);

        // lets add our certificate to the keystore
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore ready for entries.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("isrg_root", ca);

        // lets add the android default CAs
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // This is the platform default trust manager, initialized from the system store through
        // the null keystore.
        X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
        int i = 0;
        // System CAs are stored under the aliases "0", "1" and so on, so they cannot clash with
        // the embedded certificate's alias.
        for (X509Certificate cert : defaultTm.getAcceptedIssuers()) {
            keyStore.setCertificateEntry(Integer.toString(i++), cert);
        }

        // lets create our custom trust manager
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // This second factory trusts only what is in the combined keystore.
        tmf.init(keyStore);

        return tmf;
    }

    /**
     * Sets the logging level by reflection. Every public method named setLevel, ignoring case, is
     * called with the enum constant whose name equals level exactly, so "BODY" must match a
     * constant; any failure is ignored.
     */
    private static void setLevel(Interceptor interceptor, String level) {
        Method[] methods = ((Class) interceptor.getClass()).getMethods();

        for (Method m : methods) {
            if (m.getName().equalsIgnoreCase("setLevel")) {
                try {
                    Class<?> levelClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor$Level");
                    Enum<?> levelEnum = Enum.valueOf((Class<Enum>) levelClass, level);
                    m.invoke(interceptor, levelEnum);
                } catch (Exception e) {
                   //do nothing
                }
            }
        }
    }
}
