/*
 * Reads a JSON file into an object of a given class with Gson. Read and parse failures become a
 * null result that callers check.
 */
package com.LorreLio.potobase.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class JsonUtils {
    /**
     * The file's JSON as an object of the class, or null when the file is missing or broken.
     */
    public static <T> T fromFile(File file, Class<T> type) {
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }
}
