/*
 * Holds one pattern's id, name and description, together with four flags that tell which of the
 * palette, speed, density and direction settings the pattern uses. It is plain mutable data with a
 * getter and a setter for each field.
 */
package ca.telvovel.celebrightlights;

public class PatternObj {
    private int id;
    private String name;
    private String desc;
    private boolean usesPalette;
    private boolean usesSpeed;
    private boolean usesDensity;
    private boolean usesDirection;


    /**
     * Argument order matters: the four booleans are read as palette, speed, density and direction,
     * and swapping two of them still compiles.
     */
    public PatternObj(int id, String name, String desc, boolean usesPalette, boolean usesSpeed, boolean usesDensity, boolean usesDirection) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.usesPalette = usesPalette;
        this.usesSpeed = usesSpeed;
        this.usesDensity = usesDensity;
        this.usesDirection = usesDirection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * PatternSpinnerAdapter shows this value as the label for each pattern.
     */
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

    public boolean isUsesPalette() {
        return usesPalette;
    }

    public void setUsesPalette(boolean usesPalette) {
        this.usesPalette = usesPalette;
    }

    public boolean isUsesSpeed() {
        return usesSpeed;
    }

    public void setUsesSpeed(boolean usesSpeed) {
        this.usesSpeed = usesSpeed;
    }

    public boolean isUsesDensity() {
        return usesDensity;
    }

    public void setUsesDensity(boolean usesDensity) {
        this.usesDensity = usesDensity;
    }

    public boolean isUsesDirection() {
        return usesDirection;
    }

    public void setUsesDirection(boolean usesDirection) {
        this.usesDirection = usesDirection;
    }
}
