/*
 * NetworkException is a checked exception that wraps a cause and records the request object, host,
 * port, url and a message for the failed network call.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class NetworkException extends Exception implements Serializable {
    private Object request;
    private String host;
    private int port;
    private String url;
    /**
     * Lombok's generated getMessage returns this field and overrides Throwable's, which would
     * otherwise give the cause's text.
     */
    private String message;

    public NetworkException(Throwable e, Object request, String host, int port, String url, String message) {
        super(e);
        this.request = request;
        this.host = host;
        this.port = port;
        this.url = url;
        this.message = message;
    }

    @Override
    public String toString() {
        return "NetworkException{" +
                "request=" + request +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
