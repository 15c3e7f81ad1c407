// Stand-in for the NPC mod's ITransportLocation: only what this project uses.
package noppes.npcs.api.handler.data;

public interface ITransportLocation {
    int getId();

    String getName();

    int getX();

    int getY();

    int getZ();

    String getDimension();

    int getType();
}
