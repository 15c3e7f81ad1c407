/*
 * Tracks one running copy of a shader definition on a target: its state string, tick clock, fades,
 * priority, per-instance uniform values, sampler textures and uniform animations. Each public
 * setter validates its input, mutates the instance, then calls changed() so an attached controller
 * hears about it. tick() drives playback by advancing time by speed, writing eased animation
 * values into the uniforms, counting down a stop fade, and looping or stopping at the duration.
 * When the definition has a default world position, a double-precision Vec3 shadows the float
 * WorldPosition uniform. save() and read() round-trip all of this through NBT, and read() reruns
 * the same validators.
 */
package top.symebex.shader;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.api.entity.IEntity;

import org.slf4j.LoggerFactory;

public final class ShaderInstance {
    public final UUID token;
    public final ShaderDefinition definition;
    public final String target;
    public ShaderController controller;
    /**
     * state is one of the seven names accepted in read(); isActive() treats STOPPED and ERROR as
     * finished, and error keeps the message of the last rejected uniform write.
     */
    public String state = "LOADING", error = "";
    /**
     * duration is in ticks, and -1 means the instance never ends on its own; fadeIn and fadeOut
     * start at 0, which disables each fade.
     */
    public int duration, fadeIn, fadeOut, priority;
    public float speed = 1, time;
    public boolean loop;
    /**
     * -1 means no stop has been requested; after stop() it counts ticks up to fadeOut.
     */
    public int stopping = -1;
    public UUID followEntity;
    /**
     * Holds a copy of each definition default, so writing here never alters the definition's
     * arrays; insertion order follows the definition and is kept in save().
     */
    public final Map<String,float[]> uniforms = new LinkedHashMap<>();
    public final Map<String,String> textures = new LinkedHashMap<>();
    /**
     * At most one animation per uniform name, because animateUniform puts by name and replaces any
     * earlier one.
     */
    public final Map<String,Animation> animations = new LinkedHashMap<>();
    /**
     * Stays null unless the definition supplies defaultWorldPosition, and the WorldPosition
     * branches in setUniform and animateUniform only fire in that case.
     */
    private Vec3 worldPosition;
    // double-precision endpoints of a running WorldPosition animation
    private PositionAnimation positionAnimation;

    /**
     * fadeIn, fadeOut, speed and loop are left at their field defaults; read() and the setters
     * fill them in afterwards.
     */
    public ShaderInstance(UUID token, ShaderDefinition definition, String target) {
        this.token=token; this.definition=definition; this.target=target; duration=definition.duration; priority=definition.priority;
        definition.uniforms.forEach((name,parameter)->uniforms.put(name,parameter.defaults().clone()));
        worldPosition=definition.defaultWorldPosition;
        textures.putAll(definition.samplers);
    }

