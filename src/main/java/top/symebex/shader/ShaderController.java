/*
 * Keeps shader effect state per owner (a player's screen, an entity, a block position or a tagged
 * item stack) and mirrors it to clients. Server-side controllers live in four static registries
 * keyed by UUID or string. play checks a definition and its options, registers a ShaderInstance
 * and marks it dirty. tick advances the instances and the shield and arcane skills, sends each
 * dirty instance once, then drops inactive ones. Static event handlers run tick every server tick,
 * weaken damage and cancel projectiles for running shields, replay world effects to joining
 * players, and clear controllers on logout, dimension change, respawn, reload and shutdown.
 */
package top.symebex.shader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.symebex.shader.client.ClientShaders;

/**
 * The registries hold only server-side controllers; client-side entity and block controllers come
 * from ClientShaders instead. ITEMS keys combine the holder's UUID with the item's tag UUID.
 * instances keeps insertion order, which getInstance relies on. dirty holds the tokens whose state
 * must be sent on the next tick. Each controller has at most one shield and one arcane skill.
 */
public final class ShaderController{private static final Map<UUID,ShaderController>PLAYERS=new HashMap<>(),ENTITIES=new HashMap<>();private static final Map<String,ShaderController>BLOCKS=new HashMap<>(),ITEMS=new HashMap<>();private final UUID player;private final Entity entity;private final Level level;private final BlockPos position;private final ItemStack item;public final String target;public final Map<UUID,ShaderInstance>instances=new LinkedHashMap<>();private final Set<UUID>dirty=new LinkedHashSet<>();private ShaderSkill shieldSkill,arcaneSkill;
Level level(){return level;}
/**
 * Any running shield is stopped before the new one replaces it. The returned instance is the
 * skill's first effect, which tick and the event handlers also read to decide whether the skill is
 * paused.
 */
public ShaderInstance castShield(Map<?,?>options){stopSkill("shield");shieldSkill=new ShaderSkill(this,skillCaster(),true,options);return shieldSkill.effects.get(0);}
/**
 * Works like castShield but passes false, so the skill is built as arcane and replaces any running
 * arcane skill.
 */
public ShaderInstance castArcane(Map<?,?>options){stopSkill("arcane");arcaneSkill=new ShaderSkill(this,skillCaster(),false,options);return arcaneSkill.effects.get(0);}
/**
 * Passes only for server controllers whose target is "post"; among the factories here, only
 * player() builds one. The caster is then looked up among online players by UUID.
 */
private ServerPlayer skillCaster(){if(!server()||!target.equals("post"))throw new IllegalArgumentException("Skills require a server player controller");return level.getServer().getPlayerList().getPlayer(player);}
/**
 * Kinds other than "shield" or "arcane" throw; a slot with no skill is simply set to null.
 */
public void stopSkill(String kind){if(kind.equals("shield")){if(shieldSkill!=null)shieldSkill.stop();shieldSkill=null;}else if(kind.equals("arcane")){if(arcaneSkill!=null)arcaneSkill.stop();arcaneSkill=null;}else throw new IllegalArgumentException("Skill must be shield or arcane");}
private ShaderController(UUID player,Entity entity,Level level,BlockPos position,ItemStack item,String target){this.player=player;this.entity=entity;this.level=level;this.position=position;this.item=item;this.target=target;}
/**
 * Returns the single client controller held by ClientShaders, and throws when called off the
 * client thread.
 */
public static ShaderController local(){if(!ShaderRuntime.client())throw new IllegalStateException("Local shader controllers require the client thread");return ClientShaders.CONTROLLER;}
/**
 * These controllers are unregistered and have no level, so server() is false. As a result, play
 * resolves definitions from the client runtime manager and no change is ever queued for sending.
 */
public static ShaderController localController(){return new ShaderController(null,null,null,null,null,"post");}public static ShaderController localController(String target){return new ShaderController(null,null,null,null,null,target);}
/**
 * Reuses the cached controller unless the player's Level object differs. In that case a fresh
 * controller for the new level replaces the map entry.
 */
public static ShaderController player(ServerPlayer player){ShaderController controller=PLAYERS.get(player.getUUID());if(controller==null||controller.level!=player.level())PLAYERS.put(player.getUUID(),controller=new ShaderController(player.getUUID(),null,player.level(),null,null,"post"));return controller;}
/**
 * On the client the controller comes from ClientShaders under the same "entity:<uuid>" key that
 * the server uses as its target, so both sides name the object alike.
 */
public static ShaderController entity(Entity entity){return entity.level().isClientSide?ClientShaders.objectController("entity:"+entity.getUUID()):ENTITIES.computeIfAbsent(entity.getUUID(),id->new ShaderController(null,entity,entity.level(),null,null,"entity:"+id));}
/**
 * The key joins the dimension and the packed position, for example "block:minecraft:overworld:"
 * followed by asLong. immutable() stops a later change to a mutable position from moving the
 * stored one.
 */
public static ShaderController block(Level level,BlockPos position){String key="block:"+level.dimension().location()+":"+position.asLong();return level.isClientSide?ClientShaders.objectController(key):BLOCKS.computeIfAbsent(key,id->new ShaderController(null,null,level,position.immutable(),null,id));}
/**
 * The item gets a random UUID in its custom data the first time it is seen. copyTag yields a copy,
 * so the edited tag must be written back with set. The registry key pairs player and item UUID, so
 * the same stack held by two players gets two controllers. The stack reference kept here is
 * checked for emptiness on each server tick.
 */
public static ShaderController item(ItemStack stack,ServerPlayer player){CompoundTag tag=stack.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();if(!tag.hasUUID("SymeBexShaderItem")){tag.putUUID("SymeBexShaderItem",UUID.randomUUID());stack.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));}UUID id=tag.getUUID("SymeBexShaderItem");return ITEMS.computeIfAbsent(player.getUUID()+":"+id,key->new ShaderController(player.getUUID(),null,player.level(),null,stack,"item:"+id));}
/**
 * Public play looks up the player's pack on the server, while playBuiltin skips the pack and reads
 * ShaderManager.SERVER directly.
 */
