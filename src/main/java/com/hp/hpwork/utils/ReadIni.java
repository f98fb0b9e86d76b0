package com.hp.hpwork.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings file config.ini (properties) on the class path. Keys: version (the newest
 * version offered) and url (where DownloadActivity fetches it).
 */
public class ReadIni {

    public String getProperty(String key) {
        Properties properties = new Properties();
        try (InputStream in = ReadIni.class.getResourceAsStream("/config.ini")) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(key, "");
    }
}
