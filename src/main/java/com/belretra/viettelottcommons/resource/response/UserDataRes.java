/*
 * Holds one user data record as eight strings that default to null, with the created and updated
 * times also kept as text. The class has only getters, so values arrive through the public fields.
 */
package com.belretra.viettelottcommons.resource.response;

public class UserDataRes {
    public String id = null;
    public String name = null;
    public String filter_value = null;
    public String path = null;
    public String updated_time = null;
    public String owner = null;
    public String type = null;
    public String created_time = null;

    public String getCreated_time() {
        return created_time;
    }

    public String getFilter_value() {
        return filter_value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getUpdated_time() {
        return updated_time;
    }
}
