// Stand-in for the NPC mod's DataAdvanced: only what this project uses.
package noppes.npcs.entity.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.FactionOptions;
import noppes.npcs.controllers.data.Line;
import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobBard;
import noppes.npcs.roles.JobInterface;
import noppes.npcs.roles.JobPuppet;
import noppes.npcs.roles.JobSpawner;
import noppes.npcs.roles.RoleFollower;
import noppes.npcs.roles.RoleInterface;
import noppes.npcs.roles.RoleTrader;
import noppes.npcs.roles.RoleTransporter;

public class DataAdvanced {
    private EntityNPCInterface npc;
    public Lines interactLines = new Lines();
    public Lines worldLines = new Lines();
    public Lines attackLines = new Lines();
    public Lines killedLines = new Lines();
    public Lines killLines = new Lines();
    public Lines npcInteractLines = new Lines();
    public boolean orderedLines;
    // Sounds by type: 0 idle, 1 angry, 2 hurt, 3 death, 4 step.
    private final String[] sounds = {"", "", "minecraft:entity.player.hurt", "", ""};
    public FactionOptions factions = new FactionOptions();
    public boolean attackOtherFactions;
    public boolean defendFaction;
    public boolean disablePitch;

    public DataAdvanced(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public CompoundTag save(CompoundTag compound) {
        compound.put("NpcLines", interactLines.save());
        compound.put("NpcWorldLines", worldLines.save());
        compound.put("NpcAttackLines", attackLines.save());
        compound.put("NpcKilledLines", killedLines.save());
        compound.put("NpcKillLines", killLines.save());
        compound.put("NpcInteractLines", npcInteractLines.save());
        compound.putBoolean("OrderedLines", orderedLines);
        compound.putString("NpcIdleSound", sounds[0]);
        compound.putString("NpcAngrySound", sounds[1]);
        compound.putString("NpcHurtSound", sounds[2]);
        compound.putString("NpcDeathSound", sounds[3]);
        compound.putString("NpcStepSound", sounds[4]);
        compound.put("FactionPoints", factions.save(new CompoundTag()));
        compound.putBoolean("AttackOtherFactions", attackOtherFactions);
        compound.putBoolean("DefendFaction", defendFaction);
        compound.putBoolean("DisablePitch", disablePitch);
        compound.put("NPCDialogOptions", nbtDialogs(npc.dialogs));
        return compound;
    }

    public void readToNBT(CompoundTag compound) {
        interactLines.readNBT(compound.getCompound("NpcLines"));
        worldLines.readNBT(compound.getCompound("NpcWorldLines"));
        attackLines.readNBT(compound.getCompound("NpcAttackLines"));
        killedLines.readNBT(compound.getCompound("NpcKilledLines"));
        killLines.readNBT(compound.getCompound("NpcKillLines"));
        npcInteractLines.readNBT(compound.getCompound("NpcInteractLines"));
        orderedLines = compound.getBoolean("OrderedLines");
        sounds[0] = compound.getString("NpcIdleSound");
        sounds[1] = compound.getString("NpcAngrySound");
        sounds[2] = compound.getString("NpcHurtSound");
        sounds[3] = compound.getString("NpcDeathSound");
        sounds[4] = compound.getString("NpcStepSound");
        factions.load(compound.getCompound("FactionPoints"));
        attackOtherFactions = compound.getBoolean("AttackOtherFactions");
        defendFaction = compound.getBoolean("DefendFaction");
        disablePitch = compound.getBoolean("DisablePitch");
        npc.dialogs = getDialogs(compound.getList("NPCDialogOptions", 10));
    }

    // type: 0 interact, 1 attack, 2 world, 3 killed, 4 kill, 5 npc interact.
    public void setLine(int type, int slot, String text, String sound) {
        Lines lines = switch (type) {
            case 0 -> interactLines;
            case 1 -> attackLines;
            case 2 -> worldLines;
            case 3 -> killedLines;
            case 4 -> killLines;
            case 5 -> npcInteractLines;
            default -> null;
        };
        if (lines == null) {
            return;
        }
        slot = Math.max(0, Math.min(7, slot));
        if (text == null || text.isEmpty()) {
            lines.lines.remove(slot);
        } else {
            Line line = new Line(text);
            line.setSound(sound);
            lines.lines.put(slot, line);
        }
    }

    public Line getKilledLine() {
        return killedLines.getLine(!orderedLines);
    }

    public String getSound(int type) {
        if (type < 0 || type >= sounds.length) {
            return null;
        }
        String sound = sounds[type];
        return sound == null || sound.isEmpty() ? null : sound;
    }

    public void setSound(int type, String sound) {
        if (type < 0 || type >= sounds.length) {
            return;
        }
        sounds[type] = sound == null ? "" : sound;
        npc.updateClient = true;
    }

    public void playSound(int type, float volume, float pitch) {
        String sound = getSound(type);
        if (sound == null || npc.level() == null) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(sound);
        if (id != null) {
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvent.createVariableRangeEvent(id), SoundSource.NEUTRAL, volume, pitch);
        }
    }

    public void setRole(int type) {
        if (npc.role != null && npc.role.getType() == type) {
            return;
        }
        RoleInterface role = switch (type) {
            case 1 -> new RoleTrader(npc);
            case 2 -> new RoleFollower(npc);
            case 4 -> new RoleTransporter(npc);
            default -> new RoleInterface(npc, type);
        };
        npc.role = role;
        npc.updateClient = true;
    }

    public void setJob(int type) {
        if (npc.job != null && npc.job.getType() == type) {
            return;
        }
        if (npc.job != null && !npc.isClientSide()) {
            npc.job.reset();
        }
        JobInterface job = switch (type) {
            case 1 -> new JobBard(npc);
            case 6 -> new JobSpawner(npc);
            case 9 -> new JobPuppet(npc);
            default -> new JobInterface(npc, type);
        };
        npc.job = job;
        npc.updateClient = true;
    }

    public ListTag nbtDialogs(HashMap<Integer, DialogOption> dialogs) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, DialogOption> entry : dialogs.entrySet()) {
            CompoundTag slot = new CompoundTag();
            slot.putInt("DialogSlot", entry.getKey());
            slot.put("NPCDialog", entry.getValue().writeNBT());
            list.add(slot);
        }
        return list;
    }

    public HashMap<Integer, DialogOption> getDialogs(ListTag list) {
        HashMap<Integer, DialogOption> dialogs = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompound(i);
            DialogOption option = new DialogOption();
            option.readNBT(slot.getCompound("NPCDialog"));
            dialogs.put(slot.getInt("DialogSlot"), option);
        }
        return dialogs;
    }
}
