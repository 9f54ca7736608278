/*
 * A read-only envelope: it has getters but no setters, so guid and data get their values only from
 * deserialisation.
 */
package com.zenvatro.kschat.socket.dto;

import java.io.Serializable;

/**
 * Envelope of a server command whose payload sits in data, e.g. the system push (15), where data
 * is itself a JSON string. guid is the id the receipt (9) sends back. Filled by Gson.
 */
public class BaseResult<T> implements Serializable {

    private String guid;
    private T data;

    public String getGuid() {
        return guid;
    }

    public T getData() {
        return data;
    }
}
