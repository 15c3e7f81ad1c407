/*
 * Extends the NPC Line with a list of sounds and styled text. The single-sound getter and setter
 * map onto the first playable entry and onto a one-entry list. Styled spans are stored in
 * TextStyles under "Spans", while the plain text is set on the line itself. forPlayback turns the
 * line into a plain Line with one randomly chosen sound.
 */
package top.symebex.lines;

import noppes.npcs.controllers.data.Line;

import top.symebex.text.StyledText;
import top.symebex.text.TextStyles;

public final class ArrayLine extends Line {
    public SoundArray sounds = new SoundArray();

    public static ArrayLine of(Line line) {
        // An existing ArrayLine is returned as the same object, not copied, so later changes
        // affect the caller's line.
        if (line instanceof ArrayLine array) return array;
        ArrayLine out = new ArrayLine();
        out.setText(line.getText());
        out.setSound(line.getSound());
        out.setShowText(line.getShowText());
        // Carries over any spans already attached to the plain line.
        out.styled(TextStyles.get(line, "Spans", line.getText()).legacy());
        return out;
    }

    @Override
    public String getSound() {
        return this.sounds.first();
    }

    @Override
    public void setSound(String value) {
        this.sounds.single(value);
    }

    public StyledText styled() {
        return TextStyles.get(this, "Spans", this.getText());
    }

    public void styled(StyledText value) {
        // Sets the plain text together with the spans so the two stay in step.
        super.setText(value.text());
        TextStyles.put(this, "Spans", value);
    }

    @Override
    public ArrayLine copy() {
        ArrayLine copy = new ArrayLine();
        copy.setText(this.getText());
        copy.setShowText(this.getShowText());
        // The sound list is copied, so edits to the copy leave this line's sounds unchanged.
        copy.sounds = this.sounds.copy();
        copy.styled(this.styled());
        return copy;
    }

    public Line forPlayback() {
        Line copy = new Line(this.getText());
        copy.setShowText(this.getShowText());
        copy.setSound(this.sounds.choose());
        TextStyles.put(copy, "Spans", this.styled());
        return copy;
    }
}
