package cc.meltavik.modernhud;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Suporta o modo 'fair play' do Xaero.
 * Envia um código fixo ao jogador no login para
 * ativar o modo fair play no minimapa do Xaero.
 */
@EventBusSubscriber(modid = ModernHud.MOD_ID)
public final class XaeroFairPlay {

	/**
	 * Keep this exact sequence. Any change alters the code the client receives.
	 */
	private static final String FAIR_PLAY_CODE = 
		"\u00A7f\u00A7a\u00A7i\u00A7r" +
		"\u00A7x\u00A7a\u00A7e\u00A7r" +
		"\u00A7o";

	private XaeroFairPlay() {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// This fires on every login, including rejoins, and only for server-side players.
		if (event.getEntity() instanceof ServerPlayer serverPlayer) {
			serverPlayer.sendSystemMessage(Component.literal(FAIR_PLAY_CODE));
		}
	}
}
