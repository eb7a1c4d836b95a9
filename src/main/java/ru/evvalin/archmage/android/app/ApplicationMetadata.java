package ru.evvalin.archmage.android.app;

/**
 * Holds the version code, version name, package name and platform SDK level of the running app.
 * All four are set once through the constructor and read back through getters.
 * ArchmageApplication.setApplicationVersion builds it from PackageInfo and Build.VERSION.
 */
public class ApplicationMetadata {

    private int versionCode;
    private String versionName;
    private String packageName;
    private int sdkVersion;


    public ApplicationMetadata(int versionCode, String versionName, String packageName, int sdkVersion) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        // For code 12, name 2.1 and SDK 30 this yields versionCode=12, versionName='2.1,
        // packageName='<package>, sdkVersion=30.
        final StringBuffer sb = new StringBuffer();
        sb.append("versionCode=").append(versionCode);
        sb.append(", versionName='").append(versionName);
        sb.append(", packageName='").append(packageName);
        sb.append(", sdkVersion=").append(sdkVersion);
        return sb.toString();
    }
}
