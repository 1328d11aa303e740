/*
 * Holds one lighting preset as plain fields: id, name, description, mode and brightness, which
 * every preset has, followed by three groups of settings, each marked for one mode value. The
 * constructor fills every field at once, and each getter and setter reads or writes exactly one
 * field. No value is checked, converted or copied, so the two array fields stay the very arrays
 * the caller passed in.
 */
package ca.telvovel.celebrightlights;

public class PresetObj {
    private int id;
    private String name;
    private String desc;
    /**
     * Picks which group of fields below applies; nothing in this class enforces that only that
     * group is filled or read.
     */
    private int mode;
    private int brightness;

    //mode 1 parameters
    private String color;

    //mode 2 parameters
    private int pattern_id;
    private String[] color_palette;
    private int color_palette_id;
    private int paletteBlending;
    private int this_delay;
    private int density;
    private int directionSwitch;


    //mode 3 parameters
    private String[] colorArray;

    /**
     * Takes the settings of all three modes together, so a caller building a preset of one mode
     * still has to supply values for the other two groups.
     */
    public PresetObj(int id, String name, String desc, int mode, int brightness, String color,
                     int pattern_id, String[] color_palette, int color_palette_id, int paletteBlending,
                     int this_delay, int density, int directionSwitch, String[] colorArray) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.mode = mode;
        this.brightness = brightness;
        this.color = color;
        this.pattern_id = pattern_id;
        // The array reference is stored as given, so later changes the caller makes to that array
        // also show up in this preset.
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

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this preset.
     */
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

    /**
     * Same as the palette getter: the stored array is returned directly, and edits to it change
     * the preset.
     */
    public String[] getColorArray() {
        return colorArray;
    }

    public void setColorArray(String[] colorArray) {
        this.colorArray = colorArray;
    }

    public String getJSON(){
        //TODO
        String JSON = "";
        JSON += "w";
        JSON += "w";
        JSON += "w";
        JSON += "w";
        JSON += "e";
        JSON += "e";
        JSON += "e";
        JSON += "e";
        JSON += "e";

        return JSON;
    }

}
