// Stand-in for Epic Fight's AnimationParameters: the values an event is fired with.
package yesman.epicfight.api.animation.property;

public record AnimationParameters<A>(A first) {
}
