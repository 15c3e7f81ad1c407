// Stand-in for Mojang's DefaultVertexFormat: the shared format constants.
package com.mojang.blaze3d.vertex;

/**
 * Each constant is a bare name with no vertex elements, unlike Minecraft's formats, which list
 * their elements and vertex size.
 */
public class DefaultVertexFormat {
    public static final VertexFormat BLIT_SCREEN = new VertexFormat("blit_screen");
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat("position_color_lightmap");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap");
    public static final VertexFormat POSITION_TEX_LIGHTMAP_COLOR = new VertexFormat("position_tex_lightmap_color");
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat("position_tex_color_normal");
}
