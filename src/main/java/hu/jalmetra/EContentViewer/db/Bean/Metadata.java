/*
 * A plain three-field holder for one metadata row; the value always stays a string here, and
 * reading it as another kind is left to code that knows the type.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A key/value entry of the metadata store; type names the kind of value held in the text.
 */
public class Metadata {
    private String key;
    private String value;
    private String type;

    public Metadata() {
    }

    /**
     * Arguments follow field order: key, value, type.
     */
    public Metadata(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