    /**
     * With no controller attached, for example while read() rebuilds an instance, mutations are
     * silent.
     */
    private void changed(){ if(controller!=null) controller.changed(this); }
    public void follow(IEntity entity){ followEntity=entity.getMCEntity().getUUID(); changed(); }
    public String getId(){return definition.id;} public String getState(){return state;} public String getError(){return error;}
    public boolean isActive(){return !state.equals("STOPPED")&&!state.equals("ERROR");}
    public boolean isPaused(){return state.equals("PAUSED");}
    /**
     * Returns false when already finished. Clearing animations freezes each uniform at its last
     * ticked value; with fadeOut 0 the instance ends at once, otherwise tick() finishes it after
     * fadeOut ticks.
     */
    public boolean stop(){ if(!isActive())return false; stopping=0; animations.clear(); positionAnimation=null; state=fadeOut==0?"STOPPED":"STOPPING"; changed(); return true; }
    public boolean pause(){ if(!isActive()||isPaused())return false; state="PAUSED"; changed(); return true; }
    /**
     * A pause taken during a fade-out resumes into STOPPING, because stopping is still 0 or more.
     */
    public boolean resume(){ if(!isPaused())return false; state=stopping>=0?"STOPPING":"PLAYING"; changed(); return true; }
    public void setDuration(int t){ if(t!=-1&&(t<1||t>1_000_000))throw new IllegalArgumentException("Duration must be -1 or 1..1000000 ticks"); duration=t; changed(); }
    /**
     * time is truncated, so duration 100 and time 37.8 leave 63 ticks; an endless instance reports
     * -1.
     */
    public int getDuration(){return duration;} public int getRemainingTime(){return duration==-1?-1:Math.max(0,duration-(int)time);}
    /**
     * Widening to long keeps Math.abs(Integer.MIN_VALUE) positive, so that value is rejected
     * rather than slipping through as negative.
     */
    public void setPriority(int p){ if(Math.abs((long)p)>1_000_000L)throw new IllegalArgumentException("Priority out of range"); priority=p; changed(); }
    public int getPriority(){return priority;}
    /**
     * isFinite is checked first because NaN fails every comparison and would otherwise pass the
     * range test.
     */
    public void setSpeed(float s){ if(!Float.isFinite(s)||s<0||s>100)throw new IllegalArgumentException("Speed must be 0..100"); speed=s; changed(); }
    public float getSpeed(){return speed;}
    public void setTime(float t){ if(!Float.isFinite(t)||t<0||t>1_000_000)throw new IllegalArgumentException("Time out of range"); time=t; changed(); }
    /**
     * An endless duration reports 0; time 50 of duration 200 gives 0.25, capped at 1 once time
     * passes the duration.
     */
    public float getTime(){return time;} public float getProgress(){return duration<0?0:Math.min(1,time/duration);}
    public void setFadeIn(int t){ if(t<0||t>1_000_000)throw new IllegalArgumentException("Invalid fade"); fadeIn=t; changed(); }
    public void setFadeOut(int t){ if(t<0||t>1_000_000)throw new IllegalArgumentException("Invalid fade"); fadeOut=t; changed(); }
    public ShaderDefinition getDefinition(){return definition;} public boolean hasUniform(String n){return uniforms.containsKey(n);}
    /**
     * A single value comes back as a boxed Float; a vector comes back as a clone, so callers
     * cannot change the stored array. An unknown name gives null.
     */
    public Object getUniform(String n){float[] v=uniforms.get(n); return v==null?null:v.length==1?v[0]:v.clone();}
    public String[] getUniformNames(){return definition.getUniformNames();}
    /**
     * Unknown names give an empty string, which makes typed() reject them.
     */
    public String getUniformType(String n){return definition.uniforms.containsKey(n)?definition.uniforms.get(n).type():"";}
    public Object getDefaultUniform(String n){ShaderDefinition.Parameter p=definition.uniforms.get(n); return p==null?null:p.defaults().clone();}

    /**
     * Reports failure by returning false and recording error instead of throwing, and an explicit
     * write cancels any running animation on that uniform.
     */
    public boolean setUniform(String name, Object value) {
        try {
            double[] precise=numericValues(value);
            var values=floats(precise);
            var type=getUniformType(name);
            // `!=` binds before `&&`, so a single value must be a Boolean exactly when the uniform
            // is bool: true sent to a float uniform fails, and 1 sent to a bool fails. Multi-value
            // inputs skip this check.
            if(type.equals("bool") != value instanceof Boolean&&values.length==1)throw new IllegalArgumentException("Boolean uniform type mismatch");
            // The unrounded doubles feed worldPosition, so large world coordinates keep their
            // precision, while the uniform itself stores floats.
            definition.validate(name,values); if(definition.defaultWorldPosition!=null&&name.equals("WorldPosition")){ worldPosition=new Vec3(precise[0],precise[1],precise[2]); positionAnimation=null; } uniforms.put(name,values); animations.remove(name); changed(); return true;
        } catch(IllegalArgumentException e) { error=e.getMessage(); LoggerFactory.getLogger("symebex").error("[shader] {} {}",getId(),error); return false; }
    }

    /**
     * setFloat on a vec3 uniform fails here with a type message and never reaches setUniform.
     */
    private boolean typed(String name, String expected, Object value) {
        if (!getUniformType(name).equals(expected)) {
            error = "Uniform type mismatch: " + name + " expected " + expected;
            LoggerFactory.getLogger("symebex").error("[shader] {} {}", getId(), error);
            return false;
        }
        return setUniform(name, value);
    }

