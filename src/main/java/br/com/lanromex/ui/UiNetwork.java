/*
 * Registers an optional network channel, version "1", and defines every payload sent through it.
 * The server sends JSON text, plain strings, numbers or item lists to client UI holders such as
 * ClientUi, InvClient and the overlays, and the client sends button clicks back to MenuService.
 * Each payload is a record with a fixed id in the "rizomaui" namespace and a codec whose string
 * caps set the largest message it can carry. Every handler passes its work to enqueueWork, so the
 * UI code and MenuService run on the main game thread and not on the network thread. register must
 * be called from RegisterPayloadHandlersEvent so both sides know each type before any packet
 * arrives.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.client.BauCliente;
import br.com.lanromex.ui.client.ClientUi;
import br.com.lanromex.ui.client.DeathOverlay;
import br.com.lanromex.ui.client.InvClient;
import br.com.lanromex.ui.client.MarcadoresCliente;
import br.com.lanromex.ui.client.RefitScreen;
import br.com.lanromex.ui.client.TabBoard;
import br.com.lanromex.ui.client.TabDayZ;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Canal de rede da UI (versão "1", opcional).
 *  Servidor→cliente abrem/atualizam a tela; cliente→servidor devolve as ações (botões). */
public final class UiNetwork {

    /**
     * Only static members; never instantiated.
     */
    private UiNetwork() {}

