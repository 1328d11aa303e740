package ca.telvovel.celebrightlights;

import com.google.gson.Gson;

/**
 * A named palette of 16 colours, each six hex digits without '#'.
 */
public class ColorPaletteObj {
    private int id;
    private String name;
    private String[] colorPalette;

    public ColorPaletteObj(int id, String name, String[] colorPalette) {
        this.id = id;
        this.name = name;
        this.colorPalette = colorPalette;
    }

    public String getName() {
        return name;
    }

    public String[] getColorPalette() {
        return colorPalette;
    }

    public void setColorPalette(String[] colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * The current palette as a JSON array of quoted hex strings, e.g. ["F906FF","000000",...].
     */
    public String getJSONstring() {
        return new Gson().toJson(colorPalette);
    }
}
