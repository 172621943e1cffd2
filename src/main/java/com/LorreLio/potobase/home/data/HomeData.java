/*
 * Plain holder of one home answer. The top and bottom elements stay raw JSON arrays, next to the
 * parsed settings list. Every field starts null until its setter runs.
 */
package com.LorreLio.potobase.home.data;

import org.json.JSONArray;

import java.util.List;

/**
 * The parts of one home answer: the top and bottom element lists and the settings.
 */
public class HomeData {
    private JSONArray top;
    private JSONArray bottom;
    private List<HomeConfig> configs;

    public JSONArray getTop() {
        return top;
    }

    public void setTop(JSONArray top) {
        this.top = top;
    }

    public JSONArray getBottom() {
        return bottom;
    }

    public void setBottom(JSONArray bottom) {
        this.bottom = bottom;
    }

    public List<HomeConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<HomeConfig> configs) {
        this.configs = configs;
    }
}
