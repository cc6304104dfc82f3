package e4;

/**
 * EventBus event carrying one key and its value.
 */
public class KeyValueEvent {
    private final String key;
    private final String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
