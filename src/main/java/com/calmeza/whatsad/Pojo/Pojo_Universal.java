/*
 * Has no setters and no constructor arguments, so both strings stay null unless filled by
 * reflection.
 */
package com.calmeza.whatsad.Pojo;

/**
 * Reply of every backend call: a status code and the encrypted payload.
 */
public class Pojo_Universal {

    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