public ShaderInstance play(String id){return play(id,Map.of());}public ShaderInstance play(String id,Map<?,?>options){return play(id,options,true);}ShaderInstance playBuiltin(String id,Map<?,?>options){return play(id,options,false);}
/**
 * Server calls need a remote definition; a "post" target accepts only POST definitions and other
 * targets only RENDER. replace defaults to true when the key is absent and is off for any value
 * other than Boolean.TRUE. The cap of 32 counts active instances, leaving out those of the same id
 * when replacing, since they stop here. Example: with 31 other active instances plus 3 of this id,
 * replace counts 31 and passes, while no-replace counts 34 and fails. Replaced instances have
 * fadeOut zeroed before stop.
 */
private ShaderInstance play(String id,Map<?,?>options,boolean pack){ShaderDefinition definition=server()?(pack&&player!=null?ShaderManager.forPlayer(player,id):ShaderManager.SERVER.get(id)):ShaderRuntime.manager().get(id);if(server()&&!definition.remote)throw new IllegalArgumentException("Shader is not remotely callable: "+id);if(!target.equals("post")&&!definition.type.equals("RENDER")||target.equals("post")&&!definition.type.equals("POST"))throw new IllegalArgumentException("Shader target/type mismatch: "+id);boolean replace=!options.containsKey("replace")||Boolean.TRUE.equals(options.get("replace"));if(!replace&&!definition.multiple)throw new IllegalArgumentException("Multiple instances not supported: "+id);if(instances.values().stream().filter(ShaderInstance::isActive).filter(i->!replace||!i.getId().equals(id)).count()>=32)throw new IllegalArgumentException("At most 32 active shader instances");if(replace)for(ShaderInstance instance:getInstances(id)){instance.fadeOut=0;instance.stop();}
// Numeric options must be Number instances, or the casts throw. An unsupported loop or rejected
// uniforms throw before the instance is registered, so nothing is ever sent for it.
// startImmediately false starts it PAUSED; otherwise it starts LOADING. After registration,
// changed queues it for the next tick's send on the server.
ShaderInstance instance=new ShaderInstance(UUID.randomUUID(),definition,target);if(options.containsKey("duration"))instance.setDuration(((Number)options.get("duration")).intValue());if(options.containsKey("fadeIn"))instance.setFadeIn(((Number)options.get("fadeIn")).intValue());if(options.containsKey("fadeOut"))instance.setFadeOut(((Number)options.get("fadeOut")).intValue());if(options.containsKey("priority"))instance.setPriority(((Number)options.get("priority")).intValue());if(options.containsKey("timeScale"))instance.setSpeed(((Number)options.get("timeScale")).floatValue());instance.loop=Boolean.TRUE.equals(options.get("loop"));if(instance.loop&&!definition.loop)throw new IllegalArgumentException("Loop not supported: "+id);instance.state=Boolean.FALSE.equals(options.get("startImmediately"))?"PAUSED":"LOADING";if(options.get("uniforms")instanceof Map<?,?>uniforms&&!instance.setUniforms(uniforms))throw new IllegalArgumentException(instance.error);instance.controller=this;instances.put(instance.token,instance);changed(instance);return instance;}
/**
 * Client-side and level-less controllers report false. That turns off the pack lookup, the remote
 * check and all sending.
 */
