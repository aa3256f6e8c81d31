package unnamed;

/**
 * One app of the app-list feed. The cache stores these fields as JSON under the feed's names.
 */
public class AppItem {
    /**
     * Gson uses the field names as JSON keys, so renaming a field changes the cached form.
     * account_link has no getter but is still written.
     */
    private String app_name;
    private String app_link;
    private String account_link;
    private String app_icon;

    public String getApp_Name() {
        return app_name;
    }

    public void setApp_Name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_Link() {
        return app_link;
    }

    public void setApp_Link(String app_link) {
        this.app_link = app_link;
    }

    public void setApp_AccountLink(String account_link) {
        this.account_link = account_link;
    }

    public String getApp_ImageLink() {
        return app_icon;
    }

    public void setApp_ImageLink(String app_icon) {
        this.app_icon = app_icon;
    }
}
