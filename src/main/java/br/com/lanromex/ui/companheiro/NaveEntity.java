package br.com.lanromex.ui.companheiro;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Nave visual que cruza o céu em uma das manobras:
 *  - {@code reto}: passa direto;
 *  - {@code curva_esquerda}/{@code curva_direita}: depois do alvo, curva 90°;
 *  - {@code subida}: depois do alvo, empina e sobe;
 *  - {@code parada}: desacelera até parar sobre o alvo, espera (e pode prender
 *    um jogador com o feixe) e depois vai embora.
 *
 * A propulsão e o feixe são desenhados no cliente.
 */
public class NaveEntity extends EntidadeVisual implements GeoEntity {
    /**
     * Custom hull numbers run from 1 to MODELOS; see nomeModelo.
     */
    public static final int MODELOS = 6;
    /**
     * These values index MANOBRAS and select the branch in voar. Any other value falls into the
     * default straight pass.
     */
    public static final int RETO = 0, CURVA_ESQ = 1, CURVA_DIR = 2, SUBIDA = 3, PARADA = 4;
    /** Nomes das manobras, na ordem das constantes. */
    public static final String[] MANOBRAS =
            {"reto", "curva_esquerda", "curva_direita", "subida", "parada"};

    private static final EntityDataAccessor<Integer> MODELO =
            SynchedEntityData.defineId(NaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FASE =
            SynchedEntityData.defineId(NaveEntity.class, EntityDataSerializers.INT);
    /** Atitude sincronizada: empino (arfagem) e rolagem, em graus. */
    private static final EntityDataAccessor<Float> EMPINO =
            SynchedEntityData.defineId(NaveEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLAGEM =
            SynchedEntityData.defineId(NaveEntity.class, EntityDataSerializers.FLOAT);
    /** ID da entidade fisgada pelo feixe (-1 = solto): sincroniza o raio até ela. */
    private static final EntityDataAccessor<Integer> FEIXE =
            SynchedEntityData.defineId(NaveEntity.class, EntityDataSerializers.INT);
    /** Quem a estacionária está esperando, para poder sair cedo. */
    private UUID espera;
    /** Quem o feixe prende e por quanto tempo a nave fica parada (servidor). */
    private UUID feixeDe;
    private int feixeTicks;
    /** Se o feixe puxa o jogador na horizontal para baixo da nave. */
    private boolean puxar;

    void esperar(UUID jogador) { espera = jogador; }

    /**
     * ticks sets the length of the stop only when no player is awaited. With esperar, the stop
     * lasts at most 300 ticks.
     */
    void feixe(UUID jogador, int ticks, boolean suga) {
        feixeDe = jogador;
        feixeTicks = ticks;
        puxar = suga;
    }

    public int alvoFeixe() { return entityData.get(FEIXE); }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private int manobra = RETO;
    private Vec3 alvo = Vec3.ZERO;
    private float rumo; // graus, convenção Minecraft
    private float empino; // graus (positivo = nariz para cima)
    private float rolagem; // graus de inclinação lateral na curva
    private double vel = 2.6;
    private int tFase; // ticks desde a mudança de fase
    private float virado, taxa; // graus já curvados / taxa atual de giro

    /** Cliente: última fase vista deste lado da rede (-1 = nenhuma ainda). */
    private int faseVista = -1;
    /** Cliente: último alvo do feixe visto (-1 solto) e o tick em que ele mudou. */
    public int feixeVisto = -1, feixeDesde;

    /** Atitude suavizada para o modelo (evita o giro seco entre ticks). */
    public float empinoC, rolagemC;
    /** Atitude do tick anterior, para a interpolação do render. */
    public float empinoAntes, rolagemAntes;

    public NaveEntity(EntityType<? extends NaveEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of 1 selects the custom hull "nave1", not the plain "nave".
        builder.define(MODELO, 1);
        builder.define(FASE, 0);
        builder.define(EMPINO, 0.0f);
        builder.define(ROLAGEM, 0.0f);
        builder.define(FEIXE, -1);
    }

    public int modelo() { return entityData.get(MODELO); }

    public String nomeModelo() {
        int m = modelo();
        // Example: 3 gives "nave3", while 0, -1 or 7 give "nave".
        return (m > 0 && m <= MODELOS) ? "nave" + m : "nave";
    }

    /** 1..{@link #MODELOS} é o casco custom; qualquer outro valor cai para o {@code nave}. */
    void modelo(int m) { entityData.set(MODELO, m); }
    /** 0 = em trânsito, 1 = estacionária, 2 = saindo. */
    public int fase() { return entityData.get(FASE); }

    /**
     * Liga a máquina. {@code alvo} é o ponto de referência da manobra; a nave
     * nasce {@code distancia} blocos antes dele, encarando-o na direção do rumo.
     */
    void voo(Vec3 alvo, float rumo, int manobra, double distancia) {
        this.alvo = alvo;
        this.manobra = manobra;
        this.rumo = rumo;
        // Example: rumo 0 and distancia 100 place the ship 100 blocks toward -Z from alvo, at the
        // same height.
        Vec3 ponto = alvo.subtract(direcao(rumo, 0f).scale(distancia));
        setPos(ponto.x, ponto.y, ponto.z);
        setYRot(rumo);
    }

    /** Vetor unitário da direção do nariz (yaw, empino em graus). */
    private static Vec3 direcao(float yaw, float pitch) {
        double r = Math.toRadians(yaw), p = Math.toRadians(pitch);
        // Yaw 0 gives +Z and yaw 90 gives -X. Positive pitch raises Y.
        return new Vec3(-Math.sin(r) * Math.cos(p), Math.sin(p), Math.cos(r) * Math.cos(p));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            suavizar();
            // Saved before the update so the renderer can blend from last tick's value to this
            // one.
            empinoAntes = empinoC;
            rolagemAntes = rolagemC;
            // Closes 35% of the gap each tick. Chasing 10° from 0 gives 3.5°, then 5.78°.
            empinoC += (entityData.get(EMPINO) - empinoC) * 0.35f;
            rolagemC += (entityData.get(ROLAGEM) - rolagemC) * 0.35f;
            // faseVista starts at -1, so the first tick always enters. Being first seen during the
            // stop or the departure plays no sound.
            if (fase() != faseVista) {
                // som ao ser vista em trânsito e ao sair da estacionária
                if (fase() == 0 || faseVista == 1) {
                    NaveCliente.som(this);
                }
                faseVista = fase();
            }
            if (alvoFeixe() != feixeVisto) {
                feixeVisto = alvoFeixe();
                feixeDesde = tickCount;
            }
            // The client returns here; flight and the beam grip run only on the server.
            NaveCliente.propulsao(this);
            NaveCliente.feixe(this);
            return;
        }
        // voar runs first so the beam check sees a phase change made in this tick.
        voar();
        feixeServidor();
    }

    /** Servidor: enquanto a nave está parada perto do jogador do feixe, publica o id dele no dado sincronizado e, se {@link #puxar}, o puxa na horizontal para baixo da nave. */
    private void feixeServidor() {
        if (feixeDe == null) return;
        Player alvo = level().getPlayerByUUID(feixeDe);
        boolean estacionada = manobra == PARADA && fase() == 1
                && alvo != null && alvo.isAlive() && alvo.distanceToSqr(this) < 48 * 48;
        // Any failed condition publishes -1, which ends the beam drawn on the client.
        int comRaio = estacionada ? alvo.getId() : -1;
        if (entityData.get(FEIXE) != comRaio) entityData.set(FEIXE, comRaio);
        if (!estacionada || !puxar) return;
        // puxa na horizontal em direção à nave
        Vec3 arrasto = position().subtract(alvo.position());
        // Keeps 85% of horizontal speed and adds 2% of the offset per tick. A player 10 blocks
        // away gains 0.2 blocks per tick.
        alvo.setDeltaMovement(alvo.getDeltaMovement().multiply(0.85, 1.0, 0.85)
                .add(arrasto.x * 0.02, 0.0, arrasto.z * 0.02));
        // Flags the new velocity to be sent to the client, which moves players itself.
        alvo.hurtMarked = true;
    }

    private void voar() {
        tFase++;
        Vec3 frente = direcao(rumo, 0f);
        // Distance past alvo along the flat heading: negative before it, positive after.
        double passou = position().subtract(alvo).dot(frente); // > 0 depois do ponto
        // The phase is read once. The curve and climb branches re-read fase() so they start this
        // tick, while PARADA acts on a new phase only next tick.
        int fase = fase();

        switch (manobra) {
            case CURVA_ESQ, CURVA_DIR -> {
                if (fase == 0 && passou > 32) mudarFase(2);
                if (fase() == 2) {
                    float lado = (manobra == CURVA_ESQ) ? 1 : -1;
                    // acelera o giro e freia perto dos 90°
                    float restante = 90f - virado;
                    // The target rate is 2.2°/tick until 25° remain, then scales down linearly
                    // (10° left gives 0.88). The rate changes at most 0.12 per tick, so going from
                    // 0 to 2.2 takes about 19 ticks.
                    float alvoTaxa = restante > 25f ? 2.2f : Math.max(0.0f, restante / 25f * 2.2f);
                    taxa += Mth.clamp(alvoTaxa - taxa, -0.12f, 0.12f);
                    // Lowering yaw turns left under this direction convention, hence lado 1 for
                    // CURVA_ESQ.
                    rumo -= lado * taxa;
                    virado += taxa;
                    // Example: taxa 2.2 gives a 35.2° bank.
                    rolagem = lado * taxa * 16f; // inclina acompanhando a velocidade angular
                    vel = Math.min(3.6, vel + 0.02);
                }
            }
            case SUBIDA -> {
                if (fase == 0 && passou > 24) mudarFase(2);
                if (fase() == 2) {
                    // empina gradualmente até 24°
                    float alvoTaxa = empino < 18f ? 0.45f : Math.max(0.05f, (24f - empino) / 6f * 0.45f);
                    taxa += Mth.clamp(alvoTaxa - taxa, -0.03f, 0.03f);
                    empino = Math.min(24f, empino + taxa);
                    vel = Math.min(3.4, vel + 0.015);
                }
            }
            case PARADA -> {
                if (fase == 0) {
                    double falta = -passou; // blocos até o ponto da estacionária
                    // Beyond 70 blocks the speed is kept. Inside, falta 69 gives 3.8, 40 gives 2.2
                    // and 10 gives 0.55. The speed never drops below 0.03, so the ship always
                    // arrives.
                    if (falta < 70) vel = Math.max(0.03, falta * 0.055); // velocidade proporcional à distância
                    // Gives 0° from 70 blocks out, 4° at 35 and 8° on arrival. Positive empino
                    // also lifts the path slightly.
                    empino = (float) (8.0 * (1.0 - Math.min(1.0, Math.max(0.0, falta) / 70.0))); // nariz baixa até nivelar na chegada
                    if (falta < 1.5) mudarFase(1);
                } else if (fase == 1) {
                    // Example: 8° becomes 6.4°, then 5.12°.
                    vel = 0; empino *= 0.8f;
                    // Sai cedo se o esperado está ausente ou a mais de 40 blocos; sem espera, fica feixeTicks (ou 30) ticks.
                    boolean cedo = false;
                    if (espera != null) {
                        Player p = level().getPlayerByUUID(espera);
                        // Distance is measured from alvo, not from the ship.
                        cedo = p == null || p.distanceToSqr(alvo) > 40 * 40;
                    }
                    if (espera == null ? tFase >= (feixeTicks > 0 ? feixeTicks : 30)
                            : (cedo && tFase >= 10) || tFase >= 300) {
                        mudarFase(2); // acelera a partir do tick seguinte
                    }
                } else {
                    // From rest, the ship reaches 5 blocks/tick in about 23 ticks, and the nose
                    // reaches 12° in 15.
                    vel = Math.min(5.0, vel + 0.22);
                    empino = Math.min(12f, empino + 0.8f); // sobe o nariz até 12°
                }
            }
            default -> {
                if (fase == 0 && passou > 0) mudarFase(2);
            }
        }

        Vec3 rumoAtual = direcao(rumo, empino);
        // leve balanço vertical na estacionária
        double boia = fase() == 1 ? Math.sin(tickCount * 0.25) * 0.04 : 0.0;
        setPos(getX() + rumoAtual.x * vel, getY() + rumoAtual.y * vel + boia,
                getZ() + rumoAtual.z * vel);
        setYRot(rumo);
        entityData.set(EMPINO, empino);
        entityData.set(ROLAGEM, rolagem);

        // Limits: 900 ticks of life, 220 departure ticks for curves and the climb, 140 for the
        // straight pass and the stop, or 260 blocks above alvo.
        if (tickCount > 900
                || (fase() == 2
                    && tFase > (manobra == SUBIDA ? 220
                        : manobra == CURVA_ESQ || manobra == CURVA_DIR ? 220 : 140))
                || getY() > alvo.y + 260) {
            discard();
        }
    }

    private void mudarFase(int f) {
        // tFase restarts, so every phase timer counts from the change.
        entityData.set(FASE, f);
        tFase = 0;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        return distSq < 512.0 * 512.0;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The animation name follows the hull, e.g. "animation.nave3.voo", and the model resource
        // must define it.
        controllers.add(new AnimationController<>(this, "voo", 0,
                state -> state.setAndContinue(
                        RawAnimation.begin().thenLoop("animation." + nomeModelo() + ".voo"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
