/*
 * Holds one lighting pattern as plain data: a numeric id, a display name, a description, and four
 * flags saying whether the pattern takes a palette, a speed, a density and a direction setting.
 * PatternSpinnerAdapter reads only the name, and nothing in this class checks the flags against
 * each other or against the id.
 */
package ca.telvovel.celebrightlightingcontrol;

public class PatternObj {
    private int id;
    private String name;
    private String desc;
    /**
     * The four uses flags are set together by the constructor and then changed one at a time by
     * their setters; none depends on another.
     */
    private boolean usesPalette;
    private boolean usesSpeed;
    private boolean usesDensity;
    private boolean usesDirection;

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
