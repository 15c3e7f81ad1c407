/*
 * Parses and checks one shader definition from JSON: its type, resource id, flags, default
 * duration and priority, up to 64 typed uniforms with defaults and ranges, and up to 8 named
 * samplers. The same uniform table later checks values set at runtime through validate(name,
 * values), and resource() normalizes every id stored here.
 */
package top.symebex.shader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Holds a uniform's type, its default values (one float per component) and the inclusive range
 * applied to every component.
 */
public final class ShaderDefinition{public record Parameter(String type,float[]defaults,float min,float max){}
/**
 * json is a deep copy of the source, so later edits to the caller's object do not reach it.
 * defaultWorldPosition is set only from a vec3 uniform named WorldPosition that has an array
 * default.
 */
public final String id,type,description,shaderResource;public final boolean remote,multiple,loop;public final int duration,priority;public final Map<String,Parameter>uniforms=new LinkedHashMap<>();public final Map<String,String>samplers=new LinkedHashMap<>();public final JsonObject json;final Vec3 defaultWorldPosition;
/**
 * Missing keys fall back to these defaults: description becomes the id, flags become false,
 * duration 200 and priority 0. duration must be -1 or within 1 to 1,000,000. priority is widened
 * to long before Math.abs, because Math.abs(Integer.MIN_VALUE) stays negative and would otherwise
 * pass the check.
 */
public ShaderDefinition(String id,JsonObject json){this.id=resource(id);this.json=json.deepCopy();type=json.get("type").getAsString();if(!type.equals("POST")&&!type.equals("RENDER"))throw new IllegalArgumentException("Shader type must be POST or RENDER");shaderResource=resource(json.get("shaderResource").getAsString());description=json.has("description")?json.get("description").getAsString():id;remote=json.has("remote")&&json.get("remote").getAsBoolean();multiple=json.has("supportsMultipleInstances")&&json.get("supportsMultipleInstances").getAsBoolean();loop=json.has("supportsLoop")&&json.get("supportsLoop").getAsBoolean();duration=json.has("defaultDuration")?json.get("defaultDuration").getAsInt():200;priority=json.has("priority")?json.get("priority").getAsInt():0;if((duration!=-1&&(duration<1||duration>1_000_000))||Math.abs((long)priority)>1_000_000)throw new IllegalArgumentException("Invalid duration/priority");
Vec3 worldPosition=null;
// Each uniform needs an array default of exactly the type's length, or a scalar for one-component
// types, where a bool accepts true or false as 1 or 0. A missing min or max defaults to -1,000,000
// or 1,000,000. Names must be unique identifiers. The defaults are then run through validate; for
// example, a vec2 default of [0.5, 2] with max 1 fails as out of range.
if(json.has("uniforms"))for(JsonElement element:json.getAsJsonArray("uniforms")){JsonObject o=element.getAsJsonObject();String name=o.get("name").getAsString(),kind=o.get("type").getAsString();int n=length(kind);JsonElement def=o.get("default");float[]defaults=new float[n];if(def.isJsonArray()){if(def.getAsJsonArray().size()!=n)throw new IllegalArgumentException("Wrong default length: "+name);for(int i=0;i<n;i++)defaults[i]=def.getAsJsonArray().get(i).getAsFloat();if(name.equals("WorldPosition")&&kind.equals("vec3")){JsonArray position=def.getAsJsonArray();worldPosition=new Vec3(position.get(0).getAsDouble(),position.get(1).getAsDouble(),position.get(2).getAsDouble());}}else{if(n!=1)throw new IllegalArgumentException("Vector default required: "+name);defaults[0]=kind.equals("bool")?(def.getAsBoolean()?1:0):def.getAsFloat();}float min=o.has("min")?o.get("min").getAsFloat():-1_000_000,max=o.has("max")?o.get("max").getAsFloat():1_000_000;if(!name.matches("[A-Za-z_][A-Za-z0-9_]*")||uniforms.containsKey(name)||!Float.isFinite(min)||!Float.isFinite(max)||min>max)throw new IllegalArgumentException("Invalid/duplicate parameter: "+name);uniforms.put(name,new Parameter(kind,defaults,min,max));validate(name,defaults);}
defaultWorldPosition=worldPosition;
// The 64-uniform limit is checked only after every uniform has parsed. Sampler defaults are
// normalized as resource ids. A repeated sampler name overwrites the earlier entry and counts once
// toward the limit of 8.
if(uniforms.size()>64)throw new IllegalArgumentException("At most 64 uniforms");if(json.has("samplers"))for(JsonElement element:json.getAsJsonArray("samplers")){JsonObject object=element.getAsJsonObject();samplers.put(object.get("name").getAsString(),resource(object.get("default").getAsString()));}if(samplers.size()>8)throw new IllegalArgumentException("At most 8 samplers");}
/**
 * resource rejects null, unparsable ids, ids over 256 characters and paths containing "..". It
 * returns the parsed form, so an id without a namespace gains minecraft:. validate(name, values)
 * needs a known uniform and the exact length. Each component must be finite and in range, a whole
 * number for int and bool, and 0 or 1 for bool. supports reports "fade" when an Opacity uniform
 * exists and returns false for unknown features.
 */
public static String resource(String id){ResourceLocation key=id==null?null:ResourceLocation.tryParse(id);if(key==null||id.length()>256||key.getPath().contains(".."))throw new IllegalArgumentException("Invalid shader resource ID: "+id);return key.toString();}public static int length(String type){return switch(type){case "float","int","bool"->1;case "vec2"->2;case "vec3"->3;case "vec4"->4;case "matrix4"->16;default->throw new IllegalArgumentException("Unsupported uniform type: "+type);};}public void validate(String name,float[]values){Parameter p=uniforms.get(name);if(p==null)throw new IllegalArgumentException(id+": unknown uniform "+name);if(values.length!=length(p.type))throw new IllegalArgumentException(id+": wrong length for "+name);for(float value:values){if(!Float.isFinite(value)||value<p.min||value>p.max)throw new IllegalArgumentException(id+": out of range "+name);if((p.type.equals("int")||p.type.equals("bool"))&&value!=Math.rint(value))throw new IllegalArgumentException(id+": integer required "+name);if(p.type.equals("bool")&&value!=0&&value!=1)throw new IllegalArgumentException(id+": boolean required "+name);}}public String getId(){return id;}public String getType(){return type;}public String getDescription(){return description;}public String[]getUniformNames(){return uniforms.keySet().toArray(String[]::new);}public String[]getSamplerNames(){return samplers.keySet().toArray(String[]::new);}public boolean supports(String feature){return switch(feature){case"remote"->remote;case"multipleInstances"->multiple;case"loop"->loop;case"fade"->uniforms.containsKey("Opacity");default->false;};}public boolean validate(){return true;}}
