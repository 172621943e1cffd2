// Stand-in for the crlayout library's LoadConfig (not served here): the footer's text and
// colour while loading and once everything is loaded.
package com.mylhyl.crlayout.internal;

public class LoadConfig {
    private int loadTextColor = 0xFF000000;
    private String loadText = "";
    private String loadCompletedText = "";

    public void setLoadTextColor(int color) {
        loadTextColor = color;
    }

    public void setLoadText(String text) {
        loadText = text;
    }

    public void setLoadCompletedText(String text) {
        loadCompletedText = text;
    }

    public int getLoadTextColor() {
        return loadTextColor;
    }

    public String getLoadText() {
        return loadText;
    }

    public String getLoadCompletedText() {
        return loadCompletedText;
    }
}