    /**
     * An int arrives as an Integer and a boolean as a Boolean, so numericValues sees a single
     * scalar in both cases.
     */
    public boolean setInt(String n,int v){return typed(n,"int",v);} public boolean setFloat(String n,float v){return typed(n,"float",v);} public boolean setBool(String n,boolean v){return typed(n,"bool",v);}
    public boolean setVec2(String n,float x,float y){return typed(n,"vec2",new float[]{x,y});}
    public boolean setVec3(String n,float x,float y,float z){return typed(n,"vec3",new float[]{x,y,z});}
    public boolean setVec4(String n,float x,float y,float z,float w){return typed(n,"vec4",new float[]{x,y,z,w});}
    /**
     * setVector skips the declared-type check and relies on setUniform and definition.validate
     * alone.
     */
    public boolean setVector(String n,Object v){return setUniform(n,v);} public boolean setMatrix4(String n,Object v){return typed(n,"matrix4",v);}
    /**
     * `&=` does not short-circuit, so every entry is attempted; earlier successes stay applied
     * even when a later one fails, and error holds the last failure.
     */
    public boolean setUniforms(Map<?,?> u){boolean ok=true;for(var e:u.entrySet())ok&=setUniform(e.getKey().toString(),e.getValue());return ok;}
    /**
     * Unknown names return false; a known one gets a fresh clone of its default, and WorldPosition
     * also drops back to the definition's position.
     */
    public boolean resetUniform(String n){var p=definition.uniforms.get(n); if(p==null)return false; uniforms.put(n,p.defaults().clone()); animations.remove(n); if(n.equals("WorldPosition")){worldPosition=definition.defaultWorldPosition; positionAnimation=null;} changed(); return true;}
    public void resetUniforms(){animations.clear(); positionAnimation=null; worldPosition=definition.defaultWorldPosition; definition.uniforms.forEach((n,p)->uniforms.put(n,p.defaults().clone())); changed();}
    /**
     * Names come from the definition's sampler list, not from the textures map.
     */
    public boolean hasTexture(String n){return textures.containsKey(n);} public String getTexture(String n){return textures.get(n);} public String[] getTextureNames(){return definition.getSamplerNames();}
    // history, diffuse, depth and (for render shaders) mask samplers cannot be replaced
    public boolean setTexture(String n,String id){ if(!hasTexture(n)||n.startsWith("HistorySampler")||n.equals("DiffuseSampler")||n.equals("DepthSampler")||(n.equals("MaskSampler")&&definition.type.equals("RENDER")))return false; textures.put(n,ShaderDefinition.resource(id)); changed(); return true;}
    /**
     * Restores the sampler value the definition declared.
     */
    public boolean resetTexture(String n){ if(!hasTexture(n))return false; textures.put(n,definition.samplers.get(n)); changed(); return true;}

