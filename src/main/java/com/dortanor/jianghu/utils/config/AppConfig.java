package com.dortanor.jianghu.utils.config;

public class AppConfig {
    // Appended to the external-storage root; UpdateManager creates only its last level.
    public static final String DOWNLOAD_FILE_DIR = "/jh/download/";
}
