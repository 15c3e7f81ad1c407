// Stand-in for the NPC mod's DataRanged: only what this project uses.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.entity.EntityNPCInterface;

public class DataRanged {
    private EntityNPCInterface npc;
    private int burstCount = 1;
    private int pDamage = 4;
    private int pSpeed = 10;
    private int pImpact;
    private int pSize = 5;
    private int pArea;
    private int pTrail;
    private int minDelay = 20;
    private int maxDelay = 40;
    private int rangedRange = 15;
    private int fireRate = 5;
    private int shotCount = 1;
    private int accuracy = 60;
    private int meleeDistance;
    private int pEffect;
    private int pEffectStrength;
    private int pEffectTime = 5;
    private int pExplode;
    private boolean pRender3D = true;
    private boolean pSpin;
    private boolean pStick;
    private boolean pPhysics = true;
    private boolean pXlr8;
    private boolean pGlows;
    private boolean aimWhileShooting;
    private boolean canFireIndirect;
    private String fireSound = "minecraft:entity.arrow.shoot";
    private String hitSound = "minecraft:entity.arrow.hit";
    private String groundSound = "minecraft:block.stone.break";

    public DataRanged(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void load(CompoundTag compound) {
        pDamage = compound.contains("pDamage") ? compound.getInt("pDamage") : 4;
        pSpeed = compound.contains("pSpeed") ? compound.getInt("pSpeed") : 10;
        burstCount = Math.max(1, compound.getInt("BurstCount"));
        pImpact = compound.getInt("pImpact");
        pSize = compound.contains("pSize") ? compound.getInt("pSize") : 5;
        pArea = compound.getInt("pArea");
        pTrail = compound.getInt("pTrail");
        minDelay = compound.contains("MinDelay") ? compound.getInt("MinDelay") : 20;
        maxDelay = compound.contains("MaxDelay") ? compound.getInt("MaxDelay") : 40;
        rangedRange = compound.contains("MaxFiringRange") ? compound.getInt("MaxFiringRange") : 15;
        fireRate = compound.contains("FireRate") ? compound.getInt("FireRate") : 5;
        shotCount = Math.max(1, compound.getInt("ShotCount"));
        accuracy = compound.contains("Accuracy") ? compound.getInt("Accuracy") : 60;
        meleeDistance = compound.getInt("MeleeDistance");
        pEffect = compound.getInt("pEffect");
        pEffectStrength = compound.getInt("pEffectStrength");
        pEffectTime = compound.contains("pDur") ? compound.getInt("pDur") : 5;
        pExplode = compound.getInt("pExplode");
        pRender3D = !compound.contains("pRender3D") || compound.getBoolean("pRender3D");
        pSpin = compound.getBoolean("pSpin");
        pStick = compound.getBoolean("pStick");
        pPhysics = !compound.contains("pPhysics") || compound.getBoolean("pPhysics");
        pXlr8 = compound.getBoolean("pXlr8");
        pGlows = compound.getBoolean("pGlows");
        aimWhileShooting = compound.getBoolean("AimWhileShooting");
        canFireIndirect = compound.getBoolean("FireIndirect");
        fireSound = compound.contains("FiringSound") ? compound.getString("FiringSound") : fireSound;
        hitSound = compound.contains("HitSound") ? compound.getString("HitSound") : hitSound;
        groundSound = compound.contains("GroundSound") ? compound.getString("GroundSound") : groundSound;
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("pDamage", pDamage);
        compound.putInt("pSpeed", pSpeed);
        compound.putInt("BurstCount", burstCount);
        compound.putInt("pImpact", pImpact);
        compound.putInt("pSize", pSize);
        compound.putInt("pArea", pArea);
        compound.putInt("pTrail", pTrail);
        compound.putInt("MinDelay", minDelay);
        compound.putInt("MaxDelay", maxDelay);
        compound.putInt("MaxFiringRange", rangedRange);
        compound.putInt("FireRate", fireRate);
        compound.putInt("ShotCount", shotCount);
        compound.putInt("Accuracy", accuracy);
        compound.putInt("MeleeDistance", meleeDistance);
        compound.putInt("pEffect", pEffect);
        compound.putInt("pEffectStrength", pEffectStrength);
        compound.putInt("pDur", pEffectTime);
        compound.putInt("pExplode", pExplode);
        compound.putBoolean("pRender3D", pRender3D);
        compound.putBoolean("pSpin", pSpin);
        compound.putBoolean("pStick", pStick);
        compound.putBoolean("pPhysics", pPhysics);
        compound.putBoolean("pXlr8", pXlr8);
        compound.putBoolean("pGlows", pGlows);
        compound.putBoolean("AimWhileShooting", aimWhileShooting);
        compound.putBoolean("FireIndirect", canFireIndirect);
        compound.putString("FiringSound", fireSound);
        compound.putString("HitSound", hitSound);
        compound.putString("GroundSound", groundSound);
        return compound;
    }

    public int getStrength() {
        return pDamage;
    }

    public void setStrength(int strength) {
        pDamage = strength;
    }

    public int getSpeed() {
        return pSpeed;
    }

    public void setSpeed(int speed) {
        pSpeed = speed;
    }

    public int getKnockback() {
        return pImpact;
    }

    public int getSize() {
        return pSize;
    }

    public int getExplodeSize() {
        return pArea;
    }

    public int getParticle() {
        return pTrail;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getRange() {
        return rangedRange;
    }

    public int getBurst() {
        return burstCount;
    }

    public int getShotCount() {
        return shotCount;
    }

    public int getDelayMin() {
        return minDelay;
    }

    public int getDelayMax() {
        return maxDelay;
    }

    public int getEffectType() {
        return pEffect;
    }

    public int getEffectStrength() {
        return pEffectStrength;
    }

    public int getEffectTime() {
        return pEffectTime;
    }

    public boolean getRender3D() {
        return pRender3D;
    }

    public void setRender3D(boolean render3D) {
        pRender3D = render3D;
    }

    public boolean getSpins() {
        return pSpin;
    }

    public void setSpins(boolean spins) {
        pSpin = spins;
    }

    public boolean getSticks() {
        return pStick;
    }

    public void setSticks(boolean sticks) {
        pStick = sticks;
    }

    public boolean getHasGravity() {
        return pPhysics;
    }

    public boolean getAccelerate() {
        return pXlr8;
    }

    public boolean getGlows() {
        return pGlows;
    }

    public String getSound(int type) {
        return type == 0 ? fireSound : type == 1 ? hitSound : groundSound;
    }
}
