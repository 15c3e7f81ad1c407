// Stand-in for the NPC mod's MarkData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MarkData {
    private static final Map<LivingEntity, MarkData> DATA = new WeakHashMap<>();

    private LivingEntity entity;
    public List<MarkData.Mark> marks = new ArrayList<>();

    public static MarkData get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, living -> {
            MarkData data = new MarkData();
            data.entity = living;
            return data;
        });
    }

    public void setNBT(CompoundTag compound) {
        List<MarkData.Mark> list = new ArrayList<>();
        ListTag tags = compound.getList("marks", Tag.TAG_COMPOUND);
        for (int i = 0; i < tags.size(); i++) {
            CompoundTag tag = tags.getCompound(i);
            Mark mark = new Mark();
            mark.type = tag.getInt("type");
            mark.color = tag.getInt("color");
            mark.availability.load(entity == null ? null : entity.registryAccess(), tag.getCompound("availability"));
            list.add(mark);
        }
        marks = list;
    }

    public CompoundTag getNBT() {
        CompoundTag compound = new CompoundTag();
        ListTag list = new ListTag();
        for (Mark mark : marks) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("type", mark.type);
            tag.putInt("color", mark.color);
            tag.put("availability", mark.availability.save(entity == null ? null : entity.registryAccess(), new CompoundTag()));
            list.add(tag);
        }
        compound.put("marks", list);
        return compound;
    }

    public Mark addMark(int type, int color) {
        Mark mark = new Mark();
        mark.type = type;
        mark.color = color;
        marks.add(mark);
        return mark;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public class Mark {
        // 0 none, 1 question, 2 exclamation, 3 pointer, 4 skull, 5 cross, 6 star.
        public int type = 0;
        public int color = 0xffed51;
        public Availability availability = new Availability();

        public int getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public MarkData getMarkData() {
            return MarkData.this;
        }

        public boolean isVisibleTo(Player player) {
            return availability.isAvailable(player);
        }
    }
}
