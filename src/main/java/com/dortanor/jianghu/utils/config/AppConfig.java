/*
 * Holds the directory fragment used when saving downloaded files under external storage.
 */
package com.dortanor.jianghu.utils.config;

public class AppConfig {
    // Joined as external-storage root + DOWNLOAD_FILE_DIR + file name. UpdateManager creates the
    // directory with mkdir(), which makes one level only, so this is a single level.
    public static final String DOWNLOAD_FILE_DIR = "/jh_download/";
}
