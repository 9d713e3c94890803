package br.com.lanromex.ui.companheiro;

import br.com.lanromex.ui.NpcLookup;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Companheiro voador. Sem dono, vive solto numa área escolhendo um comportamento de cada vez
 * (voar, visitar bichos, conversar com outros companheiros, pousar, brincar...); se fica preso ou
 * sai da área, some e reaparece em outro ponto. Com dono, segue o jogador e, perto do abrigo,
 * vive na área dos pets.
 */
public class CompanheiroEntity extends EntidadeVisual implements GeoEntity {

    /**
     * Indexed by the synced TIPO value. nomeTipo clamps the index, and the chosen name becomes
     * part of each animation id, as in "animation.corvo.idle".
     */
    public static final String[] TIPOS = new String[] { "lanterna", "corvo", "cubo", "fantasma" };

    /** Modos de comportamento. */
    private static final int VOAR = 0;
    /**
     * Mode ids are the cases of the switch in viver. preparar handles some of them and hands the
     * rest to prepararNovo. BRIGA is entered only from conversa and CIUME only from ciumeDoDono.
     * NPC_RODA is never stored in modo, because it starts RODA around an NPC. VOAR (0) and CURIOSO
     * (1) are also written to ESTADO as animation flags, where 1 means the alert pose.
     */
    private static final int CURIOSO = 1;
    private static final int CONVERSA = 2;
    private static final int DESCANSAR = 3;
    private static final int PLANTA = 4;
    private static final int OBSERVAR = 5;
    private static final int CASA = 6;
    private static final int BRIGA = 7;
    private static final int MERGULHO = 8;
    private static final int ROLAR = 9;
    private static final int ESCALAR = 10;
    private static final int RODA = 11;
    private static final int COMIDA = 12;
    private static final int PEGA = 13;
    private static final int SUSTO = 14;
    private static final int SEGUIR = 15;
    private static final int CHUVA = 16;
    private static final int NOITE = 17;
    private static final int SINO = 18;
    private static final int DESFILE = 19;
    private static final int CIUME = 20;
    private static final int PRESENTE = 21;
    private static final int COLMEIA = 22;
    private static final int MONTAR = 23;
    private static final int ZOAR_ABELHA = 24;
    private static final int NPC_VISITA = 25;
    private static final int NPC_ANALISA = 26;
    private static final int NPC_CABECA = 27;
    private static final int NPC_ZOAR = 28;
    private static final int NPC_FAVORITO = 29;
    private static final int CARONA = 30;
    private static final int ESCONDE = 31;
    private static final int CORRIDA = 32;
    private static final int LOOPING = 33;
    private static final int ESPIRAL = 34;
    private static final int DANCA = 35;
    private static final int ESPELHO = 36;
    private static final int AGUA = 37;
    private static final int FUTEBOL = 38;
    private static final int RABO = 39;
    private static final int SOLUCO = 40;
    private static final int ESPIRRO = 41;
    private static final int CANTAR = 42;
    private static final int SENTINELA = 43;
    private static final int JANELA = 44;
    private static final int SOL = 45;
    private static final int BAU = 46;
    private static final int NOTA = 47;
    private static final int FILA = 48;
    private static final int CARINHO = 49;
    private static final int ZONZO = 50;
    private static final int MOSQUITO = 51;
    private static final int NPC_RODA = 52;

    /** Id do NPC preferido de cada tipo (visitas mais demoradas). */
    private static final String[] FAVORITO = {"kits", "vault", "warthund", "andarilho"};

    /**
     * Index into TIPOS and FAVORITO. It is written by config, tipoVisual and soltar and read on
     * both sides.
     */
    private static final EntityDataAccessor<Integer> TIPO =
            SynchedEntityData.defineId(CompanheiroEntity.class, EntityDataSerializers.INT);
    /**
     * Animation flag read by the GeckoLib controller: 1 plays "alerta" and any other value plays
     * "idle". Modes write it only through estado(), which skips writes that would not change it.
     */
    private static final EntityDataAccessor<Integer> ESTADO =
            SynchedEntityData.defineId(CompanheiroEntity.class, EntityDataSerializers.INT);
    /**
     * Entity id of the owning player, or -1. It picks the branch in tick and mutes som for owned
     * companions. Entity ids are resolved again each tick through level().getEntity.
     */
    private static final EntityDataAccessor<Integer> DONO =
            SynchedEntityData.defineId(CompanheiroEntity.class, EntityDataSerializers.INT);
    /** Id da entidade alvo do raio, ou -1. */
    private static final EntityDataAccessor<Integer> LASER =
            SynchedEntityData.defineId(CompanheiroEntity.class, EntityDataSerializers.INT);
    /** Yaw do giro (graus) para as animações de rotação. */
    private static final EntityDataAccessor<Float> GIRO =
            SynchedEntityData.defineId(CompanheiroEntity.class, EntityDataSerializers.FLOAT);

    /**
     * GeckoLib per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Área onde vive; null enquanto segue o dono ou antes de ser solto. */
    private AABB area;
    /** Região preferida dentro da área; o voo livre puxa de volta para cá. */
    private AABB quente;

    /** NPC visitado; amplia o limite de movimento ao redor dele. */
    private Entity npcAlvo;
    /** Centro da dança (onde pousaram, ou ponto médio entre parceiros). */
    private Vec3 centro;

    /**
     * Position sampled every 20 ticks by viver. It is compared with the next sample to decide
     * whether the companion is stuck.
     */
    private Vec3 ultimaPos = Vec3.ZERO;

    /**
     * Phase in radians for looping and espiral. Both reset it to 0 whenever centro is null, and
     * iniciar nulls centro at the start of every mode.
     */
    private double angulo;
    /**
     * Top speed for corrida only. Starting a race sets it to a random 0.2–0.28 for each racer;
     * elsewhere mover gets its speed as a parameter.
     */
    private double rapidez = 0.22;
    /**
     * Heading yaw captured by comecarLooping. It fixes the vertical plane of the loop so the loop
     * does not turn with the body.
     */
    private float rumo;

    /**
     * True while hidden inside a beehive. It lets limpar call sairColmeia and make the companion
     * visible again if the mode ends early.
     */
    private boolean dentroColmeia;
    /**
     * Tracks whether tampa last opened the chest, so limpar can close it when the mode is cut
     * short.
     */
    private boolean bauAberto;

    /**
     * Number of consecutive 20-tick checks in which the companion tried to travel but moved under
     * half a block. At 15, about 300 ticks, it vanishes and reappears elsewhere.
     */
    private int travado;
    /**
     * Counts ticks in the current 20-tick window where mover aimed at a point more than 1.5 blocks
     * away. Small hovering adjustments therefore never count as being stuck.
     */
    private int querMover;
    /**
     * 0 when visible. Otherwise it is the frame counter of the vanish animation, starting at 1 and
     * advanced by sumindo up to 46.
     */
    private int sumir;
    /**
     * Tick at which the brief invisibility after a follow-teleport ends; 0 when none is pending.
     */
    private int escondidoAte;

    // ---- estado geral do cérebro ----
    private Vec3 vel = Vec3.ZERO;
    /**
     * Current destination. Each mode gives it its own meaning: landing spot, plant, door side,
     * chest top, and so on. escolherModo clears it.
     */
    private Vec3 alvo;
    /**
     * Secondary point used by a few modes: the far side of a door, the race finish, or the glass
     * centre in janela.
     */
    private Vec3 ponto2;
    /**
     * Block the mode is working with: door, chest, note block, bell or beehive. limpar calls
     * fecharPorta whenever it is set, but only doors actually get closed.
     */
    private BlockPos porta;
    /**
     * Active behaviour, dispatched in viver. Any value not listed in the switch falls through to
     * voar.
     */
    private int modo = VOAR;
    /**
     * Tick at which viver ends the mode. Some modes rewrite it after arriving (chegouNpc, carona,
     * colmeia, sino), so the real duration counts from arrival.
     */
    private int modoAte;
    /**
     * General timer whose meaning depends on the mode: next retarget, countdown end, next note,
     * eat deadline, and so on.
     */
    private int proximoAlvo;
    /**
     * The beam stops at laserAte. viver then sets laserRecarga 240 ticks later, and no new beam
     * fires before that.
     */
    private int laserAte;
    private int laserRecarga;
    /**
     * Next tick a chirp, hit or tag may happen. It limits how often these repeat in conversa,
     * briga, pega, ciume and the NPC modes.
     */
    private int bipe;
    /**
     * Step within the current mode; iniciar resets it to 0. In comida it also stores the chosen
     * recipient kind (0 to 3).
     */
    private int etapa;
    /**
     * Per-mode counter or slot: member index in groups (0 is the initiator), loops left in
     * looping, pokes left in zoarAbelha, notes played in nota.
     */
    private int indice;
    /**
     * Member count of a RODA circle, self included. It sets the angular spacing 2π/grupo.
     */
    private int grupo;
    /**
     * Earliest tick for the next PRESENTE. A successful start pushes it 6000 ticks ahead.
     */
    private int presenteEm;
    /**
     * Roles in pair modes: agressor in briga, cacador in pega and esconde, lider in espelho,
     * desfile and fila.
     */
    private boolean agressor;
    private boolean cacador;
    private boolean lider;

    /** Entidade foco da interação (colega, jogador, bicho, item ou NPC). */
    private Entity foco;

    /** Item que está levando. */
    private ItemStack carga = ItemStack.EMPTY;
    /**
     * Random 0–100 offset added to tickCount in the wave formulas. Companions next to each other
     * then bob and circle out of step.
     */
    private final float fase = (float) Math.random() * 100f;
    /**
     * Chosen once per entity: pontoNoAr puts high flyers 5–8 blocks above ground and the others
     * 0.6–5.
     */
    private final boolean alto = Math.random() < 0.5;

    /** Giro suavizado no cliente para a animação. */
    public float giroC;
    /**
     * Value of giroC from the previous client tick, kept for interpolation between frames.
     */
    public float giroAntes;

    public CompanheiroEntity(EntityType<? extends CompanheiroEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Defaults: type 0, ESTADO 0 (idle animation), no owner, no beam target, no tilt.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(TIPO, 0);
        b.define(ESTADO, VOAR);
        b.define(DONO, -1);
        b.define(LASER, -1);
        b.define(GIRO, 0f);
    }

    public int tipo() {
        return entityData.get(TIPO);
    }

    /**
     * Clamps out-of-range types, so 7 gives "fantasma" and -1 gives "lanterna".
     */
    public String nomeTipo() {
        return TIPOS[Math.max(0, Math.min(TIPOS.length - 1, tipo()))];
    }

    /** Define o tipo e o dono (segue o dono fora do abrigo). */
    void config(int tipo, Player dono) {
        entityData.set(TIPO, tipo);
        // Stores the player's entity id. tick looks the player up by this id each server tick and
        // discards the companion once the player cannot be found or is dead.
        entityData.set(DONO, dono.getId());
    }

    /** Só troca o tipo visual. */
    public void tipoVisual(int tipo) {
        entityData.set(TIPO, tipo);
    }

    /**
     * Makes the companion a loose one. An ownerless companion whose area is still null is
     * discarded on its next server tick, so this must run before that tick.
     */
    void soltar(int tipo, AABB area, AABB quente) {
        entityData.set(TIPO, tipo);
        this.area = area;
        this.quente = quente;
    }

    void estado(int novo) {
        // Writes only when the value changes.
        if (entityData.get(ESTADO) != novo) entityData.set(ESTADO, novo);
    }

    /** Id do dono (jogador), ou -1 se não amarrado. */
    int donoId() {
        return entityData.get(DONO);
    }

    /** Id da entidade alvo do raio, ou -1. */
    public int alvoLaser() {
        return entityData.get(LASER);
    }

    private void giro(float graus) {
        // Wraps to [-180, 180), so 200° is stored as -160°. It writes only on change.
        float alvo = Mth.wrapDegrees(graus);
        if (entityData.get(GIRO) != alvo) entityData.set(GIRO, alvo);
    }

    /** Disponível para ser chamado: solto na área, voando, na planta ou curioso, sem carga. */
    boolean livre() {
        // Used by livres() to recruit group members. Owned companions outside the shelter have
        // area null and are never recruited. The three accepted modes hold no door, chest, hive or
        // cargo, which is why recruiters can call iniciar on them directly.
        return area != null && (modo == VOAR || modo == PLANTA || modo == CURIOSO) && carga.isEmpty();
    }

    @Override
    public void tick() {
        super.tick();
        // Client side: giroAntes keeps last tick's value and giroC closes 40% of the wrapped gap
        // to the synced tilt each tick. For example, from 0° toward 90° it reads 36°, then 57.6°,
        // then 71.0°.
        if (level().isClientSide) {
            suavizar();
            giroAntes = giroC;
            float alvoGiro = entityData.get(GIRO);
            float diff = Mth.wrapDegrees(alvoGiro - giroC);
            giroC += diff * 0.4f;
            CompanheiroCliente.particulas(this);
            return;
        }

        // No owner: it lives loose, or is removed if soltar never gave it an area.
        if (donoId() == -1) {
            // Sem dono: vive solto na área.
            if (area == null) { discard(); return; }
            viver();
            return;
        }
        // The owner must resolve to a living player; otherwise the companion is discarded below.
        if (level().getEntity(donoId()) instanceof Player dono && dono.isAlive()) {
            // Perto do abrigo vive na área dos pets; fora dele segue o dono.
            AABB santuario = level().dimension() == Level.OVERWORLD ? AbrigoServer.area() : null;
            if (santuario != null && santuario.inflate(4).contains(dono.position())) {
                area = AbrigoServer.areaPets();
                quente = santuario;
                viver();
            } else {
                // Leaving the shelter: limpar drops any cargo and closes any door first. Clearing
                // area then makes livre() false, so shelter companions stop recruiting it.
                if (area != null) limpar();
                area = null;
                if (alvoLaser() != -1) entityData.set(LASER, -1);
                giro(0f);
                seguirDono(dono);
            }
        } else {
            discard();
        }
    }

