/*
 * Describes one extra-data field: its type, title and subtitle texts with their sizes, and a field
 * size, kept as plain get/set pairs with no validation.
 */
package br.com.ralvelio.a900.internal.layouts;

import br.com.ralvelio.a900.enums.ExtraDataType;

public class ExtraDataLayout {
    private int fieldSize;
    private String subtitle;
    /**
     * titleSize and subtitleSize are stored apart from the strings, so nothing here keeps them
     * equal to title.length() or subtitle.length(); a null title with titleSize 12 is a state this
     * class accepts.
     */
    private int subtitleSize;
    private String title;
    private int titleSize;
    private ExtraDataType type;

    public int getFieldSize() {
        return fieldSize;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public ExtraDataType getType() {
        return type;
    }

    public void setFieldSize(int value) {
        fieldSize = value;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public void setSubtitleSize(int value) {
        subtitleSize = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setTitleSize(int value) {
        titleSize = value;
    }

    public void setType(ExtraDataType value) {
        type = value;
    }

}
