package com.privenex.parent.bean;

/**
 * Newest app version as the version check reports it. is_force is "1" for a forced update.
 */
public class Version {
    private String version;
    private String download_url;
    private String is_force;
    private String content;

    public String getVersion() {
        return version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getIs_force() {
        return is_force;
    }

    public String getContent() {
        return content;
    }
}
