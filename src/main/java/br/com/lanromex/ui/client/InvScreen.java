package br.com.lanromex.ui.client;

import br.com.lanromex.ui.BancadaServer;
import br.com.lanromex.ui.inv.ArmaduraServer;
import br.com.lanromex.ui.inv.BlindagemServer;
import br.com.lanromex.ui.inv.InvCats;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.ModList;

/**
 * Inventário desenhado do zero com GuiGraphics. Quatro modos:
 *
 * SURVIVAL — armas à esquerda, armadura à direita, pet, atributos, e embaixo
 *            a barra rápida, a mochila e a munição.
 * BAU      — o baú real do servidor (slots do menu aberto) com a mochila embaixo.
 * MEUBAU   — o baú da conta (BauCliente), paginado e com filtros, com a mochila embaixo.
 * CRIATIVO — catálogo de itens por aba, com rolagem pelo mouse.
 *
 * Esc ou E fecham a tela.
 */
final class InvScreen extends LauncherBase {

	static final int SURVIVAL = 0, BAU = 1, CRIATIVO = 2, MEUBAU = 3;

	/** Tipos de área clicável (Hit.tipo). */
	private static final int H_CAT = 1, H_LOC = 2, H_BAU = 3, H_ABA = 4, H_CATALOGO = 5,
			H_BTN = 6, H_MINI = 7, H_PAINEL = 8;
	/** Códigos dos botões (Hit.val de H_BTN). */
	private static final int B_LIMPAR = 1, B_CRIATIVO = 2, B_MOCHILA_BAU = 3, B_VOLTAR = 4,
			B_RETIRAR = 5, B_PAG_ANT = 20, B_PAG_PROX = 21, B_FILTRO = 22,
			B_RARIDADE = 23, B_EXPANDIR = 24, B_ORDENAR = 25, B_LIMPAR_FILTRO = 26,
			B_EQUIPAR = 10, B_GUARDAR = 11, B_MOVER = 12, B_LARGAR = 13;
	/** Abas do catálogo criativo. */
	private static final String[] ABAS = {"ARMAS", "MUNIÇÃO", "CORPO A CORPO",
			"GRANADAS", "ARMADURAS", "CONSUMÍVEIS"};
	/** Rótulo do slot vazio de cada categoria equipada. */
	private static final String[] FANTASMA = {"FUZIL", "PISTOLA", "FACA", "GRANADA",
			"CAPACETE", "COLETE", "CALÇA", "BOTAS"};

