package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.companheiro.Registro;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class ClientUi {

    private ClientUi() {}

    /** recebe o JSON do menu e escolhe a tela */
    public static void open(String json) {
        Minecraft mc = Minecraft.getInstance();
        // Ignored when no world is loaded.
        if (mc.level == null) return;
        MenuData data = MenuData.GSON.fromJson(json, MenuData.class);
        // "pesca_nivel" only passes the level to PescaHud. No screen opens and no balances are
        // saved.
        if ("pesca_nivel".equals(data.layout)) {
            br.com.lanromex.ui.client.PescaHud.definirNivel(data.selected);
            return;                              // só avisa o painel da pesca
        }
        // Balances are saved before the screen is chosen, for every layout except pesca_nivel.
        rememberBalances(data);
        // se já estamos num menu do mesmo layout, só troca o conteúdo (update) sem fecha→abre
        if (mc.screen instanceof LanromexMenuScreen cur && cur.sameMenu(data)) cur.update(data);
        else if (mc.screen instanceof EngramScreen cur && cur.sameMenu(data)) cur.update(data);
        else if (mc.screen instanceof KitScreen cur && cur.sameMenu(data)) cur.update(data);
        else if (mc.screen instanceof BancadaScreen cur && cur.sameMenu(data)) cur.update(data);
        else if ("petcard".equals(data.layout)) mc.setScreen(new PetCardScreen(data));
        else if ("caixa".equals(data.layout)) mc.setScreen(new CaixaScreen(data));
        else if (data.layout.startsWith("bancada_")) {
            // update leve se já está numa bancada do mesmo layout, em vez de reabrir
            if (mc.screen instanceof BancadaScreen cur && cur.sameMenu(data)) cur.update(data);
            else mc.setScreen(new BancadaScreen(data));
        }
        else if (mc.screen instanceof AbrigoScreen cur && cur.sameMenu(data)) cur.update(data);
        else if ("mural".equals(data.layout) || "armario".equals(data.layout) || "rotas".equals(data.layout))
            mc.setScreen(new AbrigoScreen(data));
        else if ("engram".equals(data.layout)) mc.setScreen(new EngramScreen(data));
        else if ("ranks".equals(data.layout))
            // update leve se já está em /ranks, em vez de fechar-e-reabrir
            if (mc.screen instanceof RanksScreen cur && cur.sameMenu(data)) cur.update(data);
            else mc.setScreen(new RanksScreen(data));
        else if ("kits".equals(data.layout)) mc.setScreen(new KitScreen(data));
        else mc.setScreen(new LanromexMenuScreen(data));
    }

    /** texto visível da tela de desconexão */
    private static String disconnectText(net.minecraft.client.gui.screens.DisconnectedScreen ds) {
        StringBuilder sb = new StringBuilder();
        try {
            // Gets the Unsafe instance reflectively so that private fields of the screen can be
            // read by their offset, with no setAccessible call on each field.
            java.lang.reflect.Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) uf.get(null);
            for (java.lang.reflect.Field f : net.minecraft.client.gui.screens.DisconnectedScreen.class.getDeclaredFields()) {
                // Static fields have no offset within the instance, and getObject reads only
                // references, so both kinds of field are skipped.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                Object v = unsafe.getObject(ds, unsafe.objectFieldOffset(f));
                // Each Component field and the reason of each DisconnectionDetails field adds one
                // line, in the order getDeclaredFields returns them, which sets which line the
                // caller treats as the second one.
                if (v instanceof net.minecraft.network.chat.Component c) sb.append(c.getString()).append('\n');
                else if (v instanceof net.minecraft.network.DisconnectionDetails dd) sb.append(dd.reason().getString()).append('\n');
            }
        } catch (Throwable ignored) {}
        // Any failure is swallowed and whatever was gathered so far is returned, so the result can
        // be an empty string.
        return sb.toString();
    }

    private static void beberAgua() {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
        // Only works with an empty main hand.
        if (p == null || !p.getMainHandItem().isEmpty()) return;
        long agora = net.minecraft.Util.getMillis();
        // At most one sip every 900 ms. ultimoGole starts at 0, so the first attempt always passes
        // this check.
        if (agora - ultimoGole < 900) return;
        net.minecraft.world.phys.Vec3 olho = p.getEyePosition();
        // SOURCE_ONLY lets the ray stop on water source blocks, and the reach equals the player's
        // block interaction range.
        net.minecraft.world.phys.BlockHitResult alvo = p.level().clip(new net.minecraft.world.level.ClipContext(
            olho, olho.add(p.getLookAngle().scale(p.blockInteractionRange())),
            net.minecraft.world.level.ClipContext.Block.OUTLINE,
            net.minecraft.world.level.ClipContext.Fluid.SOURCE_ONLY, p));
        if (alvo.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return;
        if (!p.level().getFluidState(alvo.getBlockPos()).is(net.minecraft.tags.FluidTags.WATER)) return;
        // The cooldown starts only after a water hit, so misses do not delay the next try.
        ultimoGole = agora;
        p.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        br.com.lanromex.ui.client.InvClient.acao("sede:beber", 0, 0);
    }

    /** guarda o saldo (Coins/Cash) mostrado no menu na config do launcher */
    private static void rememberBalances(MenuData data) {
        if (data.stats == null) return;
        boolean mudou = false;
        for (MenuData.Stat stat : data.stats) {
            // " Coins" is 6 characters, so "1.250 Coins" gives "1.250".
            if (stat.text.endsWith(" Coins")) {
                String valor = stat.text.substring(0, stat.text.length() - 6);
                if (!valor.equals(LauncherConfig.get().coins)) { LauncherConfig.get().coins = valor; mudou = true; }
            } else if (stat.text.endsWith(" Cash")) {
                // " Cash" is 5 characters, so "300 Cash" gives "300".
                String valor = stat.text.substring(0, stat.text.length() - 5);
                if (!valor.equals(LauncherConfig.get().cash)) { LauncherConfig.get().cash = valor; mudou = true; }
            }
        }
        // Written to disk at most once per call, and only when a value changed.
        if (mudou) LauncherConfig.save();
    }

    private static int decorTick;
    private static long ultimoGole;
    /** true durante o render do NPC: esconde a nametag dele */
    public static boolean renderingNpc;
    /** pula o launcher uma vez na próxima TitleScreen */
    static boolean skipLauncherOnce;
    /** modo pendente: enviado ao servidor ao entrar (launcher:) */
    static String pendingMode;
    /** resultado pós-partida, mostrado na tela de desconexão (EndMatchScreen) */
    public static String lastResult;
    private static long lastResultAt;
    /** modo vanilla: a tela de multiplayer não é trocada pelo launcher */
    static boolean vanillaMode;
    /** quando entrou no servidor: limita o filtro de mensagens de login aos primeiros 20s */
    private static long joinedAt;
    /** ticket pendente: enviado ao servidor como auth: ao entrar. Consumido no primeiro envio */
    static String pendingTicket;
    /** true enquanto o jogador está numa partida */
    public static boolean inMatch;

    public static void setResult(String json) {
        lastResult = json;
        // This timestamp bounds the 120 s window in the disconnect handler.
        lastResultAt = System.currentTimeMillis();
    }

    /** música dos servidores DayZ (fora da partida) */
    private static final net.minecraft.sounds.Music MUSICA_DAYZ = new net.minecraft.sounds.Music(
        net.minecraft.core.Holder.direct(net.minecraft.sounds.SoundEvent
            .createVariableRangeEvent(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rizomaui", "dayz_musica"))),
        600, 2400, true);

    public static void setInMatch(boolean on) {
        inMatch = on;
        if (!on) { TabBoard.clear(); Narrador.reset(); }
    }

    /** tecla: seletor de classe na partida, mapa DayZ fora dela. Padrão M */
    static final KeyMapping CLASS_KEY =
        new KeyMapping("Mapa (DayZ) / trocar de classe (partida)", GLFW.GLFW_KEY_M, "BlockCaos");
    private static long lastClassKey;

    public static void registerLayers(RegisterGuiLayersEvent e) {
        e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("rizomaui", "match_hud"), new MatchHud());
        e.registerAbove(VanillaGuiLayers.CHAT, ResourceLocation.fromNamespaceAndPath("rizomaui", "chat"), ChatHud::render);
    }

    public static void registerClientExtensions(RegisterClientExtensionsEvent e) {
        e.registerItem(new IClientItemExtensions() {
            private EngramaRender render;
            @Override public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily on first use, and the same instance is reused afterwards.
                if (render == null) render = new EngramaRender();
                return render;
            }
        }, Registro.ENGRAMA.get());
    }

    public static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(CLASS_KEY);
        e.register(MarcadoresCliente.FIXAR);
    }

    public static void init() {
        InvClient.init();

        IEventBus bus = NeoForge.EVENT_BUS;

        bus.addListener((net.neoforged.neoforge.client.event.SelectMusicEvent e) -> {
            // Applies only with InvClient active, a world loaded and no match running.
            if (InvClient.ativo && net.minecraft.client.Minecraft.getInstance().level != null && !inMatch)
                e.setMusic(MUSICA_DAYZ);
        });

        // comandos do narrador
        bus.addListener(Narrador::registerCommands);

        bus.addListener(EventPriority.HIGH, true,
            (net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre e) -> MatchHud.hideVanilla(e));
        // HIGHEST priority with receiveCanceled set, so this runs first and still runs for layers
        // already cancelled.
        bus.addListener(EventPriority.HIGHEST, true, (net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre e) -> {
            // TabBoard e TabDayZ substituem a tablist vanilla: cancela o render dela
            if (TabBoard.active() && (e.getName().equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.TAB_LIST)
                    || TabBoard.showing())) e.setCanceled(true);
            if (TabDayZ.ativo() && (e.getName().equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.TAB_LIST)
                    || TabDayZ.mostrando())) e.setCanceled(true);
            // chat próprio substitui o vanilla
            if (e.getName().equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.CHAT) && ChatHud.ativo())
                e.setCanceled(true);
        });

        // chat próprio: a ChatScreen vanilla só fica pros comandos (/)
        ChatHud.iniciar();
        bus.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            if (e.getNewScreen() == null) return;
            // An exact class match, so subclasses of ChatScreen are left untouched.
            if (e.getNewScreen().getClass() == net.minecraft.client.gui.screens.ChatScreen.class && ChatHud.ativo()) {
                String inicial = ChatAScreen.inicial((net.minecraft.client.gui.screens.ChatScreen) e.getNewScreen());
                // A null initial text also keeps the vanilla screen.
                if (inicial != null && !inicial.startsWith("/")) // comandos (slash) continuam no nativo
                    e.setNewScreen(new ChatAScreen(inicial));
            }
        });
        // aplica o TagRgb nas mensagens recebidas
        bus.addListener(EventPriority.HIGH, (net.neoforged.neoforge.client.event.ClientChatReceivedEvent e) -> {
            net.minecraft.network.chat.Component t = TagRgb.chat(e.getMessage());
            // Compares identity: the message is replaced only when TagRgb returned a different
            // object.
            if (t != e.getMessage()) e.setMessage(t);
        });

        // marca o nome do jogador na nametag (TagRgb)
        bus.addListener((net.neoforged.neoforge.client.event.RenderNameTagEvent e) -> {
            if (!(e.getEntity() instanceof net.minecraft.world.entity.player.Player pl)) return;
            net.minecraft.network.chat.Component t =
                br.com.lanromex.ui.client.TagRgb.marcar(e.getContent(), pl.getGameProfile().getName());
            if (t != e.getContent()) e.setContent(t);
        });
        // LOWEST priority, so the feed receives the message after TagRgb has changed it at HIGH.
        // Cancelled messages never reach it.
        bus.addListener(EventPriority.LOWEST, (net.neoforged.neoforge.client.event.ClientChatReceivedEvent e) -> {
            // mensagens de overlay (action bar) não vão pro feed
            if (e instanceof net.neoforged.neoforge.client.event.ClientChatReceivedEvent.System sys
                    && sys.isOverlay()) return;
            if (ChatHud.ativo()) ChatHud.ouvir(e.getMessage());
        });
        // saiu do servidor: limpa o feed do chat e os marcadores
        bus.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) -> {
            ChatHud.FEED.clear();
            MarcadoresCliente.limpar();
        });
        // LOWEST priority on Post draws these over other GUI rendering. TabDayZ.fechou is called
        // on every frame it is not showing.
        bus.addListener(EventPriority.LOWEST, (net.neoforged.neoforge.client.event.RenderGuiEvent.Post e) -> {
            if (TabBoard.showing()) TabBoard.render(e.getGuiGraphics());
            PescaHud.render(e.getGuiGraphics());
            CaixaCliente.render(e.getGuiGraphics());
            if (TabDayZ.mostrando()) TabDayZ.render(e.getGuiGraphics()); else TabDayZ.fechou();
        });
        bus.addListener((net.neoforged.neoforge.client.event.ScreenEvent.MouseScrolled.Pre e) -> {
            if (TabDayZ.rolar(e.getScrollDeltaY())) e.setCanceled(true);
        });
        bus.addListener((net.neoforged.neoforge.client.event.ClientTickEvent.Post e) -> {
            // atualiza a precisão do TaCZ uma vez por segundo, se o tacz estiver carregado
            var player = net.minecraft.client.Minecraft.getInstance().player;
            // player.tickCount % 20 == 5 runs once every 20 ticks, offset by 5. A Throwable from
            // the tacz call is swallowed so the rest of this tick still runs.
            if (player != null && player.tickCount % 20 == 5 && net.neoforged.fml.ModList.get().isLoaded("tacz"))
                try { br.com.lanromex.ui.inv.PrecisaoTacz.atualizar(player); } catch (Throwable ignored) {}
            Narrador.tick();
            PescaHud.tick();
            CaixaCliente.tick();
            MarcadoresCliente.tick();
            AccountApi.heartbeat();
            ChatHud.tick();
            br.com.lanromex.ui.client.Presenca.tick();
            net.minecraft.client.multiplayer.ClientPacketListener connection =
                net.minecraft.client.Minecraft.getInstance().getConnection();
            // a cada 100 ticks carrega o Decor dos jogadores online
            if (connection != null && ++decorTick % 100 == 0)
                for (var p : connection.getOnlinePlayers()) Decor.of(p.getProfile().getName());
            boolean pressed = false;
            while (ClientUi.CLASS_KEY.consumeClick()) pressed = true;
            // 1500 ms debounce. lastClassKey is updated even when no screen ends up opening.
            if (pressed && net.minecraft.Util.getMillis() - lastClassKey > 1500) {
                lastClassKey = net.minecraft.Util.getMillis();
                var cn = net.minecraft.client.Minecraft.getInstance().getConnection();
                // The class picker opens only if the server's command tree has a "classe" command
                // and no screen is open.
                if (inMatch && cn != null && net.minecraft.client.Minecraft.getInstance().screen == null
                        && cn.getCommands().getRoot().getChild("classe") != null) {
                    // na partida a tecla abre o seletor de classe
                    net.minecraft.client.Minecraft.getInstance().setScreen(new ClassPickScreen());
                } else if (!inMatch && br.com.lanromex.ui.client.InvClient.ativo
                        && net.minecraft.client.Minecraft.getInstance().screen == null) {
                    // fora da partida, no DayZ: abre o mapa
                    net.minecraft.client.Minecraft.getInstance().setScreen(new MapaScreen());
                }
            }
        });
        // carregando a pesca: sem pular
        bus.addListener((net.neoforged.neoforge.client.event.MovementInputUpdateEvent e) -> {
            if (PescaHud.ativo()) e.getInput().jumping = false;
        });
        // usar item com a caixa ativa, ou atacar pescando, não faz nada
        bus.addListener(net.neoforged.bus.api.EventPriority.HIGHEST,
                (net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered e) -> {
            // Returns so the caixa case wins, and the attack check below is skipped for use-item
            // presses.
            if (e.isUseItem() && CaixaCliente.ativo()) {
                e.setSwingHand(false); e.setCanceled(true);
                return;
            }
            if (PescaHud.ativo() && e.isAttack()) { e.setSwingHand(false); e.setCanceled(true); }
        });
        // na partida, atacar um bloco não balança a mão nem cava
        bus.addListener((net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered e) -> {
            // In a match, only attacks aimed at a block are cancelled. Attacks on entities or air
            // still go through.
            if (!inMatch || !e.isAttack()) return;
            net.minecraft.world.phys.HitResult alvo = net.minecraft.client.Minecraft.getInstance().hitResult;
            if (alvo != null && alvo.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                e.setSwingHand(false); e.setCanceled(true);
            }
        });
        // na partida o inventário vanilla não abre
        bus.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            if (inMatch && (e.getNewScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen
                    || e.getNewScreen() instanceof net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen))
                e.setCanceled(true);
        });
        // na partida, a tela de refit do TaCZ é trocada pela própria
        bus.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            // An exact class match, so only TaCZ's own GunRefitScreen is replaced.
            if (inMatch && e.getNewScreen() != null
                && e.getNewScreen().getClass() == com.tacz.guns.client.gui.GunRefitScreen.class)
                e.setNewScreen(new RefitScreen());
        });
        bus.addListener((net.neoforged.neoforge.client.event.ClientTickEvent.Pre e) -> {
            if (!inMatch) return;
            var opt = net.minecraft.client.Minecraft.getInstance().options;
            // na partida, soltar item e trocar de mão ficam bloqueados
            while (opt.keyDrop.consumeClick()) {}
            while (opt.keySwapOffhand.consumeClick()) {}
        });
        // saiu do servidor: sai da partida e esconde o overlay de morte
        bus.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) -> {
            // setInMatch(false) also clears TabBoard and resets Narrador.
            setInMatch(false);
            DeathOverlay.set("{\"ativo\":false}");
        });
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickEmpty e) -> {
            // RightClickBlock also fires on the server side, so it is limited to the client, while
            // this event needs no such check.
            if (e.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) beberAgua();
        });
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock e) -> {
            if (e.getLevel().isClientSide() && e.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) beberAgua();
        });
        // a SalaScreen ouve o chat; mensagens de sistema só com o overlay de jogo ativo
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientChatReceivedEvent e) -> {
            // System messages reach SalaScreen only while LoadingOverlay.ingameJson is set.
            if (e.isSystem() && LoadingOverlay.ingameJson == null) return;
            SalaScreen.ouvirChat(e.getMessage().getString());
        });
        // ao entrar, envia o ticket e o modo pendentes (uma vez só)
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn e) -> {
            // Each value is read and nulled before sending, so it goes out at most once. The
            // ticket is always sent before the mode.
            String t = pendingTicket; pendingTicket = null;
            if (t != null) PacketDistributor.sendToServer(new UiNetwork.MenuAction("auth:" + t, 0, 0));
            String m = pendingMode; pendingMode = null;
            if (m != null) PacketDistributor.sendToServer(new UiNetwork.MenuAction("launcher:" + m, 0, 0));
        });

        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            if (!(e.getNewScreen() instanceof net.minecraft.client.gui.screens.TitleScreen)) return;
            // The flag is consumed by the first TitleScreen that opens, even if the launcher is
            // off.
            if (skipLauncherOnce) { skipLauncherOnce = false; return; }  // desta vez fica na tela título vanilla
            if (!LauncherConfig.get().ativo) return;
            // Both OfflineAccount and AccountApi must report logged in to skip the login screen.
            e.setNewScreen(OfflineAccount.loggedIn() && AccountApi.loggedIn()
                ? new LauncherScreen()            // já logado
                : new LauncherLoginScreen());     // sem login
        });

        // tela de desconexão: mostra o resultado da partida ou volta pro launcher com o motivo
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            if (!(e.getNewScreen() instanceof net.minecraft.client.gui.screens.DisconnectedScreen ds)) return;
            if (!LauncherConfig.get().ativo) return;
            LoadingOverlay.forget();
            // A result is used only if it was set less than 120 s ago. For example, one stored at
            // t and a disconnect at t+130 s take the launcher path instead.
            String pending = (System.currentTimeMillis() - lastResultAt < 120_000) ? lastResult : null;
            // Cleared whether or not it was used, so a later disconnect never shows the same
            // result twice.
            lastResult = null;                       // gasta o resultado
            if (pending != null) {
                // resultado inválido cai no launcher normal
                try { e.setNewScreen(new br.com.lanromex.ui.client.EndMatchScreen(pending)); return; }
                catch (Throwable t) { System.err.println("[LanromexUI] Resultado de partida inválido: " + t); }
            }
            // Without both logins, the vanilla DisconnectedScreen is left as it is.
            if (!(OfflineAccount.loggedIn() && AccountApi.loggedIn())) return;
            // Strips the section-sign formatting codes, each being the sign plus one character, so
            // contains and split see plain text.
            String txt = disconnectText(ds).replaceAll("\u00a7.", "").trim();
            LauncherScreen tela = new LauncherScreen();
            // This plain newline split keeps blank lines, unlike the split used for the notice.
            if (txt.contains("PARTIDA ENCERRADA")) tela.showResult(txt.split("\\n"));
            else if (!txt.isEmpty()) {
                // Whitespace around newlines is absorbed, so blank lines collapse. "Title\n\n
                // Reason" gives ["Title", "Reason"].
                String[] linhas = txt.split("\\s*\\n\\s*");     // linhas em branco não contam
                // With a single line, that line is used, since index 0 is the only one.
                tela.notice(linhas[linhas.length > 1 ? 1 : 0]);      // segunda linha do motivo, se houver
            }
            e.setNewScreen(tela);
        });

        // multiplayer cai direto no launcher quando logado
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ScreenEvent.Opening e) -> {
            if (!(e.getNewScreen() instanceof net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen)) return;
            // The vanilla mode check comes first, so it wins even when the launcher is active and
            // the player is logged in.
            if (vanillaMode) return;                  // modo vanilla: multiplayer normal
            if (!LauncherConfig.get().ativo) return;
            if (OfflineAccount.loggedIn() && AccountApi.loggedIn()) { LoadingOverlay.forget(); e.setNewScreen(new LauncherScreen()); }
        });
        TransicaoNave.register();
        NeoForge.EVENT_BUS.addListener(LoadingOverlay::onRender);

        // momento da entrada, pro filtro abaixo
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn e) ->
            joinedAt = System.currentTimeMillis());
        // nos primeiros 20s esconde as mensagens de sistema de login/registro do servidor
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientChatReceivedEvent.System e) -> {
            // joinedAt starts at 0, so before the first login this check already returns and
            // nothing is filtered.
            if (System.currentTimeMillis() - joinedAt > 20_000) return; // depois disso, não mexe mais
            String s = e.getMessage().getString().trim().toLowerCase();
            // The text is trimmed and lowercased first. Blank lines and lines made only of '-',
            // '_' or spaces are hidden too.
            if (s.isEmpty() || s.matches("[-_ ]+") // linha separadora
                || s.contains("/login") || s.contains("/register")
                || s.contains("possui conta") || s.contains("crie sua conta")
                || s.contains("conectada pelo launcher") || s.contains("logou com sucesso")
                || s.contains("liberado por um administrador"))
                e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener(LoadingOverlay::onGuiLayer);
        NeoForge.EVENT_BUS.addListener(LoadingOverlay::onFrame);
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) ->
            LoadingOverlay.clearIngame());
        // sem nametag enquanto o NPC é renderizado
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.RenderNameTagEvent e) -> {
            // Only ever forces the nametag off. It never turns one back on.
            if (renderingNpc) e.setCanRender(net.neoforged.neoforge.common.util.TriState.FALSE);
        });
    }
}
