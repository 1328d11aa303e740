/*
 * Holds a full preset as plain data: its id, name, description and mode, plus brightness, a single
 * color, a pattern id, a palette given both as string entries and by id, palette blending,
 * this_delay, density, a direction switch and an array of colors. Every field is set by the one
 * constructor and then read or replaced one at a time through its getter and setter; no setter
 * checks ranges or keeps fields consistent with each other.
 */
package ca.telvovel.celebrightlightingcontrol;

public class PresetObj {
    private int id;
    private String name;
    private String desc;
    private int mode;
    private int brightness;
    private String color;
    private int pattern_id;
    /**
     * The two String arrays are held by reference: the constructor, getters and setters pass the
     * same array object, so a caller's later change to an array it passed in or got back shows in
     * this object.
     */
    private String[] color_palette;
    private int color_palette_id;
    private int paletteBlending;
    private int this_delay;
    private int density;
    private int directionSwitch;
    private String[] colorArray;

    /**
     * Parameters follow the field order; from color_palette_id to directionSwitch five ints sit
     * side by side, so swapped arguments there still compile.
     */
    public PresetObj(int id, String name, String desc, int mode, int brightness, String color, int pattern_id, String[] color_palette, int color_palette_id, int paletteBlending, int this_delay, int density, int directionSwitch, String[] colorArray) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.mode = mode;
        this.brightness = brightness;
        this.color = color;
        this.pattern_id = pattern_id;
        this.color_palette = color_palette;
        this.color_palette_id = color_palette_id;
        this.paletteBlending = paletteBlending;
        this.this_delay = this_delay;
        this.density = density;
        this.directionSwitch = directionSwitch;
        this.colorArray = colorArray;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPattern_id() {
        return pattern_id;
    }

    public void setPattern_id(int pattern_id) {
        this.pattern_id = pattern_id;
    }

    public String[] getColor_palette() {
        return color_palette;
    }

    public void setColor_palette(String[] color_palette) {
        this.color_palette = color_palette;
    }

    public int getColor_palette_id() {
        return color_palette_id;
    }

    public void setColor_palette_id(int color_palette_id) {
        this.color_palette_id = color_palette_id;
    }

    public int getPaletteBlending() {
        return paletteBlending;
    }

    public void setPaletteBlending(int paletteBlending) {
        this.paletteBlending = paletteBlending;
    }

    public int getThis_delay() {
        return this_delay;
    }

    public void setThis_delay(int this_delay) {
        this.this_delay = this_delay;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getDirectionSwitch() {
        return directionSwitch;
    }

    public void setDirectionSwitch(int directionSwitch) {
        this.directionSwitch = directionSwitch;
    }

    public String[] getColorArray() {
        return colorArray;
    }

    public void setColorArray(String[] colorArray) {
        this.colorArray = colorArray;
    }

    public String getJSON() {
        String theJsonString = "";
        theJsonString += "wwwweeeeee";
        return theJsonString;

    }
}
