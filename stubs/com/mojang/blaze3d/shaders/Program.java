// Stand-in for Mojang's Program: a named shader stage; no GL object behind it.
package com.mojang.blaze3d.shaders;

public class Program {
    private final Type type;
    private final String name;

    public Program(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void close() {
    }

    public enum Type {
        VERTEX, FRAGMENT
    }
}
