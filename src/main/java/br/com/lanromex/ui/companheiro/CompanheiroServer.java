/*
 * Keeps at most one companion entity per online player and applies each companion type's effect,
 * and registers admin commands that hand out pet items, set the saved companion and launch
 * NaveEntity flights. Every ten player ticks, garantir compares the entity tracked in ATIVOS with
 * the type from tipoSalvo and respawns or discards it. The type's handler then runs: night vision,
 * or nearest-player and nearest-monster alerts rate-limited through AVISO. The damage bonus for
 * type 2 is applied separately in onDano. Logout discards the entity, and companion or NaveEntity
 * instances loaded from disk are cancelled, so only spawns made here exist.
 */
package br.com.lanromex.ui.companheiro;

import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Pets;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Companheiros: concessão de itens, mantê-los orbitando o jogador e os efeitos de cada tipo. */
public final class CompanheiroServer {

    /**
     * Key in the player's persistent data that holds a companion name. tipoSalvo reads it, and
     * /companheiro writes or removes it.
     */
    private static final String TAG = "lanromex_companheiro";

    /**
     * Player UUID to the companion spawned for that player. An entry can point at an entity that
     * was already removed, which is why readers check isRemoved before reusing it.
     */
    private static final Map<UUID, CompanheiroEntity> ATIVOS = new HashMap<>();
    /**
     * Player UUID to the wall-clock millisecond time of the last alert; corvo and fantasma share
     * it. A missing entry reads as 0, so the first alert always passes the rate limit.
     */
    private static final Map<UUID, Long> AVISO = new HashMap<>();

    private CompanheiroServer() {}

    /**
     * All five handlers depend on the events of the bus passed in; none of them runs until this is
     * called.
     */
    public static void register(IEventBus bus) {
        bus.addListener(CompanheiroServer::onComandos);
        bus.addListener(CompanheiroServer::onTick);
        bus.addListener(CompanheiroServer::onSair);
        bus.addListener(CompanheiroServer::onEntrar);
        bus.addListener(CompanheiroServer::onDano);
    }

    /** Tipo do companheiro vindo do slot PET; item antigo → companheiro salvo; senão nenhum (-1). */
    private static int tipoSalvo(ServerPlayer p) {
        // A pet item in the PET slot takes priority, so its type wins even when the persistent tag
        // names another companion.
        ItemStack pet = InvServer.pet(p);
        if (Pets.eh(pet)) return Pets.tipo(pet);
        String nome = p.getPersistentData().getString(TAG);
        // Linear search of the tag value in TIPOS, so the result is a TIPOS index; a missing or
        // unknown name matches nothing and falls through to -1.
        for (int i = 0; i < CompanheiroEntity.TIPOS.length; i++) if (CompanheiroEntity.TIPOS[i].equals(nome)) return i;
        return -1;
    }

    private static void tirar(ServerPlayer p) {
        // The entry is removed from the map first; the entity is only discarded if it is still in
        // the world, and with no entry nothing else happens.
        CompanheiroEntity viva = ATIVOS.remove(p.getUUID());
        if (viva != null && !viva.isRemoved()) viva.discard();
    }

    private static void garantir(ServerPlayer p) {
        int tipo = tipoSalvo(p);
        CompanheiroEntity viva = ATIVOS.get(p.getUUID());
        // With no type, a dead player or a spectator, the companion is taken away and nothing is
        // spawned.
        if (tipo < 0 || !p.isAlive() || p.isSpectator()) {
            if (viva != null) tirar(p);
            return;
        }
        // The existing entity is reused only if it is alive, in the player's current level and of
        // the wanted type. A change of dimension or type therefore forces a respawn.
        if (viva != null && !viva.isRemoved() && viva.level() == p.level() && viva.tipo() == tipo) return;
        // Clears any stale entry before spawning, so the map never points at two entities for one
        // player.
        tirar(p);
        CompanheiroEntity ent = new CompanheiroEntity(Registro.COMPANHEIRO.get(), p.level());
        ent.config(tipo, p);
        // Spawns just above the player's head, at the feet Y plus the bounding-box height.
        ent.setPos(p.getX(), p.getY() + p.getBbHeight(), p.getZ());
        p.level().addFreshEntity(ent);
        ATIVOS.put(p.getUUID(), ent);
    }

