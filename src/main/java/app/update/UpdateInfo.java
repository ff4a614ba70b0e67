package app.update;

/** The newest version that the server offers. */
public class UpdateInfo {
    public String version;
    /** The APK's address, absolute or relative to the server. */
    public String downloadUrl;
    public String releaseNotes;
    /** A forced update cannot be skipped. */
    public boolean forced;
}
