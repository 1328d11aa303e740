package ca.telvovel.celebrightlights;

/**
 * One entry of the controller's preset list, as kept in the preference "preset_list". Mode 1 is a
 * colour preset, 2 a pattern preset and 3 an individual bulbs preset.
 */
public class PresetMenuObj {
    private int id;
    private String name;
    private String desc;
    private int mode;

    public PresetMenuObj(int id, String name, String desc, int mode) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.mode = mode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getMode() {
        return mode;
    }
}
