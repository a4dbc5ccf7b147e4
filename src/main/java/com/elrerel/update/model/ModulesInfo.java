/*
 * Mutable holder for one module's update state: its name, the locally installed version, the
 * version the server reports and the download address. Every field starts as an empty string, and
 * the setters store whatever they are given.
 */
package com.elrerel.update.model;

public class ModulesInfo {
    private String moduleName = "";
    private String localVersion = "";
    private String serverVersion = "";
    private String downUrl = "";

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
