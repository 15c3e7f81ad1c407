// Stand-in for the NPC mod's NopModelPart: only what this project uses.
package noppes.npcs.shared.client.model;

// A model part of the NPC mod's own models: position and rotation only.
public class NopModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
