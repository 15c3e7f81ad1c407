// Stand-in for the NPC mod's JobPuppet: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.entity.EntityNPCInterface;

public class JobPuppet extends JobInterface {
    public PartConfig head = new PartConfig();
    public PartConfig larm = new PartConfig();
    public PartConfig rarm = new PartConfig();
    public PartConfig body = new PartConfig();
    public PartConfig lleg = new PartConfig();
    public PartConfig rleg = new PartConfig();
    // Equipment poses, disabled until set.
    private PartConfig mainhand = new PartConfig();
    private PartConfig offhand = new PartConfig();
    private PartConfig helmet = new PartConfig();
    private PartConfig chestplate = new PartConfig();
    private PartConfig leggings = new PartConfig();
    private PartConfig boots = new PartConfig();
    private PartConfig mainhand2 = new PartConfig();
    private PartConfig offhand2 = new PartConfig();
    private PartConfig helmet2 = new PartConfig();
    private PartConfig chestplate2 = new PartConfig();
    private PartConfig leggings2 = new PartConfig();
    private PartConfig boots2 = new PartConfig();
    public boolean whileStanding = true;
    public boolean whileAttacking;
    public boolean whileMoving;
    public boolean animate;
    public int animationSpeed = 4;

    public JobPuppet(EntityNPCInterface npc) {
        super(npc, 9);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.put("PuppetHead", head.save());
        compound.put("PuppetLArm", larm.save());
        compound.put("PuppetRArm", rarm.save());
        compound.put("PuppetBody", body.save());
        compound.put("PuppetLLeg", lleg.save());
        compound.put("PuppetRLeg", rleg.save());
        compound.putBoolean("PuppetStanding", whileStanding);
        compound.putBoolean("PuppetAttacking", whileAttacking);
        compound.putBoolean("PuppetMoving", whileMoving);
        compound.putBoolean("PuppetAnimate", animate);
        compound.putInt("PuppetAnimationSpeed", animationSpeed);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        head.load(compound.getCompound("PuppetHead"));
        larm.load(compound.getCompound("PuppetLArm"));
        rarm.load(compound.getCompound("PuppetRArm"));
        body.load(compound.getCompound("PuppetBody"));
        lleg.load(compound.getCompound("PuppetLLeg"));
        rleg.load(compound.getCompound("PuppetRLeg"));
        whileStanding = compound.getBoolean("PuppetStanding");
        whileAttacking = compound.getBoolean("PuppetAttacking");
        whileMoving = compound.getBoolean("PuppetMoving");
        animate = compound.getBoolean("PuppetAnimate");
        animationSpeed = compound.getInt("PuppetAnimationSpeed");
    }

    // Whether the pose applies in the npc's current state.
    @Override
    public boolean isActive() {
        if (!npc.isAlive()) {
            return false;
        }
        if (npc.isAttacking()) {
            return whileAttacking;
        }
        if (npc.isWalking()) {
            return whileMoving;
        }
        return whileStanding;
    }

    public static class PartConfig {
        public float rotationX;
        public float rotationY;
        public float rotationZ;
        public boolean disabled;
        // Equipment offsets, reached through an accessor.
        private float offsetX;
        private float offsetY;
        private float offsetZ;

        public CompoundTag save() {
            CompoundTag compound = new CompoundTag();
            compound.putFloat("RotationX", rotationX);
            compound.putFloat("RotationY", rotationY);
            compound.putFloat("RotationZ", rotationZ);
            compound.putBoolean("Disabled", disabled);
            return compound;
        }

        public void load(CompoundTag compound) {
            rotationX = compound.getFloat("RotationX");
            rotationY = compound.getFloat("RotationY");
            rotationZ = compound.getFloat("RotationZ");
            disabled = compound.getBoolean("Disabled");
        }
    }
}
