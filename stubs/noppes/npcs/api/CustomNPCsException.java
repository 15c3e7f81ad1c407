// Stand-in for the NPC mod's CustomNPCsException: only what this project uses.
package noppes.npcs.api;

public class CustomNPCsException extends RuntimeException {
    public CustomNPCsException(String message, Object... args) {
        super(args.length == 0 ? message : String.format(message, args));
    }

    public CustomNPCsException(Exception cause, String message, Object... args) {
        super(args.length == 0 ? message : String.format(message, args), cause);
    }
}