    /**
     * Unlike setUniform, bad input here throws IllegalArgumentException. The animation starts at
     * the current time, and the uniform jumps straight to the from value.
     */
    public Animation animateUniform(String name,Object from,Object to,int ticks,String easing) {
        var precisionFrom=numericValues(from); var precisionTo=numericValues(to);
        var a=floats(precisionFrom); var b=floats(precisionTo); definition.validate(name,a); definition.validate(name,b);
        if(getUniformType(name).equals("int")||getUniformType(name).equals("bool"))throw new IllegalArgumentException("Animate float/vector/matrix uniforms only");
        if(ticks<1||ticks>1_000_000||!Set.of("linear","easeIn","easeOut","easeInOut","smoothstep").contains(easing))throw new IllegalArgumentException("Invalid animation duration/easing");
        // For WorldPosition, a double-precision PositionAnimation runs alongside the float one;
        // both are always cleared together.
        var animation=new Animation(a,b,ticks,easing,time); if(definition.defaultWorldPosition!=null&&name.equals("WorldPosition")){worldPosition=new Vec3(precisionFrom[0],precisionFrom[1],precisionFrom[2]); positionAnimation=new PositionAnimation(worldPosition,new Vec3(precisionTo[0],precisionTo[1],precisionTo[2]));} animations.put(name,animation); uniforms.put(name,a.clone()); changed(); return animation;
    }
    /**
     * progress clamps (now-start)/duration to 0..1 and then eases it. With start 10, duration 20
     * and now 20, p is 0.5: easeIn gives 0.25, while easeInOut and smoothstep give 0.5. value
     * lerps each component, so from 0 to 4 at p 0.25 yields 1.
     */
    public record Animation(float[] from,float[] to,int duration,String easing,float start) {private float progress(float now){float p=Math.max(0,Math.min(1,(now-start)/duration)); return switch(easing){case"easeIn"->p*p;case"easeOut"->1-(1-p)*(1-p);case"easeInOut"->p<.5f?2*p*p:1-2*(1-p)*(1-p);case"smoothstep"->p*p*(3-2*p);default->p;};} public float[] value(float now){float p=progress(now); float[] r=new float[from.length]; for(int i=0;i<r.length;i++)r[i]=from[i]+(to[i]-from[i])*p; return r;}}
    private record PositionAnimation(Vec3 from,Vec3 to) {}
    /**
     * A cancelled uniform keeps whatever value the last tick wrote.
     */
    public boolean cancelAnimation(String n){boolean removed=animations.remove(n)!=null; if(removed){if(n.equals("WorldPosition"))positionAnimation=null; changed();} return removed;} public boolean isAnimating(String n){return animations.containsKey(n);} public Animation getAnimation(String n){return animations.get(n);}
    /**
     * p is a fraction of a tick scaled by speed and ignored while paused. Because it reuses the
     * WorldPosition animation's easing, the Vec3 path tracks the float uniform.
     */
    public Vec3 worldPosition(float p){if(positionAnimation==null)return worldPosition;float t=time+(isPaused()?0:p*speed);return positionAnimation.from.lerp(positionAnimation.to,animations.get("WorldPosition").progress(t));}

    /**
     * The fade-in ramp multiplies by either a stop fade or an end-of-duration fade. With fadeIn 20
     * and t 5 the ramp is 0.25. While stopping with fadeOut 10, stopping 4 and p 0.5, the factor
     * is 1-4.5/10=0.55. For a non-looping instance with duration 100, fadeOut 20 and t 90, the
     * factor is 0.5.
     */
    public float opacity(float p){float t=time+(isPaused()?0:p*speed); float v=fadeIn==0?1:Math.min(1,t/fadeIn); if(stopping>=0)v*=fadeOut==0?0:Math.max(0,1-(stopping+(isPaused()?0:p))/fadeOut); else if(duration>0&&!loop&&fadeOut>0)v*=Math.max(0,Math.min(1,(duration-t)/fadeOut)); return v;}

    public void tick(){
        // The first active tick promotes LOADING or READY to PLAYING. Time grows by speed, so
        // speed 0 freezes animations while a stop fade still counts.
        if(!isActive()||isPaused())return; if(state.equals("LOADING")||state.equals("READY"))state="PLAYING"; time+=speed;
        // This runs before the loop below, which can null positionAnimation on an animation's last
        // tick; otherwise the position would stay one step short of its endpoint.
        worldPosition=worldPosition(0);
        // Animations are written at the new time and removed once time reaches start+duration,
        // where the clamp leaves the uniform exactly at to.
        var it=animations.entrySet().iterator(); while(it.hasNext()){var e=it.next(); uniforms.put(e.getKey(),e.getValue().value(time)); if(time>=e.getValue().start+e.getValue().duration){if(e.getKey().equals("WorldPosition"))positionAnimation=null;it.remove();}}
        // The fade is counted in real ticks, not speed-scaled time, so fadeOut 10 ends on the
        // tenth tick after stop().
        if(stopping>=0&&++stopping>=fadeOut)state="STOPPED";
        // Looping wraps time, so duration=100 and time=101.5 becomes 1.5, and running animations
        // start that much earlier. A duration of -1 never ends here.
        if(duration>0&&time>=duration){if(loop){float wrapped=time-time%duration; time-=wrapped; animations.replaceAll((n,a)->new Animation(a.from(),a.to(),a.duration(),a.easing(),a.start()-wrapped));}else state="STOPPED";}
    }

