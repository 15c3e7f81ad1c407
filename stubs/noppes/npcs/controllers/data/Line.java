// Stand-in for the NPC mod's Line: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

public class Line {
    protected String text = "";
    protected String sound = "";
    private boolean showText = true;

    public Line() {
    }

    public Line(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public boolean getShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public Line copy() {
        Line line = new Line(text);
        line.sound = sound;
        line.showText = showText;
        return line;
    }

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        compound.putString("Line", text);
        compound.putString("Song", sound);
        compound.putBoolean("ShowText", showText);
        return compound;
    }

    public static Line load(CompoundTag compound) {
        Line line = new Line(compound.getString("Line"));
        line.sound = compound.getString("Song");
        line.showText = !compound.contains("ShowText") || compound.getBoolean("ShowText");
        return line;
    }
}
