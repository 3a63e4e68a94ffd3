package com.prileto.database.tables;

/**
 * Id is the key (a tag such as LAST_UPDATE); Value stays null until set.
 */
public class KeyValueTable {
    private String Id;
    private String Value;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
