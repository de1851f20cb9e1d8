// Stand-in for Forge's RegisterEvent (mod bus): posted once by the loader; every DeferredRegister fills then.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
