package com.dravito.fsrhilmkapp.model;

/**
 * A registered user as stored in the realtime database under AdUs/<id>; a plain bean (no-argument
 * constructor, getters and setters) so the database can map it both ways.
 */
public class AdUs {
    private String id;
    private String name;

    public AdUs() {
    }

    public AdUs(String id, String name) {
        this.id = id;
        this.name = name;
    }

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
}