    /**
     * Called with the payload registration event. The registrar is marked optional, so a peer
     * without this channel can still connect, and the "1" version string is what both sides
     * compare.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        var r = event.registrar("1").optional();
        // A full screen description arrives as JSON and is handed whole to ClientUi.open, which
        // builds the menu on the client thread.
        r.playToClient(OpenMenu.TYPE, OpenMenu.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientUi.open(p.json())));
        // estado da partida: entrou/saiu.
        r.playToClient(MatchState.TYPE, MatchState.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientUi.setInMatch(p.active())));
        // The end-of-match summary goes to ClientUi as raw JSON; ClientUi.setResult does the
        // parsing.
        r.playToClient(MatchResult.TYPE, MatchResult.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientUi.setResult(p.json())));
        // The board is routed by a plain text prefix test on the raw JSON, not by parsing it. Only
        // text that starts exactly with {"tipo":"dayz" is parsed into a JsonObject for TabDayZ, so
        // "tipo" must be the first key and have no spaces around it. Any other text, for example {
        // "tipo":"dayz"} with a space, goes unparsed to TabBoard.
        r.playToClient(MatchBoard.TYPE, MatchBoard.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // placar do tipo "dayz" vai pra tabela própria; o resto pro placar comum.
            if (p.json().startsWith("{\"tipo\":\"dayz\"")) TabDayZ.set(com.google.gson.JsonParser.parseString(p.json()).getAsJsonObject());
            else TabBoard.set(p.json());
        }));
        // Death data only sets the overlay's state; the overlay decides how to show it.
        r.playToClient(MatchDeath.TYPE, MatchDeath.CODEC, (p, ctx) -> ctx.enqueueWork(() -> DeathOverlay.set(p.json())));
        r.playToClient(LoadingState.TYPE, LoadingState.CODEC, (p, ctx) -> ctx.enqueueWork(() -> br.com.lanromex.ui.client.LoadingOverlay.ingame(p.json())));
        r.playToClient(RefitData.TYPE, RefitData.CODEC, (p, ctx) -> ctx.enqueueWork(() -> RefitScreen.dados(p.json())));
        // The whole record is handed over, so InvClient gets ativo, reserva and aviso together in
        // one update.
        r.playToClient(InvSync.TYPE, InvSync.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.sync(p)));
        r.playToClient(Marcadores.TYPE, Marcadores.CODEC, (p, ctx) -> ctx.enqueueWork(() -> MarcadoresCliente.set(p.json())));
        r.playToClient(BauProprio.TYPE, BauProprio.CODEC, (p, ctx) -> ctx.enqueueWork(() -> BauCliente.set(p.json())));
        // Only the container id travels; InvClient uses it to open the chest screen.
        r.playToClient(InvBau.TYPE, InvBau.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.bau(p.id())));
        // The whole record is passed so the three ammo tiers change together.
        r.playToClient(InvMunicao.TYPE, InvMunicao.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.municao(p)));
        r.playToClient(Perfis.TYPE, Perfis.CODEC, (p, ctx) -> ctx.enqueueWork(() -> br.com.lanromex.ui.client.TagRgb.perfis(p.dados())));
        r.playToClient(InvSaldo.TYPE, InvSaldo.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.saldo(p.dados())));
        r.playToClient(InvMunArmas.TYPE, InvMunArmas.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.munArmas(p.dados())));
        r.playToClient(InvSede.TYPE, InvSede.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.sede(p.valor())));
        // The whole record is passed so blindagem and maxima arrive as a pair and the bar can
        // scale blindagem against maxima.
        r.playToClient(InvRpg.TYPE, InvRpg.CODEC, (p, ctx) -> ctx.enqueueWork(() -> InvClient.rpg(p)));
        // The only server-bound payload. The click is applied on the server thread, through
        // enqueueWork.
        r.playToServer(MenuAction.TYPE, MenuAction.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // A sender that is not a ServerPlayer is dropped without any reply. key, entry and
            // button reach MenuService exactly as the client sent them.
            if (ctx.player() instanceof ServerPlayer sp) MenuService.handleAction(sp, p.key(), p.entry(), p.button());
        }));
    }

    /** Servidor → cliente: a tela em JSON. */
    public record OpenMenu(String json) implements CustomPacketPayload {
        /**
         * The id must match on both sides, or the packet cannot be routed.
         */
        public static final Type<OpenMenu> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "open_menu"));
        /**
         * Caps the screen JSON at 1 << 21 = 2,097,152 characters, the largest cap in this class
         * except BauProprio's. A longer string fails to encode or decode.
         */
        public static final StreamCodec<ByteBuf, OpenMenu> CODEC =
                ByteBufCodecs.stringUtf8(1 << 21).map(OpenMenu::new, OpenMenu::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: a chave, a entrada e o botão clicados. */
    public record MenuAction(String key, int entry, int button) implements CustomPacketPayload {
        /**
         * Server-bound id; the client must register this same id to send clicks.
         */
        public static final Type<MenuAction> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "menu_action"));
        /**
         * Fields are written and read in this order: key, entry, button. key is capped at 64
         * characters. Both ints are VarInts, so values from 0 to 127 take one byte each.
         */
        public static final StreamCodec<ByteBuf, MenuAction> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), MenuAction::key,
                ByteBufCodecs.VAR_INT, MenuAction::entry,
                ByteBufCodecs.VAR_INT, MenuAction::button,
                MenuAction::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: entrou/saiu de partida. */
    public record MatchState(boolean active) implements CustomPacketPayload {
        public static final Type<MatchState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "match_state"));
        /**
         * One byte: true when the player has entered a match, false when the player has left it.
         */
        public static final StreamCodec<ByteBuf, MatchState> CODEC =
                ByteBufCodecs.BOOL.map(MatchState::new, MatchState::active);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: resumo do fim da partida em JSON. */
    public record MatchResult(String json) implements CustomPacketPayload {
        public static final Type<MatchResult> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "match_result"));
        /**
         * Caps the summary at 1 << 20 = 1,048,576 characters.
         */
        public static final StreamCodec<ByteBuf, MatchResult> CODEC =
                ByteBufCodecs.stringUtf8(1 << 20).map(MatchResult::new, MatchResult::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: placar ao vivo da partida em curso. */
    public record MatchBoard(String json) implements CustomPacketPayload {
        public static final Type<MatchBoard> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "match_board"));
        /**
         * Caps the board at 1 << 18 = 262,144 characters; the same cap covers both the dayz board
         * and the common board.
         */
        public static final StreamCodec<ByteBuf, MatchBoard> CODEC =
                ByteBufCodecs.stringUtf8(1 << 18).map(MatchBoard::new, MatchBoard::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: você morreu na partida — dados pro overlay. */
    public record MatchDeath(String json) implements CustomPacketPayload {
        public static final Type<MatchDeath> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "match_death"));
        /**
         * Caps the death data at 1 << 12 = 4,096 characters, enough for a short overlay payload
         * only.
         */
        public static final StreamCodec<ByteBuf, MatchDeath> CODEC =
                ByteBufCodecs.stringUtf8(1 << 12).map(MatchDeath::new, MatchDeath::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: status das etapas do carregamento DENTRO do jogo (overlay). */
    public record LoadingState(String json) implements CustomPacketPayload {
        public static final Type<LoadingState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "loading_state"));
        /**
         * Same 4,096-character cap as MatchDeath.
         */
        public static final StreamCodec<ByteBuf, LoadingState> CODEC =
                ByteBufCodecs.stringUtf8(1 << 12).map(LoadingState::new, LoadingState::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: dados da tela de refit em JSON. */
    public record RefitData(String json) implements CustomPacketPayload {
        public static final Type<RefitData> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "refit_data"));
        /**
         * Caps the refit data at 1 << 16 = 65,536 characters.
         */
        public static final StreamCodec<ByteBuf, RefitData> CODEC =
                ByteBufCodecs.stringUtf8(1 << 16).map(RefitData::new, RefitData::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: estado do INVENTÁRIO (ativo, até 82 itens de reserva e um aviso). */
    public record InvSync(boolean ativo, java.util.List<ItemStack> reserva, String aviso)
            implements CustomPacketPayload {
        public static final Type<InvSync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_sync"));
        /**
         * Needs RegistryFriendlyByteBuf, because ItemStack codecs look up items in the registries.
         * OPTIONAL_STREAM_CODEC lets empty stacks through, so empty reserve slots keep their
         * positions. list(82) rejects more than 82 entries. aviso is capped at 256 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, InvSync> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, InvSync::ativo,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(82)), InvSync::reserva,
                ByteBufCodecs.stringUtf8(256), InvSync::aviso,
                InvSync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: abre a tela de inventário do BAÚ (id do container). */
    public record InvBau(int id) implements CustomPacketPayload {
        public static final Type<InvBau> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_bau"));
        /**
         * A single VarInt holding the container id.
         */
        public static final StreamCodec<ByteBuf, InvBau> CODEC = ByteBufCodecs.VAR_INT.map(InvBau::new, InvBau::id);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: os marcadores em JSON. */
    public record Marcadores(String json) implements CustomPacketPayload {
        public static final Type<Marcadores> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "marcadores"));
        /**
         * Caps the marker JSON at 262,144 characters, the same as MatchBoard.
         */
        public static final StreamCodec<ByteBuf, Marcadores> CODEC =
                ByteBufCodecs.stringUtf8(1 << 18).map(Marcadores::new, Marcadores::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: o conteúdo do próprio baú em JSON. */
    public record BauProprio(String json) implements CustomPacketPayload {
        public static final Type<BauProprio> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "bau_proprio"));
        /**
         * The largest cap here: 1 << 22 = 4,194,304 characters for the chest contents.
         */
        public static final StreamCodec<ByteBuf, BauProprio> CODEC =
                ByteBufCodecs.stringUtf8(1 << 22).map(BauProprio::new, BauProprio::json);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: SÓ a munição do inventário por tier (leve/pesada/especial),
     *  separada do {@link InvSync}. */
    public record InvMunicao(int leve, int pesada, int especial) implements CustomPacketPayload {
        public static final Type<InvMunicao> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_municao"));
        /**
         * Three VarInts in the order leve, pesada, especial. Each count below 128 takes one byte.
         */
        public static final StreamCodec<ByteBuf, InvMunicao> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, InvMunicao::leve,
                ByteBufCodecs.VAR_INT, InvMunicao::pesada,
                ByteBufCodecs.VAR_INT, InvMunicao::especial,
                InvMunicao::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: munição das armas, em texto, num pacote só dele. */
    public record InvMunArmas(String dados) implements CustomPacketPayload {
        public static final Type<InvMunArmas> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_mun_armas"));
        /**
         * Capped at Short.MAX_VALUE = 32,767 characters.
         */
        public static final StreamCodec<ByteBuf, InvMunArmas> CODEC =
                ByteBufCodecs.stringUtf8(Short.MAX_VALUE).map(InvMunArmas::new, InvMunArmas::dados);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: perfis da tag RGB, em texto. */
    public record Perfis(String dados) implements CustomPacketPayload {
        public static final Type<Perfis> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "perfis"));
        /**
         * Same 32,767-character cap as InvMunArmas.
         */
        public static final StreamCodec<ByteBuf, Perfis> CODEC =
                ByteBufCodecs.stringUtf8(Short.MAX_VALUE).map(Perfis::new, Perfis::dados);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: SÓ o saldo, separado do {@link InvSync}. */
    public record InvSaldo(String dados) implements CustomPacketPayload {
        public static final Type<InvSaldo> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_saldo"));
        /**
         * The balance is sent as text capped at 64 characters, not as a number.
         */
        public static final StreamCodec<ByteBuf, InvSaldo> CODEC =
                ByteBufCodecs.stringUtf8(64).map(InvSaldo::new, InvSaldo::dados);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: SÓ o valor de sede pra barra da sidebar, separado do {@link InvSync}. */
    public record InvSede(int valor) implements CustomPacketPayload {
        public static final Type<InvSede> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_sede"));
        /**
         * A single VarInt. A negative value still decodes, but it takes five bytes.
         */
        public static final StreamCodec<ByteBuf, InvSede> CODEC = ByteBufCodecs.VAR_INT.map(InvSede::new, InvSede::valor);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: SÓ os valores de RPG pra sidebar, separados do {@link InvSync}.
     *  {@code maxima} = capacidade total, pra escalar a barra. */
    public record InvRpg(int blindagem, int maxima, int sucata, int fragmento, int nucleo) implements CustomPacketPayload {
        public static final Type<InvRpg> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rizomaui", "inv_rpg"));
        /**
         * Five VarInts, read back in the order the record declares them. Changing this order on
         * one side alone would mix up the values.
         */
        public static final StreamCodec<ByteBuf, InvRpg> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, InvRpg::blindagem,
                ByteBufCodecs.VAR_INT, InvRpg::maxima,
                ByteBufCodecs.VAR_INT, InvRpg::sucata,
                ByteBufCodecs.VAR_INT, InvRpg::fragmento,
                ByteBufCodecs.VAR_INT, InvRpg::nucleo,
                InvRpg::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
