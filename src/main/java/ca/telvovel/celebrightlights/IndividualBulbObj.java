package ca.telvovel.celebrightlights;

/**
 * One LED of the string: its 1-based number and its colour, six hex digits without '#'.
 */
public class IndividualBulbObj {
    private int id;
    private String color;

    public IndividualBulbObj(int id, String color) {
        this.id = id;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