    /** Voa junto da cabeça do dono (teleporta se ficou muito para trás). */
    private void seguirDono(Player dono) {
        // Offset relative to the owner's yaw. At yaw 0 (facing +Z) sx = -0.75 and sz = -0.55, so
        // it hovers 0.55 behind and 0.75 to one side, 0.15 above the head.
        float yr = dono.getYRot() * Mth.DEG_TO_RAD;
        // Acima da cabeça, ao lado e um pouco atrás.
        double lado = 0.75, frente = 0.55, alt = dono.getBbHeight() + 0.15;
        double sx = -Math.cos(yr) * lado + Math.sin(yr) * frente;
        double sz = -Math.sin(yr) * lado - Math.cos(yr) * frente;
        Vec3 alvo = new Vec3(dono.getX() + sx, dono.getY() + alt, dono.getZ() + sz);
        Vec3 eu = position();
        double d2 = eu.distanceToSqr(alvo);
        // More than 24 blocks away (squared distance 576): it jumps to the spot instead of flying,
        // with portal particles at both ends.
        if (d2 > 24 * 24) {
            // longe demais: some e reaparece do lado do dono
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, eu.x, eu.y + 0.25, eu.z, 20, 0.3, 0.3, 0.3, 0.05);
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, alvo.x, alvo.y + 0.25, alvo.z, 12, 0.3, 0.3, 0.3, 0.03);
            }
            setInvisible(true);
            // Stays hidden for 4 ticks after the jump; the check below clears it.
            escondidoAte = tickCount + 4;
            setPos(alvo.x, alvo.y, alvo.z);
        } else {
            // aproxima aos poucos (mais devagar quando está longe)
            Vec3 novo = eu.add(alvo.subtract(eu).scale(d2 > 64 ? 0.15 : 0.3));
            setPos(novo.x, novo.y, novo.z);
        }
        // Checked on every follow tick, so the invisibility from a jump ends even if the owner
        // keeps moving.
        if (escondidoAte > 0 && tickCount >= escondidoAte) {
            setInvisible(false);
            escondidoAte = 0;
        }
        // Copies the owner's yaw and forces the idle animation.
        setYRot(dono.getYRot());
        estado(VOAR);
    }

    private void viver() {
        // During the vanish animation no mode runs, no stuck check happens and the mode timer is
        // ignored.
        if (sumir > 0) { sumindo(); return; }
        // Stuck test every 20 ticks: it wanted to travel (querMover ≥ 12 of the last 20 ticks) yet
        // moved under 0.5 blocks (squared 0.25). Fifteen such checks in a row, about 300 ticks,
        // send it away through comecarSumir.
        if (tickCount % 20 == 0) {
            // preso de verdade: quer se mover mas não anda
            boolean parado = position().distanceToSqr(ultimaPos) < 0.25;
            travado = (querMover >= 12 && parado) ? travado + 1 : 0;
            querMover = 0;
            ultimaPos = position();
            if (travado >= 15) { comecarSumir(); return; }
        }
        // Ends the mode on timeout or when the focus entity died, was removed or drifted over 30
        // blocks away. terminar immediately starts a new mode.
        if (tickCount >= modoAte
                || (foco != null && (!foco.isAlive() || foco.isRemoved() || foco.distanceToSqr(this) > 30 * 30))) {
            terminar();
        }
        // fim do raio
        if (laserAte > 0 && tickCount >= laserAte) {
            entityData.set(LASER, -1);
            laserAte = 0;
            laserRecarga = tickCount + 240;
        }
        // Every 4 ticks while carrying, it sheds one item particle of the carried stack just below
        // itself.
        if (!carga.isEmpty() && tickCount % 4 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, carga), getX(), getY() - 0.1, getZ(),
                    1, 0.05, 0.05, 0.05, 0.01);
        }
        // Each case advances its mode by one tick. CHUVA and NOITE share abrigar, and VOAR plus
        // any unknown value fall to voar.
        switch (modo) {
            case CURIOSO -> curioso();
            case CONVERSA -> conversa();
            case DESCANSAR -> descansar();
            case PLANTA -> planta();
            case OBSERVAR -> observar();
            case CASA -> casa();
            case BRIGA -> briga();
            case MERGULHO -> mergulho();
            case ROLAR -> rolar();
            case ESCALAR -> escalar();
            case RODA -> roda();
            case COMIDA -> comida();
            case PEGA -> pega();
            case SUSTO -> susto();
            case SEGUIR -> seguir();
            case CHUVA, NOITE -> abrigar();
            case SINO -> sino();
            case DESFILE -> desfile();
            case CIUME -> ciume();
            case PRESENTE -> presente();
            case COLMEIA -> colmeia();
            case MONTAR -> montar();
            case ZOAR_ABELHA -> zoarAbelha();
            case NPC_VISITA -> npcVisita();
            case NPC_ANALISA -> npcAnalisa();
            case NPC_CABECA -> npcCabeca();
            case NPC_ZOAR -> npcZoar();
            case NPC_FAVORITO -> npcFavorito();
            case CARONA -> carona();
            case ESCONDE -> esconde();
            case CORRIDA -> corrida();
            case LOOPING -> looping();
            case ESPIRAL -> espiral();
            case DANCA -> danca();
            case ESPELHO -> espelho();
            case AGUA -> agua();
            case FUTEBOL -> futebol();
            case RABO -> rabo();
            case SOLUCO -> soluco();
            case ESPIRRO -> espirro();
            case CANTAR -> cantar();
            case SENTINELA -> sentinela();
            case JANELA -> janela();
            case SOL -> sol();
            case BAU -> bau();
            case NOTA -> nota();
            case FILA -> fila();
            case CARINHO -> carinho();
            case ZONZO -> zonzo();
            case MOSQUITO -> mosquito();
            default -> voar();
        }
    }

    private void terminar() {
        // limpar must run before escolherModo. The next mode may reuse porta or alvo, and running
        // limpar later would close the new door, or lose the old one, instead.
        limpar();
        escolherModo();
    }

    /** Desfaz efeitos colaterais do modo (sumiço, baú, colmeia, porta, carga). */
    private void limpar() {
        // Cancels a vanish in progress and makes it visible again.
        if (sumir > 0) { sumir = 0; setInvisible(false); }
        if (bauAberto) tampa(false);
        if (dentroColmeia) sairColmeia();
        if (porta != null) fecharPorta();
        // Cargo is dropped where it is, so a cut-short delivery never deletes the item.
        if (!carga.isEmpty()) largarCarga(position());
        // Clearing npcAlvo shrinks limite back to the plain area.
        npcAlvo = null;
        giro(0f);
    }

    private void escolherModo() {
        // Clears the scratch state shared by all modes. indice, proximoAlvo and the roles are left
        // for the chosen mode to set.
        foco = null;
        alvo = null;
        ponto2 = null;
        etapa = 0;
        estado(VOAR);
        if (alvoLaser() != -1) entityData.set(LASER, -1);
        // contexto domina o acaso
        if (level().isRaining() && random.nextInt(10) < 6 && preparar(CHUVA)) return;
        // Day time 13500–22500 counts as night. With a 50% chance it tries to sit by a light.
        long dia = level().getDayTime() % 24000;
        if (dia > 13500 && dia < 22500 && random.nextInt(10) < 5 && preparar(NOITE)) return;
        // presente para o dono
        if (donoId() != -1 && tickCount >= presenteEm && random.nextInt(12) == 0 && preparar(PRESENTE)) return;
        // Weights sum to 133, so VOAR comes up about 14/133 ≈ 10.5% of draws and each weight-1
        // mode about 0.75%.
        int[][] pesos = {{VOAR, 14}, {CURIOSO, 6}, {CONVERSA, 6}, {DESCANSAR, 5}, {PLANTA, 5}, {OBSERVAR, 6},
                {CASA, 3}, {MERGULHO, 3}, {ROLAR, 2}, {ESCALAR, 3}, {RODA, 2}, {COMIDA, 4}, {PEGA, 3}, {SUSTO, 2},
                {SEGUIR, 3}, {SINO, 1}, {DESFILE, 2}, {COLMEIA, 3}, {MONTAR, 3}, {ZOAR_ABELHA, 2}, {NPC_VISITA, 4},
                {NPC_ANALISA, 3}, {NPC_CABECA, 2}, {NPC_ZOAR, 2}, {NPC_RODA, 1}, {NPC_FAVORITO, 3}, {CARONA, 2},
                {ESCONDE, 2}, {CORRIDA, 2}, {LOOPING, 2}, {ESPIRAL, 2}, {DANCA, 2}, {ESPELHO, 1}, {AGUA, 2},
                {FUTEBOL, 2}, {RABO, 2}, {SOLUCO, 1}, {ESPIRRO, 2}, {CANTAR, 2}, {SENTINELA, 2}, {JANELA, 2},
                {SOL, 2}, {BAU, 2}, {NOTA, 1}, {FILA, 2}, {CARINHO, 2}, {ZONZO, 1}, {MOSQUITO, 2}};
        // Up to six weighted draws. Roulette example: r = 15 passes VOAR (15-14 = 1) and lands in
        // CURIOSO (1-6 < 0). A failed preparar breaks out and draws again; after six failures it
        // falls back to 200–499 ticks of free flight.
        for (int tent = 0; tent < 6; tent++) {
            int total = 0; for (int[] p : pesos) total += p[1];
            int r = random.nextInt(total);
            for (int[] p : pesos) {
                r -= p[1];
                if (r < 0) { if (preparar(p[0])) return; break; }
            }
        }
        iniciar(VOAR, 200 + random.nextInt(300));
    }

    private void iniciar(int m, int duracao) {
        // Only centro, modo, modoAte and etapa are reset. foco, alvo and indice survive, so
        // callers set them before or after as needed. Anything that must survive, such as centro
        // in ESPELHO, has to be assigned after this call.
        centro = null;
        modo = m;
        modoAte = tickCount + duracao;
        etapa = 0;
    }

    /** Tenta preparar a dança pedida; devolve falso se não houver o que fazer aqui. */
    private boolean preparar(int m) {
        // Each case searches for what its mode needs and returns false when nothing fits, so
        // escolherModo can draw again.
        switch (m) {
            case VOAR -> { iniciar(VOAR, 200 + random.nextInt(300)); return true; }
            case CURIOSO -> {
                if (!acharBicho()) return false;
                iniciar(CURIOSO, 200 + random.nextInt(200)); return true;
            }
            // Both partners get the same duration and point foco at each other, so either one
            // notices when the other leaves the mode.
            case CONVERSA -> {
                CompanheiroEntity par = parceiro();
                if (par == null) return false;
                int d = 140 + random.nextInt(80);
                foco = par; par.foco = this;
                iniciar(CONVERSA, d); par.iniciar(CONVERSA, d);
                return true;
            }
            case DESCANSAR -> { iniciar(DESCANSAR, 1200 + random.nextInt(1200)); return true; }
            case PLANTA -> {
                if (!acharPlanta()) return false;
                iniciar(PLANTA, 120 + random.nextInt(160)); return true;
            }
            case OBSERVAR -> {
                if (!acharJogador(14)) return false;
                iniciar(OBSERVAR, 160 + random.nextInt(160)); return true;
            }
            case CASA -> {
                if (!acharPorta()) return false;
                iniciar(CASA, 700); return true;
            }
            case MERGULHO -> { iniciar(MERGULHO, 260); return true; }
            case ROLAR -> { iniciar(ROLAR, 220); return true; }
            case ESCALAR -> {
                if (!acharAlto()) return false;
                iniciar(ESCALAR, 500); return true;
            }
            // Needs a player within 16 and at least 4 idle companions within 24. n counts the
            // initiator: with 5 idle, n = min(7, 5)+1 = 6, the initiator takes slot 0 and the
            // first five found take slots 1–5.
            case RODA -> {
                if (!acharJogador(16) || !(foco instanceof Player)) return false;
                List<CompanheiroEntity> livres = livres(24);
                if (livres.size() < 4) return false;
                int n = Math.min(7, livres.size()) + 1;
                int d = 240 + random.nextInt(100);
                iniciar(RODA, d); indice = 0; grupo = n;
                for (int i = 0; i < n - 1; i++) {
                    CompanheiroEntity c = livres.get(i);
                    c.foco = foco; c.indice = i + 1; c.grupo = n;
                    c.iniciar(RODA, d);
                }
                return true;
            }
            case COMIDA -> {
                if (!acharComida()) return false;
                iniciar(COMIDA, 600); return true;
            }
            // The initiator starts as the chaser and its partner as the one running away.
            case PEGA -> {
                CompanheiroEntity par = parceiro();
                if (par == null) return false;
                int d = 200 + random.nextInt(100);
                foco = par; par.foco = this;
                cacador = true; par.cacador = false;
                iniciar(PEGA, d); par.iniciar(PEGA, d);
                return true;
            }
            // Picks one living chicken within 14 blocks at random to scare.
            case SUSTO -> {
                List<Chicken> aves = level().getEntitiesOfClass(Chicken.class,
                        getBoundingBox().inflate(14), ch -> ch.isAlive());
                if (aves.isEmpty()) return false;
                foco = aves.get(random.nextInt(aves.size()));
                iniciar(SUSTO, 260); return true;
            }
            // Only follows a player who is moving: squared horizontal speed of at least 0.004,
            // about 0.063 blocks per tick.
            case SEGUIR -> {
                Player jogador = level().getNearestPlayer(this, 14);
                if (jogador == null || jogador.isSpectator()
                        || jogador.getDeltaMovement().horizontalDistanceSqr() < 0.004) return false;
                foco = jogador;
                iniciar(SEGUIR, 100 + random.nextInt(80)); return true;
            }
            case CHUVA -> {
                Vec3 t = coberto();
                if (t == null) return false;
                alvo = t; iniciar(CHUVA, 600); return true;
            }
            // Prefers a spot next to a light block; otherwise any ground point within 6 will do.
            case NOITE -> {
                Vec3 luz = pertoDeLuz();
                if (luz == null) luz = pontoNoChao(position(), 6);
                if (luz == null) return false;
                alvo = luz; iniciar(NOITE, 600 + random.nextInt(600)); return true;
            }
            case SINO -> {
                if (!acharSino()) return false;
                iniciar(SINO, 260); return true;
            }
            // Needs at least 2 idle companions within 20. Up to 4 follow, with indices 1–4, and
            // the leader picks a goal up to 22 blocks away.
            case DESFILE -> {
                List<CompanheiroEntity> livres = livres(20);
                if (livres.size() < 2) return false;
                int n = Math.min(4, livres.size());
                Vec3 a = pontoNoAr(position(), 22);
                if (a == null) return false;
                alvo = a; lider = true;
                iniciar(DESFILE, 220);
                for (int i = 0; i < n; i++) {
                    CompanheiroEntity c = livres.get(i);
                    c.lider = false; c.foco = this; c.indice = i + 1;
                    c.iniciar(DESFILE, 220);
                }
                return true;
            }
            // Only owned companions living in the pets area reach this. On success the next gift
            // is blocked for 6000 ticks.
            case PRESENTE -> {
                if (!(level().getEntity(donoId()) instanceof Player)) return false;
                alvo = pontoNoChao(position(), 8);
                if (alvo == null) return false;
                presenteEm = tickCount + 6000;
                iniciar(PRESENTE, 400); return true;
            }
            default -> { return prepararNovo(m); }
        }
    }

    /** Bicho ocupado com outro companheiro (não sobrecarregar galinhas). */
    private boolean ocupado(Entity bicho) {
        // True when another companion within 3 blocks is sitting on or riding this entity (MONTAR,
        // NPC_CABECA or CARONA). Two companions never stack on the same animal, NPC or player.
        return !level().getEntitiesOfClass(CompanheiroEntity.class,
                bicho.getBoundingBox().inflate(3),
                outro -> outro != this && outro.foco == bicho
                        && (outro.modo == MONTAR || outro.modo == NPC_CABECA || outro.modo == CARONA))
                .isEmpty();
    }

    /** Faz o bicho avançar na direção do companheiro. */
    private void perseguir(Mob m, double rapidez) {
        // Overwrites the mob's velocity every call, so the mob heads straight at the companion.
        // hurtMarked makes the server send the new velocity to clients.
        if (m.isRemoved()) return;
        Vec3 dir = position().subtract(m.position());
        if (dir.lengthSqr() < 0.001) return;
        m.setDeltaMovement(dir.normalize().scale(rapidez));
        m.getLookControl().setLookAt(this);
        m.hurtMarked = true;
    }

    /** Esconde-esconde: o caçador conta girando no lugar e o outro se esconde no chão;
     *  ao ser achado, os dois terminam. */
    private void esconde() {
        // Ends as soon as the partner has left ESCONDE, for example after finding or being found.
        if (!(foco instanceof CompanheiroEntity par) || par.modo != ESCONDE) { terminar(); return; }
        // Hider: lands on a random ground spot within 10 blocks and watches the seeker.
        if (!cacador) {
            // escondendo: pousa num ponto do chão
            if (alvo == null) alvo = pontoNoChao(position(), 10);
            if (alvo == null) { terminar(); return; }
            if (position().distanceToSqr(alvo) > 0.05) mover(alvo, 0.16, false);
            else vel = Vec3.ZERO;
            olharPara(par.position());
            return;
        }
        // Seeker counts first: 70 ticks, about 3.5 seconds, turning 4° per tick, with a pling each
        // second. The pitch steps through 0.8, 1.1 and 1.4.
        if (etapa == 0) {
            // conta (gira no lugar por ~3,5s) antes de procurar
            setYRot(getYRot() + 4f);
            vel = vel.scale(0.5);
            if (tickCount % 20 == 0) som(SoundEvents.NOTE_BLOCK_PLING.value(), 0.35f, 0.8f + (tickCount / 20 % 3) * 0.3f);
            if (++indice >= 70) { etapa = 1; indice = 0; }
            return;
        }
        // procurando: voa até achar (chegar perto do par)
        if (alvo == null || position().distanceToSqr(alvo) < 1.0 || tickCount % 40 == 0) {
            // os primeiros palpites são ao acaso; depois, ou se estiver perto, vai direto ao par
            alvo = (indice++ > 4 || distanceToSqr(par) < 36)
                    ? par.position().add(0, 0.5, 0)
                    : pontoNoAr(position(), 7);
        }
        if (alvo != null) mover(alvo, 0.15, true);
        olharPara(position().add(vel));
        // Caught within about 1.1 blocks (squared 1.2). Both partners end together.
        if (distanceToSqr(par) < 1.2) {
            som(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.5f, 1.6f);
            par.estado(1); estado(1);
            par.terminar();
            terminar();
        }
    }

    /** Corrida até um marco; quem chega primeiro faz um looping e o outro fica zonzo. */
    private void corrida() {
        // Both racers share ponto2, set in prepararNovo; without it, or once the rival quits, the
        // race stops.
        if (!(foco instanceof CompanheiroEntity par) || par.modo != CORRIDA || ponto2 == null) {
            terminar(); return;
        }
        // Countdown until proximoAlvo, 40 ticks after the start. The racer brakes, faces the goal
        // and ticks a hi-hat each second.
        if (etapa == 0) {
            if (tickCount < proximoAlvo) {
                vel = vel.scale(0.6); olharPara(ponto2);
                if (tickCount % 20 == 0) som(SoundEvents.NOTE_BLOCK_HAT.value(), 0.4f, 1f);
                return;
            }
            etapa = 1;
            som(SoundEvents.NOTE_BLOCK_PLING.value(), 0.5f, 2f);
        }
        // Each racer uses its own random rapidez, so the faster roll usually wins.
        mover(ponto2, rapidez, false);
        olharPara(ponto2);
        // First within about 1.22 blocks (squared 1.5) wins. Switching the rival to ZONZO takes it
        // out of CORRIDA, so it can no longer finish.
        if (position().distanceToSqr(ponto2) < 1.5) {
            som(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.6f, 1.8f);
            // o perdedor fica zonzo; o vencedor faz um looping
            par.trocar(ZONZO, 60);
            comecarLooping();
        }
    }

    /** Looping de acrobacia no ar. */
    private void looping() {
        // The circle centre is 2 blocks above the start. If that or the point 2 blocks above it is
        // solid, the loop is skipped.
        if (centro == null) { centro = position().add(0, 2, 0); angulo = 0;
            if (bloqueado(centro) || bloqueado(centro.add(0, 2, 0))) { terminar(); return; } }
        angulo += 0.18;
        Vec3 avante = Vec3.directionFromRotation(0, rumo);
        // Vertical circle of radius 2 in the plane of rumo. At angulo 0 the point sits 2 below the
        // centre, which is the start point; at π it is 2 above.
        Vec3 alvo = centro.add(avante.scale(Math.sin(angulo) * 2.0)).add(0, -Math.cos(angulo) * 2.0, 0);
        // Hitting a block mid-loop ends in a dizzy spell instead.
        if (bloqueado(alvo)) { trocar(ZONZO, 50); return; }
        vel = Vec3.ZERO;
        setPos(alvo.x, alvo.y, alvo.z);
        setYRot(rumo);
        if (tickCount % 3 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        }
        // 0.18 rad per tick gives about 35 ticks per turn. indice is 1 or 2, so the loop ends
        // after roughly 35 or 70 ticks.
        if (angulo >= Math.PI * 2 * indice) trocar(ZONZO, 50);
    }

    /** Espiral: sobe girando num cilindro e depois mergulha até um ponto no chão. */
    private void espiral() {
        // Radius 1.6 and a rise of 0.12 per radian. The 8-block cap needs angulo above 66.7, about
        // 334 ticks at 0.2 per tick, longer than the 300 ticks prepararNovo gives. In practice the
        // dive comes from the ceiling or a block.
        if (centro == null) { centro = position(); angulo = 0; }
        angulo += 0.2;
        double raio = 1.6;
        double alturaAlvo = angulo * 0.12;
        Vec3 novo = centro.add(Math.cos(angulo) * raio, alturaAlvo, Math.sin(angulo) * raio);
        mover(novo, 0.25, false);
        olharPara(position().add(vel));
        if (tickCount % 3 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        }
        if (alturaAlvo > 8 || getY() > area.maxY - 1 || bloqueado(novo)) {
            // alto demais ou bateu: desce em mergulho até o chão
            Vec3 chao = pontoNoChao(position(), 4);
            if (chao == null) { terminar(); return; }
            // The mode switch resets etapa, so alvo and etapa are set afterwards to skip the climb
            // and dive straight away.
            trocar(MERGULHO, 120);
            alvo = chao; etapa = 1;
        }
    }

    /** Dança no lugar: o puxador toca xilofone, todos sobem e descem girando e soltam notas. */
    private void danca() {
        if (centro == null) centro = position();
        double t = tickCount + fase;
        // Sways ±0.6 along X and bobs up to 0.6 over the spot where the dance began, while
        // spinning 15° per tick.
        mover(centro.add(Math.sin(t * 0.15) * 0.6, Math.abs(Math.sin(t * 0.3)) * 0.6, 0), 0.15, false);
        setYRot(getYRot() + 15f);
        // balança o corpo
        giro(25f * (float) Math.sin(t * 0.3));
        // Every 10 ticks it steps through an 8-note pitch pattern. Only the initiator (indice 0)
        // plays the xylophone; joiners only show notes. With a count of 0 the x offset is passed
        // as a parameter, and for NOTE particles it sets the colour, here nota/24.
        if (tickCount % 10 == 0) {
            int nota = (tickCount / 10) % 8;
            float[] pitch = {0.7f, 0.8f, 0.9f, 1f, 1.2f, 1f, 0.9f, 0.8f};
            if (indice == 0) som(SoundEvents.NOTE_BLOCK_XYLOPHONE.value(), 0.3f, pitch[nota]);
            if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.NOTE, getX(), getY() + 0.6, getZ(),
                    0, nota / 24.0, 0, 0, 1);
        }
    }

    /** Espelho: o líder voa livre perto do centro e o outro fica no ponto simétrico, à mesma altura. */
    private void espelho() {
        // centro is the midpoint fixed when the pair started. It is set after iniciar, which would
        // otherwise clear it.
        if (!(foco instanceof CompanheiroEntity par) || par.modo != ESPELHO || centro == null) {
            terminar(); return;
        }
        if (lider) {
            // o líder voa a pontos ao acaso em volta do centro
            if (alvo == null || tickCount >= proximoAlvo || position().distanceToSqr(alvo) < 1) {
                alvo = pontoNoAr(centro, 3);
                proximoAlvo = tickCount + 30;
            }
            if (alvo != null) mover(alvo, 0.12, true);
            olharPara(position().add(vel));
        } else {
            // ponto simétrico ao líder em relação ao centro, na mesma altura dele
            Vec3 out = centro.scale(2).subtract(par.position());
            mover(new Vec3(out.x, par.getY(), out.z), 0.2, false);
            setYRot(par.getYRot() + 180f);
        }
    }

    private boolean acharAgua() {
        // Up to 40 random columns within ±16 blocks that lie in the area. The column's top
        // motion-blocking block, minus one, is tested for water with free space 1.2 above. The
        // goal sits 1.15 above that block.
        for (int t = 0; t < 40; t++) {
            int x = (int) Math.floor(getX()) + random.nextInt(33) - 16;
            int z = (int) Math.floor(getZ()) + random.nextInt(33) - 16;
            net.minecraft.core.BlockPos topo = new net.minecraft.core.BlockPos(x, (int) getY(), z);
            if (!level().hasChunkAt(topo)) continue;
            if (!area.contains(x + 0.5, Mth.clamp(getY(), area.minY, area.maxY - 0.1), z + 0.5)) continue;
            int ySup = level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (level().getFluidState(new net.minecraft.core.BlockPos(x, ySup, z)).is(FluidTags.WATER)
                    && !bloqueado(new Vec3(x + 0.5, ySup + 1.2, z + 0.5))) {
                alvo = new Vec3(x + 0.5, ySup + 1.15, z + 0.5);
                return true;
            }
        }
        return false;
    }

    /** Água: voa baixo sobre a água dando pulinhos e respingando. */
    private void agua() {
        // alvo comes from acharAgua. Step 0 flies to 1 block above it, then the water spot becomes
        // centro.
        if (alvo == null) { terminar(); return; }
        if (etapa == 0) {
            mover(alvo.add(0, 1.0, 0), 0.14, true);
            if (position().distanceToSqr(alvo.add(0, 1.0, 0)) < 0.6) {
                etapa = 1;
                centro = alvo;
            }
            return;
        }
        // passeia rente à água, sem sair de cima dela
        double t = tickCount + fase;
        // Figure path ±2.5 in X and ±1.5 in Z over centro. It only follows the path while the
        // block 0.6 below centro's height at that X/Z is water; otherwise it returns to centro,
        // which keeps it over the water.
        Vec3 onda = centro.add(Math.sin(t * 0.07) * 2.5, Math.abs(Math.sin(t * 0.25)) * 0.25,
                Math.cos(t * 0.05) * 1.5);
        if (level().getFluidState(net.minecraft.core.BlockPos.containing(onda.x, centro.y - 0.6, onda.z))
                .is(FluidTags.WATER)) mover(onda, 0.12, false);
        else mover(centro, 0.12, false);
        olharPara(position().add(vel));
        if (tickCount % 7 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SPLASH, getX(), centro.y - 0.1, getZ(), 4, 0.15, 0, 0.15, 0.1);
        }
        if (tickCount % 25 == 0) som(SoundEvents.GENERIC_SPLASH, 0.2f, 1.8f);
    }

    /** Futebol: se posiciona perto da bola, chuta e repete. */
    private void futebol() {
        // The ball is any non-food item entity picked in prepararNovo. Step 0 lines up at a random
        // ground point within 3 blocks of it.
        if (!(foco instanceof ItemEntity bola) || bola.isRemoved()) { terminar(); return; }
        if (etapa == 0) {
            if (alvo == null) {
                Vec3 atras = pontoNoChao(bola.position(), 3);
                if (atras == null) { terminar(); return; }
                alvo = atras.add(0, 0.3, 0);
            }
            mover(alvo, 0.14, true);
            olharPara(bola.position());
            if (position().distanceToSqr(alvo) < 0.4) etapa = 1;
        } else {
            mover(bola.position().add(0, 0.25, 0), 0.3, false);
            if (distanceToSqr(bola) < 0.6) {
                // Horizontal direction from the companion to the ball, or +X when they overlap.
                // The kick is 0.45 sideways and 0.25 up, then it recoils and goes back to step 0
                // to line up again.
                Vec3 dir = bola.position().subtract(position()).multiply(1, 0, 1);
                if (dir.lengthSqr() < 0.001) dir = new Vec3(1, 0, 0);
                dir = dir.normalize();
                bola.setDeltaMovement(dir.x * 0.45, 0.25, dir.z * 0.45);
                bola.hurtMarked = true;
                som(SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 0.5f, 1.2f);
                etapa = 0;
                alvo = null;
                // recua um pouco
                vel = vel.scale(-0.5);
            }
        }
    }

    /** Rabinho: gira depressa em volta de si mesmo perto do chão, como quem corre atrás do próprio rabo. */
    private void rabo() {
        // Step 0 lands on a ground spot within 4. Step 1 pins the body to a tiny circle of radius
        // 0.35, a turn about every 12.6 ticks at 0.5 rad per tick, facing along the turn.
        if (etapa == 0) {
            if (alvo == null) alvo = pontoNoChao(position(), 4);
            if (alvo == null) { terminar(); return; }
            mover(alvo.add(0, 0.3, 0), 0.1, false);
            if (position().distanceToSqr(alvo.add(0, 0.3, 0)) < 0.1) {
                etapa = 1; centro = position();
            }
            return;
        }
        // gira num círculo pequeno rente ao chão, de frente para a volta
        double t = tickCount + fase;
        vel = Vec3.ZERO;
        setPos(centro.x + Math.cos(t * 0.5) * 0.35, centro.y + Math.abs(Math.sin(t * 0.5)) * 0.08,
                centro.z + Math.sin(t * 0.5) * 0.35);
        setYRot((float) Math.toDegrees(t * 0.5) + 180f);
        giro(15f); // inclina o corpo
        if (tickCount % 12 == 0) som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.3f, 1.2f + random.nextFloat() * 0.8f);
        // Switches two ticks before modoAte. Otherwise viver's timeout would call terminar and the
        // dizzy ending would never play.
        if (tickCount >= modoAte - 2) trocar(ZONZO, 50);
    }

    /** Soluço: paradinha no ar e "HIC!" com pulinho no lugar. */
    private void soluco() {
        // Holds the spot where the hiccups began. The first hiccup comes 10 ticks in (set in
        // prepararNovo) and later ones every 20–44 ticks.
        if (centro == null) centro = position();
        mover(centro, 0.06, true);
        if (tickCount >= proximoAlvo) {
            proximoAlvo = tickCount + 20 + random.nextInt(25);
            vel = vel.add(0, 0.28, 0); // pulinho
            // Alert pose for the hiccup; it goes back to idle at the next multiple of 10 ticks.
            estado(1);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.45f, 1.9f);
            if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.BUBBLE_POP,
                    getX(), getY() + 0.4, getZ(), 2, 0.1, 0.1, 0.1, 0.02);
        } else if (tickCount % 10 == 0) {
            estado(0);
        }
    }

    /** Espirro: aproxima da planta e "ATCHIM!", recuando com o tranco. */
    private void espirro() {
        // alvo is the plant point from acharPlanta, 0.6 above the block centre; step 0 settles 0.7
        // higher.
        if (alvo == null) { terminar(); return; }
        Vec3 perto = alvo.add(0, 0.7, 0);
        if (etapa == 0) {
            mover(perto, 0.12, true);
            olharPara(alvo);
            if (position().distanceToSqr(perto) < 0.2) {
                etapa = 1;
                proximoAlvo = tickCount + 30;
            }
            return;
        }
        if (etapa == 1) {
            vel = Vec3.ZERO;
            olharPara(alvo);
            // a tensão do espirro acumula e estoura
            int carga = proximoAlvo - tickCount;
            if (tickCount % 10 == 0) som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.3f, 1f + (30 - carga) / 30f);
            giro(-(30 - carga) * 0.6f);
            // The sneeze: puff in front, recoil 0.5 backwards plus 0.15 up, and a 30-tick drift in
            // step 2.
            if (carga <= 0) {
                som(SoundEvents.PANDA_SNEEZE, 0.6f, 1.8f);
                Vec3 frente = Vec3.directionFromRotation(0, getYRot());
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.POOF,
                        getX() + frente.x * 0.4, getY() + 0.2, getZ() + frente.z * 0.4, 6, 0.1, 0.1, 0.1, 0.03);
                vel = frente.scale(-0.5).add(0, 0.15, 0);
                giro(25f);
                estado(1);
                etapa = 2;
                proximoAlvo = tickCount + 30;
            }
            return;
        }
        // Step 2 only integrates: speed and tilt each decay by 15% per tick until the timer ends
        // the mode.
        vel = vel.scale(0.85);
        passo();
        giro(giroAtual() * 0.85f);
        if (tickCount >= proximoAlvo) terminar();
    }

    /**
     * Synced tilt as last set, used by modes that tilt relative to the current angle.
     */
    float giroAtual() {
        return entityData.get(GIRO);
    }

    /** Coro no lugar: o puxador toca flauta e os acompanhantes respondem com sinos. */
    private void cantar() {
        // The initiator (indice 0) plays flute and up to two joiners play chimes 4 semitones
        // higher. Every 8 ticks it advances a 12-note tune, about 96 ticks per cycle.
        if (centro == null) centro = position();
        double t = tickCount + fase;
        mover(centro.add(0, Math.sin(t * 0.08) * 0.2, 0), 0.06, false);
        if (foco != null) olharPara(foco.position());
        if (tickCount % 8 == 0) {
            // melodia; os acompanhantes cantam uma terça acima
            int[] pauta = {0, 2, 4, 5, 7, 5, 4, 2, 0, 4, 7, 12};
            int nota = pauta[(tickCount / 8) % pauta.length] + (indice == 0 ? 0 : 4);
            // Semitone to pitch: 2^((n-12)/12), so note 0 gives 0.5, 12 gives 1.0 and a joiner's
            // 16 gives about 1.26.
            float pitch = (float) Math.pow(2.0, (nota - 12) / 12.0);
            som(indice == 0 ? SoundEvents.NOTE_BLOCK_FLUTE.value() : SoundEvents.NOTE_BLOCK_CHIME.value(),
                    0.25f, pitch);
            if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.NOTE, getX(), getY() + 0.6,
                    getZ(), 0, nota / 24.0, 0, 0, 1);
            estado(nota > 6 ? 1 : 0);
        }
    }

    /** Sentinela: patrulha os cantos da região, voando acima do chão e varrendo com o olhar. */
    private void sentinela() {
        // Patrols the four corners of the preferred region, or of the area if there is none, each
        // inset 1 block. Arriving within about 1.22 blocks advances to the next corner.
        AABB zona = quente != null ? quente : area;
        if (alvo == null || position().distanceToSqr(alvo) < 1.5) {
            indice = (indice + 1) % 4;
            double[][] cantos = {
                    {zona.minX + 1, zona.minZ + 1}, {zona.maxX - 1, zona.minZ + 1},
                    {zona.maxX - 1, zona.maxZ - 1}, {zona.minX + 1, zona.maxZ - 1}};
            double x = cantos[indice][0], z = cantos[indice][1];
            // Flies 4.5 above the ground at the corner but never above area.maxY - 1. prepararNovo
            // randomizes indice, so the first corner is random.
            alvo = new Vec3(x, Math.min(area.maxY - 1, chao(new Vec3(x, getY(), z)) + 4.5), z);
            som(SoundEvents.NOTE_BLOCK_BASS.value(), 0.25f, 1.2f);
        }
        mover(alvo, 0.11, false);
        // Turns only while moving horizontally. It aims along its travel plus a ±45° sweep with a
        // period of about 126 ticks (2π/0.05) and closes 15% of the gap per tick.
        if (vel.horizontalDistanceSqr() > 1.0E-4) { // não gira à toa parado
            float desejado = (float) Math.toDegrees(Math.atan2(-vel.x, vel.z))
                    + (float) Math.sin((tickCount + fase) * 0.05) * 45f; // varre a cabeça
            setYRot(getYRot() + net.minecraft.util.Mth.wrapDegrees(desejado - getYRot()) * 0.15f);
        }
    }

    private boolean acharJanela() {
        // Scans the box up to 14 blocks out and 5 up or down for glass blocks or panes inside the
        // area and picks one at random.
        net.minecraft.core.BlockPos vidro = acharBloco(14, 5,
                e -> e.is(net.neoforged.neoforge.common.Tags.Blocks.GLASS_BLOCKS)
                        || e.is(net.neoforged.neoforge.common.Tags.Blocks.GLASS_PANES));
        if (vidro == null) return false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Vec3 centroVidro = Vec3.atCenterOf(vidro);
            Vec3 fora = Vec3.atCenterOf(vidro.relative(d));
            Vec3 dentro = Vec3.atCenterOf(vidro.relative(d.getOpposite()));
            // Both neighbours across the glass on this axis must be free; otherwise it tries the
            // next horizontal direction.
            if (bloqueado(fora) || bloqueado(dentro)) continue;
            // fica do lado que tem cobertura em cima (dentro de casa)
            boolean maisAlto = level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(fora.x), (int) Math.floor(fora.z)) > fora.y + 1;
            Vec3 lado = maisAlto ? fora : dentro;
            alvo = lado.add(centroVidro.subtract(lado).scale(0.35)); // um passo para o lado do vidro
            ponto2 = centroVidro;
            return true;
        }
        return false;
    }

    /** Janela: se aproxima e espia de perto; bate no vidro de vez em quando. */
    private void janela() {
        // Needs both points from acharJanela: alvo, the viewing spot, and ponto2, the glass
        // centre.
        if (alvo == null || ponto2 == null) { terminar(); return; }
        mover(alvo.add(0, Math.sin((tickCount + fase) * 0.06) * 0.08, 0), 0.1, true);
        // Looks at a point four times the spot-to-glass distance past the glass, which keeps it
        // facing through the pane.
        olharPara(ponto2.add(ponto2.subtract(alvo).scale(4))); // olha através do vidro
        // Every 90 ticks it taps the glass and shows the alert pose for 20 ticks.
        if (tickCount % 90 == 0) {
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.25f, 1.2f); // "toc" no vidro
            estado(1);
        } else if (tickCount % 90 == 20) estado(0);
    }

    /** Sol: pousa num alto a céu aberto e fica quieto tomando sol. */
    private void sol() {
        // alvo is the highest open spot from acharAlto. Step 0 flies there, then it stays pinned
        // with a 0.015 bob.
        if (alvo == null) { terminar(); return; }
        if (etapa == 0) {
            mover(alvo, 0.12, true);
            if (position().distanceToSqr(alvo) < 0.2) etapa = 1;
            return;
        }
        vel = Vec3.ZERO;
        setPos(alvo.x, alvo.y + Math.sin((tickCount + fase) * 0.03) * 0.015, alvo.z);
        // Tilt eases 5% per tick toward 75°.
        giro(giroAtual() + (75f - giroAtual()) * 0.05f); // inclina devagar
        if (tickCount % 120 == 0) setYRot(getYRot() + 40f); // muda o ângulo da vista
        // sai se o jogador chega perto
        Player perto = level().getNearestPlayer(this, 1.8);
        // A non-spectator player within 1.8 blocks makes it leave.
        if (perto != null && !perto.isSpectator()) { estado(1); terminar(); }
    }

    private boolean acharBau() {
        // Picks a random chest within 14 blocks (5 vertically) in the area. It needs free space
        // 0.9 and 1.4 above the chest centre, and it lands 1.2 above the centre.
        net.minecraft.core.BlockPos c = acharBloco(14, 5,
                e -> e.is(net.minecraft.world.level.block.Blocks.CHEST));
        if (c == null) return false;
        Vec3 em = Vec3.atCenterOf(c).add(0, 0.9, 0);
        if (bloqueado(em) || bloqueado(em.add(0, 0.5, 0))) return false;
        // The chest is stored in porta so tampa and limpar can find it again.
        porta = c;
        alvo = em.add(0, 0.3, 0); // pousa em cima do baú
        return true;
    }

    /** Baú: abre a tampa, espia um instante (balança lá dentro) e fecha. */
    private void bau() {
        // Step 0 flies to the lid. On landing it opens the chest and stays 50–99 ticks.
        if (porta == null || alvo == null) { terminar(); return; }
        if (etapa == 0) {
            mover(alvo, 0.12, true);
            olharPara(Vec3.atCenterOf(porta));
            if (position().distanceToSqr(alvo) < 0.2) {
                etapa = 1;
                tampa(true);
                proximoAlvo = tickCount + 50 + random.nextInt(50);
            }
            return;
        }
        double t = tickCount + fase;
        vel = Vec3.ZERO;
        // Sinks 0.25 while peeking, swaying ±0.1, and closes the lid when the timer ends.
        setPos(alvo.x + Math.sin(t * 0.1) * 0.1, alvo.y - 0.25 + Math.sin(t * 0.2) * 0.1, alvo.z);
        if (tickCount % 15 == 0) som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.25f, 1.4f + random.nextFloat() * 0.6f);
        if (tickCount >= proximoAlvo) { tampa(false); terminar(); }
    }

    /** Anima a tampa e o som do baú (aberto/fechado) via a animação de bloco do vanilla. */
    private void tampa(boolean abrir) {
        // If the block is no longer a chest, the lid is only marked closed and nothing is sent.
        if (porta == null || !level().getBlockState(porta).is(net.minecraft.world.level.block.Blocks.CHEST)) {
            bauAberto = false; return;
        }
        // Chest block event 1 carries the opener count to the chest's block entity: 1 swings the
        // lid open and 0 closes it.
        level().blockEvent(porta, net.minecraft.world.level.block.Blocks.CHEST, 1, abrir ? 1 : 0);
        som(abrir ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE, 0.4f, 1.2f);
        bauAberto = abrir;
    }

    private boolean acharNota() {
        // A random note block within 14 blocks (5 vertically) in the area, with air one block
        // above its centre. It lands 1.1 above the centre.
        net.minecraft.core.BlockPos nb = acharBloco(14, 5,
                e -> e.is(net.minecraft.world.level.block.Blocks.NOTE_BLOCK));
        if (nb == null) return false;
        Vec3 em = Vec3.atCenterOf(nb).add(0, 1.0, 0);
        if (bloqueado(em)) return false;
        porta = nb;
        alvo = em.add(0, 0.1, 0);
        return true;
    }

    /** Nota: pousa sobre o bloco e o toca várias vezes, quicando junto. */
    private void nota() {
        // prepararNovo sets proximoAlvo to 0, so the first note plays on the tick it lands.
        if (porta == null || alvo == null) { terminar(); return; }
        if (etapa == 0) {
            mover(alvo, 0.12, true);
            if (position().distanceToSqr(alvo) < 0.2) etapa = 1;
            return;
        }
        mover(alvo, 0.08, false);
        if (tickCount >= proximoAlvo) {
            // Plays every 5 or 10 ticks. Note block event 0 plays the block's note.
            proximoAlvo = tickCount + (random.nextBoolean() ? 5 : 10);
            if (level().getBlockState(porta).is(net.minecraft.world.level.block.Blocks.NOTE_BLOCK)) {
                level().blockEvent(porta, net.minecraft.world.level.block.Blocks.NOTE_BLOCK, 0, 0);
            }
            // Drops 0.12 below its resting height on each hit; mover pulls it back up over the
            // next ticks.
            setPos(getX(), alvo.y - 0.12, getZ()); // o bloco "vibra" e ela quica junto
            // Thirteen notes, after which it ends.
            if (++indice > 12) terminar();
        }
    }

    /** Fila indiana: o líder passeia; cada um segue colado atrás do anterior como num cordão. */
    private void fila() {
        // Leader: picks a point up to 10 blocks away on each arrival. The fifth pick ends the
        // line, so there are four legs, and a failed pick still counts.
        if (lider) {
            if (alvo == null || position().distanceToSqr(alvo) < 1.0) {
                alvo = pontoNoAr(position(), 10);
                // o líder desfaz a fila depois de um passeio
                if (++indice > 4) { terminar(); return; }
            }
            if (alvo != null) mover(alvo, 0.13, true);
            olharPara(position().add(vel));
            return;
        }
        // Followers point at the one in front of them, so once any member leaves FILA the ones
        // behind it end one after another.
        if (!(foco instanceof CompanheiroEntity frente) || frente.modo != FILA) { terminar(); return; }
        // Aims 1.3 blocks behind the one in front, along that one's facing.
        Vec3 atras = frente.position().subtract(Vec3.directionFromRotation(0, frente.getYRot()).scale(1.3));
        mover(atras, 0.2, false);
        olharPara(frente.position());
    }

    /** Carinho: os dois ficam juntinhos, se aproximando e afastando, trocando coraçõezinhos. */
    private void carinho() {
        // Each partner keeps 0.35–0.70 blocks from the shared midpoint on its own side, so the gap
        // breathes between 0.7 and 1.4 blocks.
        if (!(foco instanceof CompanheiroEntity par) || par.modo != CARINHO) { terminar(); return; }
        double t = tickCount + fase;
        Vec3 meio = position().add(par.position()).scale(0.5);
        // lado a lado em volta do ponto médio, a distância variando
        Vec3 lado = position().subtract(par.position()).multiply(1, 0, 1);
        // Falls back to +X when the two share a spot, keeping normalize from getting a zero
        // vector.
        if (lado.lengthSqr() < 1.0E-4) lado = new Vec3(1, 0, 0);
        Vec3 destino = meio.add(lado.normalize().scale(0.35 + Math.abs(Math.sin(t * 0.08)) * 0.35))
                .add(0, Math.sin(t * 0.1) * 0.08, 0);
        mover(destino, 0.08, false);
        olharPara(par.position());
        giro((float) Math.sin(t * 0.08) * 12f);
        if (tickCount % 30 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.5, getZ(), 1, 0.1, 0.1, 0.1, 0);
        }
        if (tickCount % 40 == 0) som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.25f, 1.7f);
    }

    /** Zonzo: cambaleia no ar girando, com faíscas em volta. */
    private void zonzo() {
        // Aims at a point up to 0.8 away relative to where it is now, with a slight downward bias,
        // so it wobbles and sinks a little instead of holding a spot.
        double t = tickCount + fase;
        double r = 0.8;
        mover(position().add(Math.sin(t * 0.5) * r, Math.sin(t * 0.3) * 0.2 - 0.02,
                Math.cos(t * 0.45) * r), 0.05, false);
        giro(30f * (float) Math.sin(t * 0.25)); // cambaleia
        setYRot(getYRot() + 9f);
        if (tickCount % 8 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + 0.5, getZ(), 2, 0.2, 0.05, 0.2, 0);
        }
    }

    /** Mosquito: investidas curtas em ziguezague ao redor do ponto de partida, zunindo. */
    private void mosquito() {
        // Darts around the spot where it started. Gaussian offsets have a spread of 1.2
        // horizontally and 0.6 vertically, and it retargets every 8–21 ticks. A solid target falls
        // back to the centre.
        if (centro == null) centro = position();
        if (alvo == null || tickCount >= proximoAlvo) {
            alvo = centro.add(random.nextGaussian() * 1.2, random.nextGaussian() * 0.6,
                    random.nextGaussian() * 1.2);
            if (bloqueado(alvo)) alvo = centro;
            proximoAlvo = tickCount + 8 + random.nextInt(14);
            // About one dart in three buzzes and shows the alert pose.
            if (random.nextInt(3) == 0) { som(SoundEvents.NOTE_BLOCK_HAT.value(), 0.35f, 1.8f); estado(1); }
            else estado(0);
        }
        mover(alvo, 0.3, false);
        olharPara(alvo);
    }

    /** Bloco de um tipo dentro da área e perto, escolhido ao acaso; null se nenhum. */
    private net.minecraft.core.BlockPos acharBloco(int raioXZ, int raioY,
                                                  java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> tipo) {
        net.minecraft.core.BlockPos base = blockPosition();
        java.util.List<net.minecraft.core.BlockPos> hits = new java.util.ArrayList<>();
        // Scans every block in the box: with radii 14 and 5 that is 29×11×29 = 9251 positions per
        // call, keeping those inside the area and loaded.
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.betweenClosed(
                base.offset(-raioXZ, -raioY, -raioXZ), base.offset(raioXZ, raioY, raioXZ))) {
            if (!area.contains(bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5)) continue;
            if (!level().hasChunkAt(bp)) continue;
            // betweenClosed hands out one reused mutable position, so each hit is copied with
            // immutable().
            if (tipo.test(level().getBlockState(bp))) hits.add(bp.immutable());
        }
        // All hits are equally likely.
        return hits.isEmpty() ? null : hits.get(random.nextInt(hits.size()));
    }

    private boolean acharColmeia() {
        // Scans 33×13×33 blocks for beehives and nests. The local named modo here is the hive's
        // facing, not the mode.
        net.minecraft.core.BlockPos c = acharBloco(16, 6,
                e -> e.is(net.minecraft.tags.BlockTags.BEEHIVES));
        if (c == null) return false;
        // a entrada fica na face para onde a colmeia aponta
        Direction modo = level().getBlockState(c).getValue(BeehiveBlock.FACING);
        // The entrance is the block next to the hive's front face, and it must be free.
        Vec3 entrada = Vec3.atCenterOf(c.relative(modo));
        if (bloqueado(entrada)) return false;
        porta = c;
        alvo = entrada;
        return true;
    }

    /** Colmeia: espia a entrada, às vezes entra um tempo e sai pingando mel; pode atiçar uma abelha. */
    private void colmeia() {
        // Step 0 flies to the entrance. Arrival resets the mode to end 400 ticks later, replacing
        // the 700 set in prepararNovo.
        if (porta == null || alvo == null) { terminar(); return; }
        Vec3 dentro = Vec3.atCenterOf(porta);
        if (etapa == 0) {
            mover(alvo, 0.13, true);
            olharPara(dentro);
            if (position().distanceToSqr(alvo) < 0.3) {
                etapa = 1;
                proximoAlvo = tickCount + 40 + random.nextInt(40);
                modoAte = tickCount + 400;
            }
            return;
        }
        if (etapa == 1) {
            // espia a entrada, aproximando e afastando
            double t = tickCount + fase;
            // Peeking moves 5% to 45% of the way from the entrance toward the hive centre, in X
            // and Z only, with a small vertical bob.
            double aprox = 0.25 + Math.sin(t * 0.2) * 0.2;
            vel = Vec3.ZERO;
            setPos(alvo.x + (dentro.x - alvo.x) * aprox, alvo.y + Math.sin(t * 0.3) * 0.05,
                    alvo.z + (dentro.z - alvo.z) * aprox);
            olharPara(dentro);
            if (tickCount >= proximoAlvo) {
                // With a 60% chance it goes inside: invisible and moved into the hive centre for
                // 60–139 ticks. Otherwise the mode ends.
                if (random.nextInt(10) < 6) {
                    etapa = 2;
                    dentroColmeia = true;
                    setInvisible(true);
                    setPos(dentro.x, dentro.y, dentro.z);
                    som(SoundEvents.BEEHIVE_ENTER, 0.6f, 1.3f);
                    proximoAlvo = tickCount + 60 + random.nextInt(80);
                } else terminar();
            }
            return;
        }
        // Inside the hive. dentroColmeia lets limpar bring it back out if the mode is cut off now.
        if (etapa == 2) {
            // lá dentro (invisível, zumbindo)
            vel = Vec3.ZERO;
            if (tickCount % 15 == 0) som(SoundEvents.BEEHIVE_WORK, 0.4f, 1.5f);
            if (tickCount >= proximoAlvo) {
                sairColmeia();
                som(SoundEvents.BEEHIVE_EXIT, 0.6f, 1.3f);
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.DRIPPING_HONEY,
                        getX(), getY(), getZ(), 6, 0.2, 0.1, 0.2, 0);
                // às vezes sai atiçando uma abelha próxima
                List<Bee> abelhas = level().getEntitiesOfClass(Bee.class, getBoundingBox().inflate(16), Entity::isAlive);
                // On leaving, if bees are within 16 blocks there is a 40% chance to flee from one
                // for 80 ticks. Otherwise it hovers for 50 ticks.
                if (!abelhas.isEmpty() && random.nextInt(10) < 4) {
                    foco = abelhas.get(random.nextInt(abelhas.size()));
                    etapa = 3;
                    proximoAlvo = tickCount + 80;
                    estado(1);
                    som(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.5f, 1.1f);
                } else {
                    etapa = 4;
                    proximoAlvo = tickCount + 50;
                }
            }
            return;
        }
        if (etapa == 3) {
            // foge da abelha, que vai atrás
            if (!(foco instanceof Bee belha)) { terminar(); return; }
            // Runs 3 blocks ahead, away from the bee, slightly upward, while the bee is pulled
            // after it at 0.22.
            Vec3 atras = position().subtract(belha.position());
            if (atras.lengthSqr() < 0.001) atras = new Vec3(1, 0, 0);
            atras = atras.normalize();
            mover(position().add(atras.scale(3)).add(0, 0.3, 0), 0.2, true);
            perseguir(belha, 0.22);
            if (tickCount >= proximoAlvo) terminar();
            return;
        }
        // etapa 4: flutua acima da entrada pingando mel por um tempo
        mover(alvo.add(0, 1.5, 0), 0.08, true);
        if (tickCount % 6 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FALLING_HONEY, getX(), getY() - 0.1, getZ(), 1, 0.05, 0, 0.05, 0);
        }
        if (tickCount >= proximoAlvo) terminar();
    }

    private void sairColmeia() {
        dentroColmeia = false;
        setInvisible(false);
        // Returns to the entrance point, so it never reappears inside the hive block.
        if (alvo != null) setPos(alvo.x, alvo.y, alvo.z);
    }

    /** Montaria: sobe num bicho e vai junto; a galinha leva empurrõezinhos para a frente. */
    private void montar() {
        // The mount is a chicken or bee chosen in prepararNovo. The seat is 0.05 above the top of
        // its hitbox, and step 0 flies 0.4 above that.
        if (!(foco instanceof Mob bicho) || !bicho.isAlive()) { terminar(); return; }
        Vec3 assento = bicho.position().add(0, bicho.getBbHeight() + 0.05, 0);
        if (etapa == 0) {
            mover(assento.add(0, 0.4, 0), 0.15, false);
            olharPara(bicho.position());
            if (position().distanceToSqr(assento.add(0, 0.4, 0)) < 0.3) {
                etapa = 1;
                estado(1);
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 1.8f); // sobe
            }
            return;
        }
        // sentado: acompanha o corpo do bicho (segue andando e olhando para a frente)
        vel = Vec3.ZERO;
        setPos(assento.x, assento.y, assento.z);
        setYRot(bicho.getYRot());
        // Every 40 ticks a chicken gets a 0.3 shove forward along its own facing, which makes it
        // walk around with the rider.
        if (tickCount % 40 == 0) {
            estado(0);
            if (bicho instanceof Chicken galinha) {
                // empurrãozinho para a frente
                Vec3 empurrao = Vec3.directionFromRotation(0, galinha.getYRot()).scale(0.3);
                galinha.push(empurrao.x, 0.06, empurrao.z);
                galinha.hurtMarked = true;
                if (random.nextBoolean()) som(SoundEvents.CHICKEN_AMBIENT, 0.5f, 1.2f);
            }
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.3f, 1.5f + random.nextFloat() * 0.5f);
        }
    }

    /** Zoar na abelha: cutuca algumas vezes, foge da abelha furiosa, leva a ferroada e fica zonzo. */
    private void zoarAbelha() {
        // indice, set to 3–5 in prepararNovo, is the number of pokes before the bee turns on it.
        if (!(foco instanceof Bee belha) || !belha.isAlive()) { terminar(); return; }
        if (etapa == 0) {
            // provocação: dá voltas pertinho e cutuca
            double t = (tickCount + fase) * 0.12;
            Vec3 volta = belha.position().add(Math.cos(t) * 0.9, 0.3 + Math.sin(t * 0.8) * 0.2, Math.sin(t) * 0.9);
            mover(volta, 0.15, true);
            olharPara(belha.position());
            // A poke lands only on the 30-tick beat and within about 1.73 blocks (squared 3), so
            // some beats pass without a poke.
            if (tickCount % 30 == 0 && distanceToSqr(belha) < 3) {
                empurrar(belha, 0.2, 0.05);
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 2f);
                estado(1);
                if (--indice <= 0) {
                    // fúria: a abelha passa a persegui-lo
                    etapa = 1;
                    proximoAlvo = tickCount + 140;
                    som(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.7f, 1.0f);
                }
            } else if (tickCount % 30 == 15) estado(0);
            return;
        }
        if (etapa == 1) {
            // foge da abelha que o persegue
            if (tickCount % 5 == 0 && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ANGRY_VILLAGER, belha.getX(), belha.getY() + 0.6, belha.getZ(),
                        1, 0.1, 0.1, 0.1, 0);
            }
            // Flees mostly horizontally, with the vertical part scaled to 30%, while the bee is
            // driven after it at 0.3.
            Vec3 atras = position().subtract(belha.position()).multiply(1, 0.3, 1);
            if (atras.lengthSqr() < 0.001) atras = new Vec3(1, 0, 0);
            atras = atras.normalize();
            mover(position().add(atras.scale(3)), 0.16, true);
            perseguir(belha, 0.3); // a abelha vai atrás
            estado(1);
            // The sting comes on contact within 1 block or after 140 ticks of fleeing. It is
            // thrown 0.6 along the flee direction and tilted a further 120°.
            if (distanceToSqr(belha) < 1.0 || tickCount >= proximoAlvo) {
                // leva a ferroada e é arremessado
                som(SoundEvents.BEE_STING, 0.7f, 1.2f);
                som(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.5f);
                vel = atras.scale(0.6).add(0, 0.2, 0);
                giro(giroAtual() + 120f);
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.CRIT,
                        getX(), getY() + 0.3, getZ(), 8, 0.2, 0.2, 0.2, 0.1);
                etapa = 2;
                proximoAlvo = tickCount + 30;
            }
            return;
        }
        // atordoado, perdendo o impulso
        vel = vel.scale(0.85);
        passo();
        if (tickCount >= proximoAlvo) { giro(0); trocar(ZONZO, 70); }
    }

    // ===== interação com NPCs =====

    /** NPC ao acaso perto e dentro da área, ou null. */
    private LivingEntity acharNpc() {
        // NPC modes only work on the server in the overworld. Candidates from NpcLookup.perto are
        // kept only inside the area grown by 4 blocks.
        if (!(level() instanceof ServerLevel sl)) return null;
        if (level().dimension() != Level.OVERWORLD) return null;
        List<LivingEntity> perto = NpcLookup.perto(sl, position(), 70);
        perto.removeIf(npc -> !area.inflate(4).contains(npc.position()));
        return perto.isEmpty() ? null : perto.get(random.nextInt(perto.size()));
    }

    /** Aproxima do ponto de visita; devolve verdadeiro quando já está posicionado junto do NPC. */
    private boolean chegouNpc(LivingEntity npc, Vec3 destino, int base, int sorteio) {
        // After arrival (etapa ≥ 1) it always reports true. On the arrival tick itself it still
        // returns false.
        if (etapa != 0) return true;
        mover(destino, 0.16, true);
        olharPara(npc.getEyePosition());
        if (position().distanceToSqr(destino) < 2.5) {
            etapa = 1;
            // The 900- or 1100-tick value set at the start only covers the approach; arrival
            // replaces it. For npcVisita, 200 + [0,160) gives 200–359 ticks counted from arrival.
            modoAte = tickCount + base + random.nextInt(sorteio);
        }
        return false;
    }

    /** Visita: voa em círculos lentos ao redor da cabeça do NPC. */
    private void npcVisita() {
        if (!(foco instanceof LivingEntity npc) || !npc.isAlive()) { terminar(); return; }
        double t = (tickCount + fase) * 0.05;
        // Orbits 1.4 blocks around the NPC's eyes, a turn about every 126 ticks, bobbing ±0.25.
        Vec3 ponto = npc.getEyePosition().add(Math.cos(t) * 1.4, 0.2 + Math.sin(t * 1.7) * 0.25,
                Math.sin(t) * 1.4);
        if (!chegouNpc(npc, ponto, 200, 160)) return;
        mover(ponto, 0.1, true);
        olharPara(npc.getEyePosition());
        if (tickCount >= bipe) {
            bipe = tickCount + 20 + random.nextInt(35);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.35f, 1f + random.nextFloat());
            // About one chirp in three switches to the alert pose.
            estado(random.nextInt(3) == 0 ? CURIOSO : VOAR);
        }
    }

    /** Análise: para diante do rosto do NPC e o escaneia com o raio. */
    private void npcAnalisa() {
        if (!(foco instanceof LivingEntity npc) || !npc.isAlive()) { terminar(); return; }
        // Stands 2.2 blocks out along the NPC's head direction and 0.3 above eye level, circling
        // there within 0.6.
        Vec3 ombro = npc.getEyePosition().add(Vec3.directionFromRotation(0, npc.getYHeadRot()).scale(2.2))
                .add(0, 0.3, 0);
        if (!chegouNpc(npc, ombro, 160, 100)) return;
        double t = tickCount + fase;
        mover(ombro.add(Math.sin(t * 0.05) * 0.6, 0, Math.cos(t * 0.05) * 0.6), 0.1, true);
        olharPara(npc.getEyePosition());
        // The beam lasts 50 ticks; viver then clears it and imposes the 240-tick cooldown.
        if (alvoLaser() == -1 && tickCount >= laserRecarga) {
            entityData.set(LASER, npc.getId());
            laserAte = tickCount + 50;
            estado(CURIOSO);
            som(SoundEvents.GUARDIAN_ATTACK, 0.35f, 1.6f);
        }
    }

    /** Cabeça: pousa na cabeça do NPC e fica olhando em volta. */
    private void npcCabeca() {
        if (!(foco instanceof LivingEntity npc) || !npc.isAlive()) { terminar(); return; }
        // Three steps: step 0 reaches 0.6 above the head through chegouNpc, step 1 sinks until
        // within about 0.22 of the top, step 2 sits pinned there.
        Vec3 testa = npc.position().add(0, npc.getBbHeight() + 0.1, 0);
        if (!chegouNpc(npc, testa.add(0, 0.6, 0), 200, 200)) return;
        double t = tickCount + fase;
        if (etapa == 1) {
            mover(testa, 0.06, false);
            if (position().distanceToSqr(testa) < 0.05) {
                etapa = 2;
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 1.9f);
            }
            return;
        }
        vel = Vec3.ZERO;
        setPos(testa.x, testa.y + Math.sin(t * 0.08) * 0.02, testa.z);
        // Head turns ±50° around the NPC's head yaw, slowly.
        setYRot(npc.getYHeadRot() + (float) Math.sin(t * 0.03) * 50f);
        if (tickCount % 90 == 0) som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.25f, 1.6f);
    }

    /** Zoar: provoca à frente da cara e dá uma bicada no rosto quando investe. */
    private void npcZoar() {
        if (!(foco instanceof LivingEntity npc) || !npc.isAlive()) { terminar(); return; }
        // Works from a point 0.7 in front of the NPC's eyes. The approach ends 0.8 above it.
        Vec3 frente = npc.getEyePosition().add(Vec3.directionFromRotation(0, npc.getYHeadRot()).scale(0.7));
        if (!chegouNpc(npc, frente.add(0, 0.8, 0), 220, 120)) return;
        double t = tickCount + fase;
        // Step 1 circles the face. Each chirp, every 30–59 ticks, has a 50% chance to start a
        // dash.
        if (etapa == 1) {
            // provocação: gira ao redor da cara
            mover(frente.add(Math.cos(t * 0.35) * 0.7, Math.sin(t * 0.5) * 0.3, Math.sin(t * 0.35) * 0.7),
                    0.2, false);
            setYRot(getYRot() + 20f);
            if (tickCount >= bipe) {
                bipe = tickCount + 30 + random.nextInt(30);
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 2f);
                if (random.nextBoolean()) etapa = 2; // investe
            }
        } else if (etapa == 2) {
            // investida no rosto
            mover(npc.getEyePosition(), 0.3, false);
            olharPara(npc.getEyePosition());
            // The peck lands within about 0.89 blocks of the eyes. It bounces away at 0.5 plus 0.2
            // up and taunts for 40 ticks in step 3.
            if (position().distanceToSqr(npc.getEyePosition()) < 0.8) {
                som(SoundEvents.NOTE_BLOCK_SNARE.value(), 0.6f, 1.4f);
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.CRIT,
                        npc.getX(), npc.getEyeY(), npc.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
                Vec3 fuga = position().subtract(npc.getEyePosition());
                if (fuga.lengthSqr() < 0.001) fuga = new Vec3(0, 1, 0);
                vel = fuga.normalize().scale(0.5).add(0, 0.2, 0);
                etapa = 3;
                proximoAlvo = tickCount + 40;
                estado(1);
            }
        } else {
            // recuo com pirraça
            Vec3 atras = position().subtract(npc.position()).multiply(1, 0, 1);
            if (atras.lengthSqr() < 0.001) atras = new Vec3(1, 0, 0);
            mover(npc.getEyePosition().add(atras.normalize().scale(4)).add(0, 1, 0), 0.18, true);
            olharPara(npc.getEyePosition());
            if (tickCount % 6 == 0) {
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.3f, 1.6f + (tickCount % 18) / 18f);
            }
            if (tickCount >= proximoAlvo) { etapa = 1; estado(0); }
        }
    }

    /** Favorito: fica junto da cabeça do NPC preferido, olhando para ele ou para onde ele olha. */
    private void npcFavorito() {
        if (!(foco instanceof LivingEntity npc) || !npc.isAlive()) { terminar(); return; }
        // The offset is (-cos yaw, -sin yaw)·0.8. At head yaw 0 that is 0.8 toward -X, 0.2 above
        // the top of the NPC.
        float yaw = npc.getYHeadRot() * Mth.DEG_TO_RAD;
        Vec3 atras = npc.position().add(-Math.cos(yaw) * 0.8, npc.getBbHeight() + 0.2, -Math.sin(yaw) * 0.8);
        if (!chegouNpc(npc, atras, 300, 300)) return;
        double t = tickCount + fase;
        mover(atras.add(Math.sin(t * 0.04) * 0.3, Math.sin(t * 0.09) * 0.1, Math.cos(t * 0.04) * 0.3), 0.08, true);
        // às vezes olha para frente (a mesma vista do NPC)
        if (tickCount % 100 < 60) olharPara(npc.getEyePosition());
        else olharPara(position().add(Vec3.directionFromRotation(0, npc.getYHeadRot()).scale(3)));
        if (tickCount >= bipe) {
            bipe = tickCount + 60 + random.nextInt(80);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.3f, 1.3f + random.nextFloat() * 0.4f);
        }
    }

    /** Carona: pousa na cabeça do jogador e desce se ele agachar ou sair da área. */
    private void carona() {
        // Step 0 flies 0.5 above the player's head. Arrival sets the ride to last 120–259 ticks.
        if (!(foco instanceof Player jogador) || jogador.isSpectator()) { terminar(); return; }
        Vec3 cabeca = jogador.position().add(0, jogador.getBbHeight() + 0.1, 0);
        if (etapa == 0) {
            mover(cabeca.add(0, 0.5, 0), 0.16, true);
            olharPara(jogador.getEyePosition());
            if (position().distanceToSqr(cabeca.add(0, 0.5, 0)) < 0.3) {
                etapa = 1;
                modoAte = tickCount + 120 + random.nextInt(140);
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 1.9f);
            }
            return;
        }
        // Riding: pinned to the top of the player's hitbox and facing along the player's head.
        vel = Vec3.ZERO;
        setPos(cabeca.x, cabeca.y, cabeca.z);
        setYRot(jogador.getYHeadRot());
        // It gets off when the player sneaks or leaves the area. vel is set after terminar:
        // neither terminar nor iniciar resets vel, so the hop carries into the next mode.
        if (jogador.isShiftKeyDown() || !area.contains(jogador.position())) {
            estado(1);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.5f, 2f);
            terminar();
            vel = new Vec3(0, 0.35, 0); // pulinho ao descer
        }
    }

    // ===== interações entre companheiros =====

    private void conversa() {
        // Each partner aims 0.8 from the shared midpoint on its own side, so they settle about 1.6
        // apart, bobbing.
        if (!(foco instanceof CompanheiroEntity par) || par.isRemoved() || par.modo != CONVERSA) {
            terminar(); return;
        }
        Vec3 meio = position().add(par.position()).scale(0.5);
        Vec3 lado = position().subtract(par.position()).multiply(1, 0, 1);
        if (lado.lengthSqr() < 1.0E-4) lado = new Vec3(1, 0, 0);
        Vec3 destino = meio.add(lado.normalize().scale(0.8))
                .add(0, Math.sin((tickCount + fase) * 0.15) * 0.15, 0);
        mover(destino, 0.1, true);
        olharPara(par.position());
        // Chirps every 18–47 ticks when within 2 blocks (squared 4), switching to the alert pose
        // about one time in three.
        if (distanceToSqr(par) < 4 && tickCount >= bipe) {
            bipe = tickCount + 18 + random.nextInt(30);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.35f, 1.1f + random.nextFloat() * 0.9f);
            estado(random.nextInt(3) == 0 ? CURIOSO : VOAR);
            // Each chirp has a 1-in-25 chance to turn into a fight. Whoever rolls it becomes the
            // aggressor, and both get the same duration.
            if (random.nextInt(25) == 0) { // às vezes vira uma briga
                int d = 80 + random.nextInt(120);
                agressor = true; par.agressor = false;
                iniciar(BRIGA, d); par.iniciar(BRIGA, d);
            }
        }
    }

    private void briga() {
        if (!(foco instanceof CompanheiroEntity par) || par.isRemoved()) { terminar(); return; }
        olharPara(par.position());
        estado(1);
        // The defender only backs off slowly, aiming 2 blocks straight away from the aggressor.
        if (!agressor) {
            // só esquiva da investida
            Vec3 fuga = position().subtract(par.position()).normalize();
            mover(position().add(fuga.scale(2)), 0.08, true);
            return;
        }
        mover(par.position(), 0.32, false);
        // A hit needs contact within about 1.05 blocks and at most one hit every 25 ticks. It adds
        // 0.7 along the push plus 0.25 up to the partner's velocity.
        if (distanceToSqr(par) < 1.1 && tickCount >= bipe) {
            bipe = tickCount + 25;
            Vec3 empurrao = par.position().subtract(position()).normalize();
            par.vel = par.vel.add(empurrao.scale(0.7)).add(0, 0.25, 0);
            par.giro(par.giroAtual() + 90f); // tomba na força do tapa
            som(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.5f);
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.6f, 0.6f);
            if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.CRIT,
                    par.getX(), par.getY() + 0.3, par.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
            // Per hit: 1/12 ≈ 8.3% knocks the partner out to rest for 240 ticks. Otherwise 70%
            // ends both, about 64.2% of hits. The remaining ≈ 27.5% keep fighting.
            if (random.nextInt(12) == 0) { // a briga acaba mal
                par.foco = null;
                par.iniciar(DESCANSAR, 240);
                par.alvo = null;
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.SMOKE,
                        par.getX(), par.getY(), par.getZ(), 12, 0.2, 0.2, 0.2, 0.02);
                terminar();
            } else if (random.nextInt(10) < 7) {
                par.terminar();
                terminar();
            }
        }
    }

    // ===== modos próprios =====

    /** Voo livre por pontos ao acaso, puxando de volta para a região quente. */
    private void voar() {
        // Retargets on arrival within about 1.1 blocks, on the 30–69 tick timer, or when it has no
        // target.
        if (alvo == null || tickCount >= proximoAlvo || position().distanceToSqr(alvo) < 1.2) {
            Vec3 base = position();
            // Outside the preferred region, 70% of picks first move the base up to 7 blocks
            // horizontally toward its centre. From 20 blocks out, the next point lies within ±7 of
            // a base 13 blocks from the centre.
            if (quente != null && !quente.contains(base) && random.nextInt(10) < 7) {
                Vec3 volta = quente.getCenter().subtract(base).multiply(1, 0, 1);
                base = base.add(volta.normalize().scale(Math.min(7.0, volta.length())));
            }
            alvo = pontoNoAr(base, 7);
            proximoAlvo = tickCount + 30 + random.nextInt(40);
        }
        if (alvo != null) mover(alvo, 0.14, true);
        olharPara(position().add(vel));
    }

    /** Curioso: rodeia um bicho e, se for galinha, dá uns cutucões. */
    private void curioso() {
        // Orbits 1.1 blocks around a point 0.4 above the animal's head, looking at 60% of its
        // height.
        if (foco == null) { terminar(); return; }
        Vec3 topo = foco.position().add(0, foco.getBbHeight() + 0.4, 0);
        double t = (tickCount + fase) * 0.08;
        mover(topo.add(Math.cos(t) * 1.1, Math.sin(t * 0.7) * 0.2, Math.sin(t) * 1.1), 0.12, true);
        olharPara(foco.position().add(0, foco.getBbHeight() * 0.6, 0));
        // Every 50 ticks it pokes a chicken within 2 blocks, and 25 ticks later it returns to
        // idle.
        if (foco instanceof Chicken galinha && tickCount % 50 == 0 && distanceToSqr(galinha) < 4) {
            empurrar(galinha, 0.25, 0.18);
            som(SoundEvents.CHICKEN_AMBIENT, 0.6f, 1.4f);
            estado(1);
        } else if (tickCount % 50 == 25) {
            estado(0);
        }
    }

    private void descansar() {
        // With no reachable ground it flies for 100 ticks instead of calling terminar.
        if (alvo == null) {
            Vec3 chao = pontoNoChao(position(), 6);
            if (chao == null) { iniciar(VOAR, 100); return; }
            alvo = chao;
        }
        if (position().distanceToSqr(alvo) > 0.05) {
            mover(alvo, 0.08, false);
        } else {
            vel = Vec3.ZERO;
            // Resting: breathes with a 0.03 bob, and any tilt fades by 10% per tick.
            setPos(getX(), alvo.y + Math.sin((tickCount + fase) * 0.05) * 0.03, getZ()); // respira
            if (Math.abs(giroAtual()) > 1f) giro(giroAtual() * 0.9f); // se aquieta
        }
        // acorda se o jogador chega perto
        Player perto = level().getNearestPlayer(this, 1.8);
        if (perto != null && !perto.isSpectator()) {
            estado(1);
            terminar();
        }
    }

    private void planta() {
        // alvo is 0.6 above the plant centre from acharPlanta. It hovers 0.9 higher, circling
        // ±0.3.
        if (alvo == null) { terminar(); return; }
        double t = tickCount + fase;
        mover(alvo.add(Math.sin(t * 0.06) * 0.3, 0.9 + Math.sin(t * 0.11) * 0.12,
                Math.cos(t * 0.06) * 0.3), 0.1, true);
        olharPara(alvo);
    }

    private void observar() {
        if (!(foco instanceof Player jogador) || jogador.isSpectator()) { terminar(); return; }
        Vec3 olhos = jogador.getEyePosition();
        // ronda à frente do jogador
        Vec3 direita = jogador.getLookAngle().multiply(1, 0, 1).normalize();
        double t = tickCount + fase;
        Vec3 ronda = olhos.add(direita.scale(2.4))
                .add(Math.sin(t * 0.05) * 0.8, 0.3, Math.cos(t * 0.05) * 0.8);
        mover(ronda, 0.12, true);
        olharPara(olhos);
        // Jumps with the player: the player must be airborne and rising faster than 0.3 while the
        // companion itself is not already rising.
        if (!jogador.onGround() && jogador.getDeltaMovement().y > 0.3 && vel.y < 0.1) {
            vel = vel.add(0, 0.3, 0); // pula junto
        }
        // raio: dispara quando o jogador olha direto para ele
        if (alvoLaser() == -1 && tickCount >= laserRecarga && distanceToSqr(jogador) < 10 * 10) {
            Vec3 raio = position().add(0, 0.25, 0).subtract(olhos).normalize();
            if (jogador.getLookAngle().dot(raio) > 0.975) {
                entityData.set(LASER, jogador.getId());
                laserAte = tickCount + 40;
                estado(CURIOSO);
                som(SoundEvents.GUARDIAN_ATTACK, 0.35f, 1.6f);
                // The player being beamed may have companions in the pets area; those get jealous.
                ciumeDoDono(jogador);
            }
        }
    }

    private void casa() {
        // alvo is the near side of the door, ponto2 the point past the far side, both from
        // acharPorta. Without them the visit ends.
        if (porta == null || ponto2 == null || alvo == null) { terminar(); return; }
        Vec3 fora = Vec3.atBottomCenterOf(porta).add(0, 0.7, 0);
        switch (etapa) {
            // Arrival within about 0.7 blocks opens the door. limpar closes it again when the mode
            // ends.
            case 0 -> { // vai até a porta
                mover(alvo, 0.12, true);
                olharPara(fora);
                if (position().distanceToSqr(alvo) < 0.5) {
                    abrirPorta(true);
                    etapa = 1;
                }
            }
            case 1 -> { // atravessa
                mover(ponto2, 0.09, false);
                olharPara(ponto2);
                if (position().distanceToSqr(ponto2) < 0.4) {
                    etapa = 2;
                    proximoAlvo = tickCount + 100 + random.nextInt(80);
                    alvo = null;
                }
            }
            // Wanders near the far point for 100–179 ticks.
            case 2 -> { // passeia um tempo do outro lado
                if (alvo == null || position().distanceToSqr(alvo) < 0.4) {
                    alvo = pontoNoAr(ponto2, 3);
                }
                if (alvo != null) mover(alvo, 0.07, true);
                olharPara(position().add(vel));
                if (tickCount >= proximoAlvo) { etapa = 3; alvo = null; }
            }
            // Back to the doorway itself. bloqueado treats an open door as free, so it can pass.
            case 3 -> { // volta pra porta
                mover(fora, 0.09, false);
                if (position().distanceToSqr(fora) < 0.4) {
                    etapa = 4;
                    // Final goal is 1.6 blocks past the doorway on the arrival side; reaching it
                    // ends the mode, and limpar closes the door.
                    alvo = fora.add(fora.subtract(ponto2).normalize().scale(1.6)); // se afasta
                }
            }
            default -> {
                if (alvo != null) mover(alvo, 0.1, false);
                if (alvo == null || position().distanceToSqr(alvo) < 0.4) terminar();
            }
        }
    }

    private void mergulho() {
        // Ground height is read again every tick from the column it is over.
        int chaoY = chao(position());
        if (etapa == 0) { // sobe até o alto
            // Climbs to 13 above the ground, capped at area.maxY - 0.5, then picks a ground spot
            // within 5 blocks to dive at.
            double topo = Math.min(area.maxY - 0.5, chaoY + 13);
            mover(new Vec3(getX() + Math.sin(fase) * 0.3, topo, getZ()), 0.16, false);
            if (getY() > topo - 0.6) {
                etapa = 1;
                alvo = pontoNoChao(position(), 5);
                som(SoundEvents.PHANTOM_FLAP, 0.4f, 1.8f);
            }
        } else if (etapa == 1) { // mergulha
            if (alvo == null) { terminar(); return; }
            // Dives fast (0.55) toward 1.2 above the spot. Under 2.2 blocks above the ground it
            // brakes to 20% speed.
            mover(alvo.add(0, 1.2, 0), 0.55, false);
            if (getY() < chaoY + 2.2) {
                vel = vel.scale(0.2); // freia perto do chão
                etapa = 2;
                estado(CURIOSO);
            }
        } else { // sobe de novo
            mover(position().add(0, 1.5, 0), 0.06, true);
            // Step 2 drifts upward and ends at the next multiple of 30 ticks.
            if (tickCount % 30 == 0) terminar();
        }
        olharPara(position().add(vel));
    }

    private void rolar() {
        // Lands on a ground spot within 5, then rolls for 50 ticks.
        if (etapa == 0) {
            if (alvo == null) alvo = pontoNoChao(position(), 5);
            if (alvo == null) { terminar(); return; }
            mover(alvo, 0.1, false);
            if (position().distanceToSqr(alvo) < 0.1) { etapa = 1; proximoAlvo = tickCount + 50; }
        } else {
            // Tilt turns 18° per tick, a full roll every 20 ticks. It creeps 0.04 per tick along
            // (cos yaw, 0, sin yaw), which is +X at yaw 0, about 2 blocks over the roll.
            giro(giroAtual() + 18f);
            Vec3 frente = new Vec3(Math.cos(Math.toRadians(getYRot())), 0,
                    Math.sin(Math.toRadians(getYRot()))).scale(0.04);
            if (!bloqueado(position().add(frente)))
                setPos(getX() + frente.x, getY(), getZ() + frente.z);
            if (tickCount >= proximoAlvo) terminar();
        }
    }

    private void escalar() {
        // alvo is the high spot from acharAlto. It rests there 40–89 ticks, then jumps 0.38 up and
        // 0.22 sideways in a random direction.
        if (etapa == 0) {
            mover(alvo, 0.12, true);
            if (position().distanceToSqr(alvo) < 0.2) { etapa = 1; proximoAlvo = tickCount + 40 + random.nextInt(50); }
        } else if (etapa == 1) {
            vel = Vec3.ZERO;
            if (tickCount >= proximoAlvo) {
                double lado = random.nextDouble() * Math.PI * 2;
                vel = new Vec3(Math.cos(lado) * 0.22, 0.38, Math.sin(lado) * 0.22); // salto
                etapa = 2;
                estado(CURIOSO);
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 2f);
            }
        } else {
            // Falls under cair's gravity until it lands or hits a block.
            if (cair()) terminar();
        }
    }

    private void roda() {
        if (foco == null || !foco.isAlive()) { terminar(); return; }
        Entity casal = foco;
        // Shared angle rate 0.035 rad/tick plus a 2π/grupo offset per slot. In a circle of 6,
        // neighbours are 60° apart on a 2.7-block ring around the eyes.
        double t = tickCount * 0.035 + indice * (Math.PI * 2 / Math.max(1, grupo));
        Vec3 ponto = casal.getEyePosition().add(Math.cos(t) * 2.7, 0.2 + Math.sin(tickCount * 0.1 + indice) * 0.2,
                Math.sin(t) * 2.7);
        mover(ponto, 0.16, false);
        olharPara(casal.getEyePosition());
        // nota de roda ocasional
        if (tickCount % 60 == indice * 7 % 60) {
            som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.25f, 1.4f + indice * 0.1f);
        }
    }

    private void comida() {
        // fase 1: pega a comida
        if (carga.isEmpty()) {
            // Phase 1 flies 0.4 above the food item and takes a single item from it when within
            // about 0.9 blocks.
            if (!(foco instanceof ItemEntity it) || it.isRemoved()) { terminar(); return; }
            mover(it.position().add(0, 0.4, 0), 0.16, false);
            olharPara(it.position());
            if (distanceToSqr(it) < 0.8) {
                ItemStack pega = it.getItem();
                carga = pega.split(1);
                // Removes the entity when its stack is emptied; otherwise setItem stores the
                // shrunk stack back.
                if (pega.isEmpty()) it.discard(); else it.setItem(pega);
                som(SoundEvents.ITEM_PICKUP, 0.5f, 1.6f);
                // decide o destino
                etapa = random.nextInt(4); // 0 come, 1 colega, 2 jogador, 3 NPC
                foco = etapa == 1 ? parceiro()
                        : etapa == 2 ? level().getNearestPlayer(this, 20)
                        : etapa == 3 ? acharNpc() : null;
                if (foco == null) etapa = 0;
                if (etapa == 3) npcAlvo = foco;
                alvo = pontoNoAr(position(), 8);
                proximoAlvo = tickCount + 60;
            }
            return;
        }
        // fase 2: come sozinho
        if (etapa == 0) {
            // Carries the food to a random point within 8 blocks for up to 60 ticks. It then
            // brakes and chews every 8 ticks, and the item is gone 50 ticks later.
            if (alvo == null || tickCount >= proximoAlvo) {
                vel = vel.scale(0.8);
                if (tickCount % 8 == 0 && level() instanceof ServerLevel sl) {
                    sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, carga),
                            getX(), getY(), getZ(), 4, 0.1, 0.1, 0.1, 0.05);
                    som(SoundEvents.GENERIC_EAT, 0.4f, 1.5f);
                }
                if (tickCount >= proximoAlvo + 50) { carga = ItemStack.EMPTY; som(SoundEvents.PLAYER_BURP, 0.3f, 1.8f); terminar(); }
            } else {
                mover(alvo, 0.15, true);
            }
            return;
        }
        // fase 3: entrega
        if (foco instanceof CompanheiroEntity colega && !colega.isRemoved()) {
            mover(colega.position(), 0.14, true);
            if (distanceToSqr(colega) < 1.2) {
                colega.carga = carga;
                carga = ItemStack.EMPTY;
                colega.foco = null;
                colega.iniciar(COMIDA, 200);
                colega.etapa = 0;
                colega.proximoAlvo = colega.tickCount;
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 1.9f);
                terminar();
            }
        } else if (etapa == 3 && foco instanceof LivingEntity npc && npc.isAlive()) {
            mover(npc.getEyePosition().add(0, 0.4, 0), 0.14, true);
            olharPara(npc.getEyePosition());
            if (position().distanceToSqr(npc.getEyePosition()) < 2) {
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.HEART,
                        npc.getX(), npc.getEyeY() + 0.5, npc.getZ(), 3, 0.3, 0.2, 0.3, 0);
                carga = ItemStack.EMPTY;
                som(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.5f, 1.5f);
                terminar();
            }
        } else if (foco instanceof Player jogador) {
            mover(jogador.getEyePosition().add(0, 0.6, 0), 0.14, true);
            // Within 2 blocks of a player the item drops 1.2 above the player's feet.
            if (distanceToSqr(jogador) < 4) {
                largarCarga(jogador.position().add(0, 1.2, 0));
                terminar();
            }
        } else {
            // Recipient gone or invalid: terminar runs limpar, which drops the item where the
            // companion is.
            terminar();
        }
    }

    private void pega() {
        if (!(foco instanceof CompanheiroEntity par) || par.modo != PEGA) { terminar(); return; }
        // Chaser: a tag needs contact within 1 block. Both timers are then pushed 20 ticks ahead,
        // so the new chaser cannot tag back at once.
        if (cacador) {
            mover(par.position(), 0.2, true);
            if (distanceToSqr(par) < 1.0 && tickCount >= bipe) {
                bipe = tickCount + 20;
                par.bipe = par.tickCount + 20;
                cacador = false; par.cacador = true;
                som(SoundEvents.NOTE_BLOCK_BIT.value(), 0.4f, 2f);
                estado(CURIOSO);
            }
        } else {
            // desviando
            if (alvo == null || position().distanceToSqr(alvo) < 1.0 || tickCount % 25 == 0) {
                Vec3 dir = position().subtract(par.position()).multiply(1, 0, 1);
                alvo = pontoNoAr(position().add(dir.normalize().scale(5)), 3);
            }
            if (alvo != null) mover(alvo, 0.17, true);
        }
        olharPara(position().add(vel));
    }

    private void susto() {
        // Climbs to 5 above the chicken, then dives at 0.4. Contact within about 1.22 blocks
        // shoves the chicken 0.6 outward and 0.35 up.
        if (!(foco instanceof Chicken galinha)) { terminar(); return; }
        if (etapa == 0) {
            mover(galinha.position().add(0, 5, 0), 0.15, true);
            if (position().distanceToSqr(galinha.position().add(0, 5, 0)) < 1.5) etapa = 1;
        } else {
            mover(galinha.position().add(0, 0.6, 0), 0.4, false);
            if (distanceToSqr(galinha) < 1.5) {
                empurrar(galinha, 0.6, 0.35);
                som(SoundEvents.CHICKEN_HURT, 0.6f, 1.3f);
                estado(1);
                terminar();
            }
        }
        olharPara(galinha.position());
    }

    private void seguir() {
        if (!(foco instanceof Player jogador)) { terminar(); return; }
        // Trails 2.2 blocks behind the player's horizontal look direction, 1.6 above the feet.
        Vec3 lado = jogador.getLookAngle().multiply(1, 0, 1).normalize().scale(2.2);
        mover(jogador.position().subtract(lado).add(0, 1.6, 0), 0.2, true);
        olharPara(jogador.getEyePosition());
    }

    private void abrigar() {
        if (alvo == null) { terminar(); return; }
        // Rain shelter ends as soon as rain stops; the night spot lasts until its timer runs out.
        if (modo == CHUVA && !level().isRaining()) { terminar(); return; }
        if (position().distanceToSqr(alvo) > 0.05) {
            mover(alvo, 0.1, false);
        } else {
            vel = Vec3.ZERO;
            // Once there, it is pinned with a 0.02 bob.
            setPos(getX(), alvo.y + Math.sin((tickCount + fase) * 0.04) * 0.02, getZ());
        }
        estado(0);
    }

    private void sino() {
        // alvo is a free block beside the bell and porta the bell, from acharSino.
        if (alvo == null || porta == null) { terminar(); return; }
        mover(alvo, 0.12, true);
        olharPara(Vec3.atCenterOf(porta));
        // The bell rings once, on the first arrival within about 0.63 blocks. The mode then has 30
        // more ticks.
        if (position().distanceToSqr(alvo) < 0.4 && etapa == 0) {
            if (level().getBlockState(porta).getBlock() instanceof BellBlock sino) {
                sino.attemptToRing(level(), porta, null);
            }
            etapa = 1;
            estado(CURIOSO);
            modoAte = tickCount + 30;
        }
    }

    private void desfile() {
        // The leader flies to the goal from preparar and ends on arrival. The followers end next
        // tick when they see its mode change.
        if (lider) {
            if (alvo == null) { terminar(); return; }
            mover(alvo, 0.13, false);
            olharPara(position().add(vel));
            if (position().distanceToSqr(alvo) < 1.0) terminar();
        } else if (foco instanceof CompanheiroEntity lider2 && lider2.modo == DESFILE) {
            // forma fileiras atrás do líder
            double yaw = Math.toRadians(lider2.getYRot());
            // atras is the leader's facing and lado a perpendicular. Rows are (indice+1)/2: slots
            // 1–2 form row 1 and 3–4 row 2, with odd slots on one side. Slot 3 aims 3.2 behind and
            // 3.2 to the side, making a V.
            Vec3 atras = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            Vec3 lado = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
            int fila = (indice + 1) / 2;
            double z = indice % 2 == 1 ? 1 : -1;
            Vec3 ponto = lider2.position().subtract(atras.scale(1.6 * fila)).add(lado.scale(1.6 * fila * z));
            mover(ponto, 0.2, false);
            olharPara(position().add(atras));
        } else {
            terminar();
        }
    }

    private void ciume() {
        if (!(foco instanceof CompanheiroEntity par)) { terminar(); return; }
        Player dono = level().getEntity(donoId()) instanceof Player d ? d : null;
        if (dono == null) { terminar(); return; }
        // fica entre o dono e o rival, resmungando
        mover(dono.getEyePosition().add(par.position()).scale(0.5), 0.22, false);
        olharPara(par.position());
        estado(1);
        if (tickCount >= bipe) {
            bipe = tickCount + 15;
            som(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.8f);
        }
    }

    /** Quando o dono é alvo do raio, os outros companheiros dele por perto ficam com ciúme. */
    private void ciumeDoDono(Player dono) {
        // Only companions of the beamed player that live in an area, meaning the pets area; any
        // within 24 blocks drop what they are doing. iniciar does not run limpar on them.
        for (CompanheiroEntity outro : level().getEntitiesOfClass(CompanheiroEntity.class,
                getBoundingBox().inflate(24),
                c -> c.donoId() == dono.getId() && c.area != null && c != this)) {
            outro.foco = this;
            outro.iniciar(CIUME, 60);
            outro.modo = CIUME;
        }
    }

    private void presente() {
        // alvo is the ground point from preparar. On landing it picks one of five small plant
        // items as the gift.
        if (!(level().getEntity(donoId()) instanceof Player dono)) { terminar(); return; }
        if (etapa == 0) {
            mover(alvo, 0.12, true);
            if (position().distanceToSqr(alvo) < 0.3) {
                Item[] flores = {Items.DANDELION, Items.POPPY, Items.WHEAT_SEEDS, Items.CORNFLOWER, Items.OXEYE_DAISY};
                carga = new ItemStack(flores[random.nextInt(flores.length)]);
                etapa = 1;
                som(SoundEvents.ITEM_PICKUP, 0.4f, 1.5f);
            }
        } else {
            mover(dono.getEyePosition().add(0, 0.5, 0), 0.15, true);
            olharPara(dono.getEyePosition());
            // Within 2 blocks of the owner the gift drops 1.2 above the owner's feet.
            if (distanceToSqr(dono) < 4) {
                largarCarga(dono.position().add(0, 1.2, 0));
                som(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.5f, 1.5f);
                terminar();
            }
        }
    }

    // ===== danças novas =====

    /** Troca direto para outro modo. */
    private void trocar(int novoModo, int duracao) {
        // Unlike terminar, no limpar and no escolherModo: alvo, foco, carga and any open door
        // carry into the new mode, which is what espiral relies on when it switches to MERGULHO.
        iniciar(novoModo, duracao);
    }

    private void comecarLooping() {
        // 220 ticks is plenty: even two turns take only about 70.
        iniciar(LOOPING, 220);
        indice = 1 + random.nextInt(2); // 1 ou 2 voltas
        rumo = getYRot();
    }

    /** Prepara os modos mais novos; devolve falso se não houver o que fazer aqui. */
    private boolean prepararNovo(int m) {
        // Same contract as preparar: search, set the mode up, and return false when nothing
        // suitable is near.
        switch (m) {
            case COLMEIA -> {
                if (!acharColmeia()) return false;
                iniciar(COLMEIA, 700); return true;
            }
            // Chickens or bees within 12 blocks that no other companion is already sitting on.
            case MONTAR -> {
                List<Entity> monturas = level().getEntities(this,
                        getBoundingBox().inflate(12), e -> (e instanceof Chicken || e instanceof Bee) && e.isAlive()
                        && !ocupado(e));
                if (monturas.isEmpty()) return false;
                foco = monturas.get(random.nextInt(monturas.size()));
                iniciar(MONTAR, 260 + random.nextInt(200)); return true;
            }
            case ZOAR_ABELHA -> {
                List<Bee> zangões = level().getEntitiesOfClass(Bee.class,
                        getBoundingBox().inflate(14), Entity::isAlive);
                if (zangões.isEmpty()) return false;
                foco = zangões.get(random.nextInt(zangões.size()));
                // indice is set after iniciar: 3–5 pokes before the bee gets angry.
                iniciar(ZOAR_ABELHA, 500); indice = 3 + random.nextInt(3); return true;
            }
            // The 900 ticks only cover the approach; chegouNpc sets the real stay on arrival.
            // npcAlvo lets limite reach 4 blocks horizontally and 3 vertically around the NPC's
            // hitbox.
            case NPC_VISITA, NPC_ANALISA, NPC_CABECA, NPC_ZOAR -> {
                LivingEntity quem = acharNpc();
                if (quem == null || (m == NPC_CABECA && ocupado(quem))) return false;
                foco = quem;
                iniciar(m, 900);
                npcAlvo = quem;
                return true;
            }
            case NPC_FAVORITO -> {
                LivingEntity quem = null;
                // The preferred NPC id is chosen by type, clamped like nomeTipo. If it is missing
                // or outside the area grown by 4, any NPC nearby is used.
                if (level() instanceof ServerLevel sl) quem = NpcLookup.porId(sl,
                        FAVORITO[Math.max(0, Math.min(FAVORITO.length - 1, tipo()))]);
                if (quem == null || !area.inflate(4).contains(quem.position())) quem = acharNpc();
                if (quem == null) return false;
                foco = quem;
                iniciar(NPC_FAVORITO, 1100);
                npcAlvo = quem;
                return true;
            }
            // Needs a non-spectator player within 12 blocks, inside the area, whose head is not
            // already taken by another companion.
            case CARONA -> {
                // pega carona na cabeça do jogador mais próximo
                Player c = level().getNearestPlayer(this, 12);
                if (c == null || c.isSpectator() || !area.contains(c.position())
                        || ocupado(c)) return false;
                foco = c;
                iniciar(CARONA, 400);
                return true;
            }
            case ESCONDE -> {
                CompanheiroEntity par = parceiro();
                if (par == null) return false;
                iniciar(ESCONDE, 520); par.iniciar(ESCONDE, 520);
                foco = par; par.foco = this;
                cacador = true; par.cacador = false;
                // indice counts the seeker's 70-tick count from zero; clearing the partner's alvo
                // makes it pick a fresh hiding spot.
                indice = 0; par.alvo = null;
                return true;
            }
            case CORRIDA -> {
                CompanheiroEntity par = parceiro();
                // Shared finish up to 16 blocks away. Both racers wait 40 ticks and get
                // independent speeds of 0.2–0.28.
                Vec3 meta = pontoNoAr(position(), 16);
                if (par == null || meta == null) return false;
                iniciar(CORRIDA, 400); par.iniciar(CORRIDA, 400);
                foco = par; par.foco = this;
                ponto2 = meta; par.ponto2 = meta;
                proximoAlvo = tickCount + 40; par.proximoAlvo = par.tickCount + 40;
                rapidez = 0.2 + random.nextDouble() * 0.08;
                par.rapidez = 0.2 + random.nextDouble() * 0.08;
                return true;
            }
            case LOOPING -> {
                comecarLooping();
                return true;
            }
            case ESPIRAL -> {
                // The spiral needs the block space 3 above to be free.
                if (bloqueado(position().add(0, 3, 0))) return false;
                iniciar(ESPIRAL, 300); return true;
            }
            case DANCA -> {
                int d = 160 + random.nextInt(120);
                iniciar(DANCA, d); indice = 0;
                // Each idle companion within 10 blocks joins with a 50% chance as indice 1, so
                // only the initiator plays.
                for (CompanheiroEntity c : livres(10)) if (random.nextBoolean()) {
                    c.iniciar(DANCA, d); c.indice = 1;
                }
                return true;
            }
            case ESPELHO -> {
                CompanheiroEntity par = parceiro();
                if (par == null) return false;
                iniciar(ESPELHO, 220); par.iniciar(ESPELHO, 220);
                Vec3 meio = position().add(par.position()).scale(0.5);
                centro = meio; par.centro = meio;
                lider = true; par.lider = false;
                foco = par; par.foco = this;
                return true;
            }
            case AGUA -> {
                if (!acharAgua()) return false;
                iniciar(AGUA, 400 + random.nextInt(200)); return true;
            }
            case FUTEBOL -> {
                List<ItemEntity> bolas = level().getEntitiesOfClass(ItemEntity.class,
                        getBoundingBox().inflate(12), ie -> ie.isAlive()
                        && !ie.getItem().has(DataComponents.FOOD)
                        && area.contains(ie.position()));
                if (bolas.isEmpty()) return false;
                foco = bolas.get(random.nextInt(bolas.size()));
                iniciar(FUTEBOL, 300); return true;
            }
            case RABO -> {
                iniciar(RABO, 140 + random.nextInt(60)); return true;
            }
            case SOLUCO -> {
                iniciar(SOLUCO, 160); proximoAlvo = tickCount + 10; return true;
            }
            case ESPIRRO -> {
                if (!acharPlanta()) return false;
                iniciar(ESPIRRO, 300); return true;
            }
            case CANTAR -> {
                iniciar(CANTAR, 200); indice = 0;
                int k = 0;
                for (CompanheiroEntity c : livres(10)) {
                    // k is incremented before use, so at most two joiners take indices 1 and 2.
                    if (k++ >= 2) break;
                    c.iniciar(CANTAR, 200); c.indice = k; c.foco = this;
                }
                return true;
            }
            case SENTINELA -> {
                iniciar(SENTINELA, 600 + random.nextInt(400));
                // Random start corner for the patrol; sentinela advances indice before using it.
                indice = random.nextInt(4); alvo = null;
                return true;
            }
            case JANELA -> {
                if (!acharJanela()) return false;
                iniciar(JANELA, 300 + random.nextInt(160)); return true;
            }
            case SOL -> {
                // de dia e sem chuva: um alto com céu aberto
                if (level().getDayTime() % 24000 > 11500 || level().isRaining() || !acharAlto()) return false;
                if (!level().canSeeSky(net.minecraft.core.BlockPos.containing(alvo).above())) return false;
                iniciar(SOL, 600 + random.nextInt(600)); return true;
            }
            case BAU -> {
                if (!acharBau()) return false;
                iniciar(BAU, 400); return true;
            }
            case NOTA -> {
                if (!acharNota()) return false;
                // indice counts notes and proximoAlvo 0 makes the first note play on landing.
                iniciar(NOTA, 400); indice = 0; proximoAlvo = 0; return true;
            }
            case FILA -> {
                List<CompanheiroEntity> livres = livres(20);
                if (livres.size() < 2) return false;
                // Up to 5 followers form a chain: the first follows the initiator and each later
                // one follows the one before it in list order.
                int n = Math.min(5, livres.size());
                iniciar(FILA, 700); lider = true; indice = 0; alvo = null;
                for (int i = 0; i < n; i++) {
                    CompanheiroEntity c = livres.get(i);
                    c.iniciar(FILA, 700); c.lider = false;
                    c.foco = i == 0 ? this : livres.get(i - 1);
                }
                return true;
            }
            case CARINHO -> {
                CompanheiroEntity par = parceiro();
                if (par == null) return false;
                int d = 160 + random.nextInt(80);
                iniciar(CARINHO, d); par.iniciar(CARINHO, d);
                foco = par; par.foco = this;
                return true;
            }
            case ZONZO -> { iniciar(ZONZO, 60 + random.nextInt(40)); return true; }
            case MOSQUITO -> { iniciar(MOSQUITO, 120 + random.nextInt(80)); return true; }
            case NPC_RODA -> {
                LivingEntity quem = acharNpc();
                if (quem == null) return false;
                List<CompanheiroEntity> livres = livres(30);
                if (livres.size() < 3) return false;
                // Needs an NPC and at least 3 idle companions within 30. n = min(5, size)+1, so
                // the circle has 4–6 members, and it runs as RODA around the NPC for 600 ticks.
                int n = Math.min(5, livres.size()) + 1;
                iniciar(RODA, 600); npcAlvo = quem; foco = quem; indice = 0; grupo = n;
                for (int i = 0; i < n - 1; i++) {
                    CompanheiroEntity c = livres.get(i);
                    c.iniciar(RODA, 600); c.npcAlvo = quem; c.foco = quem;
                    c.indice = i + 1; c.grupo = n;
                }
                return true;
            }
            default -> { return false; }
        }
    }

    // ===== interação entre colegas (helpers) =====

    /** Outro companheiro livre perto, ou null. */
    private CompanheiroEntity parceiro() {
        // Random idle companion within 14 blocks, or null.
        List<CompanheiroEntity> livres = livres(14);
        return livres.isEmpty() ? null : livres.get(random.nextInt(livres.size()));
    }

    /** Companheiros disponíveis perto (para formar grupos). */
    private List<CompanheiroEntity> livres(double raio) {
        // Excludes itself. livre() limits the result to loose companions in VOAR, PLANTA or
        // CURIOSO with no cargo.
        return level().getEntitiesOfClass(CompanheiroEntity.class,
                getBoundingBox().inflate(raio),
                c -> c != this && c.livre());
    }

    private boolean acharBicho() {
        // Any living chicken or bee within 12 blocks whose position is inside the area.
        List<Entity> bichos = level().getEntities(this, getBoundingBox().inflate(12),
                e -> (e instanceof Chicken || e instanceof Bee) && e.isAlive() && area.contains(e.position()));
        if (bichos.isEmpty()) return false;
        foco = bichos.get(random.nextInt(bichos.size()));
        return true;
    }

    private boolean acharPlanta() {
        net.minecraft.core.BlockPos base = blockPosition();
        // 24 random tries within ±6 horizontally and -5..+3 vertically. It accepts flowers,
        // saplings, leaves and crops and aims 0.6 above the block centre, with 1.5 above the
        // centre free.
        for (int t = 0; t < 24; t++) {
            net.minecraft.core.BlockPos bp = base.offset(random.nextInt(13) - 6,
                    random.nextInt(9) - 5, random.nextInt(13) - 6);
            if (!level().hasChunkAt(bp) || !area.contains(Vec3.atCenterOf(bp))) continue;
            net.minecraft.world.level.block.state.BlockState estado = level().getBlockState(bp);
            if (estado.is(BlockTags.FLOWERS) || estado.is(BlockTags.SAPLINGS)
                    || estado.is(BlockTags.LEAVES) || estado.is(BlockTags.CROPS)) {
                Vec3 ponto = Vec3.atCenterOf(bp).add(0, 0.6, 0);
                if (bloqueado(ponto.add(0, 0.9, 0))) continue;
                alvo = ponto;
                return true;
            }
        }
        return false;
    }

    private boolean acharJogador(double raio) {
        // Nearest player within raio; spectators do not count.
        Player jogador = level().getNearestPlayer(this, raio);
        if (jogador == null || jogador.isSpectator()) return false;
        foco = jogador;
        return true;
    }

    /** Porta de madeira dentro da área; define os dois lados. */
    private boolean acharPorta() {
        net.minecraft.core.BlockPos base = blockPosition();
        // 40 random tries within ±14 horizontally and -6..+4 vertically, on the lower half of
        // wooden doors only, so each door is found once.
        for (int t = 0; t < 40; t++) {
            net.minecraft.core.BlockPos bp = base.offset(random.nextInt(29) - 14,
                    random.nextInt(11) - 6, random.nextInt(29) - 14);
            if (!level().hasChunkAt(bp) || !area.contains(Vec3.atCenterOf(bp))) continue;
            net.minecraft.world.level.block.state.BlockState estado = level().getBlockState(bp);
            if (!estado.is(BlockTags.WOODEN_DOORS)) continue;
            if (estado.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            Direction face = estado.getValue(DoorBlock.FACING);
            // pontos dos dois lados da porta
            Vec3 face1 = Vec3.atBottomCenterOf(bp.relative(face)).add(0, 0.7, 0);
            Vec3 face2 = Vec3.atBottomCenterOf(bp.relative(face.getOpposite())).add(0, 0.7, 0);
            // o lado mais próximo é o de chegada
            Vec3 fora = position().distanceToSqr(face1) < position().distanceToSqr(face2) ? face1 : face2;
            Vec3 dentro = fora == face1 ? face2 : face1;
            if (bloqueado(fora) || bloqueado(dentro)) continue;
            porta = bp;
            alvo = fora;
            // passa um pouco além do outro lado
            ponto2 = dentro.add(dentro.subtract(fora).normalize().scale(0.8));
            if (bloqueado(ponto2)) ponto2 = dentro;
            return true;
        }
        return false;
    }

    private void abrirPorta(boolean abrir) {
        if (porta == null) return;
        net.minecraft.world.level.block.state.BlockState estado = level().getBlockState(porta);
        // Only doors react; for a chest, note block, bell or hive in porta this does nothing.
        if (estado.getBlock() instanceof DoorBlock b) b.setOpen(this, level(), estado, porta, abrir);
    }

    private void fecharPorta() {
        abrirPorta(false);
        // Always forgets porta, whatever block it held.
        porta = null;
    }

    /** Ponto mais alto encontrado na área (de preferência na região quente), com espaço livre em cima. */
    private boolean acharAlto() {
        // 20 samples, 70% of them from the preferred region, keeping the tallest column. The top
        // must lie between area.minY + 3 and area.maxY - 1, with free space 0.3 and 0.9 above it.
        int melhorAltura = Integer.MIN_VALUE;
        Vec3 melhor = null;
        for (int t = 0; t < 20; t++) {
            AABB zona = quente != null && random.nextInt(10) < 7 ? quente : area;
            int x = (int) Math.floor(zona.minX + random.nextDouble() * (zona.maxX - zona.minX));
            int z = (int) Math.floor(zona.minZ + random.nextDouble() * (zona.maxZ - zona.minZ));
            net.minecraft.core.BlockPos base = new net.minecraft.core.BlockPos(x, (int) area.minY, z);
            if (!level().hasChunkAt(base)) continue;
            int altura = level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // respeita o teto da área e exige uns blocos de altura
            if (altura > area.maxY - 1 || altura < area.minY + 3) continue;
            Vec3 ponto = new Vec3(x + 0.5, altura + 0.3, z + 0.5);
            if (bloqueado(ponto) || bloqueado(ponto.add(0, 0.6, 0))) continue;
            if (altura > melhorAltura) {
                melhorAltura = altura;
                melhor = ponto;
            }
        }
        // Also sets alvo, to null when nothing qualified.
        alvo = melhor;
        return melhor != null;
    }

    private boolean acharComida() {
        // Living food items within 12 blocks and inside the area grown by 2.
        List<ItemEntity> itens = level().getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(12),
                ie -> ie.isAlive() && ie.getItem().has(net.minecraft.core.component.DataComponents.FOOD)
                        && area.inflate(2).contains(ie.position()));
        if (itens.isEmpty()) return false;
        foco = itens.get(random.nextInt(itens.size()));
        return true;
    }

    private boolean acharSino() {
        net.minecraft.core.BlockPos base = blockPosition();
        // 40 random tries within ±20 horizontally and ±6 vertically. Unlike the other searches
        // there is no area check. The first free horizontal neighbour of a bell becomes alvo.
        for (int t = 0; t < 40; t++) {
            net.minecraft.core.BlockPos bp = base.offset(random.nextInt(41) - 20,
                    random.nextInt(13) - 6, random.nextInt(41) - 20);
            if (!level().hasChunkAt(bp)) continue;
            if (!level().getBlockState(bp).is(net.minecraft.world.level.block.Blocks.BELL)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                Vec3 ao = Vec3.atCenterOf(bp.relative(d));
                if (bloqueado(ao)) continue;
                porta = bp;
                alvo = ao;
                return true;
            }
        }
        return false;
    }

    private Vec3 coberto() {
        // Takes X/Z from a ground point within 12 blocks, then scans down from 2 below the column
        // top to area.minY. If the heightmap top is 70, the scan starts at 68. It accepts the
        // first spot that is free at 0.15 and 0.5 above a floor and solid below.
        for (int t = 0; t < 24; t++) {
            Vec3 p = pontoNoChao(position(), 12);
            if (p == null) continue;
            int topo = level().getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(p.x), (int) Math.floor(p.z));
            // procura um piso livre abaixo do que estiver no topo (telhado, copa)
            for (int y = topo - 2; y >= area.minY; y--) {
                Vec3 q = new Vec3(p.x, y + 0.15, p.z);
                if (!bloqueado(q) && !bloqueado(q.add(0, 0.35, 0)) && bloqueado(q.add(0, -1, 0))) return q;
            }
        }
        return null;
    }

    private Vec3 pertoDeLuz() {
        // 40 random tries within ±12 horizontally and ±4 vertically for a lantern, torch, wall
        // torch, campfire or soul lantern in the area. The result is a ground point within 2.5
        // blocks of it.
        net.minecraft.core.BlockPos base = blockPosition();
        for (int t = 0; t < 40; t++) {
            net.minecraft.core.BlockPos bp = base.offset(random.nextInt(25) - 12,
                    random.nextInt(9) - 4, random.nextInt(25) - 12);
            if (!level().hasChunkAt(bp) || !area.contains(Vec3.atCenterOf(bp))) continue;
            net.minecraft.world.level.block.state.BlockState e = level().getBlockState(bp);
            if (e.is(net.minecraft.world.level.block.Blocks.LANTERN)
                    || e.is(net.minecraft.world.level.block.Blocks.TORCH)
                    || e.is(net.minecraft.world.level.block.Blocks.WALL_TORCH)
                    || e.is(net.minecraft.world.level.block.Blocks.CAMPFIRE)
                    || e.is(net.minecraft.world.level.block.Blocks.SOUL_LANTERN)) {
                Vec3 chao = pontoNoChao(Vec3.atCenterOf(bp), 2.5);
                if (chao != null) return chao;
            }
        }
        return null;
    }

    // ===== física suave =====

    /** Move com inércia e ligeira flutuação até o alvo, com rapidez máxima. */
    private void mover(Vec3 alvo, double rapidez, boolean oscilar) {
        // Steady-state speed solves v = 0.82v + 0.3d, giving about 1.67 times the desired speed.
        // The cap at 1.3×rapidez is what limits top speed. Near the target the desired speed
        // shrinks to 0.25×distance, so at 0.4 blocks it asks for only 0.1.
        if (alvo == null) return;
        Vec3 dir = alvo.subtract(position());
        double dist = dir.length();
        // Only targets over 1.5 blocks away count as trying to travel for the stuck check in
        // viver.
        if (dist > 1.5) querMover++; // tentou andar de verdade (não só balançar no ar)
        Vec3 desejado = dist < 1.0E-3 ? Vec3.ZERO : dir.scale(Math.min(rapidez, dist * 0.25) / dist);
        vel = vel.scale(0.82).add(desejado.scale(0.3));
        if (oscilar) {
            double b = tickCount + fase;
            vel = vel.add(Math.sin(b * 0.37) * 0.006, Math.sin(b * 0.23) * 0.008, Math.cos(b * 0.31) * 0.006);
        }
        if (vel.length() > rapidez * 1.3) vel = vel.normalize().scale(rapidez * 1.3);
        passo();
    }

    /** Integra movimento respeitando paredes e, acima de tudo, a área do mapa. */
    private void passo() {
        // A move needs room at the destination and 0.35 above it, enough for the body.
        Vec3 destino = position().add(vel);
        if (bloqueado(destino) || bloqueado(destino.add(0, 0.35, 0))) {
            // Blocked: tries a short hop, 30% of the horizontal step plus 0.12 up, which steps
            // over low edges.
            Vec3 lado = position().add(vel.x * 0.3, 0.12, vel.z * 0.3);
            if (bloqueado(lado) || bloqueado(lado.add(0, 0.35, 0))) {
                // espremido: para um instante e sai por outro caminho
                vel = vel.scale(-0.4);
                alvo = modo == VOAR ? null : alvo;
                return;
            }
            destino = lado;
        }
        // Allowed space is limite() plus a 2-block margin.
        if (area != null && !limite().inflate(2).contains(destino)) {
            // fugiu do alcance: vira de volta para o centro
            if (limite().inflate(8).contains(position())) {
                Vec3 volta = (quente != null ? quente : area).getCenter().subtract(position()).normalize().scale(0.1);
                vel = vel.scale(0.5).add(volta);
                destino = position().add(vel);
                if (bloqueado(destino)) return;
                // invalida o alvo para não voltar a empurrar para fora
                if (modo == VOAR) { alvo = null; } else if (modo != DESCANSAR) { modoAte = Math.min(modoAte, tickCount + 1); }
            } else {
                // Further out than that, it vanishes and reappears inside.
                comecarSumir();
                return;
            }
        }
        setPos(destino.x, destino.y, destino.z);
    }

    private boolean cair() {
        // Horizontal drag 0.96 per tick, gravity 0.045 per tick, falling speed capped at 0.9.
        vel = new Vec3(vel.x * 0.96, Math.max(-0.9, vel.y - 0.045), vel.z * 0.96);
        Vec3 destino = position().add(vel);
        if (bloqueado(destino)) { vel = Vec3.ZERO; return true; }
        setPos(destino.x, destino.y, destino.z);
        // Landed when within 0.3 of the column's heightmap top, or when blocked on the way down.
        return getY() <= chao(position()) + 0.3;
    }

    private void empurrar(Entity alvo, double forca, double cima) {
        // Horizontal push away from the companion, +X if they overlap. push adds to the target's
        // velocity, and hurtMarked makes the server send it to clients.
        Vec3 dir = alvo.position().subtract(position()).multiply(1, 0, 1);
        if (dir.lengthSqr() < 1.0E-4) dir = new Vec3(1, 0, 0);
        dir = dir.normalize();
        alvo.push(dir.x * forca, cima, dir.z * forca);
        alvo.hurtMarked = true;
    }

    /** Deixa no chão o que estiver carregando. */
    private void largarCarga(Vec3 onde) {
        // Spawns the whole carried stack as an item entity with the default pickup delay and
        // empties the carry slot.
        if (carga.isEmpty()) return;
        ItemEntity caido = new ItemEntity(level(), onde.x, onde.y, onde.z, carga);
        caido.setDefaultPickUpDelay();
        level().addFreshEntity(caido);
        carga = ItemStack.EMPTY;
    }

    // ===== utilitários =====

    private void som(SoundEvent s, float vol, float tom) {
        // Owned companions make no sound at all.
        if (donoId() != -1) return; // com dono, fica em silêncio
        level().playSound(null, getX(), getY(), getZ(), s, SoundSource.NEUTRAL, vol, tom);
    }

    private void olharPara(Vec3 alvo) {
        Vec3 d = alvo.subtract(position());
        if (d.horizontalDistanceSqr() < 1.0E-4) return;
        // Yaw follows the game's convention: 0 faces +Z. It turns 20% of the wrapped gap per tick,
        // so from 0° toward 90° it reads 18°.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        setYRot(getYRot() + net.minecraft.util.Mth.wrapDegrees(yaw - getYRot()) * 0.2f);
    }

    /** Começa a sumir para reaparecer em outro ponto da área. */
    private void comecarSumir() {
        // Ignored while already vanishing. limpar first drops cargo and closes whatever was
        // opened.
        if (sumir > 0) return;
        limpar(); // devolve o que estava levando
        sumir = 1;
        vel = Vec3.ZERO;
        travado = 0;
        estado(CURIOSO);
        som(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 0.7f);
    }

    /** Animação de sumir: gira e sobe soltando partículas, some e reaparece em outro ponto da área. */
    private void sumindo() {
        ServerLevel sl = level() instanceof ServerLevel s ? s : null;
        // Timeline by frame f: 0–29 spin and rise 0.02 per tick (0.6 blocks in total), 30 vanish,
        // 31 teleport, 32–45 invisible with particles, 46 reappear and pick a new mode. That is
        // about 47 ticks.
        int f = sumir++;
        if (f < 30) { // girando e subindo
            setYRot(getYRot() + 6 + f * 1.2f);
            // Tilt swings with an amplitude that grows from 10° to about 39°.
            giro((float) Math.sin(f * 0.5) * (10 + f));
            setPos(getX(), getY() + 0.02, getZ()); // sobe devagar
            if (sl != null && f % 2 == 0) {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 0.25, getZ(),
                        3 + f / 6, 0.25, 0.25, 0.25, 0.02);
                if (f > 15) sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.25, getZ(), 1, 0.2, 0.2, 0.2, 0.01);
            }
        } else if (f == 30) { // some
            if (sl != null) {
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.25, getZ(), 8, 0.15, 0.15, 0.15, 0.03);
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 0.25, getZ(), 25, 0.3, 0.3, 0.3, 0.08);
            }
            som(SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.5f, 1.6f);
            setInvisible(true);
            giro(0);
        } else if (f == 31) { // vai para um ponto ao acaso da região
            AABB zona = quente != null ? quente : area;
            // Random X/Z in the preferred region at its centre height, searched within 4 without a
            // line-of-sight check. It falls back to 6 around the centre and stays put if both
            // fail.
            Vec3 novo = pontoNoAr(new Vec3(zona.minX + random.nextDouble() * (zona.maxX - zona.minX),
                    zona.getCenter().y, zona.minZ + random.nextDouble() * (zona.maxZ - zona.minZ)), 4, false);
            if (novo == null) novo = pontoNoAr(zona.getCenter(), 6, false);
            if (novo != null) setPos(novo.x, novo.y, novo.z);
        } else if (f < 46) { // surgindo
            if (sl != null && f % 2 == 0) {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 0.25, getZ(), 4, 0.5, 0.5, 0.5, 0.01);
            }
        } else { // pronto, retoma a vida normal
            if (sl != null) {
                sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.25, getZ(), 10, 0.2, 0.2, 0.2, 0.05);
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.25, getZ(), 5, 0.1, 0.1, 0.1, 0.02);
            }
            som(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 1.5f);
            setInvisible(false);
            sumir = 0;
            estado(VOAR);
            escolherModo();
        }
    }

    private AABB limite() {
        // durante a interação com um NPC, pode se afastar um pouco da área ao redor dele também
        if (npcAlvo != null && !npcAlvo.isRemoved()) {
            // Union of the area and the NPC's hitbox grown by 4, 3 and 4, so it can follow an NPC
            // standing just outside.
            return area.minmax(npcAlvo.getBoundingBox().inflate(4, 3, 4));
        }
        return area;
    }

    /** Bloqueado se o chunk não está carregado ou o bloco tem colisão; portas e portões abertos passam. */
    private boolean bloqueado(Vec3 ponto) {
        // An unloaded chunk counts as solid, so nothing moves into it.
        BlockPos bp = BlockPos.containing(ponto);
        if (!level().hasChunkAt(bp)) return true;
        BlockState estado = level().getBlockState(bp);
        // Open doors and fence gates still have collision shapes, so they are let through
        // explicitly.
        if (estado.getBlock() instanceof DoorBlock && estado.getValue(DoorBlock.OPEN)) return false;
        if (estado.getBlock() instanceof FenceGateBlock && estado.getValue(FenceGateBlock.OPEN)) return false;
        return !estado.getCollisionShape(level(), bp).isEmpty();
    }

    private int chao(Vec3 ponto) {
        // First free Y above the column's top motion-blocking block. In an unloaded chunk it falls
        // back to the point's own height.
        BlockPos bp = BlockPos.containing(ponto);
        return level().hasChunkAt(bp)
                ? level().getHeight(Heightmap.Types.MOTION_BLOCKING, bp.getX(), bp.getZ())
                : (int) ponto.y;
    }

    /** Ponto livre no ar dentro da área (voo livre). Respeita terreno e teto. */
    private Vec3 pontoNoAr(Vec3 centro, double raio) {
        // Defaults to requiring a clear line from the current position.
        return pontoNoAr(centro, raio, true);
    }

    /** Com {@code semTeto}, exige linha de visão livre até o ponto. */
    private Vec3 pontoNoAr(Vec3 centro, double raio, boolean semTeto) {
        // 10 tries. X/Z are clamped 0.5 inside the area, and the ground is never taken below
        // area.minY. High flyers get ground + 5–8 and the others ground + 0.6–5.0: with ground 64
        // and alto true, y falls in [69, 72).
        for (int t = 0; t < 10; t++) {
            double x = centro.x + (random.nextDouble() * 2 - 1) * raio;
            double z = centro.z + (random.nextDouble() * 2 - 1) * raio;
            x = Mth.clamp(x, area.minX + 0.5, area.maxX - 0.5);
            z = Mth.clamp(z, area.minZ + 0.5, area.maxZ - 0.5);
            BlockPos base = BlockPos.containing(x, area.minY, z);
            if (!level().hasChunkAt(base)) continue;
            double chao = Math.max(level().getHeight(Heightmap.Types.MOTION_BLOCKING, base.getX(), base.getZ()), area.minY);
            double y = alto ? chao + 5 + random.nextDouble() * 3 : chao + 0.6 + random.nextDouble() * 4.4;
            // Heights at or above the ceiling are pulled to 0.6 below it.
            if (y > area.maxY - 0.5) y = area.maxY - 0.6;
            Vec3 p = new Vec3(x, y, z);
            if (bloqueado(p) || bloqueado(p.add(0, 0.5, 0))) continue;
            // When asked, the straight path from here to the point must hit no block.
            if (semTeto && level().clip(new net.minecraft.world.level.ClipContext(
                    position(), p, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                    .getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
            return p;
        }
        return null;
    }

    private Vec3 pontoNoChao(Vec3 centro, double raio) {
        // 10 tries. X/Z are clamped to the area, the column top must lie within the area's
        // heights, the point sits 0.15 above the top, and 0.35 above must be free.
        for (int t = 0; t < 10; t++) {
            double x = centro.x + (random.nextDouble() * 2 - 1) * raio;
            double z = centro.z + (random.nextDouble() * 2 - 1) * raio;
            x = Mth.clamp(x, area.minX, area.maxX - 1);
            z = Mth.clamp(z, area.minZ, area.maxZ - 1);
            BlockPos base = new BlockPos((int) Math.floor(x), (int) area.minY, (int) Math.floor(z));
            if (!level().hasChunkAt(base)) continue;
            int altura = level().getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
            if (altura < area.minY || altura > area.maxY - 1) continue;
            Vec3 ponto = new Vec3(Math.floor(x) + 0.5, altura + 0.15, Math.floor(z) + 0.5);
            if (bloqueado(ponto.add(0, 0.2, 0))) continue;
            // precisa de caminho livre até o ponto
            if (level().clip(new net.minecraft.world.level.ClipContext(
                    position(), ponto.add(0, 0.3, 0), net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                    .getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
            return ponto;
        }
        return null;
    }

    // ===== animação (GeckoLib) =====

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar reg) {
        // 5-tick blend between animations. ESTADO 1 plays "alerta" and any other value "idle":
        // type 1 at rest plays "animation.corvo.idle".
        reg.add(new AnimationController<>(this, "principal", 5, state -> {
            String nome = entityData.get(ESTADO) == 1 ? "alerta" : "idle";
            return state.setAndContinue(RawAnimation.begin().thenLoop("animation." + nomeTipo() + "." + nome));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
