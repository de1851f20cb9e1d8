// Stand-in for Forge's FMLLoadCompleteEvent (mod bus).
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
