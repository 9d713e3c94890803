/*
 * Debug command handler that reaches into the client sound engine by reflection and finds the map
 * of playing sound instances. It groups the instances by location, class and looping flag. It
 * reports the total, a diagnostic line and the ten largest groups in chat, and writes the full
 * list to the log. Any reflection or access failure ends in a chat error and a result of 0;
 * success returns 1.
 */
package br.com.lanromex.ui.client;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** Diagnóstico dos sons ativos: resumo no chat e lista completa no log. */
final class SonsDebug {

	private SonsDebug() {
	}

	static int run(CommandSourceStack source) {
		try {
			SoundManager sound = Minecraft.getInstance().getSoundManager();
			// Por reflexão: o SoundEngine do SoundManager e o mapa de sons ativos
			// (instanceToChannel, ou o primeiro Map cujas chaves são SoundInstance
			// e cujos valores são canais).
			SoundEngine engine = null;
			// If several fields have a SoundEngine type, the last one wins; if none does, engine
			// stays null and the field reads below throw, landing in the outer catch.
			for (var field : SoundManager.class.getDeclaredFields()) {
				if (SoundEngine.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					engine = (SoundEngine) field.get(sound);
				}
			}
			java.util.Map map = null;
			for (var field : SoundEngine.class.getDeclaredFields()) {
				if (java.util.Map.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					Object valor = field.get(engine);
					// The heuristic checks only the first key and the first value, skips empty
					// maps, and keeps just the first map that passes; a field named exactly
					// instanceToChannel is taken even when empty and overrides an earlier
					// heuristic pick.
					if (field.getName().equals("instanceToChannel")
							|| (map == null && valor instanceof java.util.Map m
							&& !m.isEmpty() && m.keySet().iterator().next() instanceof SoundInstance
							&& m.values().iterator().next() != null
							&& m.values().iterator().next()
							.getClass().getName().contains("Channel"))) {
						map = (java.util.Map) valor;
						if (field.getName().equals("instanceToChannel")) break; // nome exato: para aqui
					}
				}
			}
			if (map == null) {
				source.sendSystemMessage(Component.literal("§c✖ §fNão consegui ler os sons ativos."));
				return 0;
			}
			// agrupa por som (sobre uma cópia das chaves)
			java.util.Map<String, Integer> porSom = new java.util.HashMap<>();
			// Keys are copied before iterating, and identical labels are merged into a count:
			// three instances of one looping sound become one entry with the value 3.
			for (SoundInstance inst : new java.util.ArrayList<SoundInstance>(map.keySet())) {
				porSom.merge(inst.getLocation() + "  §8(" + inst.getClass().getName()
						+ (inst.isLooping() ? ", repete" : "") + ")", 1, Integer::sum);
			}
			source.sendSystemMessage(Component.literal(
					"§6✦ §fSons tocando agora: §e" + map.size() + "§f/247"));
			// canais já parados que continuam no mapa
			int terminados = 0;
			// Channels whose isStopped() call fails, or that lack the method, are skipped and not
			// counted.
			for (Object ch : new java.util.ArrayList<>(map.values())) {
				try {
					if ((boolean) ch.getClass().getMethod("isStopped").invoke(ch)) terminados++;
				} catch (Exception ignorado) {
				}
			}
			Object tick = "?";
			for (var field : SoundEngine.class.getDeclaredFields()) {
				// tick stays "?" when no int field named tickCount exists.
				if (field.getType() == int.class && field.getName().equals("tickCount")) {
					field.setAccessible(true);
					tick = field.get(engine);
				}
			}
			var mc = Minecraft.getInstance();
			String diag = "tick do som " + tick + " · terminados sem liberar " + terminados
					+ " · pausado " + mc.isPaused() + " · tela "
					+ (mc.screen == null ? "nenhuma" : mc.screen.getClass().getSimpleName());
			source.sendSystemMessage(Component.literal("§7" + diag));
			java.util.List<java.util.Map.Entry<String, Integer>> lista = new java.util.ArrayList<>(porSom.entrySet());
			// Largest counts come first; groups with equal counts have no defined order, because
			// the entries come from a HashMap.
			lista.sort((a, b) -> b.getValue() - a.getValue());
			StringBuilder log = new StringBuilder("[LanromexUI] /sons: " + map.size()
					+ " ativos · " + diag + "\n");
			for (int i = 0; i < lista.size(); i++) {
				var e = lista.get(i);
				// Only the ten largest groups go to chat, while every group goes to the log.
				if (i < 10) {
					source.sendSystemMessage(Component.literal(
							"§e" + e.getValue() + "x §f" + e.getKey()));
				}
				// Strips each § together with the character after it, so the log holds plain text.
				log.append("  ").append(e.getValue()).append("x ").append(e.getKey().replaceAll("§.", "")).append('\n');
			}
			LogUtils.getLogger().info(log.toString());
			return 1;
		} catch (Exception e) {
			source.sendSystemMessage(Component.literal("§c✖ §fErro ao ler os sons: " + e));
			return 0;
		}
	}
}
