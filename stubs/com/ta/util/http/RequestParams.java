// Stand-in for the ThinkAndroid request parameters (com.ta): the form fields and files of one POST.
package com.ta.util.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, File> files = new LinkedHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public RequestParams(String key, Object value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    @Override
    public String toString() {
        return "fields=" + fields + ", files=" + files;
    }
}