private boolean server(){return level!=null&&!level.isClientSide;}
/**
 * Nothing is queued on the client. On the server the token is sent once at the end of the next
 * tick, however many changes came before.
 */
public void changed(ShaderInstance instance){if(server())dirty.add(instance.token);}
/**
 * Adds the dimension id to the saved state. A player-bound controller sends only to its player, if
 * still online; any other controller sends to every player whose level is this same Level object.
 */
private void send(ShaderInstance instance){CompoundTag tag=instance.save();tag.putString("Dimension",level.dimension().location().toString());if(player!=null){ServerPlayer recipient=level.getServer().getPlayerList().getPlayer(player);if(recipient!=null)ShaderPacket.send(recipient,tag);}else for(ServerPlayer recipient:level.getServer().getPlayerList().getPlayers())if(recipient.level()==level)ShaderPacket.send(recipient,tag);}
/**
 * Id-based operations act only on active instances. getInstance returns the most recently
 * registered active match, because the map keeps insertion order. stop(instance) ignores instances
 * owned by another controller. clear differs from stopAll by zeroing fadeOut before each stop. The
 * boolean methods OR their results together, so true means at least one call returned true.
 */
public boolean stop(String id){boolean result=false;for(ShaderInstance instance:getInstances(id))result|=instance.stop();return result;}public boolean stop(ShaderInstance instance){return instances.containsKey(instance.token)&&instance.stop();}public void stopAll(){for(ShaderInstance instance:instances.values())instance.stop();}public void clear(){for(ShaderInstance instance:instances.values()){instance.fadeOut=0;instance.stop();}}public boolean pause(String id){boolean result=false;for(ShaderInstance instance:getInstances(id))result|=instance.pause();return result;}public boolean resume(String id){boolean result=false;for(ShaderInstance instance:getInstances(id))result|=instance.resume();return result;}public boolean isActive(String id){return Arrays.stream(getInstances(id)).anyMatch(ShaderInstance::isActive);}public ShaderInstance getInstance(String id){ShaderInstance result=null;for(ShaderInstance instance:getInstances(id))result=instance;return result;}public ShaderInstance[]getInstances(String id){return instances.values().stream().filter(i->i.getId().equals(id)&&i.isActive()).toArray(ShaderInstance[]::new);}public ShaderInstance[]getAllInstances(){return instances.values().stream().filter(ShaderInstance::isActive).toArray(ShaderInstance[]::new);}public String[]getAvailableShaders(){return server()&&player!=null?ShaderManager.available(player):ShaderRuntime.manager().getAll();}
/**
 * All of the arcane skill's effects follow its first effect: if that one is paused, all are
 * paused; otherwise paused ones resume.
 */
public void tick(){if(arcaneSkill!=null){boolean paused=arcaneSkill.effects.get(0).isPaused();for(ShaderInstance effect:arcaneSkill.effects){if(paused)effect.pause();else if(effect.isPaused())effect.resume();}}
// An instance that turns inactive during its tick is marked dirty so its end reaches clients.
// Skills tick only while running and while their first effect is unpaused, and they are stopped
// and dropped once they stop running. Sending comes before removal, so each ended instance has its
// final state sent before it leaves the map. dirty is cleared on both sides.
for(ShaderInstance instance:instances.values()){boolean active=instance.isActive();instance.tick();if(active&&!instance.isActive())dirty.add(instance.token);}if(shieldSkill!=null){if(shieldSkill.running()){if(!shieldSkill.effects.get(0).isPaused())shieldSkill.tick();}else stopSkill("shield");}if(arcaneSkill!=null){if(arcaneSkill.running()){if(!arcaneSkill.effects.get(0).isPaused())arcaneSkill.tick();}else stopSkill("arcane");}if(server())for(UUID token:dirty){ShaderInstance instance=instances.get(token);if(instance!=null)send(instance);}dirty.clear();instances.values().removeIf(i->!i.isActive());}
/**
 * Only server-side player controllers with a running, unpaused shield count. Damage without a
 * source position passes unchanged. Otherwise the amount is scaled by 1 - reduction, so 8 damage
 * with a reduction of 0.25 becomes 6.
 */
