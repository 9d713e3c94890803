/*
 * Constants for two variable-range sound events in the modernhud namespace; the class cannot be
 * instantiated.
 */
package cc.meltavik.modernhud;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Sons pra feedbacks de combate.
 */
public final class SoundRegistry {

	/**
	 * Variable range makes the hearing distance grow with the volume passed when the sound plays.
	 */
	public static final SoundEvent ABSORPTION_BREAK = SoundEvent.createVariableRangeEvent(
		ResourceLocation.fromNamespaceAndPath(ModernHud.MOD_ID, "absorption_break"));

	public static final SoundEvent ARMOR_HIT = SoundEvent.createVariableRangeEvent(
		ResourceLocation.fromNamespaceAndPath(ModernHud.MOD_ID, "armor_hit"));

	private SoundRegistry() {}
}
