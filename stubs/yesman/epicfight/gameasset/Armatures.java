// Stand-in for Epic Fight's Armatures: the biped armature.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

public class Armatures {
    private static final Joint ROOT = new Joint("Root", null, 0F, 0F, 0F);
    private static final Joint CHEST = new Joint("Chest", ROOT, 0F, 1.05F, 0F);
    /// Model space faces -Z with Y up, so the right hand sits at +X; offsets are in blocks.
    public static final Armature BIPED = new Armature(ROOT, CHEST,
            new Joint("Tool_R", CHEST, 0.35F, 0.35F, -0.3F),
            new Joint("Tool_L", CHEST, -0.35F, 0.35F, -0.3F),
            new Joint("Leg_R", ROOT, 0.12F, 0F, 0F));
}
