/*
 * City entry built by Globals.getCities from the decrypted server list. It has no getter for
 * status. The "All" entry sets only a name, so its id and province_id stay null.
 */
package com.calmeza.whatsad;

public class CitiesCustomClass {

    private String id;
    private String name;
    private String province_id;
    /**
     * Set from the parsed "status" text. A value that is not a number aborts the whole city load
     * in getCities.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