    private static void onTick(PlayerTickEvent.Post ev) {
        // Runs only when tickCount mod 10 is 2, so each player is handled once every ten ticks.
        if (!(ev.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 2) return;
        // When InvServer.ativo is false, every companion update and effect is skipped, including
        // spawning.
        if (!InvServer.ativo) return;
        garantir(p);
        CompanheiroEntity c = ATIVOS.get(p.getUUID());
        if (c == null) return;
        switch (c.tipo()) {
            case 0 -> { // lanterna: visão noturna sempre ligada
                // Refreshes only when under 260 ticks remain, back to 400. Checks every ten ticks
                // mean the effect never lapses. The flags make it ambient, without particles but
                // with an icon.
                if (!p.hasEffect(MobEffects.NIGHT_VISION)
                        || p.getEffect(MobEffects.NIGHT_VISION).getDuration() < 260)
                    p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION,
                            400, 0, true, false, true));
                c.estado(0);
            }
            case 1 -> corvo(p, c);
            case 3 -> fantasma(p, c);
            // Index 2 and any other index just idle here; type 2's damage bonus lives in onDano.
            default -> c.estado(0); // cubo = companhia silenciosa
        }
    }

    /** Corvo: avisa o jogador mais próximo (até 30 blocos) e a direção. */
    private static void corvo(ServerPlayer p, CompanheiroEntity c) {
        // Distances are compared squared to avoid a square root; 900 is 30 squared, so only
        // players within 30 blocks qualify.
        Player alvo = null;
        double melhor = 30.0 * 30;
        for (Player o : p.level().players()) {
            // Skips the player itself and any player who is dead, a spectator or in creative mode.
            if (o == p || !o.isAlive() || o.isSpectator() || o.isCreative()) continue;
            double d = o.distanceToSqr(p);
            if (d < melhor) { melhor = d; alvo = o; }
        }
        // The companion's state is updated on every scan, before the rate limit, so its display
        // follows the target even when no message is sent.
        c.estado(alvo != null ? 1 : 0);
        if (alvo == null) return;
        long agora = System.currentTimeMillis();
        // Alerts at most once per 4000 ms per player.
        if (agora - AVISO.getOrDefault(p.getUUID(), 0L) < 4000) return;
        AVISO.put(p.getUUID(), agora);
        Vec3 dir = alvo.position().subtract(p.position());
        // atan2(-x, z) gives a yaw-style angle: 0 for due south (+Z), 90 for west (-X) and ±180
        // for north. Dividing by 45 and rounding picks one of eight sectors, and floorMod wraps
        // negative results. For example, due east (+X) gives -90, then -2, then 6, which is leste.
        double graus = Math.toDegrees(Math.atan2(-dir.x, dir.z));
        String[] pontos = {"sul", "sudoeste", "oeste", "noroeste", "norte", "nordeste", "leste", "sudeste"};
        String ponto = pontos[Math.floorMod(Math.round(graus / 45.0), 8)];
        p.displayClientMessage(Component.literal("§c☠ Corvo: jogador a "
                + Math.round(Math.sqrt(melhor)) + " m · " + ponto), true);
        p.playNotifySound(SoundEvents.PARROT_IMITATE_PILLAGER, SoundSource.NEUTRAL, 0.6f, 0.7f);
    }

    /** Fantasminha: vigia monstros próximos e avisa a direção (14 blocos, aldeões não contam). */
    private static void fantasma(ServerPlayer p, CompanheiroEntity c) {
        // inflate(14) gives a box, not a sphere; the loop below keeps only monsters within a true
        // 14-block radius. Invisible monsters and AldeaoEntity instances are filtered out.
        var perto = p.level().getEntitiesOfClass(Monster.class,
                p.getBoundingBox().inflate(14), a -> a.isAlive() && !a.isInvisible()
                        && !((Object) a instanceof AldeaoEntity));
        Monster alvo = null;
        double melhor = 14.0 * 14;
        for (Monster m : perto) {
            double d = m.distanceToSqr(p);
            if (d < melhor) { melhor = d; alvo = m; }
        }
        // As in corvo, the state flag is set on every scan before the rate limit.
        c.estado(alvo != null ? 1 : 0);
        if (alvo == null) return;
        long agora = System.currentTimeMillis();
        // Monster alerts use a longer 6000 ms limit, stored in the same AVISO entry as corvo's.
        if (agora - AVISO.getOrDefault(p.getUUID(), 0L) < 6000) return;
        AVISO.put(p.getUUID(), agora);
        Vec3 dir = alvo.position().subtract(p.position());
        double graus = Math.toDegrees(Math.atan2(-dir.x, dir.z));
        String[] pontos = {"sul", "sudoeste", "oeste", "noroeste", "norte", "nordeste", "leste", "sudeste"};
        String ponto = pontos[Math.floorMod(Math.round(graus / 45.0), 8)];
        // The count is the size of the whole box query, while the distance and direction refer to
        // the nearest monster found within the radius.
        p.displayClientMessage(Component.literal("§b✦ Fantasminha: "
                + (perto.size() > 1 ? perto.size() + " monstros" : "monstro") + " a "
                + Math.round(Math.sqrt(melhor)) + " m · " + ponto), true);
        p.playNotifySound(SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.NEUTRAL, 0.5f, 1.4f);
    }

    /** Cubo: +5% no dano causado pelo jogador. */
    private static void onDano(LivingIncomingDamageEvent ev) {
        // Only damage whose source entity is a server player is touched. Any victim is affected,
        // so 10 damage becomes 10.5 while that player has a type 2 companion.
        if (!(ev.getSource().getEntity() instanceof ServerPlayer p)) return;
        CompanheiroEntity c = ATIVOS.get(p.getUUID());
        if (c != null && c.tipo() == 2) ev.setAmount(ev.getAmount() * 1.05f);
    }

    private static void onSair(PlayerEvent.PlayerLoggedOutEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer p) tirar(p);
        // The alert timestamp is dropped even if the entity is not a ServerPlayer, so AVISO does
        // not keep entries for players who left.
        AVISO.remove(ev.getEntity().getUUID());
    }

    /** Nada persiste a mais; entidades do companheiro só entram via spawn nosso. */
    private static void onEntrar(EntityJoinLevelEvent ev) {
        // Fresh spawns from addFreshEntity are let through; only entities loaded from saved chunks
        // are cancelled.
        if (!ev.loadedFromDisk()) return;
        if (ev.getEntity() instanceof CompanheiroEntity || ev.getEntity() instanceof NaveEntity) ev.setCanceled(true);
    }

    /** O espetáculo (comando): voo alto sobre um jogador, modelo e manobra aleatórios. */
    public static void nave(ServerPlayer p) {
        RandomSource rnd = p.serverLevel().random;
        // The random model is in 1 to 6, so the random path never picks prototype 0; the manoeuvre
        // can be any index in MANOBRAS.
        nave(p, 1 + rnd.nextInt(6), rnd.nextInt(NaveEntity.MANOBRAS.length));
    }

    /** {@code modelo} 0 = protótipo. */
    public static void nave(ServerPlayer p, int modelo, int manobra) {
        ServerLevel level = p.serverLevel();
        RandomSource rnd = level.random;
        float yaw = rnd.nextFloat() * 360.0f;
        // The anchor is 28 blocks above the player for manoeuvre 4 and 38 for every other one.
        Vec3 ancora = p.position().add(0, manobra == 4 ? 28 : 38, 0);
        NaveEntity nave = new NaveEntity(Registro.NAVE.get(), level);
        nave.modelo(modelo);
        nave.voo(ancora, yaw, manobra, 200.0);
        level.addFreshEntity(nave);
    }

    /**
     * All four commands require permission level 2.
     */
    private static void onComandos(RegisterCommandsEvent e) {
        // /pet <tipo> <raridade> — entrega UM item no slot PET.
        e.getDispatcher().register(Commands.literal("pet").requires(s -> s.hasPermission(2))
                .then(Commands.argument("tipo", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                CompanheiroEntity.TIPOS, b))
                        .then(Commands.argument("raridade", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    // Throws a command error when the source is not a player, so
                                    // console use fails here.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // A word argument accepts any text, not only the suggestions.
                                    // An unknown type gives index -1, a usage message and result
                                    // 0, while rarity is already limited to 0 to 4 by its argument
                                    // type.
                                    int t = Arrays.asList(CompanheiroEntity.TIPOS)
                                            .indexOf(StringArgumentType.getString(ctx, "tipo"));
                                    if (t < 0) {
                                        p.displayClientMessage(Component.literal(
                                                "§c✖ Tipos: lanterna, corvo, cubo, fantasma."), false);
                                        return 0;
                                    }
                                    int raridade = IntegerArgumentType.getInteger(ctx, "raridade");
                                    InvServer.receber(p,
                                            Pets.criar(t, raridade, p.getRandom()));
                                    p.displayClientMessage(Component.literal("§a✔ Pet "
                                            + Pets.NOMES[t] + " entregue (veja o slot PET)."), false);
                                    return 1;
                                }))));
        // /companheiro <tipo|nenhum> — troca o pet
        e.getDispatcher().register(Commands.literal("companheiro")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("tipo", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                new String[]{"lanterna", "corvo", "cubo", "fantasma", "nenhum"}, b))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            String tipo = StringArgumentType.getString(ctx, "tipo");
                            // "nenhum" clears the tag, the entity and night vision. A pet item
                            // still in the PET slot would still make tipoSalvo return a type on
                            // later ticks.
                            if (tipo.equals("nenhum")) {
                                p.getPersistentData().remove(TAG);
                                tirar(p);
                                p.removeEffect(MobEffects.NIGHT_VISION);
                                p.displayClientMessage(Component.literal("§7Companheiro guardado."), false);
                                return 1;
                            }
                            if (!Arrays.asList(CompanheiroEntity.TIPOS).contains(tipo)) {
                                p.displayClientMessage(Component.literal(
                                        "§c✖ Use: lanterna, corvo, cubo, fantasma ou nenhum."), false);
                                return 0;
                            }
                            // After saving the name, tirar and then garantir respawn the companion
                            // at once instead of waiting for the next tick. garantir still gives a
                            // slot pet priority over this name.
                            p.getPersistentData().putString(TAG, tipo);
                            tirar(p);
                            garantir(p);
                            p.displayClientMessage(Component.literal("§a✔ Companheiro: §f" + tipo), false);
                            return 1;
                        })));
        // /esquadrilha <quantas> [manobra] — a formação no céu, perto de você
        e.getDispatcher().register(Commands.literal("esquadrilha")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("quantas", IntegerArgumentType.integer(1, 3))
                        .executes(ctx -> esquadrilha(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "quantas"), -1))
                        .then(Commands.argument("manobra", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        new String[]{"reto", "curva_esquerda", "curva_direita", "subida"}, b))
                                .executes(ctx -> esquadrilha(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "quantas"),
                                        Arrays.asList(NaveEntity.MANOBRAS)
                                                .indexOf(StringArgumentType.getString(ctx, "manobra")))))));
        // /nave [modelo] [manobra] — espetáculo solo; modelo 0 = protótipo, sem args = sorteios
        e.getDispatcher().register(Commands.literal("nave")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    // Without arguments, both the model and the manoeuvre are drawn at random.
                    nave(ctx.getSource().getPlayerOrException());
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§a✔ Nave a caminho: olhe para o céu."), false);
                    return 1;
                })
                .then(Commands.argument("modelo", IntegerArgumentType.integer(0, 6))
                        .executes(ctx -> enviar(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "modelo"), -1))
                        .then(Commands.argument("manobra", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(NaveEntity.MANOBRAS, b))
                                .executes(ctx -> enviar(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "modelo"),
                                        Arrays.asList(NaveEntity.MANOBRAS)
                                                .indexOf(StringArgumentType.getString(ctx, "manobra")))))));
    }

    private static int esquadrilha(CommandSourceStack src, int quantas, int manobra)
            throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // A missing or unknown manoeuvre arrives as -1 and is replaced by a random one of the
        // first four indices; anything above 3 is also redrawn.
        if (manobra < 0 || manobra > 3) manobra = p.serverLevel().random.nextInt(4);
        NavesServer.esquadrilha(p.serverLevel(), p.position(), quantas, manobra);
        // Underscores become spaces only for the confirmation text, so curva_esquerda is shown as
        // curva esquerda.
        final String mNome = NaveEntity.MANOBRAS[manobra].replace('_', ' ');
        src.sendSuccess(() -> Component.literal("§a✔ " + quantas + (quantas == 1 ? " nave" : " naves")
                + " (" + mNome + ") a caminho: olhe para o céu."), false);
        return 1;
    }

    private static int enviar(CommandSourceStack src, int modelo, int manobra)
            throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // Only a negative index is redrawn, here from every entry in MANOBRAS; the model is
        // already limited to 0 to 6 by its argument.
        if (manobra < 0) manobra = p.serverLevel().random.nextInt(NaveEntity.MANOBRAS.length);
        nave(p, modelo, manobra);
        final String mNome = NaveEntity.MANOBRAS[manobra].replace('_', ' ');
        src.sendSuccess(() -> Component.literal("§a✔ Nave "
                + (modelo == 0 ? "protótipo" : modelo) + " (" + mNome + ") a caminho: olhe para o céu."), false);
        return 1;
    }
}
