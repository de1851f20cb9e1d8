// Stand-in for Epic Fight's EntityState: what the entity may do now.
package yesman.epicfight.api.animation.types;

public class EntityState {
    private boolean canUseSkill = true;

    public boolean canUseSkill() { return canUseSkill; }

    /// Nothing in the stand-in host locks skills; tests do, through this.
    public void setCanUseSkill(boolean canUseSkill) { this.canUseSkill = canUseSkill; }
}
