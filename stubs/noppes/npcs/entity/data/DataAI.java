// Stand-in for the NPC mod's DataAI: only what this project uses.
package noppes.npcs.entity.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import noppes.npcs.NBTTags;
import noppes.npcs.entity.EntityNPCInterface;

public class DataAI {
    private EntityNPCInterface npc;
    // 0 fight, 1 panic, 2 retreat, 3 nothing.
    public int onAttack;
    public int doorInteract = 2;
    public int findShelter = 2;
    public boolean canSwim = true;
    public boolean reactsToFire;
    public boolean avoidsWater;
    public boolean avoidsSun;
    public boolean returnToStart = true;
    public boolean directLOS = true;
    public boolean canLeap;
    public boolean canSprint;
    public boolean stopAndInteract = true;
    public boolean attackInvisible;
    public int tacticalVariant;
    public int tacticalRadius = 8;
    // 0 ground, 1 flying, 2 swimming.
    public int movementType;
    public boolean mountControl;
    public int orientation;
    public int animationType;
    private int standingType;
    private int movingType;
    private int walkingRange = 10;
    private int moveSpeed = 5;
    private int navigationType;
    private List<int[]> movingPath = new ArrayList<>();
    private int movingPos;
    private int movingPattern;
    private boolean movingPause = true;
    private BlockPos startPos;

    public DataAI(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void readToNBT(CompoundTag compound) {
        canSwim = compound.getBoolean("CanSwim");
        reactsToFire = compound.getBoolean("ReactsToFire");
        avoidsWater = compound.getBoolean("AvoidsWater");
        avoidsSun = compound.getBoolean("AvoidsSun");
        returnToStart = compound.getBoolean("ReturnToStart");
        onAttack = compound.getInt("OnAttack");
        doorInteract = compound.getInt("DoorInteract");
        findShelter = compound.getInt("FindShelter");
        directLOS = compound.getBoolean("DirectLOS");
        canLeap = compound.getBoolean("CanLeap");
        canSprint = compound.getBoolean("CanSprint");
        stopAndInteract = compound.getBoolean("StopOnInteract");
        attackInvisible = compound.getBoolean("AttackInvisible");
        tacticalVariant = compound.getInt("TacticalVariant");
        tacticalRadius = compound.getInt("TacticalRadius");
        movementType = compound.getInt("MovementType");
        mountControl = compound.getBoolean("MountControl");
        orientation = compound.getInt("Orientation");
        animationType = compound.getInt("MoveState");
        standingType = compound.getInt("StandingState");
        movingType = compound.getInt("MovingState");
        walkingRange = compound.getInt("WalkingRange");
        moveSpeed = compound.getInt("MoveSpeed");
        navigationType = compound.getInt("NavigationType");
        setMovingPath(NBTTags.getIntegerArraySet(compound.getList("MovingPathNew", 10)));
        movingPos = compound.getInt("MovingPos");
        movingPattern = compound.getInt("MovingPatern");
        movingPause = compound.getBoolean("MovingPause");
        int[] start = compound.getIntArray("StartPosNew");
        startPos = start.length == 3 ? new BlockPos(start[0], start[1], start[2]) : null;
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putBoolean("CanSwim", canSwim);
        compound.putBoolean("ReactsToFire", reactsToFire);
        compound.putBoolean("AvoidsWater", avoidsWater);
        compound.putBoolean("AvoidsSun", avoidsSun);
        compound.putBoolean("ReturnToStart", returnToStart);
        compound.putInt("OnAttack", onAttack);
        compound.putInt("DoorInteract", doorInteract);
        compound.putInt("FindShelter", findShelter);
        compound.putBoolean("DirectLOS", directLOS);
        compound.putBoolean("CanLeap", canLeap);
        compound.putBoolean("CanSprint", canSprint);
        compound.putBoolean("StopOnInteract", stopAndInteract);
        compound.putBoolean("AttackInvisible", attackInvisible);
        compound.putInt("TacticalVariant", tacticalVariant);
        compound.putInt("TacticalRadius", tacticalRadius);
        compound.putInt("MovementType", movementType);
        compound.putBoolean("MountControl", mountControl);
        compound.putInt("Orientation", orientation);
        compound.putInt("MoveState", animationType);
        compound.putInt("StandingState", standingType);
        compound.putInt("MovingState", movingType);
        compound.putInt("WalkingRange", walkingRange);
        compound.putInt("MoveSpeed", moveSpeed);
        compound.putInt("NavigationType", navigationType);
        compound.put("MovingPathNew", NBTTags.nbtIntegerArraySet(movingPath));
        compound.putInt("MovingPos", movingPos);
        compound.putInt("MovingPatern", movingPattern);
        compound.putBoolean("MovingPause", movingPause);
        BlockPos start = startPos();
        compound.putIntArray("StartPosNew", new int[] {start.getX(), start.getY(), start.getZ()});
        return compound;
    }

    // The home position; the npc's current block until one is set.
    public BlockPos startPos() {
        if (startPos == null) {
            startPos = npc.blockPosition();
        }
        return startPos;
    }

    public void setStartPos(BlockPos pos) {
        startPos = pos;
    }

    public List<int[]> getMovingPath() {
        if (movingPath.isEmpty() && startPos != null) {
            movingPath.add(new int[] {startPos.getX(), startPos.getY(), startPos.getZ()});
        }
        return movingPath;
    }

    public void setMovingPath(List<int[]> list) {
        movingPath = list;
        if (!movingPath.isEmpty()) {
            int[] pos = movingPath.get(0);
            startPos = new BlockPos(pos[0], pos[1], pos[2]);
        }
    }

    public int[] getCurrentMovingPath() {
        List<int[]> list = getMovingPath();
        if (list.isEmpty()) {
            return null;
        }
        if (movingPos >= list.size() || movingPos < 0) {
            movingPos = 0;
        }
        return list.get(movingPos);
    }

    public int getMovingPos() {
        return movingPos;
    }

    public void setMovingPos(int pos) {
        movingPos = pos;
    }

    public int getMovingPathType() {
        return movingPattern;
    }

    public boolean getMovingPathPauses() {
        return movingPause;
    }

    public void setMovingPathType(int type, boolean pauses) {
        movingPattern = type;
        movingPause = pauses;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(int type) {
        navigationType = type;
    }

    public int getStandingType() {
        return standingType;
    }

    public void setStandingType(int type) {
        standingType = type;
        npc.updateAI = true;
    }

    public int getMovingType() {
        return movingType;
    }

    public void setMovingType(int type) {
        movingType = type;
        npc.updateAI = true;
    }

    public int getWalkingRange() {
        return walkingRange;
    }

    public void setWalkingRange(int range) {
        walkingRange = range;
    }

    public int getWalkingSpeed() {
        return moveSpeed;
    }

    public void setWalkingSpeed(int speed) {
        moveSpeed = speed;
        npc.updateAI = true;
    }

    public int getAnimation() {
        return animationType;
    }

    public void setAnimation(int type) {
        animationType = type;
    }
}
