/*
 * Runs multi-stage weapon arts for server players: a cast plays a roster stage animation and opens
 * a per-player Session, art-button presses pick a follow-up connection from the timeline, and each
 * player tick watches the playing clip and starts the queued stage once its window opens.
 * Follow-ups either start directly or go back through the ART slot's requestCasting with the
 * session's committing flag set. That flag is the only state in which canExecute allows a cast
 * while a session exists, and the only state in which cast and manaCost read the queued target.
 * Sessions end when the clip stops matching, the weapon or level changes, eligibility lapses, or
 * the clip finishes with nothing queued.
 */
package com.bk.arts.portable;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mod.EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterArtSkill extends PortableArtSkill {
    /**
     * Holds at most one Session per player, and start replaces it wholesale; as a WeakHashMap it
     * does not keep the player object reachable.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
    private final RosterArtSkills.Entry entry;

    public RosterArtSkill(SkillBuilder<? extends WeaponInnateSkill> builder, RosterArtSkills.Entry entry) {
        // The cast callback only receives the entry, so cast looks up the registered catalogue
        // instance itself instead of capturing this object.
        super(builder, patch -> cast(patch, entry), PortableErArts.BLANK_ICON);
        this.entry = entry;
    }

    @Override
    public boolean canExecute(SkillContainer container) {
        if (!super.canExecute(container)) {
            return false;
        }
        // Executors that are not server player patches skip the roster checks and rely on super
        // alone.
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)) {
            return true;
        }
        if (!eligible(patch, this)) {
            return false;
        }
        Session session = SESSIONS.get(patch.getOriginal());
        // While a session runs, a new cast is refused unless it is this skill's own committed
        // re-cast from tick, so another press cannot restart the art mid-stage.
        return session == null || session.skill == this && session.committing;
    }

    @Override
    public boolean isExecutableState(PlayerPatch<?> patch) {
        if (patch.getOriginal() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            // During the committed re-cast, super's check is bypassed and only m_5833_ and the
            // entity state's canUseSkill are tested.
            if (session != null && session.skill == this && session.committing) {
                return !player.m_5833_() && patch.getEntityState().canUseSkill();
            }
        }
        return super.isExecutableState(patch);
    }

    public float manaCost(PlayerPatch<?> patch) {
        String stageId = entry.entryStage();
        if (patch.getOriginal() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            // The cost is priced for the stage about to play: the queued target during a committed
            // re-cast, otherwise the entry stage.
            if (session != null && session.skill == this && session.committing && session.queued != null) {
                stageId = session.queued.to();
            }
        }
        RosterTimeline.Clip stage = RosterAnimations.timeline().stage(entry.art(), stageId);
        // Gold breaker attack1 is charged when the effect of its _end stage is selected, not its
        // own.
        boolean goldBreakerLanding = stage != null
                && "biped_weapon_skill_gold_breaker_attack1".equals(stage.id())
                && RosterEffectBindings.hasSelectedEffect("biped_weapon_skill_gold_breaker_attack1_end",
                        patch.getOriginal());
        // Otherwise the own magical art cost applies only when the stage is crucible wings attack1
        // or has a selected effect; a null stage costs 0.
        return stage != null && (stage.id().equals("biped_weapon_skill_crucible_wings_attack1")
                || goldBreakerLanding
                || RosterEffectBindings.hasSelectedEffect(stage.id(), patch.getOriginal()))
                ? SkillCostConfig.ownMagicalArtCost()
                : 0;
    }

    public void appendScrollInstructions(List<Component> lines) {
        RosterTimeline.Art art = RosterAnimations.timeline().art(entry.art());
        // Adds one hint when any route's branch begins with followup and a second when a
        // followup_2 branch exists, so an art with a followup_2 route gets both lines.
        if (art.connections().stream().anyMatch(route -> route.branch().startsWith("followup"))) {
            lines.add(Component.m_237115_("tooltip.bks_weapon_arts.roster_followup")
                    .m_130940_(ChatFormatting.GRAY));
        }
        if (art.connections().stream().anyMatch(route -> route.branch().equals("followup_2"))) {
            lines.add(Component.m_237115_("tooltip.bks_weapon_arts.roster_alternate")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static boolean eligible(ServerPlayerPatch patch, RosterArtSkill skill) {
        ServerPlayer player = patch.getOriginal();
        // The held item's stamp, after redirect, must name this entry, and the catalogue must
        // still map that id to this exact instance, so a skill object that is no longer registered
        // stops its own sessions.
        String id = "bks_weapon_arts:" + skill.entry.id();
        return player.m_6084_()
                && !player.m_5833_()
                && player.m_20202_() == null
                && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT
                && id.equals(PortableArts.redirect(ArtStamp.get(player.m_21205_())))
                && ArtCatalogue.skill(id) == skill;
    }

    private static boolean sameWeapon(ServerPlayer player, Session session) {
        // Level and item stack are compared by reference, so a different stack ends the session
        // even if its contents match.
        return player.m_284548_() == session.level && player.m_21205_() == session.weapon;
    }

    private static void cast(ServerPlayerPatch patch, RosterArtSkills.Entry entry) {
        String id = "bks_weapon_arts:" + entry.id();
        // A missing or non-roster catalogue entry makes the cast do nothing.
        if (!(ArtCatalogue.skill(id) instanceof RosterArtSkill skill) || !eligible(patch, skill)) {
            return;
        }
        ServerPlayer player = patch.getOriginal();
        Session session = SESSIONS.get(player);
        String stage = entry.entryStage();
        if (session != null) {
            // With a session open, cast proceeds only for this skill's committed re-cast with a
            // queued route and an unchanged weapon, and then plays the route's target instead of
            // the entry stage.
            if (session.skill != skill || !session.committing
                    || session.queued == null || !sameWeapon(player, session)) {
                return;
            }
            stage = session.queued.to();
        }
        start(patch, skill, stage);
    }

    private static void start(ServerPlayerPatch patch, RosterArtSkill skill, String stage) {
        var animation = RosterAnimations.stage(skill.entry.art(), stage);
        // An unknown stage plays nothing and leaves any existing session untouched.
        if (animation == null) {
            return;
        }
        patch.playAnimationSynchronized(animation, 0);
        Session session = new Session(skill, stage, patch.getOriginal());
        RosterTimeline.Art art = RosterAnimations.timeline().art(skill.entry.art());
        // The end connection is queued by default, so a stage can continue into its end route
        // without input; a later press overwrites it.
        session.queued = art.connection(stage, "end");
        // Replacing the session resets previous, seenClip and ended, so timing for the new stage
        // starts from zero.
        SESSIONS.put(patch.getOriginal(), session);
    }

    /**
     * Returns true when a running session consumed the input; false leaves it to other handlers.
     */
    public static boolean handleInput(ServerPlayer player, ArtInput input) {
        Session session = SESSIONS.get(player);
        if (session == null) {
            return false;
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // A stale session is dropped here too, and the input is left unconsumed.
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) {
            SESSIONS.remove(player);
            return false;
        }
        if (input != ArtInput.ART_PRESS && input != ArtInput.ART_RELEASE) {
            return false;
        }
        if (input == ArtInput.ART_RELEASE) {
            // Releases are consumed without queuing a follow-up.
            return true;
        }
        RosterTimeline.Art art = RosterAnimations.timeline().art(session.skill.entry.art());
        RosterTimeline.Connection route = art.connection(session.stage, "followup");
        if (route == null) {
            // A plain followup route wins; only without one does m_6144_ choose between followup_2
            // and followup_1.
            route = art.connection(session.stage, player.m_6144_() ? "followup_2" : "followup_1");
        }
        var current = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        // The route is queued only if its window has not passed at the last seen elapsed time; the
        // press is consumed either way, and a later valid press replaces the earlier choice.
        if (route != null && !route.expired(session.previous, current.duration())) {
            session.queued = route;
        }
        return true;
    }

    public static void animationEnded(String animation, LivingEntityPatch<?> patch, boolean natural) {
        if (!(patch.getOriginal() instanceof ServerPlayer player)) {
            return;
        }
        Session session = SESSIONS.get(player);
        if (session == null) {
            return;
        }
        var clip = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        // End events for any clip other than the session's current stage are ignored.
        if (!clip.id().equals(animation)) {
            return;
        }
        // On a natural end with a route still available at the clip's full duration, the session
        // is kept and flagged ended so tick can fire the route; any other end drops it.
        if (natural && session.queued != null
                && session.queued.available(session.previous, clip.duration(), clip.duration())) {
            session.ended = true;
        } else {
            SESSIONS.remove(player);
        }
    }

    /**
     * /bkartroster play <art> <stage>: the full playback that /bkarteffects preview points to. The
     * stage starts as a roster cast starts it, so its selected effects run live with damage.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("bkartroster").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("play").then(Commands.m_82129_("art", StringArgumentType.word())
                        .then(Commands.m_82129_("stage", StringArgumentType.word()).executes(c -> {
                            ServerPlayer player = c.getSource().m_81375_();
                            String art = StringArgumentType.getString(c, "art");
                            String stage = StringArgumentType.getString(c, "stage");
                            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
                            // An unknown art or stage reports failure and returns 0 without
                            // touching sessions.
                            if (patch == null
                                    || !(ArtCatalogue.skill("bks_weapon_arts:" + art) instanceof RosterArtSkill skill)
                                    || RosterAnimations.stage(skill.entry.art(), stage) == null) {
                                c.getSource().m_81352_(Component.m_237113_("Unknown roster stage: " + art + " " + stage));
                                return 0;
                            }
                            // Calling start directly skips eligible and the mana cost; the session
                            // then lasts only while tick's weapon and eligibility checks hold.
                            start(patch, skill, stage);
                            c.getSource().m_288197_(() -> Component.m_237113_("Playing " + art + " " + stage), false);
                            return 1;
                        })))));
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and only for ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        tick(player);
    }

    private static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        if (session == null) {
            return;
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) {
            SESSIONS.remove(player);
            return;
        }
        RosterTimeline.Clip stage = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        var expected = RosterAnimations.byName(stage.id());
        AnimationPlayer actual = patch.getAnimator().getPlayerFor(null);
        // Compares, by registry name, the animation on the animator's player for null with the
        // stage's clip.
        boolean matches = actual != null
                && actual.getAnimation() != null
                && expected.registryName().equals(actual.getAnimation().registryName());
        // removed covers the ticks after animationEnded kept the session, when the clip may still
        // show or the animator may have fallen back to the empty animation.
        boolean removed = session.ended
                && actual != null
                && actual.getAnimation() != null
                && (matches || actual.getAnimation().get() == Animations.EMPTY_ANIMATION);
        if (!matches && !removed) {
            double age = player.m_284548_().m_46467_() - session.started;
            // When the clip is not showing, the session survives only a startup grace: not ended,
            // never seen, and age within ceil(transition * 20) + 2; for example, a transition of
            // 0.25 gives 7, so the session drops once age passes 7.
            if (session.ended || session.seenClip || age > Math.ceil(stage.transition() * 20.0D) + 2.0D) {
                SESSIONS.remove(player);
            }
            return;
        }
        session.seenClip = true;
        // A removed clip is read as sitting at its full duration.
        double current = removed ? stage.duration() : actual.getElapsedTime();
        // A non-finite or decreasing elapsed time ends the session, since every window is measured
        // from previous onward.
        if (!Double.isFinite(current) || current < session.previous) {
            SESSIONS.remove(player);
            return;
        }
        // A finished or removed clip counts as having reached its full duration.
        double clockEnd = removed || actual.isEnd() ? Math.max(current, stage.duration()) : current;
        // Gold breaker strike timing overrides the route window and starts the target as soon as
        // shouldStrike agrees.
        if (session.queued != null && GoldBreakerTiming.shouldStrike(stage.id(), current)) {
            start(patch, session.skill, session.queued.to());
            return;
        } else if (session.queued != null
                && session.queued.available(session.previous, clockEnd, stage.duration())) {
            // A clip_end route starts the next stage directly, bypassing the skill slot.
            if ("clip_end".equals(session.queued.trigger())) {
                start(patch, session.skill, session.queued.to());
                return;
            }
            // Re-cast through the art slot so the queued stage goes through the normal skill checks.
            SkillContainer slot = patch.getSkill(ArtSkillSlot.ART);
            // committing lets canExecute, isExecutableState, manaCost and cast treat this as the
            // follow-up; the finally block clears it and the route even if casting throws, so a
            // failed cast cannot retry the same route.
            session.committing = true;
            try {
                if (slot != null && slot.getSkill() == session.skill) {
                    slot.requestCasting(patch, null);
                }
            } finally {
                session.committing = false;
                session.queued = null;
            }
            // A successful cast has already replaced this session through start; otherwise the old
            // session continues with nothing queued.
            if (SESSIONS.get(player) != session) {
                return;
            }
        }
        // Drops a queued route whose window closed before clockEnd.
        if (session.queued != null && session.queued.expired(clockEnd, stage.duration())) {
            session.queued = null;
        }
        // previous becomes the lower bound for the next tick's window and the backward check.
        session.previous = current;
        // A finished clip ends the session unless a route above has already started a new one.
        if (removed || actual.isEnd()) {
            SESSIONS.remove(player);
        }
    }

    private static final class Session {
        final RosterArtSkill skill;
        final String stage;
        final ServerLevel level;
        final ItemStack weapon;
        /**
         * Value of m_46467_ on the session's level at creation, used for the grace-period age.
         */
        final long started;
        /**
         * Last elapsed clip time seen by tick; it starts at 0.
         */
        double previous;
        /**
         * Set once the clip has been observed, after which losing it ends the session at once.
         */
        boolean seenClip;
        /**
         * Set only by animationEnded when a route is still available at the natural end.
         */
        boolean ended;
        /**
         * True only inside tick's requestCasting call.
         */
        boolean committing;
        /**
         * Route to fire next, or null; it is set by start, handleInput or animationEnded's kept
         * session, and cleared on use or expiry.
         */
        RosterTimeline.Connection queued;

        Session(RosterArtSkill skill, String stage, ServerPlayer player) {
            this.skill = skill;
            this.stage = stage;
            this.level = player.m_284548_();
            this.weapon = player.m_21205_();
            this.started = level.m_46467_();
        }
    }
}
