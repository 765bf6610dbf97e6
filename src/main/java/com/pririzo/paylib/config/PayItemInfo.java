package com.pririzo.paylib.config;

/**
 * One row of the pay dialog: the payment's id, icon, name and the font of the name.
 */
public class PayItemInfo {
    int id;
    int iconID;
    String name;
    String fontName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
