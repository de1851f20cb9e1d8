// Stand-in for Blaze3D's DefaultVertexFormat (1.20.1, SRG names).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");
    public static final VertexFormat f_85813_ = new VertexFormat("PARTICLE");
}