    /**
     * Offers the same scalar and array conversion to callers outside the class, narrowed to
     * floats.
     */
    public static float[] numbers(Object value) {
        return floats(numericValues(value));
    }

    private static float[] floats(double[] values) {
        float[] result=new float[values.length];
        for(int i=0;i<values.length;i++)result[i]=(float)values[i];
        return result;
    }

    /**
     * Booleans become 1 or 0; maps contribute their values in iteration order; arrays are read by
     * reflection, so primitive arrays such as float[] work as well. Elements inside a container
     * must be Numbers, so Booleans are only accepted as a lone scalar.
     */
    private static double[] numericValues(Object value) {
        if(value instanceof Boolean bool)return new double[]{bool?1:0};
        if(value instanceof Number scalar)return new double[]{scalar.doubleValue()};
        Object[] source;
        if(value instanceof Map<?,?> map)source=map.values().toArray();
        else if(value instanceof Collection<?> collection)source=collection.toArray();
        else if(value!=null&&value.getClass().isArray()){int length=Array.getLength(value);source=new Object[length];for(int i=0;i<length;i++)source[i]=Array.get(value,i);}
        else throw new IllegalArgumentException("Numeric scalar or array required");
        if(source.length<1||source.length>16)throw new IllegalArgumentException("Uniform array length must be 1..16");
        double[] result=new double[source.length];
        for(int i=0;i<source.length;i++){if(!(source[i] instanceof Number number))throw new IllegalArgumentException("Numeric array required"); result[i]=number.doubleValue();}
        return result;
    }

