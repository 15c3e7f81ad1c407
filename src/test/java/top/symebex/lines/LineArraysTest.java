/*
 * Saves NPC line slots, dialog slots and sound arrays through the advanced data's save and
 * readToNBT into a fresh NPC, then checks what the loaded copy picks. Each test builds its data on
 * one NPC, reloads it through reloaded, and asserts only on the copy. Line slots must keep every
 * sound and cycle through their texts. Dialog slots must keep their keys and give the first
 * available dialog. Sound arrays must keep their sounds and random-pitch flag.
 */
package top.symebex.lines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class LineArraysTest {
    /**
     * Started once for the class; every test spawns its NPCs in this server's overworld.
     */
    private static final MinecraftServer SERVER = TestHost.startServer();

    // The NPC's advanced data saved and read into a fresh NPC.
    private static EntityCustomNpc reloaded(EntityCustomNpc npc) {
        Level level = SERVER.overworld();
        EntityCustomNpc copy = TestHost.npc(level, 0, 64, 0);
        // Only npc.advanced is copied, so whatever the tests read back, including npc.dialogs in
        // the second test, is expected to travel in the advanced save.
        copy.advanced.readToNBT(npc.advanced.save(new CompoundTag()));
        return copy;
    }

    @Test
    void aLineSlotKeepsItsSoundsThroughSaveAndGetLineCyclesThroughTheSlots() {
        EntityCustomNpc npc = TestHost.npc(SERVER.overworld(), 0, 64, 0);
        npc.advanced.setLine(0, 12, "far", "minecraft:entity.cow.ambient");
        // Slot 3 is set after slot 12, yet its text "near" is expected first from getLine.
        npc.advanced.setLine(0, 3, "near", "");
        ((ArrayLine) npc.advanced.interactLines.lines.get(12)).sounds.sounds.add("minecraft:entity.pig.ambient");

        Lines lines = reloaded(npc).advanced.interactLines;
        assertEquals(List.of("near", "far", "near"),
            Stream.generate(() -> lines.getLine(false).getText()).limit(3).toList());
        ArrayLine far = (ArrayLine) lines.lines.get(12);
        assertEquals(List.of("minecraft:entity.cow.ambient", "minecraft:entity.pig.ambient"), far.sounds.sounds);
        // getSound on the loaded slot is expected to give the first sound of the list, the cow.
        assertEquals("minecraft:entity.cow.ambient", far.getSound());
    }

    @Test
    void dialogsLoadBackAndTheFirstAvailableSlotIsPicked() {
        // A fresh controller holding dialogs 1 and 2. The assertSame below expects getDialog to
        // return the exact instance registered here for id 1.
        DialogController controller = new DialogController();
        for (int id = 1; id <= 2; id++) {
            Dialog dialog = new Dialog(null);
            dialog.id = id;
            controller.dialogs.put(id, dialog);
        }
        EntityCustomNpc npc = TestHost.npc(SERVER.overworld(), 0, 64, 0);
        // Slot 17 comes before slot 2 in the map's own order.
        npc.dialogs.put(17, option(2));
        npc.dialogs.put(2, option(1));
        EntityCustomNpc copy = reloaded(npc);
        assertEquals(Set.of(2, 17), copy.dialogs.keySet());
        // Slot 2 points at dialog 1 and slot 17 at dialog 2. Getting dialog 1 shows that slot 2 is
        // chosen even though the map lists it later.
        assertSame(controller.dialogs.get(1), copy.getDialog(TestHost.player(SERVER, "Alex", 0)));
    }

    private static DialogOption option(int dialogId) {
        DialogOption option = new DialogOption();
        option.optionType = 1;
        option.dialogId = dialogId;
        return option;
    }

    @Test
    void soundArraysLoadBackAndPickOneOfTheirSoundsWithARandomPitch() {
        EntityCustomNpc npc = TestHost.npc(SERVER.overworld(), 0, 64, 0);
        // slots[2] is the array behind advanced.getSound(2), as the check after reload shows.
        SoundArray hurt = NpcSoundArrays.get(npc.advanced).slots[2];
        hurt.single("minecraft:entity.cow.hurt");
        hurt.sounds.add("minecraft:entity.pig.hurt");
        hurt.randomPitch = true;

        EntityCustomNpc copy = reloaded(npc);
        assertEquals("minecraft:entity.cow.hurt", copy.advanced.getSound(2));
        SoundArray loaded = NpcSoundArrays.get(copy.advanced).slots[2];
        assertEquals(Set.of("minecraft:entity.cow.hurt", "minecraft:entity.pig.hurt"),
            Stream.generate(loaded::choose).limit(200).collect(Collectors.toSet()));
        Set<Float> pitches = Stream.generate(loaded::pitch).limit(50).collect(Collectors.toSet());
        // Pitch must take more than one value in 50 draws and stay strictly between 0.8 and 1.2.
        // The failure message lists the values seen.
        assertTrue(pitches.size() > 1 && pitches.stream().allMatch(p -> p > 0.8F && p < 1.2F), pitches.toString());
        // Slot 4 was never touched, so its pitch must be exactly 1.
        assertEquals(1F, NpcSoundArrays.get(copy.advanced).slots[4].pitch());
    }
}
