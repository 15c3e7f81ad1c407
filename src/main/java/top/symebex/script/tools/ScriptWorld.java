/*
 * Gives scripts server-side world queries: it resolves an IWorld to the live ServerLevel, checks
 * chunk loading and build height, reads block snapshots, and tests whether an entity-sized box
 * fits at a position. Most queries go through level(), which calls server(), so they throw
 * IllegalStateException off the server thread or for a level the server does not hold. Block reads
 * first run blockStatus, which turns an invalid, out-of-height or unloaded position into an
 * OperationResult failure, and getBlockState runs only when that status is null.
 */
package top.symebex.script.tools;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;

public final class ScriptWorld {
    public record BlockSnapshot(String id, boolean air, boolean solid, boolean liquid, boolean collision) {}
    public record PositionValidationOptions(boolean requireAir, boolean requireSolidGround, boolean requireNoCollision, boolean requireNoLiquid, double entityWidth, double entityHeight, boolean checkEntityCollision) {}
    /**
     * A null server and a call from another thread both end in the same exception.
     */
    static MinecraftServer server(){ MinecraftServer s=ServerLifecycleHooks.getCurrentServer(); if(s!=null&&s.isSameThread())return s; throw new IllegalStateException("SYMEBEX.THREAD.MAIN_THREAD_ONLY"); }
    /**
     * Rejects a level object that is not the instance the server currently holds for that
     * dimension.
     */
    static ServerLevel level(IWorld w){ MinecraftServer s=server(); ServerLevel l=w.getMCLevel(); if(s.getLevel(l.dimension())!=l)throw new IllegalStateException("SYMEBEX.WORLD.UNAVAILABLE"); return l; }
    /**
     * BlockPos.containing floors each coordinate, so (-0.5, 64.2, 3.9) becomes block (-1, 64, 3).
     */
    static BlockPos block(Position p){ return BlockPos.containing(p.x(),p.y(),p.z()); } static Vec3 vec(Position p){ return new Vec3(p.x(),p.y(),p.z()); } static Position position(Vec3 v){ return new Position(v.x,v.y,v.z); }
    /**
     * Rejects null positions, positions that fail isFinite, and x or z of magnitude 30,000,000 or
     * more; y is only kept below Integer.MAX_VALUE here, and build height is checked separately.
     */
    static boolean valid(Position p){ return p!=null&&p.isFinite()&&Math.abs(p.x())<30_000_000&&Math.abs(p.z())<30_000_000&&Math.abs(p.y())<Integer.MAX_VALUE; }
    /**
     * Block coordinates become chunk coordinates by an arithmetic shift of 4, so block x -1 lies
     * in chunk -1 and x 16 in chunk 1; a null chunk counts as not loaded.
     */
    static boolean loaded(ServerLevel w,int x,int z){ return w.getChunkSource().getChunkNow(x,z)!=null; } static boolean loaded(ServerLevel l,BlockPos p){ return loaded(l,p.getX()>>4,p.getZ()>>4); }
    /**
     * Every chunk column under the box's horizontal extent must be loaded; a box from x 15.5 to
     * 16.5 needs chunks 0 and 1.
     */
    static boolean loaded(ServerLevel l,AABB b){ for(int cx=(int)Math.floor(b.minX)>>4;cx<=(int)Math.floor(b.maxX)>>4;cx++) for(int cz=(int)Math.floor(b.minZ)>>4;cz<=(int)Math.floor(b.maxZ)>>4;cz++) if(!loaded(l,cx,cz))return false; return true; }
    /**
     * isPositionLoaded is true only when blockStatus finds nothing, so invalid or out-of-height
     * positions also report false.
     */
    public boolean isChunkLoaded(IWorld w,int x,int z){ return loaded(level(w),x,z); } public boolean isPositionLoaded(IWorld w,Position p){ return blockStatus(level(w),p)==null; } public boolean isWithinBuildHeight(IWorld w,Position p){ ServerLevel l=level(w); return valid(p)&&!l.isOutsideBuildHeight(block(p)); }
    /**
     * Validity is checked before block() so it never sees non-finite or huge values, then height,
     * then loading; null means readable.
     */
    private static String blockStatus(ServerLevel l,Position p){ if(!valid(p))return"INVALID_POSITION"; BlockPos b=block(p); return l.isOutsideBuildHeight(b)?"OUT_OF_HEIGHT":(loaded(l,b)?null:"NOT_LOADED"); }
    public OperationResult<IBlock> getBlockIfLoaded(IWorld w,Position p){ ServerLevel l=level(w); String s=blockStatus(l,p); return s==null?OperationResult.success(NpcAPI.Instance().getIBlock(l,block(p))):OperationResult.failure("WORLD",s); }
    public OperationResult<BlockSnapshot> getBlockStateIfLoaded(IWorld w,Position p){ ServerLevel l=level(w); String s=blockStatus(l,p); if(s!=null)return OperationResult.failure("WORLD",s); BlockPos b=block(p); return OperationResult.success(snapshot(l,b,l.getBlockState(b))); }
    /**
     * solid comes from isSolidRender and collision from the collision shape, so a block can have
     * one flag without the other.
     */
    static BlockSnapshot snapshot(ServerLevel l,BlockPos p,BlockState s){ return new BlockSnapshot(BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString(),s.isAir(),s.isSolidRender(l,p),!s.getFluidState().isEmpty(),!s.getCollisionShape(l,p).isEmpty()); }
    /**
     * Passes a successful snapshot through f and forwards a failure's reason unchanged under the
     * WORLD category.
     */
    private <T> OperationResult<T> read(IWorld w,Position p,Function<BlockSnapshot,T> f){ var r=getBlockStateIfLoaded(w,p); return r.isSuccess()?OperationResult.success(f.apply(r.getValue())):OperationResult.failure("WORLD",r.getReason()); }
    public OperationResult<String> getBlockIdIfLoaded(IWorld w,Position p){return read(w,p,BlockSnapshot::id);} public OperationResult<Boolean> isAirIfLoaded(IWorld w,Position p){return read(w,p,BlockSnapshot::air);} public OperationResult<Boolean> isSolidIfLoaded(IWorld w,Position p){return read(w,p,BlockSnapshot::solid);} public OperationResult<Boolean> isLiquidIfLoaded(IWorld w,Position p){return read(w,p,BlockSnapshot::liquid);} public OperationResult<Boolean> hasCollisionIfLoaded(IWorld w,Position p){return read(w,p,BlockSnapshot::collision);}
    /**
     * The negated test also rejects NaN sizes, since every comparison with NaN is false.
     */
    public PositionValidationOptions options(boolean requireAir,boolean requireSolidGround,boolean requireNoCollision,boolean requireNoLiquid,double width,double height,boolean checkEntityCollision){ if(!(width>0&&width<=32&&height>0&&height<=32))throw new IllegalArgumentException("Entity size must be in (0, 32]"); return new PositionValidationOptions(requireAir,requireSolidGround,requireNoCollision,requireNoLiquid,width,height,checkEntityCollision); }
    public OperationResult<Position> validatePosition(IWorld w,Position p,PositionValidationOptions o){ String r=validate(level(w),p,o,null); return r==null?OperationResult.success(p):OperationResult.failure("WORLD",r); }
    /**
     * The first failing check wins. The box is centred on p and rises from p.y: width 0.6 and
     * height 1.8 at (10.5, 64, 10.5) span x and z from 10.2 to 10.8 and y from 64 to 65.8. Loading
     * is checked one block beyond the box before the liquid and collision queries run. Collision
     * queries skip the ignored entity, which validatePosition passes as null.
     */
    static String validate(ServerLevel l,Position p,PositionValidationOptions o,Entity ignored){ String r=blockStatus(l,p); if(r!=null)return r; BlockPos b=block(p); double half=o.entityWidth/2; AABB box=new AABB(p.x()-half,p.y(),p.z()-half,p.x()+half,p.y()+o.entityHeight,p.z()+half); if(box.minY<l.getMinBuildHeight()||box.maxY>l.getMaxBuildHeight()||(o.requireSolidGround&&l.isOutsideBuildHeight(b.below())))return"OUT_OF_HEIGHT"; if(!l.getWorldBorder().isWithinBounds(box))return"INVALID_POSITION"; if(!loaded(l,box.inflate(1)))return"NOT_LOADED"; if(o.requireAir&&!l.getBlockState(b).isAir())return"NOT_AIR"; if(o.requireSolidGround&&!l.getBlockState(b.below()).isFaceSturdy(l,b.below(),Direction.UP))return"NO_GROUND"; if(o.requireNoLiquid&&l.containsAnyLiquid(box))return"LIQUID"; if(o.requireNoCollision&&l.getBlockCollisions(ignored,box).iterator().hasNext())return"COLLISION"; if(o.checkEntityCollision&&!l.getEntityCollisions(ignored,box).isEmpty())return"COLLISION"; return null; }
    /**
     * server() is called only for its thread check, and its result is discarded.
     */
    public Position getPosition(IEntity<?> entity){ server(); return position(entity.getMCEntity().position()); }
}