    /**
     * Uniform values are stored as float NBT lists, and array() reads them back element by
     * element.
     */
    private static ListTag list(float[] values){var l=new ListTag(); for(var v:values)l.add(FloatTag.valueOf(v)); return l;}
    private static float[] array(ListTag l){var r=new float[l.size()]; for(int i=0;i<r.length;i++)r[i]=l.getFloat(i); return r;}
    /**
     * Positions are stored as three doubles so save/read keeps the precision.
     */
    private static ListTag positionTag(Vec3 value){var l=new ListTag(); l.add(DoubleTag.valueOf(value.x)); l.add(DoubleTag.valueOf(value.y)); l.add(DoubleTag.valueOf(value.z)); return l;}
    private static double[] positionArray(ListTag l){if(l.size()!=3)throw new IllegalArgumentException("Expected three world position coordinates"); return new double[]{l.getDouble(0),l.getDouble(1),l.getDouble(2)};}
    /**
     * Saves the running clock and each animation's start, so read() can resume mid-animation.
     * WorldPosition animations also carry double endpoints beside the float ones.
     */
    public CompoundTag save(){
        CompoundTag t=new CompoundTag(); t.putUUID("Token",token); t.putString("Id",getId()); t.putString("Target",target); t.putString("State",state); t.putInt("Duration",duration); t.putInt("FadeIn",fadeIn); t.putInt("FadeOut",fadeOut); t.putInt("Priority",priority); t.putFloat("Speed",speed); t.putFloat("Time",time); t.putBoolean("Loop",loop); t.putInt("Stopping",stopping); if(followEntity!=null)t.putUUID("FollowEntity",followEntity);
        CompoundTag u=new CompoundTag(); uniforms.forEach((name,value)->u.put(name,list(value))); t.put("Uniforms",u); if(worldPosition!=null)t.put("PreciseWorldPosition",positionTag(worldPosition)); CompoundTag textureTag=new CompoundTag(); textures.forEach(textureTag::putString); t.put("Textures",textureTag); CompoundTag a=new CompoundTag(); animations.forEach((name,value)->{CompoundTag x=new CompoundTag(); x.put("From",list(value.from)); x.put("To",list(value.to)); x.putInt("Duration",value.duration); x.putString("Easing",value.easing); x.putFloat("Start",value.start); if(positionAnimation!=null&&name.equals("WorldPosition")){x.put("PreciseFrom",positionTag(positionAnimation.from)); x.put("PreciseTo",positionTag(positionAnimation.to));} a.put(name,x);}); t.put("Animations",a); return t;
    }
    // rebuilds an instance from saved NBT, rejecting any out-of-range or unknown field
    public static ShaderInstance read(CompoundTag t,ShaderManager manager){
        // The setters reuse their validation and throw on bad saved values; the controller is
        // still null, so they notify nobody. State is checked against the known names on the next
        // line.
        var i=new ShaderInstance(t.getUUID("Token"),manager.get(t.getString("Id")),t.getString("Target")); i.state=t.getString("State"); i.setDuration(t.getInt("Duration")); i.setFadeIn(t.getInt("FadeIn")); i.setFadeOut(t.getInt("FadeOut"));
        // post targets must pair with POST definitions, and others must be entity or item UUIDs or
        // a block id with an integer. loop is only kept if the definition allows looping, and
        // stopping must be -1 or a tick count.
        if(!Set.of("LOADING","READY","PLAYING","PAUSED","STOPPING","STOPPED","ERROR").contains(i.state))throw new IllegalArgumentException("Unknown shader state"); if(i.target.equals("post")!=i.definition.type.equals("POST")||!(i.target.equals("post")||i.target.matches("(entity|item):[0-9a-f-]{36}|block:[a-z0-9_.-]+:[a-z0-9_./-]+:-?[0-9]+")))throw new IllegalArgumentException("Invalid shader target/type"); i.setPriority(t.getInt("Priority")); i.setSpeed(t.getFloat("Speed")); i.setTime(t.getFloat("Time")); i.loop=t.getBoolean("Loop")&&i.definition.loop; i.stopping=t.getInt("Stopping"); if(t.hasUUID("FollowEntity"))i.followEntity=t.getUUID("FollowEntity"); if(i.stopping<-1||i.stopping>1_000_000)throw new IllegalArgumentException("Invalid stopping time");
        // The NBT type ids 9 and 6 mean list and double. The precise position wins over the float
        // uniform. Animations replay through animateUniform for validation, then get their saved
        // start back, and worldPosition(0) places the position at the restored time.
        CompoundTag u=t.getCompound("Uniforms"); for(String k:u.getAllKeys()){var v=array(u.getList(k, net.minecraft.nbt.Tag.TAG_FLOAT));i.definition.validate(k,v);i.uniforms.put(k,v);} if(i.worldPosition!=null){if(t.contains("PreciseWorldPosition",9)){double[] p=positionArray(t.getList("PreciseWorldPosition",6));i.definition.validate("WorldPosition",floats(p));i.worldPosition=new Vec3(p[0],p[1],p[2]);}else if(u.contains("WorldPosition")){float[]value=i.uniforms.get("WorldPosition");i.worldPosition=new Vec3(value[0],value[1],value[2]);}} CompoundTag textureTag=t.getCompound("Textures"); for(String key:textureTag.getAllKeys()){if(!i.hasTexture(key))throw new IllegalArgumentException("Unknown sampler "+key); i.textures.put(key,ShaderDefinition.resource(textureTag.getString(key)));} CompoundTag a=t.getCompound("Animations"); for(String k:a.getAllKeys()){CompoundTag x=a.getCompound(k); boolean precise=k.equals("WorldPosition")&&x.contains("PreciseFrom",9); i.animateUniform(k,precise?positionArray(x.getList("PreciseFrom",6)):array(x.getList("From", net.minecraft.nbt.Tag.TAG_FLOAT)),precise?positionArray(x.getList("PreciseTo",6)):array(x.getList("To", net.minecraft.nbt.Tag.TAG_FLOAT)),x.getInt("Duration"),x.getString("Easing")); Animation animation=i.animations.get(k); i.animations.put(k,new Animation(animation.from,animation.to,animation.duration,animation.easing,x.getFloat("Start")));} i.worldPosition=i.worldPosition(0); return i;
    }
}
