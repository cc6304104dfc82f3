package bean;

/**
 * A church in the nearby list (/nearbyJiaotang): its name and address.
 */
public class JiaoHuiBean {
    private String name;
    private String address;

    /** The name, with the address after it when there is one. */
    public String getDisplayName() {
        return address == null || address.isEmpty() ? name : name + "  " + address;
    }
}
