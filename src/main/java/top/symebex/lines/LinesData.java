/*
 * Maps category numbers to the line collections of an NPC's advanced data and converts a
 * slot-keyed line map to and from NBT. save turns each line into an ArrayLine and writes its text,
 * style spans, first playable sound under "Song" and full sound list under "Sounds"; read prefers
 * the list and falls back to "Song". slots gives the sorted valid keys used here and by
 * DialogArrays, and nextSlot walks them in a cycle.
 */
package top.symebex.lines;

import bin.cnpcplus.lines.MeleeHitLinesAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.controllers.data.Line;
import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.data.DataAdvanced;

import top.symebex.text.StyledText;

public final class LinesData {
    private LinesData() {
    }

    /**
     * Handles categories 0 to 6; any other number returns null, so callers must check. Category 6
     * needs the advanced data to implement MeleeHitLinesAccess.
     */
    public static Lines category(DataAdvanced advanced, int type) {
        return switch (type) {
            case 0 -> advanced.interactLines;
            case 1 -> advanced.attackLines;
            case 2 -> advanced.worldLines;
            case 3 -> advanced.killedLines;
            case 4 -> advanced.killLines;
            case 5 -> advanced.npcInteractLines;
            case 6 -> ((MeleeHitLinesAccess) advanced).symebex$getMeleeHitLines();
            default -> null;
        };
    }

    /**
     * Keeps only non-null, non-negative keys with a non-null value, in ascending order; keys {3,
     * -1, 0} give [0, 3].
     */
    public static List<Integer> slots(Map<Integer, ?> lines) {
        return lines.keySet().stream()
                .filter(k -> k != null && k >= 0 && lines.get(k) != null)
                .sorted()
                .toList();
    }

    public static CompoundTag save(Map<Integer, Line> lines) {
        ListTag list = new ListTag();
        for (int slot : slots(lines)) {
            ArrayLine line = ArrayLine.of(lines.get(slot));
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", slot);
            item.putString("Line", line.getText());
            item.putString("Spans", line.styled().spans());
            // Song repeats the first playable sound; read uses it only when Sounds is absent.
            item.putString("Song", line.getSound());
            item.put("Sounds", line.sounds.save());
            item.putBoolean("ShowText", line.getShowText());
            list.add(item);
        }
        CompoundTag out = new CompoundTag();
        out.put("Lines", list);
        return out;
    }

    public static HashMap<Integer, Line> read(CompoundTag tag) {
        HashMap<Integer, Line> lines = new HashMap<>();
        ListTag list = tag.getList("Lines", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            int slot = item.getInt("Slot");
            if (slot < 0) continue;
            ArrayLine line = new ArrayLine();
            line.setText(item.getString("Line"));
            // Spans are paired with the text just read, then converted with legacy().
            line.styled(new StyledText(line.getText(), item.getString("Spans")).legacy());
            // Sounds is used only when it is stored as a list (type 9) of strings (type 8).
            if (item.contains("Sounds", 9)) line.sounds.read(item.getList("Sounds", 8));
            else line.setSound(item.getString("Song"));
            // A missing ShowText flag counts as true.
            line.setShowText(!item.contains("ShowText") || item.getBoolean("ShowText"));
            lines.put(slot, line);
        }
        return lines;
    }

    public static int nextSlot(List<Integer> slots, int previous) {
        // Returns the first slot above previous and wraps to the first slot; with [0, 2, 5],
        // previous 2 gives 5 and previous 5 gives 0. An empty list throws from slots.get(0).
        return slots.stream().filter(slot -> slot > previous).findFirst().orElse(slots.get(0));
    }
}