	/** Ícone do slot vazio; null = escreve o rótulo no quadrado. */
	private static String iconeFantasma(String nome) {
		return switch (nome) {
			case "FUZIL" -> "slot_primaria";
			case "PISTOLA" -> "slot_secundaria";
			case "FACA" -> "slot_corpo";
			case "GRANADA" -> "slot_granada";
			case "CAPACETE" -> "slot_capacete";
			case "COLETE" -> "slot_colete";
			case "BOTAS" -> "slot_botas";
			case "CALÇA" -> "slot_calca";
			case "PET" -> "slot_pet";
			default -> null;
		};
	}
	private static final String[] TECLA = {"1", "2", "3", "4", "", "", "", ""};
	/** Cor da raridade (cinza, verde, azul, roxo, dourado). */
	static final int[] RAR = {0x6E747C, 0x2F7D3A, 0x3F63C9, 0x6B2FA0, 0xB8860B};
	private static final String[] RAR_NOME = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};

	// Paleta.
	private static final int CREME = 0xFFF4E9DA, ESCURO = 0xFF15110F, VERMELHO = 0xFF7A1E1E,
			CINZA = 0xFF3A414A, OURO = 0xFFF2D04A;

	/** Grade do catálogo criativo: 8 colunas e 5 linhas visíveis, rolar com o mouse. */
	private static final int CAT_COLS = 8, CAT_ROWS = 5;

	private static List<List<Entrada>> catalogo;

	/**
	 * A clickable rectangle. tipo is an H_ constant, and val is a loc, category, menu slot, tab or
	 * button code depending on tipo.
	 */
	private record Hit(int x, int y, int w, int h, int tipo, int val) {
		boolean in(int mx, int my) {
			// Half-open bounds, so adjacent rectangles never both match.
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	/**
	 * key is the action string sent to the server when the entry is clicked.
	 */
	private record Entrada(ItemStack st, String key) {}
	private record Acao(String t, int bg, int cor, int codigo) {}

	private final List<Hit> hits = new ArrayList<>();
	private final int modo;
	/**
	 * -1 means no reserve open or nothing selected; aberta 8 is the pet.
	 */
	private int aberta = -1, selLoc = -1;
	/** Aba aberta do catálogo criativo e a rolagem dela. */
	private int aba, rolagem;
	private long ultimaTroca;
	/**
	 * Last time the mouse was inside the open reserve's area; used for the 250 ms close grace.
	 */
	private long reservaVista;
	/** Aviso curto no topo (rejeição de arraste, etc.) e quando apareceu. */
	private String aviso = "";
	private long avisoAt;
	private final Component tituloBau;
	private ItemStack hoverStack = ItemStack.EMPTY;
	private int hoverLoc = -1, hoverTipo;

	// Arrasto no modelo do Minecraft: com o botão segurado, passar por vários
	// slots e soltar distribui (esquerdo divide, direito põe 1 em cada).
	private final List<Integer> arrasto = new ArrayList<>();
	private boolean arrastando;
	private int arrastoBotao = -1, ultimoSlot = -1, mxUlt, myUlt;
	private long ultimoClique;

	// Pegar e arrastar: pressionar um slot cheio só levanta o item depois de
	// mover alguns pixels; soltar sem mover = ação rápida.
	private Hit pegouEm;
	private ItemStack pegouStack = ItemStack.EMPTY;
	private int pressX, pressY;
	private boolean levantou;

	InvScreen(int modo) {
		this(modo, Component.literal("Baú"));
	}

	InvScreen(int modo, Component tituloBau) {
		this.modo = modo;
		this.tituloBau = tituloBau;
		// Called from the constructor so each opening shows a new tip.
		proximaDica(); // abre com dica nova
	}

	/** Aviso curto no topo. Some sozinho. */
	void aviso(String texto) {
		aviso = texto;
		avisoAt = System.currentTimeMillis();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}

	@Override
	public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
		// Escurece o mundo atrás da UI.
		if (minecraft != null && minecraft.level != null) {
			renderBlurredBackground(pt);
		}
		// Chest modes use a darker gradient.
		if (modo == BAU || modo == MEUBAU) {
			g.fillGradient(0, 0, width, height, 0x8C080A0E, 0xB8080A0E);
		} else {
			g.fillGradient(0, 0, width, height, 0x59080A0E, 0x99080A0E);
		}
	}

	@Override
	public void onClose() {
		if (modo == MEUBAU) {
			InvClient.acao("bau:fechar", 0, 0); // avisa o servidor que o baú fechou
		}
		// closeContainer also closes the screen; super.onClose is only the fallback when there is
		// no player.
		if (minecraft != null && minecraft.player != null) {
			minecraft.player.closeContainer();
		} else {
			super.onClose();
		}
	}

	/** Esc e E fecham; com o cursor sobre um item, Q larga e 1–9 / F trocam. */
	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		if (minecraft == null) return super.keyPressed(key, scan, mods);
		// 256 is GLFW's Escape key.
		if (key == 256 || minecraft.options.keyInventory.matches(key, scan)) {
			onClose(); return true;
		}
		// Teclas sobre o item sob o cursor: Q larga (Ctrl = a pilha inteira), 1–9 trocam
		// com a barra, F com a mão secundária. Não vale no criativo nem com algo pego.
		if (modo == CRIATIVO || !carregado().isEmpty()) return super.keyPressed(key, scan, mods);
		// Acts on the square under the mouse position saved by the last draw.
		InvScreen.Hit h = hitEm(mxUlt, myUlt);
		net.minecraft.world.inventory.Slot sobS = h == null ? null : slotDe(h);
		int locS = h == null ? -1 : locDe(h);
		net.minecraft.client.KeyMapping dropK = minecraft.options.keyDrop;
		if (dropK.matches(key, scan)) {
			if (sobS != null) {
				// Ctrl+Q throws the whole stack (THROW with button 1); plain Q throws one item.
				clicar(sobS.index, hasControlDown() ? 1 : 0, net.minecraft.world.inventory.ClickType.THROW);
			} else if (locS >= 0) {
				// Squares without a menu slot (reserves, pet) drop through the server.
				InvClient.acao("inv:largar", locS, 0);
			}
			return true;
		}
		if (sobS != null) {
			boolean swap = minecraft.options.keySwapOffhand.matches(key, scan);
			for (int i = 0; !swap && i < 9; i++) swap = minecraft.options.keyHotbarSlots[i].matches(key, scan);
			if (swap) {
				// tecla segurada repete rápido: no máximo uma troca a cada 400 ms
				long agora = net.minecraft.Util.getMillis();
				if (agora - ultimaTroca < 400) return true;
				ultimaTroca = agora;
			}
			for (int i = 0; i < 9; i++) {
				if (minecraft.options.keyHotbarSlots[i].matches(key, scan)) {
					clicar(sobS.index, i, net.minecraft.world.inventory.ClickType.SWAP); return true;
				}
			}
			if (minecraft.options.keySwapOffhand.matches(key, scan)) {
				clicar(sobS.index, 40, net.minecraft.world.inventory.ClickType.SWAP); // 40 = mão secundária
				return true;
			}
		}
		return super.keyPressed(key, scan, mods);
	}

	private ItemStack carregado() {
		LocalPlayer p = player();
		return p == null ? ItemStack.EMPTY : p.containerMenu.getCarried();
	}

	/** Clique real no menu aberto (o servidor valida). */
	private void clicar(int slot, int botao, net.minecraft.world.inventory.ClickType tipo) {
		LocalPlayer p = player();
		if (p == null || minecraft.gameMode == null) return;
		// Goes through the game mode, which applies the click locally and sends it to the server.
		minecraft.gameMode.handleInventoryMouseClick(p.containerMenu.containerId, slot, botao, tipo, p);
	}

	/** locId do cliente → índice no inventário do jogador (-1 se não houver). */
	private static int invIdx(int loc) {
		// Equipped weapons 100–103 map to inventory slots 0–3.
		if (loc >= 100 && loc < 104) return loc - 100;
		// Armor runs backwards: 104 (helmet) becomes 39 and 107 (boots) becomes 36.
		if (loc >= 104 && loc < 108) {
			return 39 - (loc - 104); // capacete..botas = slots 39–36
		}
		// Hotbar and backpack: 204–208 map to 4–8 (shown as keys 5–9), and 209–235 map to 9–35.
		// Reserves and pets return -1 and are handled by server actions.
		if (loc >= 204 && loc < 236) return loc - 200;
		return -1;
	}

	/** Slot do menu correspondente a um quadrado, ou null se não houver. */
	private net.minecraft.world.inventory.Slot slotDe(Hit h) {
		LocalPlayer p = player();
		if (p == null) return null;
		var slots = p.containerMenu.slots;
		if (h.tipo() == H_BAU)
			// no baú o valor do quadrado já é o índice do slot do menu
			return h.val() >= 0 && h.val() < slots.size() ? slots.get(h.val()) : null;
		int idx = invIdx(locDe(h));
		if (idx < 0) return null;
		// Matched by the slot's index inside the player Inventory, not by menu index, because the
		// menu layout differs between the player's own menu and each chest.
		for (net.minecraft.world.inventory.Slot s : slots) {
			if (s.container instanceof Inventory && s.getContainerSlot() == idx) return s;
		}
		return null;
	}

	private static int locDe(Hit h) {
		return h.tipo() == H_LOC ? h.val()
				: h.tipo() == H_CAT ? 100 + h.val() : -1;
	}

	private Hit hitEm(int mx, int my) {
		// Searched backwards because the last drawn element is on top. Squares therefore win over
		// the header, footer and panel rectangles added before them.
		for (int i = hits.size() - 1; i >= 0; i--) {
			if (hits.get(i).in(mx, my)) return hits.get(i);
		}
		return null;
	}

	/** Mesmo quadrado (mesmo tipo e valor). */
	private static boolean mesmo(Hit a, Hit b) {
		return a != null && b != null && a.tipo() == b.tipo() && a.val() == b.val();
	}

	/** Espelho da aceitação do servidor: se o item cabe no quadrado (tipo, val). */
	private boolean aceita(int tipo, int val, ItemStack st) {
		// Mirrors the server's rule. It only decides the highlight and the drop warning, while the
		// actual move is still sent to the server.
		int c = InvCats.cat(st);
		if (tipo == H_BAU) {
			LocalPlayer p = player();
			return p != null && val >= 0 && val < p.containerMenu.slots.size()
					&& p.containerMenu.slots.get(val).mayPlace(st);
		}
		int loc = tipo == H_CAT ? 100 + val
				: tipo == H_LOC ? val : -1;
		boolean pet = br.com.lanromex.ui.inv.Pets.eh(st);
		// Pet squares (108 and the pet reserves) take only pets. Every other square below 108
		// refuses pets.
		if (InvCats.reservaPet(loc) || loc == 108) return pet; // só pet
		if (pet && loc >= 0 && loc < 108) return false; // pet fora das reservas e casas
		// Reserve square loc belongs to category loc / 9, so loc 23 belongs to category 2. The
		// reserve of category 3, and its equipped square 103, take any non-pet item.
		if (loc >= 0 && loc < 72) return c == loc / 9 || loc / 9 == 3;
		// equipado: o lugar da categoria
		if (loc >= 100 && loc < 108)
			return c == loc - 100 || loc - 100 == 3;
		// Anything else is accepted only from 204 upward; other locs refuse.
		return loc >= 204;
	}

	/** Solta o item pego no quadrado: slot real se houver, senão pelo servidor. */
	private void soltarEm(Hit h, int botao) {
		net.minecraft.world.inventory.Slot s = slotDe(h);
		if (s != null) clicar(s.index, botao, net.minecraft.world.inventory.ClickType.PICKUP);
		else if (locDe(h) >= 0) InvClient.acao("inv:cursor", locDe(h), botao);
	}

	private LocalPlayer player() {
		return minecraft == null ? null : minecraft.player;
	}

	/** Equipado do personagem: 0–3 armas, 4–7 armadura, 8 pet. */
	private ItemStack eq(int cat) {
		LocalPlayer p = player();
		if (p == null) return ItemStack.EMPTY;
		if (cat == 8) return InvClient.res(72); // pet não é slot do jogador
		// Weapons live in inventory items 0–3, and armor is read from the matching equipment slot.
		return InvCats.arma(cat) ? p.getInventory().items.get(cat)
				: p.getItemBySlot(InvCats.armadura(cat));
	}

	/** Item por locId do cliente. */
	private ItemStack em(int loc) {
		LocalPlayer p = player();
		if (p == null) return ItemStack.EMPTY;
		// Loc 72 is the equipped pet, which is reached as loc 108 through eq(8).
		if (loc >= 0 && loc < 82 && loc != 72) return InvClient.res(loc);
		if (loc >= 100 && loc <= 108) return eq(loc - 100);
		if (loc >= 204 && loc < 236) return p.getInventory().items.get(loc - 200);
		return ItemStack.EMPTY;
	}

	private static int usados(int cat) {
		int n = 0;
		for (int i = 0; i < 9; i++) {
			if (!InvClient.res(InvCats.base(cat) + i).isEmpty()) n++;
		}
		return n;
	}

	/** Slots do baú aberto (tudo que não é inventário do jogador). */
	private List<net.minecraft.world.inventory.Slot> slotsBau() {
		List<net.minecraft.world.inventory.Slot> out = new ArrayList<>();
		LocalPlayer p = player();
		// While the player's own menu is still the open one, no chest has arrived yet and the list
		// stays empty.
		if (p == null || p.containerMenu == p.inventoryMenu) return out; // baú ainda não abriu
		for (net.minecraft.world.inventory.Slot s : p.containerMenu.slots) {
			if (!(s.container instanceof Inventory)) out.add(s);
		}
		return out;
	}

	static int raridade(ItemStack st) {
		return InvCats.raridade(st);
	}

	/** Descrição legível de onde o item está (e em que tecla). */
	private static String onde(int loc) {
		if (loc == 108) return "Pet equipado";
		if (InvCats.reservaPet(loc)) return "Reserva de pets";
		if (loc >= 100 && loc < 108) {
			// Weapons 100–103 show keys 1–4.
			return "Equipado" + (InvCats.arma(loc - 100) ? " · tecla " + (loc - 99) : "");
		}
		if (loc >= 0 && loc < 72) return "Reserva de " + InvCats.NOMES_MIN[loc / 9];
		if (loc >= 204 && loc < 209) {
			// Hotbar 204–208 shows keys 5–9.
			return "Barra rápida · tecla " + (loc - 199);
		}
		return "Mochila";
	}

	@Override
	protected void draw(GuiGraphics g, int mx, int my, float pt) {
		// Hits are rebuilt every frame, so clicks and keys always use the layout of the last drawn
		// frame. The mouse position is kept for keyPressed, since key events carry none.
		hits.clear();
		mxUlt = mx;
		myUlt = my;
		// Header and footer are registered first, so anything drawn over them takes priority.
		hits.add(new Hit(0, 0, vw, 35, H_PAINEL, 0)); // cabeçalho
		hits.add(new Hit(0, vh - 24, vw, 24, H_PAINEL, 0)); // rodapé
		hoverStack = ItemStack.EMPTY;
		hoverLoc = -1;
		hoverTipo = 0;
		LocalPlayer p = player();
		if (p == null) return;
		if (selLoc >= 0 && em(selLoc).isEmpty()) selLoc = -1; // sumiu: limpa
		// Everything is laid out in a fixed 640×360 block centred in the virtual area.
		int x = (vw - 640) / 2, y = (vh - 360) / 2;

		cabecalho(g, p);
		if (modo == SURVIVAL) {
			survival(g, p, x, y, mx, my);
		} else {
			lateral(g, x, y, mx, my);
		}
		if (modo == BAU) bau(g, p, x, y, mx, my);
		if (modo == MEUBAU) meuBau(g, p, x, y, mx, my);
		if (modo == CRIATIVO) criativo(g, p, x, y, mx, my);
		rodape(g);
		// por cima de tudo: aviso, dica, ficha e o item seguindo o mouse
		g.pose().pushPose();
		// z 400 keeps these layers above item renders, which draw with depth.
		g.pose().translate(0, 0, 400);
		// The warning stays for 3.5 s.
		if (!aviso.isEmpty() && System.currentTimeMillis() - avisoAt < 3500) {
			int w = Math.max(192, btw(aviso, 6f) + 16);
			int ax = x + 320 - w / 2, ay = y + 38;
			g.fill(ax, ay, ax + w, ay + 17, 0xE6101216);
			g.fill(ax, ay, ax + 2, ay + 17, 0xFFD0565A);
			bt(g, aviso, ax + 8, ay + 5, 6f, 0xFFFF9A9A);
		}
		ItemStack carry = carregado();
		// explicação do atributo sob o mouse
		if (carry.isEmpty() && hoverStack.isEmpty() && dicaAtr != null) {
			dica(g, dicaAtr[2], dicaAtr[3], dicaX - 140, dicaY, 140);
		}
		if (hoverStack.isEmpty()) marqItem = ItemStack.EMPTY;
		// Desmontagem: só conta se o item sob o cursor ainda é o que começou
		if (desmLoc >= 0) {
			if (hoverStack.isEmpty() || !ItemStack.matches(hoverStack, desmItem)) {
				desmLoc = -1;
			} else if (net.minecraft.Util.getMillis() - desmDesde >= DESM_MS) {
				InvClient.acao("inv:desmontar", desmLoc, 0);
				play(SoundEvents.ANVIL_USE, 1.4f, 0.35f);
				desmLoc = -1;
			}
		}
		if (carry.isEmpty() && !hoverStack.isEmpty()) {
			String onde = hoverTipo == H_BAU ? "No baú" : hoverTipo == H_CATALOGO ? "Catálogo"
					: onde(hoverLoc);
			if (modo == SURVIVAL) {
				ficha(g, hoverStack, x + 226, y + 76, onde, List.of(), mx, my);
			} else {
				// fora do survival a ficha segue o mouse
				ficha(g, hoverStack, Math.min(mx + 10, vw - 156), Math.min(my + 10, vh - 110), onde, List.of(), mx, my);
			}
		}
		// During a multi-slot distribution the carried item is not drawn at the cursor.
		if (!carry.isEmpty() && !(arrastando && arrasto.size() > 1)) {
			g.pose().translate(0, 0, 100);
			item(g, carry, mx - 10, my - 10, 20);
		}
		g.pose().popPose();
	}

	// ══════════════════════════════════════════════════════════════ cabeçalho

	/** Faixa de topo: cartão do jogador à esquerda, moedas e bônus à direita. */
	private void cabecalho(GuiGraphics g, LocalPlayer p) {
		boolean v2 = br.com.lanromex.ui.client.Decor.v2(PlayerData.banner);
		if (v2) br.com.lanromex.ui.client.Decor.barraTopo(g, PlayerData.banner, vw, 34);
		else {
			g.fillGradient(0, 0, vw, 30, 0xF20A0D12, 0xB30A0D12);
			g.fillGradient(0, 30, vw, 56, 0xB30A0D12, 0x000A0D12);
		}
		br.com.lanromex.ui.client.Decor.cartao(this, g, 0, 0, 34, p.getGameProfile().getName(),
				v2 ? "" : PlayerData.banner, PlayerData.insignia, PlayerData.cor,
				PlayerData.patente, System.currentTimeMillis(), true);
		// Direita: moedas.
		atualizarConta();
		LauncherConfig cfg = LauncherConfig.get();
		String[][] moeda = {{"coins", cfg.coins}, {"cash", cfg.cash}};
		int rx = vw - 18;
		// Laid out right to left. Iterating the array backwards makes it read left to right on
		// screen, and empty amounts are skipped.
		for (int i = moeda.length - 1; i >= 0; i--) {
			if (moeda[i][1] == null || moeda[i][1].isEmpty()) continue;
			int txt = btw(moeda[i][1], 7f);
			rx -= txt;
			bt(g, moeda[i][1], rx, 14, 7f, 0xFFFFFFFF);
			rx -= 13;
			switch (moeda[i][0]) {
				case "coins" -> ico(g, "moeda-coins", rx, 12, 10);
				case "cash" -> ico(g, "moeda-cash", rx, 12, 10);
				default -> { // moeda sem ícone próprio: ametista
					g.pose().pushPose();
					g.pose().translate(rx, 11, 0);
					g.pose().scale(0.6875f, 0.6875f, 1f);
					g.renderItem(new ItemStack(Items.AMETHYST_SHARD), 0, 0);
					g.pose().popPose();
				}
			}
			rx -= 12;
		}
		// tag do rank
		if (!cfg.rankId.isEmpty()) {
			rx -= rankTag(g, cfg.rankId, rx, 11, 12, true) + 14;
		}
		// bônus ativos: ícone + valor
		String[][] bonus = { // id, valor
				{"bonus-vp", cfg.bonusVp + "%"},
				{"bonus-xp", cfg.bonusXp + "%"},
				{"bonus-coins", cfg.bonusCoins + "%"}};
		int[][] icons = {{50, 41}, {50, 40}, {50, 42}};
		for (int i = bonus.length - 1; i >= 0; i--) {
			rx -= btw(bonus[i][1], 7f);
			bt(g, bonus[i][1], rx, 14, 7f, 0xFFFFFFFF);
			rx -= 15;
			icoFit(g, bonus[i][0], rx, 12, 12, 10, icons[i][0], icons[i][1]);
			rx -= 10;
		}
	}

	/** Atualiza o saldo da conta no máximo a cada 15 s; com o saldo vindo do
	   * servidor conectado (InvClient.saldoServidorEm), não consulta. */
	private static long ultimaConta;
	private static void atualizarConta() {
		long agora = net.minecraft.Util.getMillis();
		// At most one request every 15 s. ultimaConta only moves when a request is actually sent.
		if (agora - ultimaConta < 15_000 || !AccountApi.loggedIn()) return;
		// A balance pushed by the connected server takes precedence over the account request.
		if (InvClient.saldoServidorEm > 0
				&& net.minecraft.client.Minecraft.getInstance().getConnection() != null) return;
		ultimaConta = agora;
		AccountApi.me(LauncherScreen::aplicarMe);
	}

	// Dicas do rodapé: uma por vez, trocando a cada 15 s.
	private static final String[] DICAS = {
			"Passe o mouse numa arma ou armadura para ver a reserva de munição.",
			"Solte um item fora dos quadrados para jogá-lo no chão.",
			"Aperte M para abrir o mapa e ver os pontos de extração.",
			"Chegue a um ponto de extração e espere a contagem para voltar ao abrigo com o loot.",
			"Seus baús só abrem no abrigo ou na extração.",
			"No Saint-14 você troca Fragmentos por kits de especialização.",
			"Leve seus engramas para a Tyra Cryptar decodificar no abrigo.",
			"Morreu para outro jogador? 15% dos Coins da carteira vão para ele. Guarde no banco.",
			"Garrafa vazia + botão direito na água = garrafa cheia. Água de pântano sai suja.",
			"Correr gasta a sede mais rápido. Leve água para o mundo aberto.",
			"O Beacon Core protege sua base. Se ele cair, a base vira área de saque.",
			"Na Caçada você coloca recompensa na cabeça de outro jogador."};
	/** Estado da fila: índice atual e desde quando está na tela. */
	private static int dicaIdx = -1;
	private static long dicaDesde;

	/** Dica da vez (troca a cada 15 s). */
	private static String dica() {
		long agora = net.minecraft.Util.getMillis();
		// The first call picks a random tip. Since dicaDesde is still 0, it only starts the timer
		// instead of advancing.
		if (dicaIdx < 0) dicaIdx = java.util.concurrent.ThreadLocalRandom.current().nextInt(DICAS.length);
		if (agora - dicaDesde > 15_000) {
			if (dicaDesde != 0) dicaIdx = (dicaIdx + 1) % DICAS.length;
			dicaDesde = agora;
		}
		return DICAS[dicaIdx];
	}

	/** Avança para a próxima dica e reinicia o tempo dela. */
	static void proximaDica() {
		dicaIdx = dicaIdx < 0
				? java.util.concurrent.ThreadLocalRandom.current().nextInt(DICAS.length)
				: (dicaIdx + 1) % DICAS.length;
		dicaDesde = net.minecraft.Util.getMillis();
	}

	/** true = legenda das teclas no estilo do NPC (UiPadrao.rodapeNpc, escala 0.8);
	   * false = legenda antiga, tecla a tecla. */
	static boolean RODAPE_NPC = true;

	private void rodape(GuiGraphics g) {
		int y = vh - 24;
		g.fill(0, y, vw, vh, 0x8C14161A);
		String d; String[][] t;
		switch (modo) {
			case BAU -> {
				d = "Clique: o item vai sozinho para o lugar dele. Arraste para escolher o slot; solte fora dos quadrados para jogar no chão.";
				t = new String[][]{{"Clique", "Pegar / guardar"}, {"Arrastar", "Mover"},
						{"Direito", "Metade"}, {"Q", "Largar"}, {"Esc", "Fechar"}};
			}
			case CRIATIVO -> {
				d = "Modo criativo: o catálogo entra no lugar do baú. \"Criativo do Minecraft\" abre a tela original.";
				t = new String[][]{{"Clique", "Receber"}, {"Shift", "Pilha"},
						{"Clique no seu", "Apagar"}, {"E", "Fechar"}};
			}
			default -> { // MEUBAU + SURVIVAL
				d = dica();
				t = new String[][]{{"Clique", "Equipar / guardar"}, {"Arrastar", "Mover"},
						{"Direito", "Metade"}, {"Q", "Largar"}, {"E", "Fechar"}};
			}
		}
		bt(g, d, 22f, y + 9, 5.2f, 0xFFD8DDE2);
		int lx = vw - 22;
		// With RODAPE_NPC set, the key-by-key legend below is never drawn.
		if (RODAPE_NPC) {
			java.util.List<String> passos = new java.util.ArrayList<>();
			for (String[] p : t) passos.add("[" + p[0] + "] " + p[1]);
			g.pose().pushPose();
			float sc = 0.8f;
			g.pose().translate(lx, y + 8, 0);
			g.pose().scale(sc, sc, 1f);
			UiPadrao.rodapeNpc(g, passos, 0, 0);
			g.pose().popPose();
			return;
		}
		for (int i = t.length - 1; i >= 0; i--) { // tecla a tecla, direita pra esquerda
			int desc = btw(t[i][1], 6f), key = btw(t[i][0], 6f) + 6;
			lx -= desc;
			bt(g, t[i][1], lx, y + 8.5f, 6f, 0xFFFFFFFF);
			lx -= key + 3;
			outline(g, lx, y + 6, key, 11, 0xFFFFFFFF, 1);
			bt(g, t[i][0], lx + 3, y + 8.5f, 6f, 0xFFFFFFFF);
			lx -= 11;
		}
	}

	// ═══════════════════════════════════════════════════════════ SURVIVAL

	/** Armas à esquerda, armadura à direita, barra+mochila embaixo. */
	private void survival(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		// modelo do personagem no centro, girando com o mouse
		modelo(g, p, x + 268, y + 47, x + 373, y + 263, 96, mx, my);
		hits.add(new Hit(x + 138, y + 44, 78, 210, H_PAINEL, 0));
		hits.add(new Hit(x + 424, y + 44, 78, 210, H_PAINEL, 0));
		hits.add(new Hit(x + 132, y + 269, 376, 65, H_PAINEL, 0)); // faixa da mochila
		tt(g, "ARMAS", x + 172, y + 46, 7.2f, 0xFFFFFFFF, true);
		tt(g, "ARMADURA", x + 430, y + 46, 7.2f, 0xFFFFFFFF, true);
		for (int i = 0; i < 8; i++) {
			boolean dir = i < 4; // coluna da esquerda: armas
			int sx = x + (dir ? 172 : 430), sy = y + 60 + i % 4 * 48, z = 38;
			// passar o mouse sobre a casa abre a reserva dela
			if (mx >= sx && mx < sx + z && my >= sy && my < sy + z) aberta = i;
			tile(g, eq(i), sx, sy, z, FANTASMA[i], TECLA[i], true, true,
					aberta == i || selLoc == 100 + i, H_CAT, i, mx, my);
			if (i < 2) { // tipo de munição da arma
				int mun = Tacz.municao(eq(i));
				if (mun >= 0) iconeMunicao(g, mun, sx + 3, sy + 30, 6f);
			}
			int mx2 = dir ? sx - 29 : sx + 43; // miniatura da reserva ao lado
			mini(g, i, mx2, sy);
			hits.add(new Hit(mx2 - 2, sy - 2, 27, 27, H_MINI, i));
		}
		// pet
		int px = x + 218, py = y + 60 + 3 * 48;
		if (mx >= px && mx < px + 38 && my >= py && my < py + 38) aberta = 8;
		ItemStack pet = eq(8);
		tile(g, pet, px, py, 38, "PET", null, true, true,
				aberta == 8 || selLoc == 108, H_CAT, 8, mx, my);
		if (!pet.isEmpty()) { // moldura da qualidade + o bicho
			g.fill(px + 1, py + 1, px + 37, py + 37, 0xFF000000 | RAR[raridade(pet)]);
			PetRender.desenhar(g, br.com.lanromex.ui.inv.Pets.tipo(pet), px + 19, py + 35, 32f);
		}
		// Proteção: blindagem (se o modo blindagem está ligado) ou a armadura vanilla.
		int vidraca = InvClient.BLIND_MAX >= 0 ? 1 : 0;
		String tt = vidraca != 0 ? "BLINDAGEM" : "PROTEÇÃO";
		tt(g, tt, x + 422 - ttw(tt, 7.2f, false), y + 48, 7.2f, 0xFFFFFFFF, false);
		String pontos = String.valueOf(vidraca != 0 ? BlindagemServer.maxima(p.getArmorSlots()) : p.getArmorValue());
		int nw = ttw(pontos, 25f, true);
		tt(g, pontos, x + 424 - nw, y + 58, 25f, OURO, true);
		iconeAtributo(g, "protecao", x + 424 - nw - 21, y + 61, 18f, OURO);
		int usados = 0;
		for (int i = 9; i < 36; i++) {
			if (!p.getInventory().items.get(i).isEmpty()) usados++;
		}
		// atributos sob o número, com a explicação no hover
		String[][] atr = atributos(p);
		dicaAtr = null;
		for (int i = 0; i < atr.length; i++) {
			int ay = y + 92 + i * 17;
			boolean foco = mx >= x + 372 && mx < x + 422 && my >= ay - 1 && my < ay + 15;
			if (foco) {
				dicaAtr = atr[i];
				dicaX = x + 368;
				dicaY = ay - 2;
			}
			bt(g, atr[i][1], x + 407 - btw(atr[i][1], 8f), ay, 8f, 0xFFFFFFFF);
			bt(g, atr[i][2], x + 407 - btw(atr[i][2], 3.8f), ay + 9.5f, 3.8f, foco ? 0xFFFFFFFF : 0xFF9AA3AD);
			g.fill(x + 410, ay, x + 421, ay + 11, foco ? 0x66FFFFFF : 0x40000000);
			iconeAtributo(g, atr[i][0], x + 411, ay + 1, 9f);
		}
		// Reserva: com um item pego, a da categoria dele abre sozinha.
		int alvoAberta = carregado().isEmpty() ? -1
				: br.com.lanromex.ui.inv.Pets.eh(carregado()) ? 8 : InvCats.cat(carregado());
		// saiu da casa e da reserva por mais de 250 ms = fecha
		if (aberta >= 0 && alvoAberta < 0) {
			// The close check uses the bounding box of the square and the reserve panel plus a 4
			// px margin, built from the same geometry as the drawing below. Leaving that box for
			// more than 250 ms closes the reserve. It is skipped while an item is carried.
			int i = aberta, r = i == 8 ? 3 : i % 4;
			int sx = i == 8 ? px : x + (i < 4 ? 172 : 430), sy = y + 60 + r * 48;
			// The panel top is clamped to 60..129 below y. Row 3 would give 60 + 144 − 38 = 166,
			// so it stops at 129.
			int hx = i == 8 ? x + 266 : x + (i < 4 ? 20 : 505), hy = y + Math.max(60, Math.min(60 + r * 48 - 38, 129));
			int lx = Math.min(hx - 6, sx) - 4, rx = Math.max(hx + 114 + 3, sx + 38) + 4;
			int ty = Math.min(hy - 18, sy) - 4, by = Math.max(hy + 114 + 4, sy + 38) + 4;
			long agora = net.minecraft.Util.getMillis();
			if (mx >= lx && mx < rx && my >= ty && my < by) reservaVista = agora;
			else if (agora - reservaVista > 250) aberta = -1;
		}
		if (alvoAberta >= 0 || aberta >= 0) {
			// While an item is carried, the reserve of that item's category replaces the hovered
			// one (8 for pets).
			int cat = alvoAberta >= 0 ? alvoAberta : aberta;
			int hx = cat == 8 ? x + 266 : x + (cat < 4 ? 20 : 505),
					hy = y + Math.max(60, Math.min(60 + (cat == 8 ? 3 : cat % 4) * 48 - 38, 129));
			// The 123×136 panel here must match the hit registered on the next line.
			g.fill(hx - 6, hy - 18, hx + 114 + 3, hy + 114 + 4, 0xCC101216);
			hits.add(new Hit(hx - 6, hy - 18, 123, 136, H_PAINEL, 0));
			tt(g, "/ " + InvCats.NOMES[cat] + "  " + usados(cat) + "/9", hx, hy - 13, 7.6f, 0xFFFFFFFF, true);
			for (int i = 0; i < 9; i++) {
				int loc = InvCats.base(cat) + i;
				tile(g, InvClient.res(loc), hx + i % 3 * 38, hy + i / 3 * 38, 35, null, null,
						false, false, selLoc == loc, H_LOC, loc, mx, my);
			}
		}
		// Faixa de baixo: barra 5–9, mochila e munição
		int fx = x + 132, fy = y + 269;
		g.fill(fx, fy, fx + 376, fy + 65, 0x8C101216);
		outline(g, fx, fy, 376, 65, 0x26FFFFFF, 1);
		tt(g, "BARRA RÁPIDA  5–9", fx + 8, fy + 3, 6.4f, 0xFFFFFFFF, true);
		tt(g, "MOCHILA  " + usados + "/27", fx + 116, fy + 3, 6.4f, 0xFFFFFFFF, true);
		// Munição na reserva por tipo, lida do servidor.
		tt(g, "MUNIÇÃO", fx + 268, fy + 3, 6.4f, 0xFFFFFFFF, true);
		for (int i = 0; i < 3; i++) {
			int cy = fy + 16 + i * 15;
			g.fill(fx + 268, cy, fx + 370, cy + 13, 0x59000000);
			iconeMunicao(g, i, fx + 271, cy + 2.5f, 8f);
			bt(g, MUN_NOME[i], fx + 286, cy + 4f, 5f, 0xFFD8DDE2);
			String v = String.valueOf(InvClient.MUNICAO[i]);
			bt(g, v, fx + 366 - btw(v, 7f), cy + 2f, 7f, InvClient.MUNICAO[i] > 0 ? MUN_COR[i] : 0xFF7A8088);
		}
		for (int i = 0; i < 5; i++) {
			int loc = 204 + i;
			// Hotbar indexes 4–8 are labelled 5–9, and the player's selected hotbar slot is
			// highlighted as well.
			tile(g, em(loc), fx + 8 + Math.round(i * 19.2f), fy + 19, 18, null, String.valueOf(i + 5),
					false, false, selLoc == loc || p.getInventory().selected == 4 + i, H_LOC, loc, mx, my);
		}
		for (int i = 0; i < 27; i++) {
			int loc = 209 + i;
			tile(g, em(loc), fx + 116 + i % 9 * 16, fy + 14 + i / 9 * 16, 15, null, null,
					false, false, selLoc == loc, H_LOC, loc, mx, my);
		}
	}

	/** Miniatura 3×3 da reserva da categoria: casas cheias acesas. */
	private static void mini(GuiGraphics g, int cat, int x, int y) {
		for (int i = 0; i < 9; i++) {
			boolean cheio = !InvClient.res(InvCats.base(cat) + i).isEmpty();
			g.fill(x + i % 3 * 8, y + i / 3 * 8, x + i % 3 * 8 + 7, y + i / 3 * 8 + 7,
					cheio ? 0x99FFFFFF : 0x29FFFFFF); // ocupado brilha, vazio apagado
		}
	}

	/** Botões da caixa do item: só o que faz sentido pro lugar atual. */
	private List<Acao> acoes(int loc) {
		List<Acao> out = new ArrayList<>();
		if ((loc >= 0 && loc < 72) || InvCats.reservaPet(loc)) {
			out.add(new Acao("EQUIPAR", CREME, ESCURO, B_EQUIPAR));
		}
		if (loc >= 100 && loc <= 108) out.add(new Acao("GUARDAR", CINZA, 0xFFFFFFFF, B_GUARDAR));
		if (loc >= 204) {
			out.add(new Acao(loc < 209 ? "PARA A MOCHILA" : "PARA A BARRA", CINZA, 0xFFFFFFFF, B_MOVER));
		}
		out.add(new Acao("LARGAR", VERMELHO, 0xFFFFFFFF, B_LARGAR));
		return out;
	}

	// ═══════════════════════════════════════════════════════════════ BAÚ

	/** Lateral: as 8 categorias em duas colunas, equipado + reserva. */
	private void lateral(GuiGraphics g, int x, int y, int mx, int my) {
		for (int i = 0; i < 8; i++) {
			int sx = x + (i < 4 ? 24 : 526), sy = y + 45 + i % 4 * 70;
			hits.add(new Hit(sx - 3, sy - 2, 98, 68, H_PAINEL, 0));
			tt(g, InvCats.NOMES[i], sx, sy, 6.8f, 0xFFFFFFFF, true);
			String contagem = usados(i) + "/9";
			bt(g, contagem, sx + 92 - btw(contagem, 4.8f), sy + 1.5f, 4.8f,
					usados(i) >= 9 ? 0xFFFF8A8A : 0xFFE6E9EC);
			tile(g, eq(i), sx, sy + 10, 35, FANTASMA[i], TECLA[i], true, true, false, H_LOC, 100 + i, mx, my);
			for (int j = 0; j < 9; j++) {
				int loc = i * 9 + j;
				tile(g, InvClient.res(loc), sx + 40 + Math.round(j % 3 * 17.6f),
						sy + 10 + Math.round(j / 3 * 17.6f), 16, null, null, false, false, false, H_LOC, loc, mx, my);
			}
		}
	}

	/** Mochila e barra compactas sob o catálogo criativo. */
	private void bolsos(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		int usados = 0;
		for (int i = 9; i < 36; i++) {
			if (!p.getInventory().items.get(i).isEmpty()) usados++;
		}
		tt(g, "MOCHILA  " + usados + "/27", x, y, 6f, 0xFFFFFFFF, true);
		tt(g, "BARRA 5–9", x + 164, y, 6f, 0xFFFFFFFF, true);
		for (int i = 0; i < 27; i++) {
			tile(g, em(209 + i), x + i % 9 * 16, y + 9 + i / 9 * 13,
					12, null, null, false, false, false, H_LOC, 209 + i, mx, my);
		}
		for (int i = 0; i < 5; i++) {
			tile(g, em(204 + i), x + 164 + i * 13, y + 9, 12, null,
					String.valueOf(i + 5), false, false, false, H_LOC, 204 + i, mx, my);
		}
	}

	/** Baú real do servidor: título, botões, grade de slots e a mochila embaixo. */
	private void bau(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		List<Slot> slots = slotsBau();
		// Rows = ceil(slots / 9), at least one. 27 slots give 3 rows and a panel height of 24 + 72
		// − 2 + 9 = 103.
		int linhas = Math.max(1, (slots.size() + 8) / 9);
		int ty = Math.max(39, y + 37);
		int pad = 9, bh = 24 + linhas * 24 - 2 + pad, bx = x + 204;
		int by = Math.max(y + 58, ty + 15);
		String titulo = tituloBau.getString().toUpperCase();
		int sep = titulo.indexOf(" - ");
		// "X - X" repetido vira só "X"
		if (sep > 0 && titulo.substring(0, sep).trim().equals(titulo.substring(sep + 3).trim())) {
			titulo = titulo.substring(0, sep);
		}
		tt(g, fitT(titulo, 11f, true, 160), bx, ty, 11f, 0xFFFFFFFF, true);
		g.fill(bx, by, bx + 232, by + bh, 0xC7101216);
		hits.add(new Hit(bx, by, 232, bh, H_PAINEL, 0));
		int mochY = by + bh + 6;
		botao(g, "‹ VOLTAR AOS BAÚS", bx + 232 - 64, ty - 1, 64, 12, CINZA, 0xFFFFFFFF, B_VOLTAR, mx, my);
		outline(g, bx, by, 232, bh, 0x2EFFFFFF, 1);
		int cheios = 0;
		for (Slot s : slots) {
			if (s.hasItem()) cheios++;
		}
		tt(g, "BAÚ  " + cheios + "/" + slots.size(), bx + pad, by + 4, 7.2f, 0xFFFFFFFF, true);
		botao(g, "GUARDAR TUDO", bx + 232 - pad - 50, by + 3, 50, 11, 0xFF2E7D4F, 0xFFFFFFFF, B_MOCHILA_BAU, mx, my);
		botao(g, "RETIRAR TUDO", bx + 232 - pad - 50 - 4 - 50, by + 3, 50, 11, CINZA, 0xFFFFFFFF, B_RETIRAR, mx, my);
		bt(g, fitB("Clique num item para pegar: ele vai sozinho para a categoria dele.", 4.8f, 232 - 2 * pad),
				bx + pad, by + 16, 4.8f, 0xFFC9D0D6);
		for (int i = 0; i < slots.size(); i++) {
			Slot s = slots.get(i);
			tile(g, s.getItem(), bx + pad + i % 9 * 24, by + 24 + i / 9 * 24, 22, null, null, false, false,
					false, H_BAU, s.index, mx, my);
		}
		mochilaBau(g, p, bx, mochY, mx, my);
	}

	// ══════════════════════════════════════════════════════════════ MEUBAU

	/** Filtros do baú da conta: índice = InvCats.cat(), mais PETS e OUTROS. */
	private static final String[] FILTROS = {
			"PRIMÁRIAS", "SECUNDÁRIAS", "CORPO A CORPO", "GRANADAS",
			"CAPACETES", "COLETES", "CALÇAS", "BOTAS", "PETS", "OUTROS"};
	private static final String[] RARIDADES = {"COMUM", "INCOMUM", "RARO", "LENDÁRIO", "EXÓTICO"};
	/** 60 slots por página, 10 por linha. */
	private static final int POR_PAGINA = 60, COLS = 10;

	private int pagina, filtroCat = -1, filtroRar = -1;
	private long expandindoDesde;

	private boolean passa(ItemStack st) {
		if (filtroCat == -1) return true;
		if (st.isEmpty()) return false;
		if (filtroCat >= 0) {
			int c = br.com.lanromex.ui.inv.Pets.eh(st) ? 8 : InvCats.cat(st);
			if (filtroCat == 9 ? c >= 0 : c != filtroCat) return false;
		}
		return true;
	}

	/** Ordem da vitrine: a NORMAL é a guardada; as outras só classificam a
	   * lista exibida, o baú em si não se mexe. */
	private static final String[] ORDENS = {"ORDEM: NORMAL", "ORDEM: RARIDADE", "ORDEM: TIPO"};
	private static final int BAU_W = 214;

	/** Classifica a visão (os índices já filtrados), vazios sempre no fim:
	   * raridade e depois tipo, ou tipo e depois raridade. */
	private void ordenarVis(List<Integer> vis) {
		// Values 0 and -1 keep the order as stored. 1 sorts by rarity (highest first) and then
		// type; 2 sorts by type and then rarity.
		if (filtroRar <= 0) return; // normal: fica como veio
		List<Integer> cheios = new ArrayList<>(), vazios = new ArrayList<>();
		for (int i : vis) (BauCliente.item(i).isEmpty() ? vazios : cheios).add(i);
		java.util.Comparator<Integer> rar = java.util.Comparator
				.comparingInt(i -> -raridade(BauCliente.item(i)));
		java.util.Comparator<Integer> tipo = java.util.Comparator.comparingInt(i -> {
			ItemStack st = BauCliente.item(i);
			int c = br.com.lanromex.ui.inv.Pets.eh(st) ? 8 : InvCats.cat(st);
			// Items with no category sort after every typed item.
			return c < 0 ? 99 : c;
		});
		cheios.sort(filtroRar == 1 ? rar.thenComparing(tipo) : tipo.thenComparing(rar));
		vis.clear();
		vis.addAll(cheios);
		vis.addAll(vazios);
	}

	/** Baú da conta: grade paginada com filtros, expansão e a mochila embaixo. */
	private void meuBau(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		List<Integer> vis = new ArrayList<>(); // slots que passam no filtro
		int usados = 0;
		// With a type filter, empty slots never pass. Without one, every slot is listed, empty
		// ones included.
		for (int i = 0; i < BauCliente.capacidade; i++) {
			ItemStack st = BauCliente.item(i);
			if (!st.isEmpty()) usados++;
			if (passa(st)) vis.add(i);
		}
		ordenarVis(vis);
		// Ceiling division: 130 visible slots give 3 pages. The page is clamped every frame, which
		// also bounds the unchecked increment from B_PAG_PROX.
		int paginas = Math.max(1, (vis.size() + POR_PAGINA - 1) / POR_PAGINA);
		pagina = Math.min(pagina, paginas - 1);
		int z = 20, bw = BAU_W, bx = x + 320 - bw / 2;
		int ty = Math.max(39, y + 37);
		int by = Math.max(y + 56, ty + 14), bh = 38 + 6 * z + 4;
		tt(g, "SEU BAÚ", bx, ty, 11f, 0xFFFFFFFF, true);
		String nota = "Em cima, o baú · embaixo, a sua mochila";
		bt(g, nota, bx + bw - btw(nota, 5f), ty + 3, 5f, 0xFFC9D0D6);
		g.fill(bx, by, bx + bw, by + bh, 0xC7101216);
		outline(g, bx, by, bw, bh, 0x2EFFFFFF, 1);
		hits.add(new Hit(bx, by, bw, bh, H_PAINEL, 0));
		// contagem à esquerda, botão de expandir ao lado
		String cont = usados + " / " + BauCliente.capacidade;
		tt(g, cont, bx + 8, by + 4, 7.2f, 0xFFFFFFFF, true);
		int cw = ttw(cont, 7.2f, true);
		if (BauCliente.capacidade < BauCliente.maximo) {
			String btn = "+" + BauCliente.pacote + " ESPAÇOS • " + BauCliente.preco + " CASH";
			int bw2 = ttw(btn, 5.6f, true) + 12;
			botao(g, btn, bx + 14 + cw, by + 3, bw2, 11, 0xFF1F4E79, 0xFFFFFFFF, B_EXPANDIR, mx, my);
			// Compra com confirmação: segurar 1,5 s compra, soltar antes cancela (release).
			if (expandindoDesde > 0) {
				long desde = net.minecraft.Util.getMillis() - expandindoDesde;
				if (desde >= 1500) {
					expandindoDesde = 0;
					InvClient.acao("bau:expandir", 0, 0);
				} else {
					g.fill(bx + 14 + cw, by + 12, bx + 14 + cw + (int) (bw2 * desde / 1500f),
							by + 14, 0xFFFFC83D); // progresso no pé do botão
				}
			}
			if (mx >= bx + 14 + cw && mx < bx + 14 + cw + bw2 && my >= by + 3 && my < by + 14
					&& expandindoDesde == 0) {
				bt(g, "segure para comprar", bx + 14 + cw, by + 15, 4.4f, 0xFFC9D0D6);
			}
		} else {
			bt(g, "tamanho máximo", bx + 14 + cw, by + 6, 5f, 0xFF93A1B0);
		}
		// paginação do lado direito, na linha da contagem
		String pag = (pagina + 1) + " / " + paginas;
		int pw = ttw(pag, 6.4f, true);
		botao(g, ">", bx + bw - 8 - 12, by + 3, 12, 11, CINZA, 0xFFFFFFFF, B_PAG_PROX, mx, my);
		tt(g, pag, bx + bw - 8 - 12 - 4 - pw, by + 5, 6.4f, 0xFFFFFFFF, true);
		botao(g, "<", bx + bw - 8 - 12 - 8 - pw - 12, by + 3, 12, 11, CINZA, 0xFFFFFFFF, B_PAG_ANT, mx, my);
		// Filtro de tipo + ordem. LIMPAR só aparece com filtro de tipo.
		boolean filtrado = filtroCat >= 0;
		String tipoN = filtroCat < 0 ? "TIPO: TODOS" : FILTROS[filtroCat];
		// filtroRar is -1 after LIMPAR, so it is clamped to 0 for the label.
		String rarN = ORDENS[Math.max(0, filtroRar)];
		int wt = Math.max(48, ttw(tipoN, 5.6f, true) + 10), wr = Math.max(56, ttw(rarN, 5.6f, true) + 10);
		botao(g, tipoN, bx + 8, by + 20, wt, 11, filtroCat < 0 ? CINZA : 0xFF7A4BD1, 0xFFFFFFFF, B_FILTRO, mx, my);
		botao(g, rarN, bx + 12 + wt, by + 20, wr, 11, filtroRar <= 0 ? CINZA : 0xFF2F7A8C, 0xFFFFFFFF, B_RARIDADE, mx, my);
		if (filtrado) {
			int wl = 32;
			botao(g, "LIMPAR", bx + 16 + wt + wr, by + 20, wl, 11, 0xFF8C2F2F, 0xFFFFFFFF, B_LIMPAR_FILTRO, mx, my);
		}
		// ORDENAR: o servidor arruma o baú
		botao(g, "ORDENAR", bx + bw - 8 - 40, by + 20, 40, 11, CINZA, 0xFFFFFFFF, B_ORDENAR, mx, my);
		int row0 = by + 36; // a grade vem depois da linha de filtros
		for (int i = 0; i < POR_PAGINA; i++) {
			// s indexes the filtered, sorted view; l is the real chest slot that is sent to the
			// server.
			int s = pagina * POR_PAGINA + i, sx = bx + 8 + i % COLS * z, sy = row0 + i / COLS * z;
			if (s < vis.size()) {
				int l = vis.get(s);
				tile(g, BauCliente.item(l), sx, sy, z - 2, null, null, false, false,
						false, H_BAU, l, mx, my);
			} else if (filtroCat == -1 && (pagina * POR_PAGINA + i < BauCliente.maximo)) {
				g.fill(sx, sy, sx + z - 2, sy + z - 2, 0x14FFFFFF); // espaço ainda não comprado
			}
		}
		if (vis.isEmpty() && filtrado) {
			String fn = "" + (filtroCat >= 0 ? FILTROS[filtroCat].toLowerCase() : "itens");
			bt(g, "Nenhum " + fn + " guardado no baú.", bx + 8, row0 + 4, 6f, 0xFF93A1B0);
			bt(g, "Clique em LIMPAR para ver tudo de novo.", bx + 8, row0 + 14, 5.2f, 0xFF93A1B0);
		}
		mochilaBau(g, p, bx, by + bh + 6, mx, my);
	}

	/** Mochila do personagem embaixo do baú (no MEUBAU, a versão dele). */
	private void mochilaBau(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		if (modo == MEUBAU) {
			mochilaMeuBau(g, p, x, y, mx, my);
			return;
		}
		int bw = 232, h = 90 + 9;
		g.fill(x, y, x + bw, y + h, 0xD9141A20);
		outline(g, x, y, bw, h, 0x40FF6A2B, 1);
		hits.add(new Hit(x, y, bw, h, H_PAINEL, 0));
		int usados = 0;
		for (int i = 9; i < 36; i++) {
			if (!p.getInventory().items.get(i).isEmpty()) usados++;
		}
		tt(g, "SUA MOCHILA  " + usados + "/27", x + 9, y + 5, 7.2f, 0xFFFF9A6B, true);
		int cita = x + bw - 9 - 64;
		bt(g, "BARRA", cita - 6 - btw("BARRA", 5f), y + 7, 5f, 0xFFC9D0D6);
		for (int i = 0; i < 5; i++) {
			tile(g, em(204 + i), cita + i * 13, y + 4, 12, null,
					String.valueOf(i + 5), false, false, false, H_LOC, 204 + i, mx, my);
		}
		for (int i = 0; i < 27; i++) {
			tile(g, em(209 + i), x + 9 + i % 9 * 24, y + 20 + i / 9 * 24,
					22, null, null, false, false, false, H_LOC, 209 + i, mx, my);
		}
	}

	/** Mochila no MEUBAU: botões de guardar/retirar tudo, mochila e barra embaixo. */
	private void mochilaMeuBau(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		// pad centres the 9 columns: (214 − (9 × 22 − 2)) / 2 = 9.
		int z = 22, bw = 214, h = 16 + 3 * z + 16, pad = (bw - (9 * z - 2)) / 2;
		g.fill(x, y, x + bw, y + h, 0xD9141A20);
		outline(g, x, y, bw, h, 0x40FF6A2B, 1);
		hits.add(new Hit(x, y, bw, h, H_PAINEL, 0));
		int usados = 0;
		for (int i = 9; i < 36; i++) {
			if (!p.getInventory().items.get(i).isEmpty()) usados++;
		}
		tt(g, "SUA MOCHILA  " + usados + "/27", x + pad, y + 4, 7.2f, 0xFFFF9A6B, true);
		// RETIRAR TUDO rente à borda direita, GUARDAR TUDO à esquerda dele
		int btnR = x + bw - pad - 50, btnG = btnR - 4 - 50;
		botao(g, "RETIRAR TUDO", btnR, y + 3, 50, 11, CINZA, 0xFFFFFFFF, B_RETIRAR, mx, my);
		botao(g, "GUARDAR TUDO", btnG, y + 3, 50, 11, 0xFF2E7D4F, 0xFFFFFFFF, B_MOCHILA_BAU, mx, my);
		// a barra numa faixa embaixo, com o número de cada slot
		int barraX = x + pad + 44, barraY = y + 16 + 3 * z + 1, sz = 12;
		bt(g, "BARRA 5–9", x + pad, barraY + 3, 5f, 0xFFC9D0D6);
		for (int i = 0; i < 5; i++) {
			tile(g, em(204 + i), barraX + i * 14, barraY, sz, null,
					String.valueOf(i + 5), false, false, false, H_LOC, 204 + i, mx, my);
		}
		for (int i = 0; i < 27; i++) {
			tile(g, em(209 + i), x + pad + i % 9 * z,
					y + 16 + i / 9 * z, z - 2, null, null, false, false, false,
					H_LOC, 209 + i, mx, my);
		}
	}

	// ═════════════════════════════════════════════════════════════ CRIATIVO

	/** Catálogo construído uma vez, a partir dos registros de itens (e do TACZ). */
	private static void montarCatalogo() {
		// Built once for the whole run. Whatever the item registry and the TACZ index hold at the
		// first call is what every later screen shows, and TACZ entries are added only if a level
		// is loaded at that moment.
		if (catalogo != null) return;
		Minecraft mc = Minecraft.getInstance();
		List<List<Entrada>> abas = new ArrayList<>();
		for (int i = 0; i < ABAS.length; i++) abas.add(new ArrayList<>());
		if (ModList.get().isLoaded("tacz") && mc.level != null) {
			Tacz.montar(abas, mc.level.registryAccess());
		}
		for (var item : BuiltInRegistries.ITEM) {
			ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
			if (key.getNamespace().equals("tacz")) continue; // vem do índice acima
			String id = "inv:dar:" + key;
			if (id.length() > 64) continue; // chave longa demais para a ação
			ItemStack st = new ItemStack(item);
			int cat = InvCats.cat(st);
			// Categories 0 and 1 share ARMAS, and 4 and up go to ARMADURAS. Tab 1 (MUNIÇÃO) is
			// filled only by TACZ. Uncategorised items enter only if they are food or have a
			// medical-sounding path.
			int aba = cat == 0 || cat == 1 ? 0
					: cat == 2 ? 2
					: cat == 3 ? 3
					: cat >= 4 ? 4
					// consumíveis: comida ou itens médicos pelo nome
					: st.has(net.minecraft.core.component.DataComponents.FOOD)
					|| key.getPath().matches(".*(bandage|medkit|first_aid|morphine|syringe).*") ? 5 : -1;
			if (aba < 0) continue;
			abas.get(aba).add(new Entrada(st, id));
		}
		catalogo = abas;
	}

	/** Catálogo criativo: abas, grade rolável e a mochila embaixo. */
	private void criativo(GuiGraphics g, LocalPlayer p, int x, int y, int mx, int my) {
		montarCatalogo();
		int bx = x + 204, by = y + 42, bw = 232, bh = 224;
		g.fill(bx, by, bx + bw, by + bh, 0xCC101216);
		outline(g, bx, by, bw, bh, 0x2EFFFFFF, 1);
		tt(g, "CATÁLOGO", bx + 8, by + 4, 8.8f, 0xFFFFFFFF, true);
		bt(g, "Modo criativo (só admin): clique para receber 1 · Shift = pilha cheia",
				bx + 8, by + 16, 4.8f, 0xFFC9D0D6);
		int ax = bx + 8, ay = by + 28;
		for (int i = 0; i < ABAS.length; i++) {
			int aw = ttw(ABAS[i], 5.4f, true) + 8;
			boolean sel = aba == i;
			g.fill(ax, ay, ax + aw, ay + 13, sel ? CREME
					: mx >= ax && mx < ax + aw && my >= ay && my < ay + 13 ? 0x33FFFFFF : 0x1AFFFFFF);
			tt(g, ABAS[i], ax + 4, ay + 3.5f, 5.4f, sel ? ESCURO : 0xFFFFFFFF, true);
			hits.add(new Hit(ax, ay, aw, 13, H_ABA, i));
			ax += aw + 2;
		}
		List<Entrada> lista = catalogo.get(aba);
		int linhas = (lista.size() + CAT_COLS - 1) / CAT_COLS;
		// Clamped here because scroll moves one row at a time with no upper bound. 100 items make
		// 13 rows, so at most 8 rows can be scrolled.
		rolagem = Math.max(0, Math.min(rolagem, Math.max(0, linhas - CAT_ROWS)));
		for (int l = 0; l < CAT_ROWS; l++) {
			for (int c = 0; c < CAT_COLS; c++) {
				int i = (l + rolagem) * CAT_COLS + c;
				// Stops the row at the last entry; the following rows then start past the end too
				// and draw nothing.
				if (i >= lista.size()) break;
				tile(g, lista.get(i).st(), bx + 8 + c * 27, by + 47 + l * 27, 25,
						null, null, false, false, false, H_CATALOGO, i, mx, my);
			}
		}
		if (lista.isEmpty()) bt(g, "Nada nesta aba.", bx + 8, by + 50, 6f, 0xFF93A1B0);
		int fy = by + 182;
		g.fill(bx + 8, fy, bx + 224, fy + 1, 0x26FFFFFF);
		bt(g, lista.size() + " itens" + (linhas > CAT_ROWS ? "  ·  role com o mouse" : "")
						+ "  ·  o item já cai no slot da categoria",
				bx + 8, fy + 5, 5f, 0xFFE6E9EC);
		int bty = by + 202;
		botao(g, "LIMPAR TUDO", bx + 8, bty, 60, 13, VERMELHO, 0xFFFFFFFF, B_LIMPAR, mx, my);
		botao(g, "CRIATIVO DO MINECRAFT", bx + 72, bty, 82, 13, 0x1AFFFFFF, 0xFFFFFFFF, B_CRIATIVO, mx, my);
		bolsos(g, p, x + 212, y + 274, mx, my);
	}

	// ═══════════════════════════════════════════════════════════════ peças

	/** Quadrado do inventário: fundo da raridade, moldura, ícone do slot vazio,
	   * item, barrinhas de raridade, tecla e o realce de onde o item pego cabe. */
	private void tile(GuiGraphics g, ItemStack st, int x, int y, int z, String fantasma, String badge,
			boolean frame, boolean larga, boolean sel, int tipo, int loc, int mx, int my) {
		boolean focado = mx >= x && mx < x + z && my >= y && my < y + z;
		boolean temItem = !st.isEmpty();
		// RAR holds RGB only; OR-ing 0xE6000000 adds the alpha.
		g.fill(x, y, x + z, y + z, temItem ? 0xE6000000 | RAR[raridade(st)] : 0x66141619);
		// moldura branca no hover ou selecionado (selecionado com 2px)
		outline(g, x, y, z, z, (!sel && !focado)
				? (temItem ? 0xBFFFFFFF : larga ? 0x8CFFFFFF : 0x40FFFFFF) : 0xFFFFFFFF, sel ? 2 : 1);
		if (!temItem && fantasma != null) {
			// vazio: ícone do tipo de slot, ou o rótulo se não houver ícone
			String ico = iconeFantasma(fantasma);
			if (ico != null) {
				float s = z * 0.7f;
				iconeAtributo(g, ico, x + (z - s) / 2f, y + (z - s) / 2f, s, 0x47FFFFFF);
			} else {
				float fs = Math.max(4.4f, z * 0.15f);
				tt(g, fantasma, x + (z - ttw(fantasma, fs, true)) / 2f, y + z / 2f - fs / 2f,
						fs, 0x4DFFFFFF, true);
			}
		}
		if (temItem) {
			// The item fills 64% of large squares and 80% of small ones: 38 → 24 px and 22 → 18
			// px.
			int ics = Math.round(z * (z >= 30 ? 0.64f : 0.8f));
			item(g, st, x + (z - ics) / 2, y + (z - ics) / 2, ics);
		}
		if (frame && temItem) { // barrinhas da raridade
			int r = raridade(st);
			// Four bars with the first r lit: rarity 0 lights none and 4 (Exótico) lights all.
			for (int b = 0; b < 4; b++) {
				g.fill(x + 2, y + 3 + b * 3, x + 4, y + 5 + b * 3,
						b < r ? OURO : 0x4DFFFFFF);
			}
		}
		if (badge != null && !badge.isEmpty()) {
			float bs = Math.max(4.6f, z * 0.18f);
			g.pose().pushPose();
			g.pose().translate(0, 0, 200); // tecla por cima do item
			tt(g, badge, x + z - 2 - ttw(badge, bs, true), y + 1, bs, 0xE6FFFFFF, true);
			g.pose().popPose();
		}
		// com item pego: já no arrasto = claro, cabe = borda verde, não cabe = escurece
		ItemStack cursor = levantou && carregado().isEmpty() ? pegouStack : carregado();
		if (!cursor.isEmpty() && (tipo == H_BAU || tipo == H_LOC || tipo == H_CAT)) {
			Hit alvo = new Hit(x, y, z, z, tipo, loc);
			// Slots are looked up only while distributing; squares already in the drag get the
			// light fill.
			Slot s = arrastando ? slotDe(alvo) : null;
			if (s != null && arrasto.contains(s.index)) {
				g.fill(x + 1, y + 1, x + z - 1, y + z - 1, 0x66FFFFFF);
			} else if (aceita(tipo, loc, cursor)) outline(g, x, y, z, z, 0xFF3FBF7A, 1);
			else g.fill(x, y, x + z, y + z, 0x8C000000);
		}
		// Added after the square is drawn, so overlapping elements drawn later still take priority
		// in hitEm.
		hits.add(new Hit(x, y, z, z, tipo, loc));
		if (focado && temItem) {
			hoverStack = st;
			// H_CAT values are categories. They become locs (100+) and are reported as H_LOC so
			// onde() can describe them.
			hoverLoc = tipo == H_CAT ? 100 + loc : loc;
			hoverTipo = tipo == H_CAT ? H_LOC : tipo;
		}
	}

	private void botao(GuiGraphics g, String txt, int x, int y, int w, int h, int bg, int corTxt, int cod, int mx, int my) {
		boolean sobre = mx >= x && mx < x + w && my >= y && my < y + h;
		int desceu = UiPadrao.face(g, x, y, w, h, bg, sobre, true, false, -1f);
		float size = 5.6f;
		tt(g, txt, x + (w - ttw(txt, size, true)) / 2f, desceu + (h - size * 0.72f) / 2f - 0.5f, size, corTxt, true);
		hits.add(new Hit(x, y, w, h, H_BTN, cod));
	}

	/** Item escalado para `size` px; pets têm desenho próprio. */
	private void item(GuiGraphics g, ItemStack st, int x, int y, int size) {
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(x, y, 0);
		// Items render at 16 px, so size 20 scales by 1.25.
		pose.scale(size / 16f, size / 16f, 1f);
		// PetRender.item returns true when it has drawn the pet itself.
		if (!PetRender.item(g, st, 0, 0)) {
			g.renderItem(st, 0, 0);
			g.renderItemDecorations(font, st, 0, 0);
		}
		pose.popPose();
	}

	/** Nome do tipo de munição. */
	static final String[] MUN_NOME = {"LEVE", "PESADA", "ESPECIAL"};
	/** Chaves dos atributos na tag da armadura. */
	static final String[] ATR_ID = {"res", "rec", "mob", "for", "pre"};
	/** ...e o rótulo legível de cada um. */
	static final String[] ATR_NOME = {"Resistência", "Recuperação", "Mobilidade", "Força", "Precisão"};

	/**
	 * Redução de dano real da armadura vestida, em %:
	 * [total, resistência, proteção das peças, forja].
	 */
	static float[] protecaoReal(net.minecraft.world.entity.player.Player p) {
		var seis = p.getInventory().armor; // ordem: 0 bota 1 calça 2 colete 3 capacete
		// Resistance removes 0.5% of damage per point, with the points clamped to 0..100. r is the
		// fraction of damage left, so 60 points give r = 0.7.
		float r = 1f - Math.min(100, Math.max(0, ArmaduraServer.somar(seis, true)[0])) * 0.005f;
		float res = 1f;
		int forja = 0;
		for (ItemStack st : seis) {
			forja += br.com.lanromex.ui.BancadaServer.nivel(st);
			var cd = st.get(DataComponents.CUSTOM_DATA);
			if (cd == null) continue;
			CompoundTag q = cd.copyTag().getCompound("LanromexQuality");
			if (q.isEmpty()) continue;
			CompoundTag a = q.getCompound("attributes");
			double perc = a.getDouble("protectionPercent") / 100 / 4 + a.getDouble("toughnessPercent") / 100 / 6;
			String pk = q.getString("perk");
			if ("armor_placas_reforcadas".equals(pk)) perc += 0.015;
			if ("armor_absorcao_impacto".equals(pk)) perc += 0.012;
			// Each piece adds protectionPercent/400, toughnessPercent/600 and any armor perk
			// bonus, and is capped at 8%. The pieces multiply one another instead of adding.
			res *= 1f - (float) Math.max(0, Math.min(0.08, perc));
		}
		// All pieces together never remove more than 35%. Forge levels count 1% each, up to 20
		// levels.
		res = Math.max(0.65f, res);
		float forjaF = 1f - Math.min(20, forja) * 0.01f;
		// The three factors multiply, so the parts do not add up to the total. Example: resistance
		// 60 gives r = 0.7, four pieces at 5% give res = 0.95^4 ≈ 0.8145, and forge 8 gives 0.92.
		// The total is 1 − 0.7 × 0.8145 × 0.92 ≈ 47.5%, with parts of 30%, 18.5% and 8%.
		return new float[] {(1f - r * res * forjaF) * 100, (1f - r) * 100, (1f - res) * 100, (1f - forjaF) * 100};
	}

	/** Texto da linha de proteção: total e a parte de cada fonte. */
	private static String protecaoTexto(net.minecraft.world.entity.player.Player p) {
		float[] c = protecaoReal(p); // [total, resistência, peças, forja]
		// 1 casa decimal
		java.util.function.Function<Float, String> fmt = v ->
				InvScreen.fmt(Math.round(v * 10f) / 10f);
		return "Agora: −" + fmt.apply(c[0]) + "% de dano no total."
				+ "\nResistência −" + fmt.apply(c[1]) + "% • proteção das peças −" + fmt.apply(c[2])
				+ "% • forja −" + fmt.apply(c[3]) + "%.";
	}

	/** Rótulo do arquétipo. */
	static final Map<String, String> ARQ_NOME = Map.of("blindado", "Blindado", "brutamontes", "Brutamontes",
			"batedor", "Batedor", "atirador", "Atirador", "sobrevivente", "Sobrevivente", "mula", "Mula");
	/** Escala do texto miúdo (lore e dicas). */
	private static final float LORE_ESC = 0.56F;

	/** Tag LanromexArmadura do item (valores, arquétipo, conjunto), ou null. */
	static CompoundTag armaduraRpg(ItemStack st) {
		var cd = st.get(DataComponents.CUSTOM_DATA);
		return cd == null || !cd.contains("LanromexArmadura") ? null : cd.copyTag().getCompound("LanromexArmadura");
	}

	/** Nome legível do id interno do conjunto. */
	static String nomeConjunto(String id) {
		return switch (id) {
			case "atf" -> "ATF";
			case "atf_vest" -> "ATF Vest";
			case "fbi" -> "FBI";
			case "fbi_armed" -> "FBI Armado";
			case "dea" -> "DEA";
			case "dea_armed" -> "DEA Armado";
			case "irs" -> "IRS";
			case "medical" -> "Médico";
			case "sniper" -> "Sniper";
			case "scout" -> "Scout";
			case "joker" -> "Joker";
			case "joker_armed" -> "Joker Armado";
			case "attacker" -> "Attacker";
			case "defender" -> "Defender";
			case "chemical_protective" -> "Químico";
			case "armored_chemical" -> "Químico Blindado";
			default -> {
				String s = id.replace('_', ' ');
				yield s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
			}
		};
	}

	/** Cor do tipo de munição. */
	static final int[] MUN_COR = {0xFFFFFFFF, 0xFF7EF58E, 0xFFB388FF};
	/** Textura do ícone por tipo de munição. */
	private static final ResourceLocation[] MUN_TEX = {
			ResourceLocation.fromNamespaceAndPath("rizomamc", "textures/font/light_ammo.png"),
			ResourceLocation.fromNamespaceAndPath("rizomamc", "textures/font/heavy_ammo.png"),
			ResourceLocation.fromNamespaceAndPath("rizomamc", "textures/font/medium_ammo.png")};

	/** Atributo sob o mouse (id, valor, nome, explicação) e onde desenhar a dica; null = nenhum. */
	private String[] dicaAtr;
	private int dicaX, dicaY;

	private String[][] atributos(LocalPlayer p) { // id, valor, nome, explicação
		p.getAttributeValue(Attributes.MOVEMENT_SPEED);
		p.getAttributeValue(Attributes.ATTACK_DAMAGE);
		p.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
		// peso: só as 2 armas equipadas (casas 0 e 1) somam
		float peso = 0f;
		for (int i = 0; i < 2; i++) {
			Object[][] st = Tacz.stats(eq(i));
			if (st == null) continue;
			for (Object[] linha : st) {
				if ("Peso".equals(String.valueOf(linha[0]))) {
					try {
						// Keeps only digits, commas and dots, so "3,2 kg" becomes 3.2. Values that
						// still do not parse are skipped.
						peso += Float.parseFloat(String.valueOf(linha[1]).replaceAll("[^0-9,.]", "").replace(',', '.'));
					} catch (NumberFormatException ignored) {}
				}
			}
		}
		int[] vestido = ArmaduraServer.somar(p.getArmorSlots(), false); // [res,rec,mob,for,pre,peso]
		int[] petRps = br.com.lanromex.ui.inv.Pets.atributos(InvClient.res(72));
		// Pet bonuses join the first five attributes, each capped at 100. Weight (index 5) is not
		// changed.
		for (int i = 0; i < 5; i++) vestido[i] = Math.min(100, vestido[i] + petRps[i]);
		// Armor weight is kept in tenths, so 35 means 3.5 kg.
		float traje = vestido[5] / 10f; // peso da armadura
		float pesoTotal = peso + traje;
		int forcaStat = vestido[3];
		float cargaConhecida = ArmaduraServer.limiteCarga(forcaStat,
				ArmaduraServer.conjuntos4(p.getArmorSlots()));
		float desconto = ArmaduraServer.perdaCarga(pesoTotal, cargaConhecida);
		// Life regeneration delay: recovery 40 gives 10 − 2 = 8 s.
		float espera = 10f - vestido[1] * 0.05f;
		return new String[][] {
				{"resistencia", String.valueOf(vestido[0]), "RESISTÊNCIA", "Reduz cada tiro antes de ele chegar na blindagem e na vida: 0,5% por ponto (100 pontos = −50%).\n" + protecaoTexto(p)},
				{"vida", String.valueOf(vestido[1]), "RECUPERAÇÃO", "Fora de combate, a vida e a blindagem voltam sozinhas. Mais pontos: começam antes e recuperam mais rápido. A vida precisa de você alimentado.\nAgora: blindagem em " + InvScreen.fmt(Math.round(BlindagemServer.espera(vestido[1]) / 100f) / 10f) + " s (" + InvScreen.fmt(Math.round(BlindagemServer.taxa(vestido[1]) * 10f) / 10f) + "/s)" + (vestido[1] > 0 ? ", vida em " + InvScreen.fmt(espera) + " s." : ", vida só com a regeneração normal.")},
				{"mobilidade", String.valueOf(vestido[2]), "MOBILIDADE", "Deixa você mais rápido: +0,1% de velocidade por ponto.\nAgora: +" + InvScreen.fmt(vestido[2] * 0.1f) + "% de velocidade."},
				{"forca", String.valueOf(vestido[3]), "FORÇA", "Golpes corpo a corpo mais fortes (+0,3% por ponto) e mais carga sem ficar lento.\nAgora: +" + InvScreen.fmt(vestido[3] * 0.3f) + "% no corpo a corpo, carga de " + InvScreen.fmt(Math.round(cargaConhecida * 10f) / 10f) + " kg."},
				{"precisao", String.valueOf(vestido[4]), "PRECISÃO", "Armas mais firmes: por ponto, −0,3% de recuo, −0,25% de espalhamento, −0,3% de peso da arma e +0,2% de munição na reserva.\nAgora: −" + InvScreen.fmt(vestido[4] * 0.3f) + "% de recuo, −" + InvScreen.fmt(vestido[4] * 0.25f) + "% de espalhamento, +" + InvScreen.fmt(vestido[4] * 0.2f) + "% de munição."},
				{"peso", InvScreen.fmt(Math.round(pesoTotal * 10f) / 10f) + " kg", "PESO", "Soma das armas e armaduras que você carrega. Passou do limite de carga, fica mais lento (−2% por kg, até −40%).\n" + (desconto > 0 ? "Agora: acima do limite, −" + InvScreen.fmt(Math.round(desconto * 1000f) / 10f) + "% de velocidade." : "Agora: dentro do limite de " + InvScreen.fmt(Math.round(cargaConhecida * 10f) / 10f) + " kg.")}};
	}

	/** Caixa de explicação de um atributo; a última linha (o valor atual) em branco. */
	private void dica(GuiGraphics g, String titulo, String texto, int x, int y, int w) {
		List<Object[]> linhas = new ArrayList<>();
		String[] partes = texto.split("\n");
		for (int i = 0; i < partes.length; i++) {
			// The last line is white only when the text has more than one line.
			int cor = i == partes.length - 1 && partes.length > 1 ? 0xFFFFFFFF : 0xFFC9D0D6;
			// Wrap width is in unscaled font units: (140 − 12) / 0.56 ≈ 229.
			for (FormattedCharSequence seq : font.split(Component.literal(partes[i]),
					Math.round((w - 12) / LORE_ESC))) {
				linhas.add(new Object[]{seq, cor});
			}
		}
		int h = 16 + linhas.size() * 6 + 5;
		// Keeps the box 4 px inside the screen vertically.
		int dy = Math.max(4, Math.min(y, vh - h - 4));
		g.fill(x, dy, x + w, dy + h, 0xF2101216);
		g.fill(x, dy, x + 2, dy + h, OURO);
		tt(g, titulo, x + 7, dy + 4, 7.2f, 0xFFFFFFFF, true);
		int ly = dy + 15;
		for (Object[] l : linhas) {
			g.pose().pushPose();
			g.pose().translate(x + 7, ly, 0);
			g.pose().scale(LORE_ESC, LORE_ESC, 1f);
			g.drawString(font, (FormattedCharSequence) l[0], 0, 0, (Integer) l[1], false);
			g.pose().popPose();
			ly += 6;
		}
	}

	/** Perks por id: nome e efeito. */
	private static final Map<String, String[]> PERKS = Map.ofEntries(
			Map.entry("ultimo_recurso", new String[]{"Último Recurso",
					"Com 3 balas ou menos no pente, cada tiro causa +8% de dano. Ajuda a fechar a luta antes de recarregar."}),
			Map.entry("saqueador", new String[]{"Saqueador",
					"Cada abate com esta arma tem 8% de chance de devolver munição do tipo dela. Recarga de 10 s."}),
			Map.entry("carrasco", new String[]{"Carrasco",
					"+7% de dano contra alvos com 25% da vida ou menos. Feito para finalizar."}),
			Map.entry("momento_zero", new String[]{"Momento Zero",
					"O primeiro tiro depois de uma recarga completa causa +20% de dano."}),
			Map.entry("toque_dourado", new String[]{"Toque Dourado",
					"Acertos seguidos em até 3 s aumentam o dano: o 2º acerto causa +3% e do 3º em diante +6%."}),
			Map.entry("cacador_solitario", new String[]{"Caçador Solitário",
					"Tiros na cabeça causam +15% de dano. Abater com tiro na cabeça devolve 1 munição especial (recarga de 30 s)."}),
			Map.entry("melee_sangramento", new String[]{"Sangramento",
					"Cada golpe tem 22% de chance de fazer o alvo sangrar, perdendo vida por 3 s."}),
			Map.entry("melee_impacto_brutal", new String[]{"Impacto Brutal",
					"+6% de dano e cada golpe empurra o alvo para trás."}),
			Map.entry("melee_executor", new String[]{"Executor",
					"+10% de dano contra alvos com 30% da vida ou menos."}),
			Map.entry("melee_conservada", new String[]{"Conservada",
					"Lâmina bem cuidada: +3% de dano corpo a corpo."}),
			Map.entry("armor_placas_reforcadas", new String[]{"Placas Reforçadas",
					"Reduz 1,5% do dano que você recebe e a peça se desgasta 6% mais devagar."}),
			Map.entry("armor_absorcao_impacto", new String[]{"Absorção de Impacto",
					"Reduz 1,2% do dano que você recebe."}),
			Map.entry("armor_costura_reforcada", new String[]{"Costura Reforçada",
					"A peça se desgasta 12% mais devagar."}),
			Map.entry("armor_leveza_tatica", new String[]{"Leveza Tática",
					"+2% de velocidade de movimento enquanto a peça estiver vestida."}),
			Map.entry("shield_frente_firme", new String[]{"Frente Firme",
					"O escudo bloqueia 5% a mais de dano."}),
			Map.entry("shield_blindagem_improvisada", new String[]{"Blindagem Improvisada",
					"O escudo bloqueia 8% a mais de dano e se desgasta 8% mais devagar."}),
			Map.entry("shield_defesa_rapida", new String[]{"Defesa Rápida",
					"O escudo se desgasta 12% mais devagar."}));

	private static String perk(ItemStack st) {
		var cd = st.get(DataComponents.CUSTOM_DATA);
		return cd == null ? "" : cd.copyTag().getCompound("LanromexQuality").getString("perk");
	}

	static void iconeAtributo(GuiGraphics g, String id, float x, float y, float size) {
		iconeAtributo(g, id, x, y, size, 0xFFFFFFFF);
	}

	/** Ícone 128×128 de textures/stats, escalado e tingido com `cor` (ARGB). */
	static void iconeAtributo(GuiGraphics g, String id, float x, float y, float size, int cor) {
		ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/stats/" + id + ".png");
		suave(tex);
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		// The textures are 128×128; this scale turns them into size pixels.
		g.pose().scale(size / 128f, size / 128f, 1f);
		RenderSystem.enableBlend();
		// Colour is ARGB. It is reset to white afterwards, or later blits would stay tinted.
		g.setColor((cor >> 16 & 0xff) / 255f, (cor >> 8 & 0xff) / 255f, (cor & 0xff) / 255f,
				(cor >>> 24 & 0xff) / 255f);
		g.blit(tex, 0, 0, 0f, 0f, 128, 128, 128, 128);
		g.setColor(1f, 1f, 1f, 1f);
		g.pose().popPose();
	}

	private static final Set<ResourceLocation> SUAVES = new HashSet<>();

	/** Liga o filtro linear da textura (uma vez por textura). */
	static void suave(ResourceLocation tex) {
		// add returns false for a texture already seen, so the filter is set only once.
		if (!SUAVES.add(tex)) return;
		Minecraft.getInstance().getTextureManager().getTexture(tex).setFilter(true, false);
	}

	/** Ícone do tipo de munição (textura 112×80) com `size` de altura. */
	static void iconeMunicao(GuiGraphics g, int tipo, float x, float y, float size) {
		// Keeps the 112:80 ratio: size 8 gives an icon 11.2 px wide.
		float w = size * 112f / 80f;
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().scale(w / 112f, size / 80f, 1f);
		RenderSystem.enableBlend();
		g.blit(MUN_TEX[tipo], 0, 0, 0f, 0f, 112, 80, 112, 80);
		g.pose().popPose();
	}

	/**
	 * Ficha do item sob o cursor: título na cor da raridade, valor principal,
	 * barras de atributo, lore, perk, forja, desmontar e as ações no rodapé.
	 */
	private void ficha(GuiGraphics g, ItemStack st, int x, int y, String onde, List<Acao> acoes, int mx, int my) {
		if (st.isEmpty()) return;
		int w = 152;
		int rar = raridade(st);
		int cat = InvCats.cat(st);
		List<Object[]> barras = new ArrayList<>(); // nome, valor, fração[, forja, fração sem forja]
		// Only weapons (categories 0 and 1) read TACZ stats. Rows are [name, value]: row 0 is
		// damage and row 3 the magazine, so at least four rows are required. Every row from 1
		// onward becomes a bar.
		Object[][] stats = cat != 0 && cat != 1 ? null : Tacz.stats(st);
		String grande, rotulo, sub;
		if (stats != null) {
			grande = String.valueOf(stats[0][1]);
			rotulo = "DANO";
			sub = "Pente " + stats[3][1];
			for (int i = 1; i < stats.length; i++) barras.add(stats[i]);
		} else if (st.getItem() instanceof ArmorItem arm) {
			if (InvClient.BLIND_MAX >= 0) {
				boolean quebrada = BlindagemServer.quebrada(st);
				grande = String.valueOf(BlindagemServer.peca(st));
				rotulo = quebrada ? "BLINDAGEM · QUEBRADA" : "BLINDAGEM";
			} else {
				grande = String.valueOf(arm.getDefense());
				rotulo = "PROTEÇÃO";
			}
			CompoundTag rpg = armaduraRpg(st);
			if (rpg != null) {
				sub = ARQ_NOME.getOrDefault(rpg.getString("arq"), "Arquétipo");
				int[] forja = BancadaServer.pontosForja(st);
				for (int i = 0; i < ATR_ID.length; i++) {
					int v = rpg.getInt(ATR_ID[i]);
					if (v > 0) {
						int f = i < forja.length ? forja[i] : 0;
						// Bars fill at 20 points. The fifth element is the fraction without forge
						// points, so the stretch between the two fractions is drawn green as the
						// forge's part.
						barras.add(new Object[]{ATR_NOME[i], String.valueOf(v),
								Math.min(1f, v / 20f), f, Math.min(1f, Math.max(0, v - f) / 20f)});
					}
				}
				float peso = rpg.getFloat("peso");
				float pesoForja = BancadaServer.pesoForja(st);
				barras.add(new Object[]{"Peso", fmt(peso) + " kg" + (pesoForja > 0 ? "  −" + fmt(pesoForja) : ""),
						Math.min(1f, peso / 8f)});
			} else {
				sub = arm.getToughness() > 0 ? "Resistência " + fmt(arm.getToughness()) : "Armadura";
				barras.add(new Object[]{"Proteção", String.valueOf(arm.getDefense()),
						Math.min(1f, arm.getDefense() / 8f)});
				if (arm.getToughness() > 0) {
					barras.add(new Object[]{"Resistência", fmt(arm.getToughness()),
							Math.min(1f, arm.getToughness() / 3f)});
				}
			}
		} else if (cat == 2) {
			// Damage starts at 1.0 and adds every ATTACK_DAMAGE modifier amount as it is, whatever
			// its operation. The bar fills at 12.
			double dano = 1.0;
			for (ItemAttributeModifiers.Entry e : st.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
					ItemAttributeModifiers.EMPTY).modifiers()) {
				if (e.attribute().equals(Attributes.ATTACK_DAMAGE)) dano += e.modifier().amount();
			}
			grande = fmt((float) dano);
			rotulo = "DANO";
			sub = "Corpo a corpo";
			barras.add(new Object[]{"Dano", fmt((float) dano), (float) Math.min(1.0, dano / 12.0)});
		} else if (Pets.eh(st)) {
			int[] a = Pets.atributos(st);
			int soma = 0;
			for (int i = 0; i < 5; i++) {
				soma += a[i];
				if (a[i] > 0) barras.add(new Object[]{ATR_NOME[i], "+" + a[i], Math.min(1f, a[i] / 20f)});
			}
			grande = String.valueOf(soma);
			rotulo = "ATRIBUTOS";
			sub = Pets.HABILIDADE[Pets.tipo(st)];
		} else {
			grande = "×" + st.getCount();
			rotulo = "QUANTIDADE";
			sub = "pilha de até " + st.getMaxStackSize();
		}
		// lore (até 10 linhas); "Proteção: N%" vira a redução real de dano
		List<FormattedCharSequence> lore = new ArrayList<>();
		ItemLore itemLore = st.get(DataComponents.LORE);
		if (Pets.eh(st)) {
			itemLore = null;
			lore.add(Component.literal("\u00a77Qualidade: \u00a76" + RAR_NOME[rar]).getVisualOrderText());
			lore.add(Component.literal("\u00a77Habilidade: \u00a76" + Pets.HABILIDADE[Pets.tipo(st)])
					.getVisualOrderText());
		}
		if (itemLore != null) {
			for (Component linha : itemLore.lines()) {
				if (linha.getString().isBlank()) continue;
				// A lore line like "Proteção: 12%" is replaced by a quarter of its figure, rounded
				// to two decimals. 12% shows as −3%, and 10% as −2,5%.
				Matcher m = Pattern.compile("(?i)prote[c\u00e7][a\u00e3]o:?\\s*\\+?\\s*(\\d+(?:[.,]\\d+)?)\\s*%")
						.matcher(linha.getString());
				if (m.find()) {
					linha = Component.literal("\u00a77Proteção: \u00a7b−"
							+ fmt(Math.round(Float.parseFloat(m.group(1).replace(',', '.')) / 4f * 100f) / 100f)
							+ "% de dano recebido");
				}
				for (FormattedCharSequence seq : font.split(LauncherBase.textoRico(linha),
						Math.round((w - 12) / LORE_ESC))) {
					// Lines past the tenth are dropped, but the loop still runs through the
					// remaining lore.
					if (lore.size() < 10) lore.add(seq);
				}
			}
		}
		String[] perk = PERKS.get(perk(st));
		boolean exotico = rar == 4;
		boolean shift = hasShiftDown();
		List<FormattedCharSequence> detalhe = new ArrayList<>();
		if (shift) {
			if (perk != null) {
				detalhe.addAll(font.split(Component.literal(perk[1]), Math.round((w - 12) / LORE_ESC)));
			}
			if (exotico) {
				detalhe.addAll(font.split(Component.literal("Exótico: só dá para equipar 1 arma e 1 armadura exótica por vez."),
						Math.round((w - 12) / LORE_ESC)));
			}
		}
		// Without SHIFT this is 14 = 4 + 6 + 4 for the hint line. With SHIFT it is 8 of margins,
		// plus 9 for the perk title if there is one, plus 6 per detail line.
		int hPerk = perk == null && !exotico ? 0 : !shift ? 14 : 8 + (perk != null ? 9 : 0) + detalhe.size() * 6;
		boolean desmontavel = InvClient.BLIND_MAX >= 0 && Materiais.desmontavel(st) && !onde.equals("No baú")
				&& !onde.equals("Catálogo");
		int nivel = nivelForja(st);
		boolean armadura = st.getItem() instanceof ArmorItem;
		// The height is summed before anything is drawn, so it has to match the spacing each
		// section uses below. If a section's spacing changes, this sum must change too, or the
		// card will overflow or leave a gap.
		int h = 46 + (barras.isEmpty() ? 0 : barras.size() * 8 + 8) + (lore.isEmpty() ? 0 : lore.size() * 6 + 8) + hPerk
				+ (nivel > 0 ? 25 : 0) + (desmontavel ? 13 : 0) + 18;
		// Keeps the card below the header (36) and above the footer. When the card is taller than
		// the space, the top edge wins.
		int fy = Math.max(36, Math.min(y, vh - 26 - h));
		int sep = 0xFF2A2F36;
		g.fill(x, fy, x + w, fy + h, 0xF2101216);
		g.fill(x, fy, x + w, fy + 24, 0xFF000000 | RAR[rar]);
		titulo(g, st,
				Objects.requireNonNullElse(ChatFormatting.stripFormatting(st.getHoverName().getString()), "")
						.replace('_', ' ').toUpperCase() + (nivel > 0 ? " +" + nivel : ""),
				x + 6, fy + 4, w - 12);
		String tipo = Pets.eh(st) ? "Pet" : cat >= 0 ? InvCats.NOMES_MIN[cat] : "Item";
		CompoundTag conj = armaduraRpg(st);
		if (conj != null && !conj.getString("conj").isEmpty()) {
			tipo = tipo + " · Conjunto " + nomeConjunto(conj.getString("conj"));
		}
		bt(g, tipo, x + 6, fy + 16, 5.2f, 0xFFF4F5F7);
		bt(g, RAR_NOME[rar], x + w - 6 - btw(RAR_NOME[rar], 5.2f), fy + 16, 5.2f, 0xFFFFFFFF);
		int cy = fy + 24;
		tt(g, grande, x + 6, cy + 4, 18f, 0xFFFFFFFF, true);
		int lx = x + 10 + ttw(grande, 18f, true);
		g.fill(lx, cy + 4, lx + 1, cy + 18, CINZA);
		bt(g, rotulo, lx + 6, cy + 5, 4.8f, 0xFFB8C0C8);
		int mun = stats != null ? Tacz.municao(st) : -1;
		if (mun >= 0) {
			iconeMunicao(g, mun, lx + 6, cy + 11.5f, 7f);
			bt(g, MUN_NOME[mun], lx + 18, cy + 12, 6f, MUN_COR[mun]);
		} else {
			bt(g, sub, lx + 6, cy + 12, 6f, OURO);
		}
		cy += 22;
		g.fill(x, cy, x + w, cy + 1, sep);
		if (!barras.isEmpty()) {
			cy += 4;
			for (Object[] b : barras) {
				String nome = String.valueOf(b[0]);
				bt(g, nome, x + 44 - btw(nome, 5.2f), cy, 5.2f, 0xFFC9D0D6);
				float frac = ((Number) b[2]).floatValue();
				g.fill(x + 48, cy + 1, x + 118, cy + 5, sep);
				g.fill(x + 48, cy + 1, x + 48 + Math.round(70f * Math.max(0f, Math.min(1f, frac))), cy + 5, 0xFFEDEFF1);
				int extra = b.length > 3 ? ((Number) b[3]).intValue() : 0;
				if (extra > 0) { // parte que veio da forja, em verde
					g.fill(x + 48 + Math.round(70f * Math.max(0f, Math.min(1f, ((Number) b[4]).floatValue()))),
							cy + 1, x + 48 + Math.round(70f * Math.max(0f, Math.min(1f, frac))), cy + 5, 0xFF4ADE80);
				}
				bt(g, String.valueOf(b[1]), x + 122, cy, 5.2f, 0xFFFFFFFF);
				if (extra > 0) {
					bt(g, "+" + extra, x + 122 + btw(String.valueOf(b[1]), 5.2f) + 3, cy, 5.2f, 0xFF4ADE80);
				}
				cy += 8;
			}
			cy += 4;
			g.fill(x, cy, x + w, cy + 1, sep);
		}
		if (!lore.isEmpty()) {
			cy += 4;
			for (FormattedCharSequence seq : lore) {
				g.pose().pushPose();
				g.pose().translate(x + 6, cy, 0);
				g.pose().scale(LORE_ESC, LORE_ESC, 1f);
				g.drawString(font, seq, 0, 0, 0xFFC9D0D6, false);
				g.pose().popPose();
				cy += 6;
			}
			cy += 4;
			g.fill(x, cy, x + w, cy + 1, sep);
		}
		if (hPerk > 0) {
			cy += 4;
			if (!shift) {
				bt(g, "Segure SHIFT para ver " + (perk != null ? "o que o perk faz" : "a regra do exótico"),
						x + 6, cy, 4.8f, 0xFF9AA3AD);
				cy += 6;
			} else {
				if (perk != null) {
					bt(g, "PERK · " + perk[0].toUpperCase(), x + 6, cy, 5.6f, 0xFFFFAA33);
					cy += 9;
				}
				for (FormattedCharSequence seq : detalhe) {
					g.pose().pushPose();
					g.pose().translate(x + 6, cy, 0);
					g.pose().scale(LORE_ESC, LORE_ESC, 1f);
					g.drawString(font, seq, 0, 0, 0xFFE6E9EC, false);
					g.pose().popPose();
					cy += 6;
				}
			}
			cy += 4;
			g.fill(x, cy, x + w, cy + 1, sep);
		}
		if (nivel > 0) {
			cy += 4;
			bt(g, "MELHORIA · +" + nivel + " de 5", x + 6, cy, 5.6f, 0xFF4ADE80);
			cy += 9;
			bt(g, armadura ? "−" + nivel + "% de dano recebido (máx. −20% somando as peças)"
					: "+" + 3 * nivel + "% de dano", x + 6, cy, 5.2f, 0xFFB7F7C9);
			cy += 8;
			cy += 4;
			g.fill(x, cy, x + w, cy + 1, sep);
		}
		if (desmontavel) {
			boolean ativo = desmLoc >= 0 && ItemStack.matches(st, desmItem);
			float prog = ativo ? Math.min(1f, (Util.getMillis() - desmDesde) / (float) DESM_MS) : 0f;
			cy += 3;
			if (prog > 0) g.fill(x, cy - 3, x + Math.round(w * prog), cy + 10, 0x55E5484D);
			bt(g, (ativo ? "DESMONTANDO… " : "Segure o botão direito: desmontar ") + "("
					+ Materiais.rende(st) + ")", x + 6, cy + 1, 4.8f, ativo ? 0xFFFFFFFF : 0xFFE5A15A);
			cy += 10;
			g.fill(x, cy, x + w, cy + 1, sep);
		}
		bt(g, onde, x + 6, cy + 7, 4.8f, 0xFF9AA3AD);
		int bx = x + w - 4;
		for (int i = acoes.size() - 1; i >= 0; i--) {
			Acao a = acoes.get(i);
			int bw = ttw(a.t(), 5.4f, true) + 10;
			bx -= bw;
			botao(g, a.t(), bx, cy + 3, bw, 12, a.bg(), a.cor(), a.codigo(), mx, my);
			bx -= 3;
		}
	}

	static int nivelForja(ItemStack st) {
		var cd = st.get(DataComponents.CUSTOM_DATA);
		return cd == null ? 0 : cd.copyTag().getCompound("LanromexForja").getInt("nivel");
	}

	// ── segurar o botão direito sobre um item desmontável: desmonta após DESM_MS ──
	private int desmLoc = -1;
	private ItemStack desmItem = ItemStack.EMPTY;
	private long desmDesde;
	private static final int DESM_MS = 1500;

	// ── rolagem do título longo na ficha: item mostrado e desde quando ──
	private ItemStack marqItem = ItemStack.EMPTY;
	private long marqDesde;

	/**
	 * Título da ficha: curto fica fixo; longo rola de uma ponta à outra e
	 * volta num loop lento. Reinicia sempre que o item sob o cursor muda.
	 */
	private void titulo(GuiGraphics g, ItemStack st, String nome, int x, int y, int max) {
		int w = ttw(nome, 11f, true);
		if (w <= max) {
			tt(g, nome, x, y, 11f, 0xFFFFFFFF, true);
			return;
		}
		long agora = net.minecraft.Util.getMillis();
		// reinicia quando o item muda (não só o nome)
		if (marqItem.isEmpty() || !ItemStack.matches(marqItem, st)) {
			// Copied so that later changes to the live stack are not mistaken for the same item.
			marqItem = st.copy();
			marqDesde = agora;
		}
		// The title scrolls at 0.03 px/ms (30 px/s) and pauses 900 ms at the far end and on
		// return. Example: a 200 px title in 140 px travels 64 px, so ida ≈ 2133 ms and a full
		// cycle takes about 6067 ms after the first 0.8 s hold.
		float vel = 0.03f, pausa = 900f;
		float ida = (w - max + 4) / vel;
		// This value is negative during the first 800 ms, but that case is tested first below.
		float espera = (agora - marqDesde - 800) % (2 * (ida + pausa)); // 0,8 s parado no começo
		float rolar;
		if (agora - marqDesde < 800) rolar = 0;
		else if (espera < ida) rolar = espera * vel;
		else if (espera < ida + pausa) rolar = w - max + 4;
		else if (espera < 2 * ida + pausa) rolar = (w - max + 4) - (espera - ida - pausa) * vel;
		else rolar = 0;
		// recorta na largura do título (coordenadas já transformadas pela pose)
		var mat = g.pose().last().pose();
		// enableScissor takes screen coordinates, so the corners go through the current pose. A
		// translated card would otherwise be clipped in the wrong place.
		var p0 = mat.transformPosition(x, y - 2, 0, new org.joml.Vector3f());
		var p1 = mat.transformPosition(x + max, y + 14, 0, new org.joml.Vector3f());
		g.enableScissor((int) Math.floor(p0.x), (int) Math.floor(p0.y),
				(int) Math.ceil(p1.x), (int) Math.ceil(p1.y));
		tt(g, nome, x - rolar, y, 11f, 0xFFFFFFFF, true);
		g.disableScissor();
	}

	private static String fmt(float v) { // inteiro sem casas; senão 1 casa com vírgula
		// Whole values print with no decimals, others with one decimal and a comma: 3 gives "3"
		// and 2.5 gives "2,5".
		return v == Math.floor(v) ? String.valueOf((int) v) : String.format(java.util.Locale.ROOT, "%.1f", v).replace('.', ',');
	}

	/**
	 * Modelo do jogador na área (x1,y1)-(x2,y2), virando conforme o mouse.
	 * Limpa o depth antes e depois para o modelo não se misturar com a UI.
	 */
	private static void modelo(GuiGraphics g, LivingEntity e,
							   int x1, int y1, int x2, int y2, float escala, int mx, int my) {
		float cx = (x1 + x2) / 2f;
		float cy = (y1 + y2) / 2f;
		// atan keeps the turn bounded: the body turns at most about ±31° and the look about ±63°.
		// The vertical look is clamped to ±0.6 rad.
		float atX = (float) Math.atan((cx - mx) / 40f);
		float atY = Math.max(-0.6f, Math.min(0.6f, (float) Math.atan((cy - my) / 40f)));
		org.joml.Quaternionf pose = new org.joml.Quaternionf().rotateZ((float) Math.PI);
		org.joml.Quaternionf cabeca = new org.joml.Quaternionf().rotateX(atY * 20f * 0.017453292f);
		pose.mul(cabeca);
		float corpo = e.yBodyRot, olhar = e.getYRot(), pitch = e.getXRot();
		float oldX = e.yHeadRotO, headX = e.yHeadRot;
		// Rotations are written on the live entity and restored at the end. 180° makes the model
		// face the viewer.
		e.yBodyRot = 180f + atX * 20f;
		e.setYRot(180f + atX * 40f);
		e.setXRot(-atY * 20f);
		e.yHeadRot = e.getYRot();
		e.yHeadRotO = e.getYRot();
		float vola = e.getScale();
		var pe = new org.joml.Vector3f(0f, e.getBbHeight() / 2f + 0.0625f * vola, 0f);
		// Flushed and depth cleared first, so UI drawn earlier cannot hide parts of the model.
		g.flush();
		com.mojang.blaze3d.systems.RenderSystem.clear(
				com.mojang.blaze3d.platform.GlConst.GL_DEPTH_BUFFER_BIT,
				net.minecraft.client.Minecraft.ON_OSX);
		net.minecraft.client.gui.screens.inventory.InventoryScreen.renderEntityInInventory(
				g, cx, cy, escala / vola, pe, pose, cabeca, e);
		g.flush(); // despacha o modelo antes de limpar profundidade
		com.mojang.blaze3d.systems.RenderSystem.clear(
				com.mojang.blaze3d.platform.GlConst.GL_DEPTH_BUFFER_BIT,
				net.minecraft.client.Minecraft.ON_OSX);
		e.yBodyRot = corpo;
		e.setYRot(olhar);
		e.setXRot(pitch);
		e.yHeadRotO = oldX;
		e.yHeadRot = headX;
	}

	// ═════════════════════════════════════════════════════════════ cliques

	/** Clique: botões direto; nos quadrados inicia pegar/arrastar (decide no release). */
	@Override
	protected boolean click(int mx, int my, int botao) {
		// In creative every element acts on the press, with no drag.
		if (modo == CRIATIVO) return cliqueCriativo(mx, my, botao);
		Hit h = hitEm(mx, my);
		// botões, miniaturas e abas agem direto
		if (h != null && (h.tipo() == H_BTN || h.tipo() == H_MINI || h.tipo() == H_ABA)) {
			clique(h, botao);
			play(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.25f);
			return true;
		}
		// MEUBAU: esquerdo = ação rápida; direito numa casa equipada = usar.
		if (modo == MEUBAU && h != null && (h.tipo() == H_BAU
				|| h.tipo() == H_LOC || h.tipo() == H_CAT)) {
			int loc = locDe(h);
			if (botao == 1 && loc >= 100 && loc < 108) {
				InvClient.acao("inv:usar", loc, 0);
			} else if (botao == 0) {
				acaoRapida(h);
			}
			play(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.25f);
			return true;
		}
		ItemStack carregado = carregado();
		// Clicking a panel with an item in hand does nothing. Only a click on empty space drops
		// the item (slot -999), and the right button drops a single one.
		if (h == null || h.tipo() == H_PAINEL) {
			// com item na mão, o clique fora dos quadrados joga no chão
			if (!carregado.isEmpty() && h == null) {
				boolean umaPeca = botao == 1;
				clicar(-999, umaPeca ? 1 : 0, net.minecraft.world.inventory.ClickType.PICKUP);
			} else if (h == null) {
				aberta = -1; // clique em canto morto fecha a reserva
			}
			return true;
		}
		net.minecraft.world.inventory.Slot slotH = slotDe(h);
		int locH = locDe(h);
		if (!carregado.isEmpty()) {
			// Distribution starts only on real menu slots. Squares without a menu slot hand the
			// carried item to the server at once.
			if (slotH != null && (botao == 0 || botao == 1)) {
				// começa o arrasto de distribuição a partir deste slot
				arrastando = true;
				arrastoBotao = botao;
				arrasto.clear();
				arrasto.add(slotH.index);
			} else if (locH >= 0) {
				// sem slot no menu: o servidor trata o cursor
				InvClient.acao("inv:cursor", locH, botao);
			}
			return true;
		}
		ItemStack em = slotH != null ? slotH.getItem()
				: locH >= 0 ? em(locH) : ItemStack.EMPTY;
		if (em.isEmpty()) return true;
		// direito num item desmontável: começa a contar a desmontagem
		if (botao == 1 && locH >= 0 && InvClient.BLIND_MAX >= 0
				&& br.com.lanromex.ui.inv.Materiais.desmontavel(em)) {
			// A right press only starts the timer here. The half pickup waits for release, and the
			// dismantle itself is fired from draw once DESM_MS has passed.
			desmLoc = locH;
			desmItem = em.copy();
			desmDesde = net.minecraft.Util.getMillis();
			return true;
		}
		// direito: pega a metade
		if (botao == 1) {
			if (slotH != null) clicar(slotH.index, 1, net.minecraft.world.inventory.ClickType.PICKUP);
			else if (locH >= 0) InvClient.acao("inv:cursor", locH, 1);
			return true;
		}
		if (botao != 0) return true;
		// esquerdo: lembra onde pegou; mover levanta, soltar parado = ação rápida
		pegouEm = h;
		// Copy kept for the drop check in release and for the highlight in tile. The live stack
		// can change once the item is lifted.
		pegouStack = em.copy();
		pressX = mx;
		pressY = my;
		levantou = false;
		return true;
	}

	/** Arrasto: distribui pelos slots ou levanta o item depois de mover 2 px. */
	@Override
	protected boolean drag(int mx, int my, int botao) {
		if (modo == CRIATIVO) return false;
		if (modo == MEUBAU) return pegouEm != null;
		if (arrastando) {
			ItemStack carregado = carregado();
			Hit h = hitEm(mx, my);
			net.minecraft.world.inventory.Slot s = h == null ? null : slotDe(h);
			LocalPlayer self = player();
			// A slot is added only once, only if it can hold the carried item, and only if the
			// menu allows dragging to it. With the left button the slot count never exceeds the
			// item count, so each slot gets at least one item.
			if (s != null && self != null && !carregado.isEmpty()
					&& !arrasto.contains(s.index) && AbstractContainerMenu.canItemQuickReplace(s, carregado, true)
					&& s.mayPlace(carregado) && self.containerMenu.canDragTo(s)
					// com o esquerdo, no máximo um slot por item
					&& (arrastoBotao == 1 || carregado.getCount() > arrasto.size())) {
				arrasto.add(s.index);
			}
			return true;
		}
		// moveu mais de 2 px com o esquerdo: levanta o item
		if (pegouEm != null && botao == 0 && !levantou
				&& (Math.abs(mx - pressX) > 2 || Math.abs(my - pressY) > 2)) {
			net.minecraft.world.inventory.Slot s = slotDe(pegouEm);
			if (s != null) clicar(s.index, 0, net.minecraft.world.inventory.ClickType.PICKUP);
			else InvClient.acao("inv:cursor", locDe(pegouEm), 0);
			// Set even when the pick went through the server action, so that release drops the
			// item instead of running the quick action.
			levantou = true;
			play(net.minecraft.sounds.SoundEvents.ITEM_PICKUP, 1.6f, 0.2f);
		}
		return pegouEm != null;
	}

	@Override
	protected boolean release(int mx, int my, int botao) {
		// soltar antes dos 1,5 s cancela a compra de espaço
		if (botao == 0 && expandindoDesde > 0) {
			expandindoDesde = 0;
			return true;
		}
		if (modo == CRIATIVO) return false;
		// direito solto antes do tempo de desmontar = pega a metade
		if (botao == 1 && desmLoc >= 0) {
			int loc = desmLoc;
			desmLoc = -1;
			if (net.minecraft.Util.getMillis() - desmDesde < DESM_MS) {
				Hit h = hitEm(mx, my);
				net.minecraft.world.inventory.Slot s = h == null ? null : slotDe(h);
				if (s != null) clicar(s.index, 1, net.minecraft.world.inventory.ClickType.PICKUP);
				else InvClient.acao("inv:cursor", loc, 1);
			}
			return true;
		}
		if (arrastando && botao == arrastoBotao) {
			arrastando = false; // QUICK_CRAFT: o servidor distribui
			net.minecraft.world.inventory.ClickType qc =
					net.minecraft.world.inventory.ClickType.QUICK_CRAFT;
			// A drag that stayed on one slot is a plain click. Several slots use the vanilla
			// QUICK_CRAFT sequence: start at -999, one add per slot, then end at -999.
			if (arrasto.size() == 1) {
				clicar(arrasto.get(0), botao, net.minecraft.world.inventory.ClickType.PICKUP);
			} else if (arrasto.size() > 1) {
				clicar(-999, AbstractContainerMenu.getQuickcraftMask(0, botao), qc);
				for (int s : arrasto) {
					clicar(s, AbstractContainerMenu.getQuickcraftMask(1, botao), qc);
				}
				clicar(-999, AbstractContainerMenu.getQuickcraftMask(2, botao), qc);
			}
			arrasto.clear();
			return true;
		}
		// fim do pegar: sem mover = ação rápida; com o item levantado, solta no alvo
		if (pegouEm != null && botao == 0) {
			Hit origem = pegouEm;
			pegouEm = null;
			// Released without passing the 2 px threshold, so the press counts as a quick click.
			if (!levantou) {
				acaoRapida(origem);
				play(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.25f);
				return true;
			}
			levantou = false;
			Hit alvo = hitEm(mx, my);
			if (alvo == null) { // fora dos quadrados: joga no chão
				clicar(-999, 0, net.minecraft.world.inventory.ClickType.PICKUP);
				play(net.minecraft.sounds.SoundEvents.ITEM_PICKUP, 0.7f, 0.2f);
			} else if (mesmo(alvo, origem) || !(alvo.tipo() == H_BAU
					|| alvo.tipo() == H_LOC || alvo.tipo() == H_CAT)) {
				// Dropped on the same square, or on something that is not a square (a button or
				// panel): the item goes back where it came from.
				soltarEm(origem, 0);
			} else if (!aceita(alvo.tipo(), alvo.val(), pegouStack)) {
				aviso("⚠ Esse item não vai aí: ele tem o lugar da categoria dele.");
				soltarEm(origem, 0); // de volta ao lugar de origem
			} else {
				soltarEm(alvo, 0);
				play(net.minecraft.sounds.SoundEvents.ITEM_PICKUP, 1.2f, 0.2f);
			}
			return true;
		}
		return false;
	}

	/** Clique rápido num quadrado cheio: a ação padrão de cada modo. */
	private void acaoRapida(Hit h) {
		if (modo == MEUBAU) {
			if (h.tipo() == H_BAU) {
				InvClient.acao("bau:pegar", h.val(), 0);
			} else if (locDe(h) >= 0) {
				InvClient.acao("bau:guardar", locDe(h), 0);
			}
		} else if (modo == BAU) {
			if (h.tipo() == H_BAU) InvClient.acao("inv:pegar", h.val(), 0);
			else if (locDe(h) >= 0) InvClient.acao("inv:por", locDe(h), 0);
		} else {
			// clique simples equipa/usa
			if (locDe(h) >= 0) InvClient.acao("inv:usar", locDe(h), 0);
		}
	}

	private boolean cliqueCriativo(int mx, int my, int botao) {
		// o que foi desenhado por último fica por cima: procura de trás pra frente
		for (int i = hits.size() - 1; i >= 0; i--) {
			Hit h = hits.get(i);
			if (!h.in(mx, my)) continue;
			clique(h, botao);
			play(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.25f);
			return true;
		}
		// A click on nothing clears the open reserve and the selection, and returns false so the
		// base class still sees it.
		aberta = -1;
		selLoc = -1;
		return false;
	}

	private void clique(Hit h, int botao) {
		switch (h.tipo()) {
			case H_CAT -> {
				int cat = h.val();
				if (botao == 1) { // direito usa direto
					InvClient.acao("inv:usar", 100 + cat, 0);
					return;
				}
				aberta = cat;
				selLoc = eq(cat).isEmpty() ? -1 : 100 + cat;
			}
			case H_LOC -> {
				int loc = h.val();
				if (modo == CRIATIVO) {
					InvClient.acao("inv:apagar", loc, 0); // criativo: apaga direto
				} else if (modo == MEUBAU) {
					if (botao == 1 && loc >= 100 && loc < 108) {
						InvClient.acao("inv:usar", loc, 0);
					} else {
						InvClient.acao("bau:guardar", loc, 0);
					}
				} else if (modo == BAU) {
					InvClient.acao(botao == 1 && loc >= 100 && loc < 108 ? "inv:usar" : "inv:por", loc, 0);
				} else if (botao == 1) {
					InvClient.acao("inv:usar", loc, 0); // equipa/desequipa/consome
				} else {
					selLoc = em(loc).isEmpty() ? -1 : loc;
				}
			}
			case H_BAU -> InvClient.acao(modo == MEUBAU ? "bau:pegar" : "inv:pegar", h.val(), 0);
			case H_ABA -> {
				aba = h.val();
				rolagem = 0;
			}
			case H_CATALOGO -> {
				List<Entrada> lista = catalogo.get(aba);
				if (h.val() < lista.size()) {
					// Shift sends 1 as the second value, which asks for a full stack.
					InvClient.acao(lista.get(h.val()).key(), 0, hasShiftDown() ? 1 : 0);
				}
			}
			case H_BTN -> {
				switch (h.val()) {
					case B_LIMPAR -> InvClient.acao("inv:limpar", 0, 0);
					case B_CRIATIVO -> abrirCriativoOriginal();
					case B_MOCHILA_BAU -> InvClient.acao(modo == MEUBAU
							? "bau:guardartudo" : "inv:pormochila", 0, 0);
					case B_VOLTAR -> onClose();
					case B_RETIRAR -> InvClient.acao(modo == MEUBAU ? "bau:retirartudo" : "inv:retirartudo", 0, 0);
					case B_EQUIPAR, B_GUARDAR, B_MOVER -> {
						// Equipping from reserve loc selects its category's square: loc 23 selects
						// 100 + 2 = 102.
						InvClient.acao("inv:usar", selLoc, 0);
						// equipar seleciona a casa da categoria; os outros limpam
						selLoc = h.val() == B_EQUIPAR ? 100 + selLoc / 9 : -1;
					}
					case B_LARGAR -> { // o servidor joga no chão
						InvClient.acao("inv:largar", selLoc, 0);
						selLoc = -1;
					}
					// Baú da conta (modo MEUBAU).
					case B_PAG_ANT -> pagina = Math.max(0, pagina - 1);
					case B_PAG_PROX -> pagina++;
					case B_FILTRO -> {
						// cicla TODOS → PRIMÁRIAS … PETS → TODOS
						filtroCat = filtroCat >= FILTROS.length - 2 ? -1 : filtroCat + 1;
						pagina = 0;
					}
					case B_RARIDADE -> {
						// Cycles 1 → 2 → 0 → 1. From -1 (after LIMPAR), the first press goes
						// straight to 1.
						filtroRar = filtroRar >= ORDENS.length - 1 ? 0 : Math.max(0, filtroRar) + 1;
						pagina = 0;
					}
					case B_EXPANDIR -> {
						// segurar compra (ver meuBau); soltar antes cancela (release)
						expandindoDesde = net.minecraft.Util.getMillis();
					}
					case B_ORDENAR -> InvClient.acao("bau:ordenar", 0, 0);
					case B_LIMPAR_FILTRO -> {
						filtroCat = -1;
						filtroRar = -1;
						pagina = 0;
					}
					default -> {}
				}
			}
			case H_MINI -> { // abre a reserva; a mesma de novo fecha
				aberta = aberta == h.val() ? -1 : h.val();
			}
			default -> {}
		}
	}

	/** Abre a tela criativa original do Minecraft. */
	private void abrirCriativoOriginal() {
		LocalPlayer p = player();
		if (p == null || minecraft == null) return;
		InvClient.liberarCriativo = true;
		minecraft.setScreen(new net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen(
				p, p.connection.enabledFeatures(),
				minecraft.options.operatorItemsTab().get() && p.canUseGameMasterBlocks()));
	}

	@Override
	protected boolean scroll(int mx, int my, double d) {
		if (modo != CRIATIVO) return false; // só o catálogo rola
		// A positive wheel value moves toward the top. The upper bound is applied when drawing.
		rolagem = Math.max(0, rolagem - (int) Math.signum(d));
		return true;
	}

	/** Acesso ao TACZ (só quando o mod está carregado). */
	private static final class Tacz {
		static Object[][] stats(ItemStack st) {
			// Every call checks isLoaded first and swallows any Throwable, so a missing or
			// incompatible TACZ yields null or -1 instead of an error.
			if (!ModList.get().isLoaded("tacz")) return null;
			try {
				IGun igun = IGun.getIGunOrNull(st);
				return igun == null ? null : br.com.lanromex.ui.client.GunView.stats(igun.getGunId(st).toString());
			} catch (Throwable ignored) {
				return null;
			}
		}

		/** Tipo de munição da arma (0 leve, 1 pesada, 2 especial; -1 se não houver). */
		static int municao(ItemStack st) {
			if (!ModList.get().isLoaded("tacz")) return -1;
			try {
				IGun igun = IGun.getIGunOrNull(st);
				if (igun == null) return -1;
				// tabela do servidor primeiro; senão, pelo id da munição da arma
				Integer ativa = InvClient.MUN_ARMAS.get(igun.getGunId(st).getPath());
				if (ativa != null) return ativa;
				String amm = TimelessAPI.getClientGunIndex(igun.getGunId(st))
						.map(i -> i.getGunData().getAmmoId().getPath()).orElse("");
				return switch (amm) {
					case "primary_ammo" -> 0;
					case "special_ammo" -> 1;
					case "heavy_ammo" -> 2;
					default -> -1;
				};
			} catch (Throwable ignored) {
				return -1;
			}
		}

		static void montar(List<List<Entrada>> abas, net.minecraft.core.HolderLookup.Provider regs) {
			try {
				// armas e munições ordenadas pelo id
				var armas = new java.util.ArrayList<>(TimelessAPI.getAllClientGunIndex());
				// Sorted by id so the catalogue order does not depend on the index's iteration
				// order.
				armas.sort(java.util.Comparator.comparing(e -> e.getKey().toString()));
				for (var e : armas) {
					String id = "inv:arma:" + e.getKey();
					if (id.length() > 64) continue;
					abas.get(0).add(new Entrada(
							GunItemBuilder.create().setId(e.getKey()).build(regs),
							id));
				}
				var muns = new java.util.ArrayList<>(TimelessAPI.getAllClientAmmoIndex());
				muns.sort(java.util.Comparator.comparing(e -> e.getKey().toString()));
				for (var e : muns) {
					String id = "inv:mun:" + e.getKey();
					if (id.length() > 64) continue;
					abas.get(1).add(new Entrada(
							AmmoItemBuilder.create().setId(e.getKey()).setCount(1).build(), id));
				}
			} catch (Throwable ignored) {
				// índice indisponível: as outras abas continuam funcionando
			}
		}
	}
}