@SubscribeEvent public static void shieldDamage(LivingIncomingDamageEvent event){if(event.getEntity().level().isClientSide)return;ShaderController c=PLAYERS.get(event.getEntity().getUUID());ShaderSkill s=c==null?null:c.shieldSkill;if(s!=null&&s.running()&&!s.effects.get(0).isPaused()){Vec3 p=event.getSource().getSourcePosition();if(p==null)return;s.impact(p);event.setAmount(event.getAmount()*(1f-s.reduction));}}
/**
 * Checks every player's shield that blocks projectiles, is running and unpaused, and shares the
 * projectile's level. The first shield whose intercept accepts the segment from the projectile's
 * position to the hit location cancels the impact.
 */
@SubscribeEvent public static void projectileImpact(ProjectileImpactEvent event){Projectile p=event.getProjectile();if(p.level().isClientSide)return;for(ShaderController c:PLAYERS.values()){ShaderSkill s=c.shieldSkill;if(s!=null&&s.blockProjectiles&&s.running()&&!s.effects.get(0).isPaused()&&s.caster.level()==p.level()&&s.intercept(p,p.position(),event.getRayTraceResult().getLocation())){event.setCanceled(true);return;}}}
/**
 * Each removed controller is cleared and ticked once so its stops are sent before it leaves the
 * registry. Item controllers belonging to the same player are handled the same way.
 */
public static void clearPlayer(UUID player){ShaderController post=PLAYERS.remove(player);if(post!=null){post.clear();post.tick();}ITEMS.values().removeIf(c->{if(!player.equals(c.player))return false;c.clear();c.tick();return true;});}
/**
 * Player controllers stay registered. An entity controller is flushed and dropped when its entity
 * is removed or has changed level, and otherwise once it holds no instances; entity() recreates it
 * on next use. Item controllers whose stack has become empty have their effects cleared.
 */
@SubscribeEvent public static void serverTick(ServerTickEvent.Post event){PLAYERS.values().forEach(ShaderController::tick);ENTITIES.values().removeIf(c->{if(c.entity.isRemoved()||c.entity.level()!=c.level){c.clear();c.tick();return true;}c.tick();return c.instances.isEmpty();});
// Block effects are cleared only when the chunk is loaded and the block entity is gone
BLOCKS.values().removeIf(c->{if(c.level.hasChunkAt(c.position)&&c.level.getBlockEntity(c.position)==null)c.clear();c.tick();return c.instances.isEmpty();});ITEMS.values().removeIf(c->{if(c.item.isEmpty())c.clear();c.tick();return c.instances.isEmpty();});}
/**
 * Logout also drops the player's pack. login sends the joining player every entity and block
 * instance in its level, tagged with the dimension. Dimension changes and respawns clear the
 * player's own effects and then replay in the same way. Server stop empties the registries without
 * sending anything. On resource reload every controller is cleared before the server definitions
 * reload, and removal follows on the next tick.
 */
@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){ShaderManager.clearPack(event.getEntity().getUUID());clearPlayer(event.getEntity().getUUID());}@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event){if(!(event.getEntity()instanceof ServerPlayer player))return;for(ShaderController c:ENTITIES.values()){if(c.level==player.level())for(ShaderInstance i:c.instances.values()){CompoundTag tag=i.save();tag.putString("Dimension",player.level().dimension().location().toString());ShaderPacket.send(player,tag);}}for(ShaderController c:BLOCKS.values()){if(c.level==player.level())for(ShaderInstance i:c.instances.values()){CompoundTag tag=i.save();tag.putString("Dimension",player.level().dimension().location().toString());ShaderPacket.send(player,tag);}}}@SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){clearPlayer(event.getEntity().getUUID());login(new PlayerEvent.PlayerLoggedInEvent(event.getEntity()));}@SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event){clearPlayer(event.getEntity().getUUID());login(new PlayerEvent.PlayerLoggedInEvent(event.getEntity()));}@SubscribeEvent public static void stopServer(ServerStoppedEvent event){PLAYERS.clear();ENTITIES.clear();BLOCKS.clear();ITEMS.clear();ShaderManager.clearPacks();}@SubscribeEvent public static void reload(AddReloadListenerEvent event){event.addListener((ResourceManagerReloadListener)resources->{PLAYERS.values().forEach(ShaderController::clear);ENTITIES.values().forEach(ShaderController::clear);BLOCKS.values().forEach(ShaderController::clear);ITEMS.values().forEach(ShaderController::clear);ShaderManager.SERVER.reloadDefinitions(resources);});}}
