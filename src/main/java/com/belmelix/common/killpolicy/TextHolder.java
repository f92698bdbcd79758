package com.belmelix.common.killpolicy;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
